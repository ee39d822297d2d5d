package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Helper methods for {@link Shape}s.
 */
public class Shapes
{
  /** Maps paths to pairs of path and bounds */
  private static final ComposableFunction<OrderedPair<Shape, Rectangle2D>, PathBuilder> boundsMapper = m -> OrderedPair.of(m, m.getBounds2D());

  /** Tests whether every sub-path of a shape is closed. */
  public static final ChainablePredicate<Shape> closedPathTester = new ChainablePredicate()
  {
    // Segment coordinates are written here but never read; only the segment type matters.
    private final double[] segment = new double[6];

    // Starts as true, so a shape without segments counts as closed. The result is false as soon as
    // a sub-path ends without SEG_CLOSE, including a trailing lone MOVETO.
    public boolean isClosed(Shape shape)
    {
      boolean closed = true;

      final PathIterator pathIterator = shape.getPathIterator(null);

      while (!pathIterator.isDone())
      {
        switch (pathIterator.currentSegment(segment))
        {
          case PathIterator.SEG_MOVETO:
            // The previous sub-path ended without SEG_CLOSE.
            if (!closed)
              return false;

            closed = false;
            break;
          case PathIterator.SEG_LINETO:
          case PathIterator.SEG_QUADTO:
          case PathIterator.SEG_CUBICTO:
            closed = false;
            break;
          case PathIterator.SEG_CLOSE:
            closed = true;
        }

        pathIterator.next();
      }

      return closed;
    }

    // Any argument that is not a Shape fails with a ClassCastException.
    @Override
    public boolean test(Object object)
    {return isClosed((Shape) object);}
  };

  /** Transformer converting into {@link Area} (wraps if necessary, returns back if possible) */
  public static final ComposableFunction<Area, Shape> toArea = shape -> shape instanceof Area ? (Area) shape : new Area(shape);

  /** Transformer converting into hashed {@link Area} */
  private static final ComposableFunction<HashedValue<Area>, Shape> areaWrapper = shape -> new HashedValue<>(toArea.apply(shape), Equalities.objectEquality);

  /** Instance of an empty {@link PathIterator} with even-odd rule */
  public static final PathIterator emptyEvenOddIterator = new EmptyPathIterator(PathIterator.WIND_EVEN_ODD);

  /** Instance of an empty {@link PathIterator} with nonZero rule */
  public static final PathIterator emptyNonZeroIterator = new EmptyPathIterator(PathIterator.WIND_NON_ZERO);

  /** Empty shape with even-odd rule */
  public static final Shape emptyEvenOddShape = new PathIteratorShape(emptyEvenOddIterator);

  /** Empty shape with nonZero rule */
  public static final Shape emptyNonZeroShape = new PathIteratorShape(emptyNonZeroIterator);

  /** Shape completely inside the clip area. */
  public static final VisibilityResult UNCLIPPED = VisibilityResult.Unclipped;

  /** Shape partially inside the clip area. */
  public static final VisibilityResult CLIPPED = VisibilityResult.Clipped;

  /** Shape completely outside the clip area. */
  public static final VisibilityResult CLIPPED_AWAY = VisibilityResult.ClippedAway;

  // just use this buffer for a few short operations
  private static final float[] segmentBuffer = new float[6];

  // constant empty points array
  private static final PlanePoint[] EMPTY_POINTS = new PlanePoint[0];

  // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
  // Construction
  // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Returns a new empty path with the winding rule.
   */
  public static PathBuilder builder(final WindingRule wr)
  {return newPath(wr);}

  /**
   * Returns a new empty path with the winding rule.
   */
  public static PathBuilder create(final WindingRule wr)
  {return newPath(wr);}

  /**
   * Returns a new empty polyline with room for the points.
   */
  public static Contour create(final int capacity)
  {return newPolyline(capacity);}

  /**
   * Returns a new empty polygon with room for the points.
   */
  public static SubPath createPolygon(final int capacity)
  {return newPolygon(capacity);}

  /**
   * Returns the path of the shape, mapped by the transformation.
   */
  public static PathBuilder createPath(final Shape shape, final Transform tx)
  {return pathOf(shape, tx);}

  /**
   * Returns the path of the area.
   */
  public static PathBuilder fromArea(final java.awt.geom.Area area)
  {return pathOf(area);}

  /**
   * Returns the closed subpaths of the path, each as a path of its own.
   */
  public static List<PathBuilder> split(final PathBuilder path)
  {return toPaths(path);}

  /**
   * Returns the subpaths of the path flattened into polygons within the tolerance.
   */
  public static List<Contour> flatten(final PathBuilder path, final double tolerance)
  {return new java.util.ArrayList<>(toPolygons(path, tolerance));}

  /**
   * Returns the rectangle around the path.
   */
  public static BoundingBox bounds(final PathBuilder path)
  {return extentOf(path);}

  /**
   * Returns the rectangle around the points of the iterator, mapped by the transformation.
   */
  public static BoundingBox boundsOf(final Affine2D transform, final PathIterator iterator)
  {return extentOf(transform, iterator);}

  /**
   * Tells whether the two rectangles overlap.
   */
  public static boolean intersects(final Rectangle2D a, final java.awt.Rectangle b)
  {return a.intersects(b);}

  /**
   * Returns the number of segments of the shape's outline, moves and closes included.
   */
  public static int countSegments(final Shape shape)
  {
    int count = 0;
    for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
      ++count;
    return count;
  }

  /**
   * Creates a new path builder with default winding rule.
   *
   * @return new path builder
   */
  public static PathBuilder newPath()
  {
    return new ImprovedGeneralPath();
  }

  /**
   * Creates a new empty path builder with given winding rule.
   *
   * @return path
   */
  public static PathBuilder newPath(final WindingRule wr)
  {
    return new ImprovedGeneralPath(wr);
  }

  /**
   * Creates a new empty path builder with given winding rule and initial capacity.
   *
   * @param wr            winding rule
   * @param initialPoints size to set capacity to
   *
   * @return path builder
   */
  public static PathBuilder newPath(WindingRule wr, final int initialPoints)
  {
    return new ImprovedGeneralPath(wr, initialPoints);
  }

  /**
   * Creates a new {@linkplain PathBuilder path} from given shape.
   * @param shape shape to convert
   *
   * @return new path builder
   */
  public static PathBuilder pathOf(final Shape shape)
  {return new ImprovedGeneralPath(shape);}

