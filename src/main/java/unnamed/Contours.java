package unnamed;

import java.awt.Shape;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Operations on {@link Contour}s such as intersection.
 *
 */
public class Contours {

  public static final SubPath[] EMPTY_POLYLINES = new SubPath[0];
  public static final Contour[] EMPTY_CURVES = new Contour[0];

  /**
   * Flattens the given Shape into polygonal sub paths.<br>
   * Each move in the path iterator starts a new sub path, which is closed if the path closes it.
   * @param shape shape to flatten
   * @param relativePrecision flatness relative to the diagonal of the shape's bounding rectangle,
   *                          or the absolute flatness if the bounding rectangle is empty
   * @return the flattened sub paths
   * @throws IllegalArgumentException if <code>relativePrecision</code> is not positive
   */
  public static SubPath[] flatten(Shape shape, double relativePrecision) {
    if (relativePrecision<=0)
      throw new IllegalArgumentException("relativePrecision must be a positive number");
    // get the flatness threshold for the given shape
    Rectangle2D bounds=shape.getBounds2D();
    double width=bounds.getWidth();
    double height=bounds.getHeight();
    PathIterator it;
    // Also true for NaN sizes; a point or empty bounds has no diagonal to scale, so
    // relativePrecision is used as the absolute flatness.
    if( !(width>0) && !(height>0))
      it=shape.getPathIterator(null,relativePrecision);
    else {
      // Example: 3 x 4 bounds give diagonal 5, so a precision of 0.0001 yields a flatness of
      // 0.0005.
      double diag=Math.sqrt(width*width+height*height);
      it=shape.getPathIterator(null,diag*relativePrecision);
    }
    double[] data=new double[2];
    // polygonize the PathIterator
    Collection<SubPath> polygons=new LinkedList<>();
    SubPath pg=null;
    while( !it.isDone()) {
      int segType=it.currentSegment(data);
      // A flattening path iterator only reports move, line and close segments, so no other case is
      // handled.
      switch( segType) {
        case PathIterator.SEG_MOVETO:
          // Each move ends the current sub path, which must be finished before a new one starts.
          if( pg != null)
            pg.finish();
          pg=Shapes.newPolygon();
          pg.addPoint(data[0], data[1]);
          polygons.add(pg);
          break;
        case PathIterator.SEG_LINETO:
          if( pg==null)
            throw new IllegalPathStateException("lineto w/o moveto");
          pg.addPoint(data[0], data[1]);
          break;
        case PathIterator.SEG_CLOSE:
          if( pg==null)
            throw new IllegalPathStateException("close w/o moveto");
          pg.setClosed(true);
          break;
      }
      // next item in iteration
      it.next();
    }
    // The last sub path has no following move to finish it.
    if( pg!=null) {
      pg.finish();
    }
    // A shape without segments gives an empty array.
    return polygons.toArray(EMPTY_POLYLINES);
  }

  /**
   * Sweep order: ascending y, ties broken by ascending x; segment orientation and activation
   * depend on it.
   */
  private static final Comparator<Vertex> Y_THEN_X_ORDER = Comparator.<Vertex>comparingDouble(Vertex::getY)
      .thenComparingDouble(Vertex::getX);

  public static SubPath[] flatten( Shape shape) {
    return flatten( shape, 0.0001);
  }


  /**
   * True only if a segment of one contour meets a segment of the other; contours with fewer than
   * two vertices have no segments.
   */
  public static boolean intersects( Contour first, Contour second, boolean filterEndpoints) {
    if( first.getVertexCount()<=1 || second.getVertexCount()<=1) {
      return false;
    }
    // Disjoint bounding boxes cannot intersect, so the sweep is skipped.
    if( first.getBounds2D().intersects(second.getBounds2D())) {
      List<Segment> active=new LinkedList<>();
      List<Vertex> allSegments = collectSegments(first, filterEndpoints);
      allSegments.addAll(collectSegments(second, filterEndpoints));
      // Vertices of both contours are swept together in one ordered pass.
      allSegments.sort(Y_THEN_X_ORDER);
      for( Vertex segment : allSegments ) {
        // segments starting at this vertex: check against the active ones, then activate them
        for( Segment inactiveSegment : segment.getLowerSegments() ) {
          for( Segment activeSegment : active ) {
            if( inactiveSegment.intersect(activeSegment)!=null) {
              // Hits between segments of the same contour, such as neighbours sharing a vertex,
              // are not counted.
              if( activeSegment.getCurve()!=inactiveSegment.getCurve()) {
                return true;
              }
            }
          }
          // Activated only after testing, so a segment is never tested against itself.
          active.add(inactiveSegment);
        }
        // segments ending at this vertex are no longer active
        for( Segment activeSegment : segment.getUpperSegments() ) {
          // Segments whose upper vertex is this one end here and leave the active list.
          active.remove(activeSegment);
        }
      }
    }
    return false;
  }

