package unnamed;

import java.awt.Shape;

/**
 * A polyline over its vertices, where parameter i is vertex i and each unit step in the parameter
 * crosses one segment.
 */
public interface PolylineCurve<P extends Point3>
    extends Curve3D<Point3,Point3D,Vector3D,Point3,Vector3D>, ListLike<P> {
  boolean isClosed();

  /**
   * Returns the polyline through a copy of the points.
   * @param points the vertices
   * @param closed whether the last vertex connects back to the first
   * @return the polyline
   */
  static PolylineCurve<Point3> of(Iterable<? extends Point3> points, boolean closed) {
    // The points are copied once here, so later changes to the iterable do not show in the
    // polyline.
    final java.util.List<Point3> vertices = new java.util.ArrayList<>();
    points.forEach(vertices::add);
    return new PolylineCurve<Point3>() {
      @Override
      public boolean isClosed() {
        return closed;
      }

      @Override
      public Point3 get(int index) {
        return vertices.get(index);
      }

      @Override
      public int size() {
        return vertices.size();
      }
    };
  }

  /** A polyline is linear: degree 1. */
  @Override
  default int getDegree() {
    return 1;
  }

  /**
   * Closed polylines get size segments, the last wrapping to vertex 0; open ones get size-1. Four
   * points give 4 or 3.
   */
  default ListLike<LineSegment3D> getSegments() {
    if( isClosed()) {
      int count=this.size();
      // A closed polyline of one point gives a single segment from that point to itself, since (0
      // + 1) % 1 is 0.
      return ListLike.generate( count, i -> new LineSegment3D( get(i), get((i+1)%count)));
    } else {
      return ListLike.generate( this.size()-1, i -> new LineSegment3D( get(i), get(i+1)));
    }
  }

  default Bounds3D toXmlElement() {
    Bounds3DBuilder attr=new Bounds3DBuilder();
    accept(attr);
    return attr;
  }

  default void accept( Sink3D e) {
    e.visit(this);
  }

  /**
   * Returns the parameter range as the [0...n] interval, where n is the number of vertices
   * minus one, plus one for closed polylines.
   * @return [0...{@link #size()}-1], or [0...{@link #size()}] if closed
   */
  @Override
  default RealInterval getDomain() {
    // The upper bound is size when closed and size-1 when open.
    return RealInterval.of(0,isClosed()?this.size():this.size()-1);
  }

  /**
   * Returns a mapping where each index maps to itself as parameter.
   * @return the identity mapping
   */
  @Override
  default DoubleIndexed knotSpan() {
    // A parameter equals its vertex index; the mapping has one more entry when closed.
    return new DoubleIndexed.Accessor() {
      @Override
      public double valueAt(int index) {
        return index;
      }

      @Override
      public int size() {
        return PolylineCurve.this.isClosed()?PolylineCurve.this.size()+1:PolylineCurve.this.size();
      }
    };
  }

  /**
   * A polyline is 1-dimensional.
   * @return 1
   */
  @Override
  default int getParameterDimension() {
    return 1;
  }

  /**
   * Evaluates the parametric location in this polyline.
   * @param param a parameter
   * @return the parametric location in this polyline
   */
  default Polylines.ParamLocation locate( double param) {
    return new Polylines.ParamLocation(this,param);
  }

  /**
   * Evaluates this Polyline. If the location is at a vertex, that vertex is returned.
   * Otherwise, it is evaluated as a linear interpolation on the segment.
   * @param t parameter
   * @return the point for the parameter t
   */
  @Override
  default Point3 pointAt(double t) {
    // For open polylines, locate throws outside [0, size); closed ones wrap the parameter.
    Polylines.ParamLocation loc=locate(t);
    if( loc.isAtVertex()) {
      return get(loc.getSegmentIndex());
    }
    // lower left vertex  lerp   upper right vertex
    return getBasis().interpolatePoints(loc.getFraction(), get(loc.getSegmentIndex()), get((loc.getSegmentIndex()+1)%size()));
  }

  /**
   * Returns the tangent at the given polyline parameter.<br>
   * At a vertex, the derivative holds the direction vectors of both incident segments.<br>
   * In non-closed polylines, the first and the last tangent are equal to the first or last adjacent segment.
   * @param t a index
   * @return the tangent at vertices, and the segment vector
   */
  @Override
  default Curve3D.Derivative<Vector3D> tangentAt( double t) {
    int count=this.size();
    // Fewer than two points have no segment to derive a direction from.
    if(count<2) {
      return ZERO_DERIVATIVE;
    }

    Polylines.ParamLocation loc=locate(t);

    int index=loc.getSegmentIndex();
    Point3 pt=get(index);

    if( loc.isAtVertex()) {
      // Interior vertices, and every vertex of a closed polyline, combine vectors to the previous
      // and the next vertex.
      if (this.isClosed() || (index != 0 && index != count - 1)) {
        // For a closed polyline of four points, index 0 takes its previous vertex from (0 - 1 + 4)
        // % 4 = 3.
        return Derivative.of(
            pt.vectorFrom(get((index - 1 + count) % count)), // previous
            get((index + 1) % count).vectorFrom(pt)  // next
        );
      } else {
        // The last vertex of an open polyline has only its previous neighbour.
        if (index == count - 1) {
          // tangent is derived from the last segment
          return Derivative.of(pt.vectorFrom(get(index - 1)));
        }
        // tangent is derived from the first segment
      }
    }
    // default. single/final/first...
    return Derivative.of(get((index + 1) % count).vectorFrom(pt));
  }

  /**
   * A Polyline is linear, always.  So its second derivative is always zero.
   * @param t segment index
   * @return the second derivative of this curve which is always zero.
   */
  @Override
  default Curve3D.Derivative<Vector3D> secondDerivativeAt( double t) {
    return ZERO_DERIVATIVE;
  }

  @Override
  default BasisFactory<Point3, Point3D, Vector3D, Point3, Vector3D> getBasis() {
    return BasisFactory.NONRATIONAL_3D;
  }

  default Bounds3D exportXml() {
    return toXmlElement();
  }

  default boolean isClosedCurve() {
    return isClosed();
  }

  /**
   * The empty check keeps get(0) from running on an empty polyline.
   */
  default ListLike<Point3> toPoints( SampleSettings flattening) {
    // closed polylines repeat their first point at the end
    return ListLike.copyOf( isClosed() && !isEmpty() ? withAppended(get(0)) : this);
  }

  @Override
  default PolylineCurve<Point3> transform( Transform transform) {
    return new PolylineCurve<Point3>() {
      @Override
      public boolean isClosed() {
        return PolylineCurve.this.isClosed();
      }

      @Override
      public PolylineCurve<Point3> transform( Transform next) {
        // Combines the transforms over the original polyline instead of nesting wrappers.
        return PolylineCurve.this.transform( next.concatenate(transform));
      }

      @Override
      public Point3 get( int index) {
        // The transform is applied again on every access; nothing is cached.
        return transform.apply( PolylineCurve.this.get(index));
      }

      @Override
      public Point3 pointAt( double t) {
        return transform.apply( PolylineCurve.this.pointAt(t));
      }

      @Override
      public int size() {
        return PolylineCurve.this.size();
      }

      @Override
      public Curve3D<Point3,Point3D,Vector3D,Point3,Vector3D> subCurve( double a, double b) {
        // The sub curve is cut from the untransformed polyline, then transformed.
        return PolylineCurve.this.subCurve(a,b).transform(transform);
      }
    };
  }

  @Override
  default PolylineCurve<P> reversed() {
    return new PolylineCurve<P>() {
      @Override
      public boolean isClosed() {
        return PolylineCurve.this.isClosed();
      }

      @Override
      public P get( int index) {
        // Index 0 maps to the last vertex and size-1 to the first.
        return PolylineCurve.this.get(size()-index-1);
      }

      @Override
      public int size() {
        return PolylineCurve.this.size();
      }

      @Override
      public Curve3D<Point3,Point3D,Vector3D,Point3,Vector3D> subCurve( double a, double b) {
        return PolylineCurve.super.subCurve(a,b);
      }
    };
  }

  @Override
  default boolean isEmptyCurve() {
    return Curve3D.super.isEmptyCurve();
  }

  /**
   * Writes this object to the XML writer: a polyline3d element with the attributes version and closed,
   * followed by one element for each point.
   * @param dj where to write
   */
  @Override
  default void writeXml(XmlWriter dj) {
    dj.element("polyline3d", "version", 1, "closed", isClosed());
    forEach(el -> BasisFactory.NONRATIONAL_3D.writeXmlPoint(dj, el));
    dj.endElement("polyline3d");
  }

  @Override
  default String getXmlKey() {
    return "de.torrino.geom.Polyline3D#fromXmlElement";
  }

  @Override
  default boolean isDegenerate() {
    // Only exactly one vertex counts as degenerate; an empty polyline does not.
    return this.size()==1;
  }

  default Curve3D.Evaluation nearestPoint(Point3 p, Tolerance tol, double limit) {
    // An empty polyline has no nearest point; a single point is evaluated at parameter 0.
    if( this.isEmpty()) {
      return null;
    } else if( this.size()==1) {
      final Point3 only=get(0);
      final Vector3D vector=p.vectorFrom(only);
      return new Curve3D.Evaluation<>(getBasis(), p, 0.,
          only,
          vector, vector.length(), ZERO_DERIVATIVE,
          ZERO_DERIVATIVE,
          parameterClamp());
    } else {
      ListLike<LineSegment3D> segments=getSegments();
      // The loop starts again at index 0; the first segment cannot replace itself because
      // compareTo must be strictly below 0.
      Curve3D.Evaluation<Point3, Vector3D> best = segments.first().project(p);
      // Only a strictly closer projection replaces the current best, so ties keep the earlier
      // candidate.
      for (int i = 0; i < segments.size(); i++) {
        Curve3D.Evaluation<Point3, Vector3D> other = segments.get(i).project(p);
        if (other.compareTo(best) < 0) {
          // withOffset(i) places the segment's local parameter on the polyline, so a hit halfway
          // along segment 2 gives 2.5, as the vertex test below expects.
          best = other.withOffset(i);
        }
      }

      // An integral parameter means the nearest point lies on a vertex.
      if (best.getParameter() % 1 == 0) {
        int segment = (int) best.getParameter();
        // At an interior vertex, the tangent combines the segment ending there with the one
        // starting there.
        if (segment != 0) {
          // one of the polyline vertices is the closest point. Combine the tangents of
          // both adjacent segments.
          Derivative<Vector3D> next = segments.get(segment - 1).tangentAt(0);
          return new Evaluation<>(getBasis(), best.getPoint(),
              best.getParameter(), best.getClosestPoint(),
              best.getDirection(), best.getDistance(),
              Derivative.of(next.getSecond(), best.getFirstDerivative().getFirst()),
              ZERO_DERIVATIVE, parameterClamp());
        } else if (this.isClosed()) {
          // The first vertex is closest. Combine the tangents of the first and last segments
          Derivative<Vector3D> lastSegment = segments.first().tangentAt(0);
          Derivative<Vector3D> lastDeriv = segments.last().tangentAt(0);
          return new Evaluation<>(getBasis(), best.getPoint(),
              best.getParameter(), best.getClosestPoint(),
              best.getDirection(), best.getDistance(),
              Derivative.of(lastSegment.getSecond(), lastDeriv.getFirst()),
              ZERO_DERIVATIVE, parameterClamp());
        }
      }

      // A non-vertex hit, or a hit at vertex 0 of an open polyline, keeps the evaluation of its
      // single segment.
      return best;
    }
  }

  /**
   * Returns a copy of this polyline restricted between the two given parameters.
   * @param a parameter start
   * @param b parameter end
   * @return a sub polyline
   * @throws IllegalArgumentException if {@code b<a}
   * @throws IllegalArgumentException if {@code a} is negative
   * @throws IllegalArgumentException {@code  b} is bigger than the upper bound
   */
  public default Curve3D<Point3,Point3D,Vector3D,Point3,Vector3D> subCurve( double a, double b) {
    if( a>b) {
      throw new IllegalArgumentException(String.format("subCurve with invalid start and end: %s > %s",a,b));
    }

    RealInterval paramRange = this.getDomain();

    if( a<0) {
      throw new IllegalArgumentException("start of subcurve is outside range: "+a);
    } else if( b>paramRange.getUpperBound()) {
      throw new IllegalArgumentException("end of subcurve is outside range: "+b);
    }

    // Example: a=1.25, b=3.5 give intA=2 and intB=3, so the result is pointAt(1.25), get(2),
    // get(3), pointAt(3.5).
    final int intA = (int) Math.ceil(a);
    // For a = b = 1.5, intA = 2 exceeds intB = 1, so the loop adds nothing and both interpolated
    // points coincide.
    final int intB = (int) Math.floor(b);
    // The capacity covers the whole vertices plus up to two interpolated end points.
    PolylineBuilder newPolyline = new PolylineBuilder(intB-intA+3);

    // The comparison is false only for a whole-numbered a, which is then added by the loop as an
    // exact vertex.
    if( intA!=a) {
      newPolyline.addVertex(pointAt(a));
    }
    for( int i=intA; i<=intB; i++ ) {
      // i % size() maps b = size on a closed polyline back to vertex 0; with four points, b = 4
      // gives get(0).
      newPolyline.addVertex(get(i % size()));
    }
    if( intB!=b) {
      newPolyline.addVertex(pointAt(b));
    }

    // Building with a and b keeps the sub curve on the same parameters as this polyline.
    return newPolyline.build(a,b);
  }

  public default NurbsCurve<Point3,Point3D,Vector3D,Point3,Vector3D> toAbstractPolyline() {
    return CurveBase.createPolyline3D(asUnmodifiableList());
  }

  @Override
  public default NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> toNurbs(Tolerance tol) {
    return toAbstractPolyline();
  }

  public default Shape createShape() {
    // Uses the even-odd winding rule.
    return new PolygonImpl( WindingRule.EvenOdd, this.isClosed(), this);
  }

  @Override
  default Shape toShape(Tolerance tol) {
    return createShape();
  }
}