  /**
   * Creates path from given shape with 3D transform applied to it.
   * @param shape shape to convert
   * @param tx transform to apply
   *
   * @return 2D path
   */
  public static PathBuilder pathOf(final Shape shape, final Transform tx)
  {return new ImprovedGeneralPath(shape, tx);}

  /**
   * Creates path from given shape with affine transform applied to it.
   * @param shape shape to convert
   * @param tx transform to apply
   *
   * @return 2D path
   */
  public static PathBuilder pathOf(final Shape shape, final Affine2D tx)
  {return new ImprovedGeneralPath(shape, tx);}

  /**
   * Ensures given shape is {@link PathBuilder}, no dup if it already is.
   * @param shape shape
   *
   * @return path builder
   */
  public static PathBuilder asPath(final Shape shape)
  {
    // The same instance is returned when possible, so changes to the result also change the
    // caller's shape.
    if (shape instanceof PathBuilder)
      return ((PathBuilder) shape);

    return pathOf(shape);
  }

  /**
   * Creates a new path made of straight lines.
   *
   * @return new path
   */
  public static Contour newPolyline()
  {return new PolylineImpl();}

  /**
   * Creates a new path made of straight lines with given capacity.
   * @param capacity capacity to set
   *
   * @return new path
   */
  public static Contour newPolyline(int capacity)
  {return new PolylineImpl(capacity);}

  /**
   * Creates a new path made of straight lines with given winding rule and given capacity.
   * @param wr winding rule to use
   * @param capacity capacity to set
   *
   * @return new path
   */
  public static Contour newPolyline(WindingRule wr, int capacity)
  {return new PolylineImpl(wr, capacity);}

  // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
  // Static Methods
  // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a new empty sub-polygon.
   *
   * @return polygon
   */
  public static SubPath newPolygon()
  {return new PolygonImpl();}

  /**
   * Creates a new empty sub-polygon with given initial capacity.
   * @param capacity capacity to set
   *
   * @return sub-polygon
   */
  public static SubPath newPolygon(int capacity)
  {return new PolygonImpl(capacity);}

  /**
   * Creates a new empty sub-polygon with given winding rule.
   * @param wr winding rule to use
   *
   * @return sub-polygon
   */
  public static SubPath newPolygon(WindingRule wr)
  {return new PolygonImpl(wr);}

  /**
   * Creates a new empty sub-polygon with given winding rule and given initial capacity.
   * @param wr winding rule to use
   * @param capacity capacity to set
   *
   * @return sub-polygon
   */
  public static SubPath newPolygon(WindingRule wr, int capacity)
  {return new PolygonImpl(wr, capacity);}

  /**
   * The shape is always copied, even if it already is a PathBuilder, so the argument is left
   * untouched. A null transform leaves the copy as it is.
   */
  public static PathBuilder transformedPath(AffineTransform transform, Shape shape)
  {
    final PathBuilder tp = pathOf(shape);
    tp.endPath();

    if (transform != null)
      tp.transform(transform);

    return tp;
  }

  // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
  // Clipping-related
  // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Tests whether the transformed clip bounds intersect the shape.
   * A {@code null} shape always intersects.
   */
  public static boolean intersectsClip(final Shape shape, final Transform tx, final Bounds3D clip)
  {
    // A null shape counts as intersecting, but a missing or unbounded clip counts as not
    // intersecting.
    if (shape == null)
      return true;

    if (clip != null && clip.hasBounds())
    {
      final Transform  transform = tx == null ? Transform.IDENTITY : tx;
      final Point3     min = clip.getMin();
      final Point3     max = clip.getMax();

      // A clip with a NaN coordinate intersects nothing; an infinite but NaN-free clip intersects
      // everything.
      if (!min.isFinite() || !max.isFinite())
      {
        for (final Axis axis : Axis.AXES)
          if (Double.isNaN(min.get(axis)) || Double.isNaN(max.get(axis)))
            return false;

        return true;
      }

      // The corners of the 3D clip box are projected and their 2D bounding rectangle is tested.
      // Example: min (0,0,0) and max (2,1,0) under identity give the rectangle (0,0,2,1).
      final Point3D p = new Point3D();

      p.set(min);
      transform.transform(p);
      // Starts as a zero-size rectangle at the first projected corner; each add() grows it.
      final Rectangle2D d = new Rectangle2D.Double(p.x, p.y, 0, 0);

      p.set(max.getX(), min.getY(), min.getZ());
      transform.transform(p);
      d.add(p.x, p.y);

      p.set(min.getX(), max.getY(), min.getZ());
      transform.transform(p);
      d.add(p.x, p.y);

      p.set(max.getX(), max.getY(), min.getZ());
      transform.transform(p);
      d.add(p.x, p.y);

      // For a flat box the upper four corners would repeat the lower ones.
      if (min.getZ() != max.getZ())
      {
        p.set(min.getX(), min.getY(), max.getZ());
        transform.transform(p);
        d.add(p.x, p.y);

        p.set(max.getX(), min.getY(), max.getZ());
        transform.transform(p);
        d.add(p.x, p.y);

        p.set(min.getX(), max.getY(), max.getZ());
        transform.transform(p);
        d.add(p.x, p.y);

        p.set(max);
        transform.transform(p);
        d.add(p.x, p.y);
      }

      // Per the Shape contract, intersects() may answer true conservatively.
      return shape.intersects(d);
    }
    else
      return false;
  }

