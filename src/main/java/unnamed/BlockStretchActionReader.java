/*
 * Reads a stretch action whose body is a series of groups in fixed order. First come point nodes
 * that replace the preset entries of the points list, then a short-counted list of 2D vectors, an
 * int-counted list of referenced objects each with an int array, and a short-counted list of
 * bindings. Offset, angle and axis mode close the body.
 */
package unnamed;

import de.torrino.ac.database.BlockAction;
import de.torrino.ac.database.BlockStretchAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.HandleReference;

import java.io.IOException;
import java.util.ListIterator;

@SuppressWarnings("WeakerAccess")
public class BlockStretchActionReader extends AbstractBlockActionCodec<BlockStretchAction> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockStretchAction obj) throws IOException {
        super.readFields(reader, context, obj);
        long handle = obj.getHandle().getValue();
        // As with the scale action, the loop count is the existing size of the points list rather
        // than a value from the stream.
        ListIterator it = obj.getPoints().listIterator();
        while (it.hasNext()) {
            it.next();
            it.set(readNode(reader));
        }
        int n = DoubleUtil.fromShort(reader.readRawShort());
        for (int i = 0; i < n; i++) {
            obj.getVectors().add(reader.readPoint2dAlt());
        }
        n = reader.readInt();
        for (int i = 0; i < n; i++) {
            // Each entry's handle is fetched before its int array is read. The entry is added only
            // when resolveOrDefer supplies the object, so entries may appear after readFields
            // returns.
            HandleReference ref = reader.getHandleEntry(handle);
            int[] values = readIntArray(reader);
            reader.resolveOrDefer(ref.getHandle(), v -> obj.addEntry(v, values));
        }
        // The variable n is reused for the binding count, which is read as a short here, while the
        // entry count above was read as an int.
        n = DoubleUtil.fromShort(reader.readRawShort());
        for (int i = 0; i < n; i++) {
            obj.addBinding(reader.readInt(), readIntArray(reader));
        }
        obj.setOffset(reader.readDouble());
        obj.setAngle(Angle.of(reader.readDouble()));
        obj.setMode(BlockAction.Axes.fromIndex(reader.readRawShort(), obj.getMode()));
    }

    @Override
    protected BlockStretchAction createObject(DwgReader reader) {
        return new BlockStretchAction(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockStretchAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKSTRETCHACTION";
    }
}
