/*
 * Decodes a block polar stretch action. After the shared action fields it overwrites each existing
 * entry with a node reference read from the stream. It then reads counted lists of 2D points,
 * handles, lookup entries with index arrays, and a binding map, then an offset, an angle and one
 * trailing byte. Handles are resolved relative to the action's own handle value, and handle-based
 * data is attached whenever resolution completes.
 */
package unnamed;

import de.torrino.ac.database.BlockPolarStretchAction;
import de.torrino.ac.database.Grips;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.HandleReference;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Reads the body of a block polar stretch action
 */
class BlockPolarStretchActionCodec extends AbstractBlockActionCodec<BlockPolarStretchAction> {
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockPolarStretchAction t) throws IOException {
        super.readFields(reader, dd, t);

        // Every handle reference in this body is read relative to this value.
        long owner = t.getHandle().getValue();

        ListIterator<Grips.GripIndex> it;

        // entries
        for (it = t.getEntries().listIterator(); it.hasNext(); ) {
            // The number of entries comes from the existing list, not from the stream; each slot
            // is replaced in order, so the list's size must already match the data.
            it.next();
            it.set(readNode(reader));
        }

        // Points
        int cPoints = DoubleUtil.toUnsigned(reader.readRawShort());
        for (int i = 0; i < cPoints; i++) {
            t.getVectors().add(reader.readPoint2dAlt());
        }

        // Handles
        int cHandles = DoubleUtil.toUnsigned(reader.readRawShort());
        for (int i = 0; i < cHandles; i++) {
            // The handle is added to the action when the reference resolves, which can be after
            // this method returns.
            reader.resolveReference(owner, handle -> t.getHandles().add(handle));
        }

        // Lookup entries
        int cLookupEntries = DoubleUtil.toUnsigned(reader.readRawShort());
        for (int i = 0; i < cLookupEntries; i++) {
            // The handle entry comes before its index array in the stream, and the indices are
            // captured for the deferred addEntry call.
            HandleReference reference = reader.getHandleEntry(owner);
            int[] indices = readIntArray(reader);
            reader.resolveOrDefer(reference.getHandle(), (handle) -> t.addEntry(handle, indices));
        }

        // Binding map
        short cBindingMap = reader.readRawShort();
        // This count is kept as a signed short, so a negative value reads no bindings.
        for (int i = 0; i < cBindingMap; i++) {
            int key = reader.readInt();
            int[] values = readIntArray(reader);
            t.addBinding(key, values);
        }

        // Distance value
        t.setOffset(reader.readDouble());

        // Angle value
        t.setAngle(Angle.of(reader.readDouble()));

        // The trailing byte is read only to advance the stream; its value is not stored.
        reader.readRawChar();
    }

    @Override
    protected BlockPolarStretchAction createObject(DwgReader reader) {
        return new BlockPolarStretchAction(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPolarStretchAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKPOLARSTRETCHACTION";
    }
}