  /**
   * Determines how the shape relates to the transformed clip bounds.
   */
  public static VisibilityResult clipStateOf(final Shape shape, final Transform tx, final Bounds3D clip)
  {
    // Unlike intersectsClip, non-finite clip bounds are not special-cased here.
    if (shape == null)
      return UNCLIPPED;

    if (clip != null && clip.hasBounds())
    {
      final Point3     min = clip.getMin();
      final Point3     max = clip.getMax();
      final Point3D    p = new Point3D();
      final Transform  transform = tx == null ? Transform.IDENTITY : tx;

      p.set(min);
      transform.transform(p);
      final Rectangle2D d = new Rectangle2D.Double(p.x, p.y, 0, 0);

      p.set(max.getX(), min.getY(), min.getZ());
      transform.transform(p);
      d.add(p.x, p.y);

      p.set(min.getX(), max.getY(), min.getZ());
      transform.transform(p);
      d.add(p.x, p.y);

      p.set(max.getX(), max.getY(), min.getZ());
      transform.transform(p);
      d.add(p.x, p.y);

      if (min.getZ() != max.getZ())
      {
        p.set(min.getX(), min.getY(), max.getZ());
        transform.transform(p);
        d.add(p.x, p.y);

        p.set(max.getX(), min.getY(), max.getZ());
        transform.transform(p);
        d.add(p.x, p.y);

        p.set(min.getX(), max.getY(), max.getZ());
        transform.transform(p);
        d.add(p.x, p.y);

        p.set(max);
        transform.transform(p);
        d.add(p.x, p.y);
      }

      // UNCLIPPED is returned when the shape contains the whole projected clip rectangle.
      if (shape.intersects(d))
        return shape.contains(d) ? UNCLIPPED : CLIPPED;
      else
        return CLIPPED_AWAY;
    }
    else
      return CLIPPED_AWAY;
  }

  public static boolean overlaps(final Rectangle2D r1, final Rectangle2D r2)
  {
    final double x = r1.getX();
    final double y = r1.getY();
    final double x2 = r2.getX();
    final double y2 = r2.getY();

    // Strict comparisons: rectangles that only share an edge do not overlap. Example: (0,0,1,1)
    // and (1,0,1,1) give 0 + 1 > 1, which is false.
    return ((x + r1.getWidth() > x2) && (y + r1.getHeight() > y2) && (x < x2 + r2.getWidth()) && (y < y2 + r2.getHeight()));
  }

  public static boolean isIdentity(final Transform tx)
  {
    // A null transform counts as identity.
    return (tx == null) ||
           (!tx.isProjective() && tx.getM10() == 0 && tx.getM01() == 0 && tx.getM02() == 0 && tx.getM12() == 0
            && tx.getM20() == 0 && tx.getM21() == 0);
  }

  public static Contour toPolyline(final Shape shape, final double tolerance)
  {return toSinglePolyline(shape, new Tolerance(tolerance, false));}

  /**
   * Converts given shape to multiple polylines.
   *
   * @param shape shape to convert
   *
   * @return list of polylines
   */
  public static List<Contour> toPolylines(final Shape shape)
  {return toPolylines(shape, 1E-4);}

  public static List<Contour> toPolylines(final Shape shape, final double tolerance)
  {return toPolylines(shape, new Tolerance(tolerance, false));}

  public static List<Contour> toPolylines(final Shape shape, final Tolerance tolerance)
  {
    final List<Contour> polylines = new LinkedList<>();
    final Rectangle2D bounds = shape.getBounds2D();
    // A relative tolerance is scaled by the bounds diagonal. Example: 3 x 4 bounds and epsilon
    // 1E-4 give flatness 5E-4.
    final double absoluteTolerance = tolerance.isAbsolute() ? tolerance.getEpsilon() : tolerance.getEpsilon() * Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());

    SubPath poly = null;
    final double coords[] = new double[6];
    // A flattened iterator yields only MOVETO, LINETO and CLOSE, so no curve cases are needed.
    final PathIterator pathIterator = shape.getPathIterator(null, absoluteTolerance);

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_MOVETO:
          // MOVETO falls through so that its point becomes the first vertex. Each sub-path keeps
          // the iterator's winding rule.
          poly = newPolygon(WindingRule.fromInt(pathIterator.getWindingRule()));
          polylines.add(poly);

        // fall through!

        case PathIterator.SEG_LINETO:
          if (poly == null)
            throw new RuntimeException("LINETO w/o MOVETO!");
          else
            poly.addPoint(coords[0], coords[1]);

          break;
        case PathIterator.SEG_CLOSE:
          if (poly == null)
            throw new RuntimeException("CLOSE w/o MOVETO!");

