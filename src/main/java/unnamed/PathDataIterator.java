/*
 * Walks a path stored as two parallel arrays, one of segment types and one of flat coordinates,
 * through the PathIterator interface. Two cursors move in step: typeIndex counts segments and
 * coordIndex points at the current segment's first coordinate.
 */
package unnamed;

import java.awt.geom.PathIterator;

public class PathDataIterator implements PathIterator {
    private int windingRule;
    private double[] coords;
    private int[] pointTypes;

    private int coordIndex;
    private int typeIndex;

    @Override
    public int getWindingRule() {
        return windingRule;
    }

    /**
     * Close and unrecognized segment types take no coordinates, so they leave coordIndex where it
     * is.
     */
    static int segmentCoordCount(int type) {
        switch (type) {
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
            return 2;
        case PathIterator.SEG_QUADTO:
            return 4;
        case PathIterator.SEG_CUBICTO:
            return 6;
        default:
            return 0;
        }
    }

    @Override
    public void next() {
        // Advances coordIndex by the size of the segment being left, so it points at the next
        // segment's data.
        coordIndex += segmentCoordCount(pointTypes[typeIndex++]);
    }

    @Override
    public boolean isDone() {
        return typeIndex >= pointTypes.length;
    }

    @Override
    public int currentSegment(double[] coords) {
        int type = pointTypes[typeIndex];
        int count = segmentCoordCount(type);
        if (count > 0) {
            System.arraycopy(this.coords, coordIndex, coords, 0, count);
        }
        return type;
    }

    @Override
    public int currentSegment(float[] coords) {
        int type = pointTypes[typeIndex];
        int count = segmentCoordCount(type);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                coords[i] = (float) this.coords[coordIndex + i];
            }
        }
        return type;
    }

}