  private static List<Vertex> collectSegments(Contour first, boolean filterEndpoints) {
    return buildSegments(first.getPoints(),first,filterEndpoints);
  }

  private static List<Vertex> buildSegments(Point2D[] points, Contour first, boolean filterEndpoints) {
    List<Vertex> collectSegments=new LinkedList<>();
    for( int i=0; i<points.length; i++ ) {
      Vertex v=new Vertex(first, i, points[i]);
      collectSegments.add(v);
    }
    Vertex pred;
    // When closed, or when filterEndpoints is set, the last vertex is joined back to the first.
    if( first.isClosed() || filterEndpoints) {
      pred=collectSegments.get(collectSegments.size()-1);
    } else {
      pred=null;
    }
    // With pred set to the last vertex, the first pass creates the last-to-first segment.
    for( Vertex seg : collectSegments ) {
      if( pred!=null) {
        Segment s=new Segment(pred,seg);
        pred.setOutgoing(s);
        seg.setIncoming(s);
      }
      pred=seg;
    }
    return collectSegments;
  }

  private static class Segment extends Vector2.AbstractVector2 {
    final Vertex start;
    final Vertex end;
    final Vertex lower,upper;

    public Segment(Vertex v1, Vertex v2) {
      this.start=v1;
      this.end=v2;
      // Upper is the vertex later in sweep order; for coincident points the start becomes upper.
      if( Y_THEN_X_ORDER.compare(v1,v2)>=0) {
        upper=v1; lower=v2;
      } else {
        upper=v2; lower=v1;
      }
    }

    public Intersection intersect( Segment that) {
      ShapeGeometry.IntersectionResult intersect=ShapeGeometry.intersectLines(
          start.getX(), start.getY(), end.getX()-start.getX(),end.getY()-start.getY(),
          that.start.getX(), that.start.getY(), that.end.getX()-that.start.getX(),that.end.getY()-that.start.getY());
      if( intersect!=null && intersect.isOnSegments()) {
        // Offsets are contour parameters: a segment starting at vertex 3 with t=0.25 gives 3.25.
        double u1=toCurveOffset(intersect.t), u2=that.toCurveOffset( intersect.u);
        // Equal offsets on the same contour yield no intersection.
        if( u2!=u1 || getCurve()!=that.getCurve()) {
          // The constructor orders the two offsets itself, so argument order does not matter.
          return new Intersection(u2, u1,
              start.getX()+intersect.t*(end.getX()-start.getX()),
              start.getY()+intersect.t*(end.getY()-start.getY()));
        }
      }
      return null;
    }

    public double toCurveOffset( double u1) {
      return start.getIndex()+u1;
    }

    public Vertex getStart() {
      return start;
    }

    public Vertex getEnd() {
      return end;
    }

    public Contour getCurve() {
      return start.getCurve();
    }

    /**
     * @return the x component of T prime(t).
     */
    @Override
    public double getX() {
      return end.getX()-start.getX();
    }


    /**
     * @return the y component of T prime(t).
     */
    @Override
    public double getY() {
      return end.getY()-start.getY();
    }
  }
  /**
   * Vertex.<br>
   * A Vertex is a point with the usual {@link Point2D.Double} semantics, but with an additional
   * reference to the <code>Contour</code>, its <code>index</code> in the <code>Contour</code> and the incoming
   * and outgoing segments adjacent in the <code>Contour</code>.<br>
   *
   */
  private static class Vertex extends Point2D.Double {

    final int index;
    final Contour curve;

    Segment incoming;
    Segment outgoing;

    private List<Segment> upperSegments=null;
    private List<Segment> lowerSegments=null;

    public Vertex(Contour curve, int i, double x, double y) {
      super(x,y);
      this.curve=curve;
      this.index=i;
    }

    public Vertex(Contour first, int i, Point2D p) {
      this(first,i,p.getX(),p.getY());
    }

