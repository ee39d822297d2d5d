/*
 * Wraps a list or an array slice as a polyline whose get reads the backing storage directly, so
 * later changes show through, and splits a polyline parameter into segment index and fraction.
 */
package unnamed;

import java.util.List;

public class Polylines {

  public static <Pt extends Point3> PolylineCurve<Pt> fromList( List<Pt> pts, boolean closed) {
    return new PolylineCurve<Pt>() {
      @Override
      public boolean isClosed() {
        return closed;
      }

      @Override
      public int size() {
        return pts.size();
      }

      @Override
      public Pt get(int index) {
        return pts.get(index);
      }
    };
  }

  public static <Pt extends Point3> PolylineCurve<Pt> fromArray( boolean closed, Pt[] pts, int i, int size) {
    // Example: array length 5, start 2 and size 3 passes since 2+3=5, while size 4 fails.
    if( i<0 || i+size>pts.length) {
      throw new IllegalArgumentException("Start/length are outside of array range!");
    }
    return new PolylineCurve<Pt>() {
      @Override
      public boolean isClosed() {
        return closed;
      }

      @Override
      public int size() {
        return size;
      }

      @Override
      public Pt get(int index) {
        // Index is relative to the slice start, so index 0 reads pts[i].
        if( index<0 || index>=size) {
          throw new IndexOutOfBoundsException(String.format("%d is not in interval [0, %d]", index, size));
        }
        return pts[i+index];
      }
    };
  }

  public static class ParamLocation {
    final int segmentIndex;
    final double fraction;

    public ParamLocation(PolylineCurve<?> p, double param) {
      this(param, p.size(), p.isClosedCurve());
    }

    /**
     * Closed: floor wraps modulo size. Example: size 4, param -0.5 gives floor -1, wrapped to 3,
     * fraction 0.5. Open: floor must lie in [0, size).
     */
    public ParamLocation( double param, int size, boolean closed) {
      // Math.floor rounds toward negative infinity, so param 2.75 gives floor 2 and fraction 0.75,
      // while param -0.5 gives floor -1.
      int floor=(int) Math.floor(param);
      fraction=param-floor;
      if(closed) {
        // Java's % keeps the sign of the dividend, hence the correction below.
        floor=floor%size;
        if(floor<0) {
          floor+=size;
        }
      } else if(floor<0||floor>=size) {
        throw new IllegalArgumentException(String.format(
            "p defines a point outside the open polyline of size %d: %s!",size,param));
      }
      segmentIndex=floor;
    }

    public int getSegmentIndex() {
      return segmentIndex;
    }

    public double getFraction() {
      return fraction;
    }

    /**
     * True only for whole-number parameters, where pointAt returns the vertex itself.
     */
    public boolean isAtVertex() {
      return fraction==0.0;
    }

  }
}
