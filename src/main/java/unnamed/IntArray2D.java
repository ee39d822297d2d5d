/*
 * Mutable two-dimensional int matrix held in one row-major array: element (x, y) lives at x *
 * ySize + y, and every read and write checks both indexes first.
 */
package unnamed;

public class IntArray2D extends IntMatrix.Base implements MutableIntArray2D {

    private final int[] values;
    private final int xSize;
    private final int ySize;

    /**
     * Values arrive flat, ySize per x row; for ySize 3 and six values, xSize is 2 and (1, 0) is
     * the fourth value.
     */
    public IntArray2D(int ySizeIn, int... valuesIn) {

        if(ySizeIn <= 0 || valuesIn.length == 0) throw new IllegalArgumentException("Need positive sizes!");
        if(valuesIn.length % ySizeIn != 0) throw new IllegalArgumentException("Need a multiple of ySize values!");

        // Cloned so later writes to the caller's array do not reach this matrix.
        this.values = valuesIn.clone();
        this.xSize = valuesIn.length / ySizeIn;
        this.ySize = ySizeIn;
    }

    /**
     * Needed because the flat layout would accept some bad pairs: (0, ySize) maps to the same slot
     * as (1, 0) and would silently hit the wrong element.
     */
    private void checkIndex(int x, int y) {

        //not throwing an exception here would be bad
        if (x >= this.xSize || x < 0) {

            throw new IndexOutOfBoundsException(String.format("ix (%d) is out of range [0, %d[!", x, this.xSize));
        }

        if (y >= this.ySize || y < 0) {

            throw new IndexOutOfBoundsException(String.format("iy (%d) is out of range [0, %d[!", y, this.ySize));
        }
    }

    @Override
    public void set(int element, int x, int y) {

        this.checkIndex(x, y);
        this.values[x * this.ySize + y] = element;
    }

    @Override
    public int get(int x, int y) {

        this.checkIndex(x, y);
        return this.values[x * this.ySize + y];
    }

    @Override
    public int getXSize() {

        return this.xSize;
    }

    @Override
    public int getYSize() {

        return this.ySize;
    }
}
