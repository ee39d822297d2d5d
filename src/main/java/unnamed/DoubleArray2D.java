package unnamed;

/**
 * A 2d array that uses doubles internally.
 * 
 * This matrix does not allow index ranges that exceed the range of 'int'.
 */
public class DoubleArray2D extends DoubleGetter2D.Base implements MutableDoubleArray2D {

    private final double[] values;
    private final int xSize;
    private final int ySize;

    /**
     * Create a new matrix of the given size that is initialized to zero everywhere.
     * 
     * @throws IllegalArgumentException if a size is negative or <code>xSize * ySize > Integer.MAX_VALUE</code>
     * @param xSizeIn x size
     * @param ySizeIn y size
     */
    public DoubleArray2D(int xSizeIn, int ySizeIn) {

        if (xSizeIn < 0 || ySizeIn < 0) {

            throw new IllegalArgumentException("Sizes have to be non-negative!");
        }

        // Division avoids the overflow that xSizeIn * ySizeIn would hit; a zero size skips it and
        // gives an empty array.
        if (xSizeIn != 0 && Integer.MAX_VALUE / xSizeIn < ySizeIn) {

            throw new IllegalArgumentException("Sizes overflow the range of integer. Use TwoDimensionalDoubleArray instead!");
        }

        // Row-major storage: cell (x, y) sits at x * ySize + y, so on a 3x4 array (2, 1) is slot
        // 9.
        this.values = new double[xSizeIn * ySizeIn];
        this.xSize = xSizeIn;
        this.ySize = ySizeIn;
    }

    /**
     * Each coordinate is checked alone; without this an out-of-range y could alias a cell in the
     * next row.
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
    public void setDouble(double value, int x, int y) {

        this.checkIndex(x, y);
        this.values[x * this.ySize + y] = value;
    }

    @Override
    public double getDouble(int x, int y) {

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