    private void addUpperSegment(Segment outgoing) {
      if( upperSegments==null)
        upperSegments=new LinkedList<>();
      upperSegments.add(outgoing);
    }

    private void removeUpperSegment(Segment outgoing) {
      if( upperSegments!=null)
        upperSegments.remove(outgoing);
    }

    private void addLowerSegment(Segment outgoing) {
      if( lowerSegments==null)
        lowerSegments=new LinkedList<>();
      lowerSegments.add(outgoing);
    }

    private void removeLowerSegment(Segment outgoing) {
      if( lowerSegments!=null)
        lowerSegments.remove(outgoing);
    }

    /**
     * The incoming segment ends at this vertex; replacing it first removes the old one from the
     * upper or lower list.
     */
    public void setIncoming(Segment incoming) {
      if( this.incoming!=null) {
        // old incoming segment. find out, if it is above, or below this point.
        if( Y_THEN_X_ORDER.compare(this, this.incoming.getStart())>0) {
          // this point comes after the start point, so it was an upper segment
          removeUpperSegment(this.incoming);
        } else {
          removeLowerSegment(this.incoming);
        }
      }
      this.incoming=incoming;
      // find out, if it is above, or below this point.  seg up or down?
      if( Y_THEN_X_ORDER.compare(this, incoming.getStart())>0) {
        // this point comes after the start point, so it is an upper segment
        addUpperSegment(incoming);
      } else {
        addLowerSegment(incoming);
      }

    }

    /**
     * The outgoing segment starts at this vertex; replacing it first removes the old one from its
     * list.
     */
    public void setOutgoing(Segment outgoing) {
      if( this.outgoing!=null) {
        // old outgoing segment. find out, if it is above, or below this point.
        if( Y_THEN_X_ORDER.compare(this,this.outgoing.getEnd())>=0) {
          // this point does not come before the end point, so it was an upper segment
          removeUpperSegment(this.outgoing);
        } else {
          removeLowerSegment(this.outgoing);
        }
      }
      this.outgoing=outgoing;
      // find out, if it is above, or below this point.  seg up or down?
      if( Y_THEN_X_ORDER.compare(this,outgoing.getEnd())>=0) {
        // this point does not come before the end point, so it is an upper segment
        addUpperSegment(outgoing);
      } else {
        addLowerSegment(outgoing);
      }
    }

    public List<Segment> getUpperSegments() {
      return upperSegments!=null ? upperSegments : Collections.<Segment>emptyList();
    }

    public List<Segment> getLowerSegments() {
      return lowerSegments!=null ? lowerSegments : Collections.<Segment>emptyList();
    }

    public Contour getCurve() {
      return curve;
    }

    @Override
    public Object clone() {
      return new Vertex(curve, index, getX(), getY());
    }

    public int getIndex() {
      return index;
    }
  }

  /**
   * lowerParam is never greater than upperParam; equality and hash use only these two params, not
   * the coordinates.
   */
  private static class Intersection extends Point2D.Double implements Comparable {
    final double lowerParam;
    final double upperParam;

    public Intersection( double u1, double u2, double x, double y) {
      super(x,y);
      if( u1>u2) {
        this.lowerParam =u2;
        this.upperParam =u1;
      } else {
        this.lowerParam =u1;
        this.upperParam =u2;
      }
      this.x=x; this.y=y;
    }

    @Override
    public boolean equals(Object obj) {
      if( this==obj)
        return true;
      if( obj==null || getClass()!=obj.getClass())
        return false;
      Intersection other=(Intersection)obj;
      return DoubleUtil.equal(other.lowerParam,this.lowerParam)
          && DoubleUtil.equal(other.upperParam,this.upperParam);
    }

    @Override
    public int hashCode() {
      return Objects.hash(DoubleUtil.hashOf(lowerParam), DoubleUtil.hashOf(upperParam));
    }

    public int compareOrder(Intersection obj) {
      if( this.lowerParam<obj.lowerParam)
        return -1;
      if( this.lowerParam >obj.lowerParam)
        return 1;
      if( this.upperParam <obj.upperParam)
        return -1;
      if( this.upperParam >obj.upperParam)
        return 1;
      return 0;
    }

    @Override
    public Object clone() {
      return new Intersection(lowerParam, upperParam, getX(), getY());
    }

    @Override
    public int compareTo(Object obj) {
      // Anything other than an Intersection throws a ClassCastException.
      return compareOrder((Intersection)obj);
    }
  }
}
