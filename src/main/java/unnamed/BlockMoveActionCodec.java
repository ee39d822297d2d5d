package unnamed;

import de.torrino.ac.database.BlockAction;
import de.torrino.ac.database.BlockMoveAction;
import de.torrino.ac.database.Grips;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Reads the body of a block move action
 */
class BlockMoveActionCodec extends AbstractBlockActionCodec<BlockMoveAction> {
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockMoveAction t) throws IOException {
        super.readFields(reader, dd, t);

        ListIterator<Grips.GripIndex> it;

        // entries
        for (it = t.getEntries().listIterator(); it.hasNext(); ) {
            it.next();
            it.set(readNode(reader));
        }

        // Distance value
        t.setDistance(reader.readDouble());

        // Angle value
        t.setUnit(Angle.of(reader.readDouble()));

        // The selection is a single raw byte index. The current selection is handed to fromIndex
        // along with it.
        BlockAction.Axes selection = BlockAction.Axes.fromIndex(reader.readRawChar(), t.getSelection());
        t.setSelection(selection);
    }

    /**
     * Creates an instance of the entity object
     *
     * @param reader the reader to use
     * @return the new instance
     */
    @Override
    protected BlockMoveAction createObject(DwgReader reader) {
        return new BlockMoveAction(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockMoveAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKMOVEACTION";
    }
}