          poly.setClosed(true);
          // After a CLOSE, a LINETO that is not preceded by a new MOVETO throws.
          poly = null;
      }

      pathIterator.next();
    }

    return polylines;
  }

  public static List<SubPath> toPolygons(final Shape shape)
  {return toPolygons(shape, 1E-4);}

  public static List<SubPath> toPolygons(final Shape shape, final double tolerance)
  {return toPolygons(shape, new Tolerance(tolerance, false));}

  public static double flatnessFor(final Shape shape, final Tolerance tolerance)
  {
    if (tolerance.isAbsolute())
      return tolerance.getEpsilon();

    final BoundingBox bounds = extentOf(shape);
    return flatnessFor(bounds, tolerance);
  }

  public static double flatnessFor(final BoundingBox bounds, final Tolerance tolerance)
  {
    final double result;
    // Invalid or point-like bounds fall back to the raw epsilon, so a degenerate extent never
    // scales the flatness down to 0.
    if (!bounds.isValid() || bounds.getWidth() == 0 && bounds.getHeight() == 0)
      result = tolerance.getEpsilon();
    else
      result = tolerance.toleranceFor(bounds.getDiagonal().length());

    return result;
  }

  public static List<SubPath> toPolygons(final Shape shape, final Tolerance tolerance)
  {
    final List<SubPath> polygons = new LinkedList<>();
    final double flatness = flatnessFor(shape, tolerance);

    SubPath poly = null;
    final double coords[] = new double[6];
    final PathIterator pathIterator = shape.getPathIterator(null, flatness);

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_MOVETO:
          // Unlike toPolylines, polygons here use the default winding rule.
          poly = newPolygon();
          polygons.add(poly);

        // fall through!

        case PathIterator.SEG_LINETO:
          if (poly == null)
            throw new RuntimeException("LINETO w/o MOVETO!");
          else
            poly.addPoint(coords[0], coords[1]);

          break;
        case PathIterator.SEG_CLOSE:
          if (poly == null)
            throw new RuntimeException("CLOSE w/o MOVETO!");

          poly.setClosed(true);
          poly = null;
      }

      pathIterator.next();
    }

    return polygons;
  }

  @SuppressWarnings("SuspiciousNameCombination")
  public static Contour toSinglePolyline(final Shape shape, final Tolerance tolerance)
  {
    SubPath result = null;

    final Rectangle2D bounds = shape.getBounds2D();
    final double absoluteTolerance = tolerance.isAbsolute() ? tolerance.getEpsilon() : tolerance.getEpsilon() * Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());

    double coords[] = new double[6];
    final PathIterator pathIterator = shape.getPathIterator(null, absoluteTolerance);

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_MOVETO:
          // A second MOVETO throws. CLOSE does not end the result, so later LINETOs keep extending
          // the same polygon. A shape without segments yields an empty polyline.
          if (result == null)
            result = newPolygon();
          else
            throw new IllegalArgumentException("Can create single polyline only from single path shape!");

        // fall through!

        case PathIterator.SEG_LINETO:
          if (result == null)
            throw new RuntimeException("LINETO w/o MOVETO!");
          else
            result.addPoint(coords[0], coords[1]);

          break;
        case PathIterator.SEG_CLOSE:
          if (result == null)
            throw new RuntimeException("CLOSE w/o MOVETO!");
          else
            result.setClosed(true);
      }

      pathIterator.next();
    }

    return result == null ? newPolyline() : result;
  }

  public static <T extends Coord2D> SubPath polygonOf(final Iterable<T> points)
  {
    final SubPath result = newPolygon();
    for (final Coord2D p : points)
      result.addPoint(p.getX(), p.getY());

    return result;
  }

  /**
   * The Collection overloads default to even-odd and presize from size(); the Iterable overload
   * uses the default rule.
   */
  public static <T extends Coord2D> SubPath polygonOf(final Collection<T> points)
  {return polygonOf(WindingRule.EvenOdd, points);}

  public static <T extends Coord2D> SubPath polygonOf(final WindingRule wr, final Collection<T> points)
  {
    final SubPath result = newPolygon(wr, points.size());
    for (final Coord2D p : points)
      result.addPoint(p.getX(), p.getY());

    return result;
  }

  public static <T extends Coord2D> SubPath polygonOf(final ListLike<T> points)
  {return polygonOf(WindingRule.EvenOdd, points);}

  public static <T extends Coord2D> SubPath polygonOf(final WindingRule wr, final ListLike<T> points)
  {
    final SubPath result = newPolygon(wr, points.size());
    for (final Coord2D p : points)
      result.addPoint(p.getX(), p.getY());

    return result;
  }

  public static <T extends Coord2D> Contour polylineOf(final Iterable<T> points)
  {
    final Contour result = newPolyline();
    for (final Coord2D p : points)
      result.addPoint(p.getX(), p.getY());

    return result;
  }

  public static <T extends Coord2D> Contour polylineOf(final Collection<T> points)
  {return polylineOf(WindingRule.EvenOdd, points);}

  public static <T extends Coord2D> Contour polylineOf(final WindingRule wr, final Collection<T> points)
  {
    final Contour result = newPolyline(wr, points.size());
    for (final Coord2D p : points)
      result.addPoint(p.getX(), p.getY());

    return result;
  }

  public static List<PathBuilder> toPaths(final Shape shape)
  {
    final List<PathBuilder> result = new LinkedList<>();

    PathBuilder path = null;
    final double coords[] = new double[6];
    final PathIterator pathIterator = shape.getPathIterator(null);

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_MOVETO:
          // One path is made per MOVETO, so a lone MOVETO still yields a path. Segments after a
          // CLOSE are appended to that same path.
          path = newPath(WindingRule.fromInt(pathIterator.getWindingRule()));
          result.add(path);

          path.moveTo(coords[0], coords[1]);
          break;
        case PathIterator.SEG_LINETO:
          assert path != null;
          path.lineTo(coords[0], coords[1]);
          break;
        case PathIterator.SEG_QUADTO:
          assert path != null;
          path.quadTo(coords[0], coords[1], coords[2], coords[3]);
          break;
        case PathIterator.SEG_CUBICTO:
          assert path != null;
          path.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
          break;
        case PathIterator.SEG_CLOSE:
          assert path != null;
          path.closePath();
          break;
      }

      pathIterator.next();
    }

    return result;
  }

  /**
   * Converts a given shape to list of paths with connectedness, e.g. segregates all disjoint areas from
   * given shape into different paths.
   *
   * @param shape shape to process (e.g. area)
   *
   * @return list of paths found in <code>shape</code>
   */
  public static List<PathBuilder> disjointPaths(final Shape shape)
  {
    final List<PathBuilder> paths = toPaths(shape);
    // Each sub-path becomes its own Area. Areas that only touch, with an empty intersection, count
    // as separate.
    final List<Area> areas = Lists.map(new ArrayList<>(paths.size()), paths, toArea);

    // 1. test overlapping between areas
    boolean[][] connected = new boolean[areas.size()][];

    for (int i = 0; i < connected.length; i++)
      connected[i] = new boolean[areas.size()];

    // The matrix is filled symmetrically; the diagonal stays false because addConnected uses it as
    // a visited flag.
    for (int i = 0; i < areas.size() - 1; i++)
    {
      final Area area = areas.get(i);

      for (int j = i + 1; j < areas.size(); j++)
        if (areasOverlap(area, areas.get(j)))
          connected[j][i] = connected[i][j] = true;
    }

    // 2. reformat into disjoint areas
    final List<PathBuilder> result = new LinkedList<>();

    // Every index not yet visited starts a new connected group. Indices already absorbed produce
    // an empty path, which is skipped.
    for (int i = 0; i < areas.size(); i++)
    {
      final PathBuilder resultPath = newPath();
      addConnected(resultPath, areas, i, connected);

      if (!resultPath.isEmpty())
        result.add(resultPath);
    }

    return result;
  }

  /**
   * Adds all paths connected to current one.
   *
   * @param result       result path
   * @param areas        list of areas to get paths from
   * @param i            index to start from
   * @param connectivity path connectivity
   */
  private static void addConnected(final PathBuilder result, final List<Area> areas, final int i, final boolean[][] connectivity)
  {
    // The diagonal marks sub-paths already merged; recursion depth can reach the number of
    // sub-paths.
    if (connectivity[i][i])
      return;

    // else - not processed yet
    connectivity[i][i] = true;

    // false keeps each appended area as its own sub-path instead of joining it to the previous
    // one.
    result.append(areas.get(i), false);

    for (int j = 0; j < areas.size(); j++)
      if (j != i && connectivity[i][j])
        addConnected(result, areas, j, connectivity);
  }

  /**
   * Tests whether two areas overlap.
   *
   * @param a1 first area
   * @param a2 second area
   *
   * @return <code>true</code> if areas overlap, <code>false</code> otherwise
   */
  public static boolean areasOverlap(Area a1, Area a2)
  {
    // Area.intersect works in place, so the clone keeps the caller's a1 unchanged.
    a1 = (Area) a1.clone();
    a1.intersect(a2);

    return !a1.isEmpty();
  }

  /**
   * Counts number of sub-paths in the given shape.
   *
   * @param shape shape to test
   *
   * @return number of sub-paths
   */
  public static int countSubpaths(final Shape shape)
  {
    // Only sub-paths with at least one drawing segment are counted; a lone MOVETO adds nothing.
    int res = 0;
    boolean inPath = false;

    final PathIterator pathIterator = shape.getPathIterator(null);

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(segmentBuffer))
      {
        case PathIterator.SEG_MOVETO:
          inPath = false;
          break;
        case PathIterator.SEG_LINETO:
        case PathIterator.SEG_QUADTO:
        case PathIterator.SEG_CUBICTO:
          if (!inPath)
          {
            inPath = true;
            res++;
          }
          break;
      }

      pathIterator.next(); // go to next segment
    }

    return res;
  }

  /**
   * Finds points where line crosses the shape.
   *
   * @param s    shape to explore
   * @param x0   line origin X
   * @param y0   line origin Y
   * @param dirX X component of line direction
   * @param dirY Y component of line direction
   *
   * @return collection of points where line crosses shape boundary
   */
  public static Collection<PlanePoint> lineIntersections(final Shape s, final double x0, final double y0, final double dirX, final double dirY)
  {
    // A shape with an invalid extent has no intersections.
    BoundingBox b = extentOf(s);
    if (!b.isValid())
      return Collections.emptyList();

    final MutableVector2 dir = new MutableVector2(dirX, dirY);
    final MutableVector2 perp = new MutableVector2(dirY, -dirX);
    final MutablePoint p = new MutablePoint(x0, y0);

    double boundingProjection;
    {
      final Vector2 v = p.vectorFrom(b.getMin());

      if (perp.isZero())
        boundingProjection = v.length();
      else
        boundingProjection = Math.abs(v.dot(perp));
    }

    if (boundingProjection > b.getExtent())
      return Collections.emptyList();

    // The returned map is ordered by the line parameter at which each hit starts, which the merge
    // loop below relies on.
    final TreeMap<RealInterval, Pair<PlanePoint>> segments = sweepSegments(s.getPathIterator(null), dir, perp, p);

    if (!segments.isEmpty())
    {
      final Collection<PlanePoint> points = new ArrayList<>(segments.size());

      RealInterval lastInterval = null;
      Pair<PlanePoint> lastSegment = null;

      // Entries are consumed in ascending order. Overlapping intervals merge into one run. Between
      // two separate runs, both gap ends are added as a pair only when the gap's midpoint lies
      // inside the shape, so the result always holds an even number of points.
      while (!segments.isEmpty())
      {
        final RealInterval min = segments.firstKey();
        final Pair<PlanePoint> currentSegment = segments.remove(min);

        if (lastInterval != null)
        {
          assert lastSegment != null;

          if (lastInterval.overlaps(min))
          {
            // A merged run takes the end point of whichever interval reaches further.
            if (min.getUpperBound() > lastInterval.getUpperBound())
              lastSegment.second = currentSegment.second;
            lastInterval = new Range(lastInterval.getLowerBound(), Math.max(lastInterval.getUpperBound(), min.getUpperBound()));
          }
          else
          {
            if (s.contains(midpoint(lastSegment.second, currentSegment.first).toPoint2D()))
            {
              points.add(lastSegment.second);
              points.add(currentSegment.first);
            }

            lastInterval = min;
            lastSegment = currentSegment;
          }
        }
        else
        {
          lastInterval = min;
          lastSegment = currentSegment;
        }
      }

      return points;
    }

    return Collections.emptyList();
  }

  /**
   * Collects the parameter intervals where the path's segments meet the line through {@code p}, sorted by lower bound.
   */
  @SuppressWarnings("SuspiciousNameCombination")
  private static TreeMap<RealInterval, Pair<PlanePoint>> sweepSegments(final PathIterator iterator, final MutableVector2 dir, final MutableVector2 perp, final MutablePoint p)
  {
    final MutablePoint end = p.getTranslated(dir);

    // Intervals compare by lower bound alone, so a second interval with the same lower bound
    // replaces the first in the map and only the later segment is kept.
    final TreeMap<RealInterval, Pair<PlanePoint>> segments = new TreeMap<>(Comparator.comparingDouble(RealInterval::getLowerBound));
    final MutablePoint subPathStart = new MutablePoint();
    final MutablePoint prevCoord = new MutablePoint();
    final MutablePoint nextCoord = new MutablePoint();

    double start = 0;
    double[] points = new double[6];
    // first, cp1 and cp2 are fetched once, before the loop, yet read after every currentSegment
    // call, so they must keep reflecting the current contents of the points array.
    final ListLike<PlanePoint> pl = pointsOf(points);

    final PlanePoint first = pl.get(0);
    final PlanePoint cp1 = pl.get(1);
    final PlanePoint cp2 = pl.get(2);

    while (!iterator.isDone())
    {
      double currentDistance = 0;

      final int segmentType = iterator.currentSegment(points);
      switch (segmentType)
      {
        case PathIterator.SEG_MOVETO:
          subPathStart.set(first);
          prevCoord.set(first);
          // start holds the signed distance of the previous point from the line.
          start = currentDistance = subPathStart.vectorFrom(p).dot(perp);
          break;

        case PathIterator.SEG_CLOSE:
        case PathIterator.SEG_LINETO:
          if (segmentType == PathIterator.SEG_LINETO)
            nextCoord.set(first);
          else
            nextCoord.set(subPathStart);

          // A zero-length segment is skipped without updating start or prevCoord.
          if (Geometries.samePoint(nextCoord, prevCoord))
            break;

          currentDistance = nextCoord.vectorFrom(p).dot(perp);

          if (hasSignChange(start, currentDistance))
          {
            final double sum = Math.abs(start) + Math.abs(currentDistance);
            final PlanePoint segStart = prevCoord.add(nextCoord.vectorFrom(prevCoord).scaleBy(Math.abs(start) / sum));
            final double s0 = segStart.vectorFrom(p).dot(dir);
            segments.put(new Range(s0, s0), Pair.ofSame(segStart, segStart));
          }
          else
          {
            // A segment lying on the line is stored as a range whose point pair is ordered by the
            // line parameter.
            if (start == 0 && currentDistance == 0)
            {
              final double s0 = prevCoord.vectorFrom(p).dot(dir);
              final double s1 = nextCoord.vectorFrom(p).dot(dir);
              if (s0 <= s1)
                segments.put(new Range(s0, s1), Pair.ofSame(prevCoord.toPoint(), nextCoord.toPoint()));
              else
                segments.put(new Range(s1, s0), Pair.ofSame(nextCoord.toPoint(), prevCoord.toPoint()));
            }
          }

          // shift
          prevCoord.set(nextCoord);
          start = currentDistance;
          break;
        case PathIterator.SEG_QUADTO:
        {
          final double u1 = first.vectorFrom(p).dot(perp);
          final double u2 = cp1.vectorFrom(p).dot(perp);
          if (hasSignChange(start, u1, u2))
          {
            final Collection<Pair<Double>> intersections = new QuadSolver(prevCoord, first, cp1).intersectLine(p.getX(), p.getY(), end.getX(), end.getY());
            for (final Pair<Double> s : intersections)
            {
              final PlanePoint ip = PlanePoint.interpolate(p, end, s.second);
              segments.put(new Range(s.second, s.second), Pair.ofSame(ip, ip));
            }
          }

          // shift
          prevCoord.set(cp1);
          start = u2;
          break;
        }
        case PathIterator.SEG_CUBICTO:
        {
          final double u1 = first.vectorFrom(p).dot(perp);
          final double u2 = cp1.vectorFrom(p).dot(perp);
          final double u3 = cp2.vectorFrom(p).dot(perp);
          if (hasSignChange(start, u1, u2, u3))
          {
            final Collection<Pair<Double>> intersections = new CubicSegment(prevCoord, first, cp1, cp2).intersectLine(p.getX(), p.getY(), end.getX(), end.getY());
            for (final Pair<Double> s : intersections)
            {
              final PlanePoint ip = PlanePoint.interpolate(p, end, s.second);
              segments.put(new Range(s.second, s.second), Pair.ofSame(ip, ip));
            }
          }

          // shift
          prevCoord.set(cp2);
          start = u3;
          break;
        }
        default:
          start = currentDistance;
          break;
      }

      iterator.next();
    }

    return segments;
  }

  /** Tests whether the values contain both a negative and a positive one. */
  private static boolean hasSignChange(double... values)
  {
    // Zeros are ignored. Example: (0, -1, 2) gives true, and (0, 0) gives false.
    boolean positive = false;
    boolean negative = false;

    for (double v : values)
    {
      if (v < 0)
      {
        negative = true;
        if (positive)
          break;
      }
      else if (v > 0)
      {
        positive = true;
        if (negative)
          break;
      }
    }

    return positive && negative;
  }

  public static Bounds3D clipOf(final Shape shape)
  {return extentOf(shape).toAttributes();}

  public static BoundingBox extentOf(final Shape shape)
  {
    // These are identity checks against the shared empty shapes, which let them return without
    // iterating.
    if (shape == emptyEvenOddShape || shape == emptyNonZeroShape)
      return BoundingBox.EMPTY;

    if (shape instanceof ImprovedGeneralPath && ((ImprovedGeneralPath) shape).isEmpty())
      return BoundingBox.EMPTY;

    final Rectangle2D bounds = shape.getBounds2D();

    // Rectangle2D.isEmpty() is true as soon as the width or height is not positive. A horizontal
    // or vertical line therefore lands below, where it still gets bounds if it has any drawing
    // segment.
    if (!bounds.isEmpty())
      // fast path
      return new BoundsBuilder(bounds);

    // empty bounds: check whether there are any drawing segments at all
    final double[] coords = new double[6];

    // A shape made only of MOVETO and CLOSE segments counts as empty.
    PathIterator i = shape.getPathIterator(null);
    while (!i.isDone())
    {
      switch (i.currentSegment(coords))
      {
        case PathIterator.SEG_LINETO:
        case PathIterator.SEG_QUADTO:
        case PathIterator.SEG_CUBICTO:
          return new BoundsBuilder(bounds);
      }

      i.next();
    }

    // empty after all
    return BoundingBox.EMPTY;
  }

  public static Bounds3D clipOf(final Transform tx, final Shape shape)
  {return clipOf(tx, shape.getPathIterator(null));}

  /**
   * Each path point is placed at z = 0 before being transformed.
   */
  public static Bounds3D clipOf(final Transform tx, final PathIterator iterator)
  {
    final Bounds3DBuilder clip = new Bounds3DBuilder();
    feedPoints(clip, tx, iterator);
    return clip;
  }

  /**
   * Feeds the points of the shape's outline, mapped by the transformation, to the sink.
   */
  public static void feedPoints(final Sink3D sink, final Transform transform, final Shape shape)
  {feedPoints(sink, transform, shape.getPathIterator(null));}

  /**
   * The cases fall through on purpose. A cubic feeds its end point and both control points, a quad
   * its end point and control point, and every other drawing segment its single point. SEG_CLOSE
   * feeds nothing. Because control points are included, the collected bounds may be larger than
   * the curve itself.
   */
  public static void feedPoints(final Sink3D sink, final Transform transform, final PathIterator pathIterator)
  {
    final double coords[] = new double[6];
    final Point3D p = new Point3D();

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_CUBICTO:
          p.set(coords[4], coords[5], 0);
          transform.transform(p);
          sink.addPoint(p);
        case PathIterator.SEG_QUADTO:
          p.set(coords[2], coords[3], 0);
          transform.transform(p);
          sink.addPoint(p);
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
          p.set(coords[0], coords[1], 0);
          transform.transform(p);
          sink.addPoint(p);
      }

      pathIterator.next();
    }
  }

  public static BoundingBox extentOf(final Affine2D transform, final Shape shape)
  {return extentOf(transform, shape.getPathIterator(null));}

  public static BoundingBox extentOf(final Affine2D transform, final PathIterator iterator)
  {
    final BoundsBuilder res = new BoundsBuilder();
    feedPoints(res, transform, iterator);
    return res;
  }

  public static void feedPoints(final PathSink sink, final Affine2D transform, final Shape shape)
  {feedPoints(sink, transform, shape.getPathIterator(null));}

  public static void feedPoints(final PathSink sink, final Affine2D transform, final PathIterator pathIterator)
  {
    final double coords[] = new double[6];
    final MutablePoint p = new MutablePoint();

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_CUBICTO:
          p.set(coords[4], coords[5]);
          transform.transform(p);
          sink.addPoint(p);
        case PathIterator.SEG_QUADTO:
          p.set(coords[2], coords[3]);
          transform.transform(p);
          sink.addPoint(p);
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
          p.set(coords[0], coords[1]);
          transform.transform(p);
          sink.addPoint(p);
      }

      pathIterator.next();
    }
  }

  public static BoundsBuilder collectPath(final Shape shape)
  {return collectPath(shape.getPathIterator(null));}

  public static BoundsBuilder collectPath(final PathIterator pathIterator)
  {
    final BoundsBuilder boundsBuilder = new BoundsBuilder();
    collectPath(boundsBuilder, pathIterator);

    return boundsBuilder;
  }

  /**
   * Unlike feedPoints, curves here add only their real extrema and end point, not their control
   * points, so the bounds hug the curve. An unknown segment type re-adds the last point.
   */
  public static void collectPath(final BoundsBuilder builder, final PathIterator pathIterator)
  {
    final double[] coords = new double[6];
    final ListLike<PlanePoint> coordLists = pointsOf(coords);
    final PlanePoint start = coordLists.get(0);
    final PlanePoint cp1 = coordLists.get(1);
    final PlanePoint cp2 = coordLists.get(2);
    final MutablePoint p = new MutablePoint();

    while (!pathIterator.isDone())
    {
      switch (pathIterator.currentSegment(coords))
      {
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
          p.set(start);
          builder.addPoint(p);
          break;
        case PathIterator.SEG_QUADTO:
          QuadSolver.visitExtrema(builder, p, start, cp1);
          p.set(cp1);
          builder.addPoint(p);
          break;
        case PathIterator.SEG_CUBICTO:
          CubicSegment.addExtremaBounds(builder, p, start, cp1, cp2);
          p.set(cp2);
          builder.addPoint(p);
          break;
        case PathIterator.SEG_CLOSE:
          break;
        default:
          // unknown segment type
          builder.addPoint(p);
          break;
      }

      pathIterator.next();
    }
  }

  /**
   * transform must not be null. With an identity transform the untransformed bounds are passed on
   * in one call; otherwise every point is transformed and fed the same way as in feedPoints.
   */
  public static void clipOrFeed(final Sink3D sink, final Transform transform, final Shape shape)
  {
    // special case for identity transform
    if (transform.isIdentity())
    {
      sink.accept(clipOf(shape));
      return;
    }

    // Empty shapes feed nothing at all, not even an empty clip.
    if (shape == emptyEvenOddShape || shape == emptyNonZeroShape)
      return;

    if (shape instanceof ImprovedGeneralPath && ((ImprovedGeneralPath) shape).isEmpty())
      return;

    final Point3D p = new Point3D();
    final Point3D p0 = new Point3D();
    final double[] coords = new double[6];

    final PathIterator i = shape.getPathIterator(null);
    while (!i.isDone())
    {
      switch (i.currentSegment(coords))
      {
        case PathIterator.SEG_CUBICTO:
          p.set(coords[4], coords[5], 0);
          transform.transform(p);
          sink.addPoint(p);
        case PathIterator.SEG_QUADTO:
          p.set(coords[2], coords[3], 0);
          transform.transform(p);
          sink.addPoint(p);
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
          p.set(coords[0], coords[1], 0);
          transform.transform(p);
          sink.addPoint(p);
          p0.set(p);
      }

      i.next();
    }
  }

  /**
   * Computes the 2D midpoint of two points.
   *
   * @param a first point
   * @param b second point
   *
   * @return 2D midpoint
   */
  public static PlanePoint midpoint(final PlanePoint a, final PlanePoint b)
  {
    // The result is always 2D, even when given 3D points.
    return new PlanePointImpl(0.5 * (a.getX() + b.getX()), 0.5 * (a.getY() + b.getY()));
  }

  /**
   * Computes the 3D midpoint of two points.
   *
   * @param a first point
   * @param b second point
   *
   * @return 3D midpoint
   */
  public static Point3 midpoint(final Point3 a, final Point3 b)
  {
    return new Point3Impl(0.5 * (a.getX() + b.getX()), 0.5 * (a.getY() + b.getY()), 0.5 * (a.getZ() + b.getZ()));
  }

  public static Line2D clipSegment(final Point3 p, final Vector3D dir, final boolean limited, final Rectangle2D rect)
  {
    return clipSegment(p.toPoint2(), dir.toVector2(), limited, rect);
  }

  public static Line2D clipSegment(final PlanePoint p, final Vector2 dir, final boolean limited, final Rectangle2D rect)
  {
    // A rectangle of zero width or height, or a zero direction, never yields a segment.
    if (rect.getWidth() == 0 || rect.getHeight() == 0)
      return null;

    final double len = dir.length();
    if (len == 0)
      return null;

    final double POSITIVE_EPS;
    final double NEGATIVE_EPS;

    // The edge tolerances are scaled by the aspect ratio. Example: width 10, height 2 gives 1E-8
    // on the horizontal edges (r0, r1) and 2E-9 on the vertical edges (r2, r3).
    if (Math.abs(rect.getWidth()) >= Math.abs(rect.getHeight()))
    {
      POSITIVE_EPS = 1E-8;
      NEGATIVE_EPS = 1E-8 * Math.abs(rect.getHeight() / rect.getWidth());
    }
    else
    {
      NEGATIVE_EPS = 1E-8;
      POSITIVE_EPS = 1E-8 * Math.abs(rect.getWidth() / rect.getHeight());
    }

    final ShapeGeometry.IntersectionResult r0 = ShapeGeometry.intersectLines(p.getX(), p.getY(), dir.getX(), dir.getY(), rect.getMinX(), rect.getMinY(), rect.getWidth(), 0);
    final ShapeGeometry.IntersectionResult r1 = ShapeGeometry.intersectLines(p.getX(), p.getY(), dir.getX(), dir.getY(), rect.getMinX(), rect.getMaxY(), rect.getWidth(), 0);
    final ShapeGeometry.IntersectionResult r2 = ShapeGeometry.intersectLines(p.getX(), p.getY(), dir.getX(), dir.getY(), rect.getMinX(), rect.getMinY(), 0, rect.getHeight());
    final ShapeGeometry.IntersectionResult r3 = ShapeGeometry.intersectLines(p.getX(), p.getY(), dir.getX(), dir.getY(), rect.getMaxX(), rect.getMinY(), 0, rect.getHeight());
    final List<Double> coeffs = new LinkedList<>();

    // u is the parameter along the rectangle edge (0..1) and t is the parameter along dir. When
    // limited is false, only hits with t >= 0 are kept; when it is true, hits behind p are kept as
    // well.
    if (r0 != null && r0.u > -POSITIVE_EPS && r0.u < 1 + POSITIVE_EPS && (limited || r0.t >= 0))
      coeffs.add(r0.t);

    if (r1 != null && r1.u > -POSITIVE_EPS && r1.u < 1 + POSITIVE_EPS && (limited || r1.t >= 0))
      coeffs.add(r1.t);

    if (r2 != null && r2.u > -NEGATIVE_EPS && r2.u < 1 + NEGATIVE_EPS && (limited || r2.t >= 0))
      coeffs.add(r2.t);

    if (r3 != null && r3.u > -NEGATIVE_EPS && r3.u < 1 + NEGATIVE_EPS && (limited || r3.t >= 0))
      coeffs.add(r3.t);

    // When not limited and p lies inside or on the rectangle, t = 0 is added so that the result
    // starts at p.
    if (!limited && Math.abs(p.getX() - rect.getCenterX()) <= .5 * rect.getWidth() && Math.abs(p.getY() - rect.getCenterY()) <= .5 * rect.getHeight())
      coeffs.add(0d);

    if (coeffs.size() <= 1)
      return null;
    else
    {
      final double d = (rect.getWidth() + rect.getHeight());
      // The merge tolerance is expressed in units of the line parameter. Example: width 10, height
      // 2, |dir| 4 gives 1E-8 * 12 / 4 = 3E-8. A hit exactly on a corner shows up once for each
      // adjacent edge and is merged here.
      final double mergeEps = 1E-8 * d / len;

      // drop coefficients too close to their predecessor
      Collections.sort(coeffs);
      Double last = null;
      final Iterator<Double> iterator = coeffs.iterator();
      while (iterator.hasNext())
      {
        final Double x = iterator.next();
        // Each value is compared with its immediate predecessor even when that predecessor was
        // removed, so a run of values each within mergeEps of the next collapses to its first
        // value.
        if (last != null && x - last <= mergeEps)
          iterator.remove();

        last = x;
      }

      // Fewer than two distinct parameters, for example a line only grazing a corner, gives null.
      // More than two is logged and also gives null.
      if (coeffs.size() == 2)
      {
        final PlanePoint p0 = p.add(dir.scaleBy(coeffs.get(0)));
        final PlanePoint p1 = p.add(dir.scaleBy(coeffs.get(1)));

        return new Line2D.Double(p0.getX(), p0.getY(), p1.getX(), p1.getY());
      }
      else
      {
        Debug.warn("Coeffs: %0", coeffs);
        return null;
      }
    }
  }

  public static ListLike<PlanePoint> pointsOf(final double... data)
  {
    // An odd trailing value is dropped. Example: 6 doubles give 3 points.
    return pointsOf(data, data.length / 2);
  }

  public static ListLike<PlanePoint> pointsOf(final double[] data, final int size)
  {
    return new PointArrayView(size, data);
  }

  public enum VisibilityResult
  {
    /** Shape completely inside the clip area. */
    Unclipped(1),

    /** Shape partially inside the clip area. */
    Clipped(0),

    /** Shape completely outside the clip area. */
    ClippedAway(-1);

    /**
     * 1 means inside, 0 partly inside, and -1 outside.
     */
    public final int code;

    VisibilityResult(final int code)
    {this.code = code;}
  }

  /**
   * Implementation of a {@link Shape} based on single {@link PathIterator}.
   */
  private static class PathIteratorShape implements Shape
  {
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

    private final PathIterator iterator;

    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Instance Methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

    private PathIteratorShape(final PathIterator iterator)
    {this.iterator = iterator;}

    /**
     * Every query answers as for an empty shape, which matches the empty iterators this class
     * wraps.
     */
    @Override
    public Rectangle getBounds()
    {return new Rectangle();}

    @Override
    public Rectangle2D getBounds2D()
    {return new Rectangle();}

    @Override
    public boolean contains(final double x, final double y)
    {return false;}

    @Override
    public boolean contains(final Point2D p)
    {return false;}

    @Override
    public boolean intersects(final double x, final double y, final double w, final double h)
    {return false;}

    @Override
    public boolean intersects(final Rectangle2D r)
    {return false;}

    @Override
    public boolean contains(final double x, final double y, final double w, final double h)
    {return false;}

    @Override
    public boolean contains(final Rectangle2D r)
    {return false;}

    /**
     * The same iterator instance is returned for every call, ignoring the transform and flatness.
     * Sharing it across callers works only because it never has a segment to advance past.
     */
    @Override
    public PathIterator getPathIterator(final AffineTransform at)
    {return iterator;}

    @Override
    public PathIterator getPathIterator(final AffineTransform at, final double flatness)
    {return iterator;}
  }

  /**
   * Implementation of an empty {@link PathIterator} with given winding rule.
   */
  private static class EmptyPathIterator implements PathIterator
  {
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

    private final int windingRule;

    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Instance Methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    private EmptyPathIterator(final int windingRule)
    {this.windingRule = windingRule;}

    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Implementation of PathIterator interface
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getWindingRule()
    {return windingRule;}

    /**
     * Because isDone() is always true, callers following the PathIterator protocol never reach
     * currentSegment(), which throws.
     */
    @Override
    public boolean isDone()
    {return true;}

    @Override
    public void next()
    {
      /* absolutely nothing to do */
    }

    @Override
    public int currentSegment(final float[] coords)
    {throw new IllegalPathStateException("Path has no segments!");}

    @Override
    public int currentSegment(final double[] coords)
    {throw new IllegalPathStateException("Path has no segments!");}
  }
}
