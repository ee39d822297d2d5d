/*
 * Reads BLOCK_RECORD table records. Creating a record reuses the existing model space record, or
 * the paper space record whose handle matches the reader's paper space handle; any other clashing
 * name gets a unique counter prefix. The body reads four flag bits, optional xref data, a base
 * point and a name. When embedded header data is present, it also reads an entity marker run, a
 * description, preview bytes and insertion settings. Handle entries follow, then a layout
 * reference that resolves later.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.DimensionUnit;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.SpacingRestriction;
import de.torrino.ac.database.XRefState;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.EntityProps;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads a {@link BlockTableRecord} record from the block record table
 */
class BlockRecordCodec extends SymbolTableRecordReaderBase<BlockTableRecord> {
    /**
     * One counter is shared by all reads in the process, so prefixes never repeat; AtomicInteger
     * keeps increments consistent across threads.
     */
    private static final AtomicInteger duplicateCounter = new AtomicInteger();

    @Override
    public String getDxfName() {
        return "BLOCK_RECORD";
    }

    @Override
    public Integer getTypeCode() {
        return 0x31;
    }

    @Override
    public String getClassName() {
        return "AcDbBlockTableRecord";
    }

    @Override
    protected BlockTableRecord createRecord(DwgReader reader, long handle, String name) {
        // Only a name already in the document triggers the reuse-or-rename rule below; for
        // example, a duplicate block X read when the counter is 0 becomes <0>X.
        BlockTableRecord vp = reader.getDocument().findBlockRecord(name);
        if (vp != null) {
            // Since && binds tighter than ||, model space is always reused, but paper space only
            // when the handles match.
            if (vp.isModelSpace() || vp.isPaperSpace() && handle == reader.getPaperSpace().getValue())
                return vp;
            else {
                // make name unique
                name = String.format("<%d>%s", duplicateCounter.getAndIncrement(), name);
            }
        }
        return reader.getTableRecordByName(name);
    }

    /**
     * Reads the information contained in the {@link BlockTableRecord} and assigns it to the given record
     *
     * @param reader the reader to read the records from
     * @param record the record to store the information
     */
    @Override
    protected void readRecordBody(DwgReader reader, BlockTableRecord record) {
        if (reader.readBit()) record.addFlag(XRefState.BlockAnonymous);
        if (reader.readBit()) record.addFlag(XRefState.BlockHasVariableAttributes);
        if (reader.readBit()) record.addFlags(XRefState.BlockXRef);
        if (reader.readBit()) record.addFlags(XRefState.BlockXRefOverlay);

        int nXRefs = 0;
        // This is evaluated after the four flag bits, so it reflects xref flags just added; it
        // gates both the xref count and the two-handle read below.
        boolean pre2000 = !record.getEntities().containsAny(XRefState.XREF_BLOCK_FLAGS);

        if(reader.hasEmbeddedHeaderFlag()) {
            reader.readBit();
            // The xref count is present only when both reader flags hold and the record carries no
            // xref flags; otherwise nXRefs stays 0.
            if(reader.hasSectionFlag() && pre2000) {
                nXRefs = reader.readInt();
            }
        }

        EntityProps entityProps = new EntityProps(record);
        entityProps.setUnits(reader.readPoint3dDouble());
        entityProps.setName(reader.readStringB());

        int nEntities = 0;
        // Each nonzero byte in the run counts one entity until a zero byte ends it, and this count
        // later decides how many handle entries are skipped.
        if (reader.hasEmbeddedHeaderFlag()) {
            while (reader.readRawChar() != 0) nEntities++;
            entityProps.setDescription(reader.readStringB());

            short previewSize = reader.readRawShort();
            // A zero or negative size reads no bytes and leaves the preview unset.
            if (previewSize > 0) {
                byte[] bytes = new byte[previewSize];
                reader.readBytesFully(bytes);
                record.setPreviewBytes(bytes);
            }
            if (reader.hasObjectCount()) {
                short insUnits = reader.readRawShort();
                // An unknown unit code keeps the record's current insertion units.
                record.setInsertionUnits(DimensionUnit.fromCodeOrDefault(insUnits, record.getInsertionUnits()));
                record.setExplodable(reader.readBit());
                char flags = reader.readRawChar();
                // Only the low bit of the flags selects the spacing restriction; for example,
                // flags 3 gives index 1, and an unmapped index keeps the current scalability.
                int index = flags & 1;
                SpacingRestriction sr = SpacingRestriction.fromIndex(index, record.getScalability());
                record.setScalability(sr);
            }
        }

        long handle = record.getHandle().getValue();
        // This entry is read only to advance past it; the following entry is the one resolved into
        // the props.
        reader.getHandleEntry(handle);
        reader.resolveInto(reader.getHandleEntry(handle).getHandle(), entityProps);

        // From R13 through 2000, two handles are read only for non-xref records; other versions
        // read a list sized by nXRefs.
        if(reader.getVersion().isBetween(DocumentVersion.R13, DocumentVersion.V2000)) {
            if (pre2000) {
                ObjectReaders.readTwoHandles(handle, reader);
            }
        } else {
            ObjectReaders.readHandleList(handle, reader, nXRefs);
        }

        // Another handle entry is consumed and its value is discarded.
        reader.getHandleEntry(handle);

        if(reader.hasEmbeddedHeaderFlag()) {
            // One handle entry per counted entity is read to advance the stream, and none is kept.
            for (int i = 0; i < nEntities; i++) {
                reader.getHandleEntry(handle);
            }

            // The layout is set once the reference resolves; an object that is not a Layout is
            // reported as unhandled and does not throw.
            reader.resolveReference(handle, owner -> {
                Object o = owner.getObject(Layout.class);
                if(o instanceof Layout) {
                    record.setLayout((Layout)o);
                } else {
                    reader.warnUnhandled(owner, "LAYOUT");
                }
            });
        }
    }
}
