/*
 * Reads a BLOCK begin entity into the owning block table record. Common entity data is buffered in
 * a deferred sink, and then the block name is read. Once the sink's owner handle can be resolved,
 * the owner is renamed if needed, and its begin object is fetched and takes over the buffered
 * data. That object is then finished, registered and flushed. A missing owner, or an owner that is
 * not a block table record, raises an UnexpectedGroupException.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;

/**
 * Codec to read the information of the beginning of a block
 */
class BlockBeginCodec implements ObjectTypeReader {

    @Override
    public String getDxfName() {
        return "BLOCK";
    }

    @Override
    public Integer getTypeCode() {
        return 0x04;
    }

    @Override
    public String getClassName() {
        return "AcDbBlockBegin";
    }

    @Override
    public void read(DwgReader reader, ObjectEntry record) throws EOFException {
        // The sink collects entity data before its target exists, because the BlockBegin is only
        // fetched inside the deferred callback once the owner resolves.
        DeferredDataSink sink = new DeferredDataSink(reader.getDocument());

        // read the common entity data
        ObjectReaders.readEntity(reader, sink, record);

        // read the name of the block
        String name = reader.readStringB();
        sink.resolveOrDefer(reader.getDocument(), () -> {

            // resolve the owning block record
            Handle o = sink.resolve(reader.getDocument());
            if (o == null) {
                throw new UnexpectedGroupException("BLOCK without owner: " + sink.getObject());
            } else {
                BlockTableRecord owner = o.getObject(BlockTableRecord.class);
                if (owner == null) {
                    throw new UnexpectedGroupException("Not a BLOCK_RECORD: " + o.getOwner());
                } else {
                    // sets name of owner
                    if (!name.equals(owner.getEntryName())) {
                        // The name read from this BLOCK entry wins over the record's current entry
                        // name.
                        owner.rename(name);
                    }
                    BlockBegin be = reader.getTableEntry(owner);
                    // The sink must target the begin object before it is flushed, so that the
                    // buffered entity data lands on it.
                    sink.switchToReader(reader, be);

                    reader.finishObject(be.getHandle());

                    reader.registerObject(be);
                    // Flushing comes last, after the handle is finished and the object is
                    // registered.
                    sink.flush();
                }
            }
        });
    }

    @Override
    public WritePriority getPriority() {
        return WritePriority.Lowest;
    }
}
