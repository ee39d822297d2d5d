/*
 * Computes per-cell transforms for a grid of copies laid out in columns and rows. getTransforms
 * gives each cell's full placement, built from the outer transform, the insert point, the
 * rotation, the cell offset and the base offset. getPositions gives only where each cell's offset
 * lands under the outer transform and rotation, leaving out the insert point and base offset.
 * getTransformPairs joins both grids cell by cell.
 */
package de.torrino.ac.database;

import unnamed.Angle;
import unnamed.MutableVector3D;
import unnamed.Pair;
import unnamed.Point3;
import unnamed.Readable2DArray;
import unnamed.Transform;

public interface RectangularArray {
  Point3 getInsertPoint();

  Angle getRotation();

  Transform getBaseOffset();

  Transform getTransform();

  int getColumnCount();

  double getColumnSpacing();

  int getRowCount();

  double getRowSpacing();

  default Readable2DArray<Transform> getTransforms() {
    final int columns = getColumnCount();
    final int rows = getRowCount();
    final Transform baseOffset = getBaseOffset();
    final Transform plane = Transform.rotation(getRotation());
    final Transform transform = getTransform().compose(Transform.translation(getInsertPoint())).compose(plane);
    // At most one column and one row, including counts of 0, collapses to a single element holding
    // the placement without any cell offset.
    if (columns <= 1 && rows <= 1) {
      return Readable2DArray.of(transform.compose(baseOffset));
    }
    final double columnSpacing = getColumnSpacing();
    final double rowSpacing = getRowSpacing();
    // The counts, spacings and transforms are captured once, and each cell's transform is built on
    // every get call, so later changes to the array settings do not reach an existing result.
    return new Readable2DArray.Base<Transform>() {
      @Override
      public int columnCount() {
        return columns;
      }

      @Override
      public int rowCount() {
        return rows;
      }

      @Override
      public Transform get(int row, int column) {
        if (row < 0 || row >= rows || column < 0 || column >= columns) {
          throw new IndexOutOfBoundsException();
        }
        // Columns step along x and rows along y. Row 1, column 2 with column spacing 5 and row
        // spacing 3 gives offset (10, 3, 0).
        final Transform offset = Transform.translation(column * columnSpacing, row * rowSpacing, 0);
        // The cell offset sits between the shared placement and the base offset, so every cell
        // shares the insert point and rotation and differs only by its grid step.
        return transform.compose(offset.compose(baseOffset));
      }
    };
  }

  default Readable2DArray<Transform> getPositions() {
    final int columns = getColumnCount();
    final int rows = getRowCount();
    if (columns <= 1 && rows <= 1) {
      // The single-cell case gives the identity, since the one cell sits at zero offset.
      return Readable2DArray.of(Transform.IDENTITY);
    }
    final Transform plane = Transform.rotation(getRotation());
    final Transform transform = getTransform().compose(plane);
    final double columnSpacing = getColumnSpacing();
    final double rowSpacing = getRowSpacing();
    return new Readable2DArray.Base<Transform>() {
      @Override
      public int columnCount() {
        return columns;
      }

      @Override
      public int rowCount() {
        return rows;
      }

      @Override
      public Transform get(int row, int column) {
        if (row < 0 || row >= rows || column < 0 || column >= columns) {
          throw new IndexOutOfBoundsException();
        }
        // The grid offset is mapped through the rotation and the outer transform and then turned
        // into a transform with fromPath; for row 0 and column 0 the offset is (0, 0, 0).
        final MutableVector3D offset = new MutableVector3D(column * columnSpacing, row * rowSpacing, 0);
        transform.applyTo(offset);
        return Transform.fromPath(offset);
      }
    };
  }

  default Readable2DArray<Pair<Transform>> getTransformPairs() {
    final Readable2DArray<Transform> transforms = getTransforms();
    final Readable2DArray<Transform> positions = getPositions();
    assert transforms.columnCount() == positions.columnCount();
    assert transforms.rowCount() == positions.rowCount();
    // The counts reported here come straight from the settings, not from the two grids.
    final int columns = getColumnCount();
    final int rows = getRowCount();
    return new Readable2DArray<Pair<Transform>>() {
      @Override
      public int columnCount() {
        return columns;
      }

      @Override
      public int rowCount() {
        return rows;
      }

      @Override
      public Pair<Transform> get(int x, int y) {
        // Both arguments go unchanged to both grids, so a pair always matches the same cell in
        // each.
        return Pair.ofSame(transforms.get(x, y), positions.get(x, y));
      }
    };
  }

}
