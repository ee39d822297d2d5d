/*
 * Decodes a block lookup action. After the shared action fields it reads a table of strings sized
 * rows by columns, then one visibility record per column, then a trailing flag bit. Each part is
 * stored on the action, and the read order follows the stream layout exactly.
 */
package unnamed;

import de.torrino.ac.database.BlockLookupAction;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Reads the body of a block lookup action
 */
class BlockLookupActionCodec extends AbstractBlockActionCodec<BlockLookupAction> {
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockLookupAction t) throws IOException {
        super.readFields(reader, dd, t);

        // Read the Block Lookup Table
        int rows = reader.readInt();
        int cols = reader.readInt();
        // A negative size stops the read with an IOException before any array is allocated.
        if (rows < 0 || cols < 0) {
            throw new IOException("Invalid block lookup table size: " + rows + " x " + cols + "!");
        }
        Array2D<String> lookup;
        // With zero rows, a column-only array is built so that the column count is kept; for
        // example, 0 x 3 reads no strings but still reads three visibility records below.
        if (rows == 0) {
            lookup = Array2D.ofSizeY(cols);
        } else {
            lookup = new Grid<>(rows, cols);
        }
        // Cells are read row by row: for 2 x 3, the strings fill (0,0), (0,1), (0,2) and then row
        // 1.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                String v = reader.readStringB();
                lookup.set(v, i, j);
            }
        }
        t.setLookupTable(lookup);

        // Read the visibility list
        ObjectIndexable<BlockLookupAction.Visibility> visibilities = ObjectIndexable.generate(cols, BlockLookupAction.Visibility::new);
        for (BlockLookupAction.Visibility visibility : visibilities) {
            visibility.setParameterId(reader.readInt());
            visibility.setConnectionId(reader.readInt());
            visibility.setPropertyType(reader.readInt());
            visibility.setUnmatched(reader.readBit());
            visibility.setUnmatchedText(reader.readStringB());
            visibility.setOverride(reader.readBit());
            visibility.setOverrideText(reader.readStringB());
        }
        t.setVisibilities(visibilities);

        boolean lookupFlag = reader.readBit();
        t.setLookupFlag(lookupFlag);
    }

    /**
     * Creates an instance of the entity object
     *
     * @param reader the reader to use
     * @return the new instance
     */
    @Override
    protected BlockLookupAction createObject(DwgReader reader) {
        return new BlockLookupAction(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockLookupAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKLOOKUPACTION";
    }
}
