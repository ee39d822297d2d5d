/*
 * Extends the polyline base with a spline type. The type is read from group 75 and written back
 * only for polylines that carry the Spline type flag. The static helpers turn a list of control
 * points and a degree into a NURBS trajectory. The degree decides which knot vector is used: a
 * single Bezier, a uniform vector over a wrapped polygon, or a polynomial one. The caller's
 * constructor builds the control polygon from the chosen point list. Unusable input makes both
 * helpers return null instead of a curve.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.List;
import java.util.function.Function;

import unnamed.ControlPolygon;
import unnamed.HomogeneousPoint;
import unnamed.KnotVector;
import unnamed.NurbsCurve;
import unnamed.ParseContext;
import unnamed.Coord;
import unnamed.ListLike;
import unnamed.Resolvable;
import unnamed.Trajectory;
import unnamed.TrackingWriter;

/**
 * A polyline representing a spline curve.
 */
public abstract class SplineEntity<
    T extends Polyline<T, V, PT>,
    V extends PolylineVertex<V, PT>,
    PT extends Resolvable>
    extends Polyline<T, V, PT> {
  /** the type of the spline, if present */
  private SplineType splineType = SplineType.Undefined;


  protected SplineEntity(Drawing aZeichnung, Iterables<TypeFlags> typeFlags, EntityResolver aHelper) {
    super(aZeichnung, typeFlags, aHelper);
  }

  @Override
  protected void copyFrom(CopyTarget<?> aVorlage, DatabaseSession aSession) {
    super.copyFrom(aVorlage, aSession);
    // The template must itself be a SplineEntity, or the cast throws ClassCastException; the copy
    // then takes over the spline type unchanged.
    SplineEntity<?, ?, ?> polysplineVorlage = (SplineEntity<?, ?, ?>) aVorlage;
    this.splineType = polysplineVorlage.splineType;
  }

  public SplineType getSplineType() {
    return splineType;
  }

  public void setSplineType(SplineType aSplineType) {
    splineType = aSplineType;
  }

  public boolean isSpline() {
    return getTypeFlags().contains(TypeFlags.Spline);
  }

  public void setSpline(boolean isSpline) {
    setTypeFlags(getTypeFlags().with(TypeFlags.Spline, isSpline));
  }

  @Override
  public boolean readShort(short aGruppencode, short aWert, ParseContext aParseContext) {
    switch (aGruppencode) {
      case 75:
        // Group 75 holds the spline type; every other short group code is passed on to the
        // polyline base.
        splineType = SplineType.fromCode(aWert);
        return true;
      default:
        return super.readShort(aGruppencode, aWert, aParseContext);
    }
  }

  protected void writeSplineType(TrackingWriter aWriter)
  {
    // Group 75 is emitted only for polylines flagged as spline, with Undefined's code passed as
    // the reference value to writeIntIfChanged.
    if (getTypeFlags().contains(TypeFlags.Spline)) {
      aWriter.writeIntIfChanged(75, splineType.getCode(), SplineType.Undefined.getCode());
    }
  }

  static <D extends Coord,
      MP extends HomogeneousPoint,
      F extends Coord,
      C extends Coord,
      R extends Coord,
      P extends Coord>
  NurbsCurve<D, MP, F, C, R> createBezier(
      SplineType aArt, final boolean istGeschlossen, final List<P> aXPunkte,
      Function<ListLike<P>, ControlPolygon<D, MP, F, C, R>> aConstructor)
  {
    // The degree is taken from the spline type's kind(); all of the curve building happens in
    // createBezierFromDegree.
    return createBezierFromDegree(aArt.kind(), istGeschlossen, aXPunkte, aConstructor);
  }

  static <D extends Coord,
      MP extends HomogeneousPoint,
      F extends Coord,
      C extends Coord,
      R extends Coord,
      P extends Coord>
  NurbsCurve<D, MP, F, C, R> createBezierFromDegree(
      int grad, final boolean istGeschlossen, final List<P> aXPunkte,
      Function<ListLike<P>, ControlPolygon<D, MP, F, C, R>> aConstructor) {

    // The original point count is kept separately, because a closed curve later uses a longer,
    // wrapped point list.
    final int aExtKontrollpunktCount = aXPunkte.size();
    ListLike<P> xpolygon = null;
    KnotVector aWissen = null;

    // Degree 1 produces no curve and returns null at once.
    if (grad == 1) {
      return null;
    } else if (grad == 0) {
      // Degree 0 splits by closure: a closed curve is promoted to cubic and continues through the
      // general path below, while an open one becomes a single Bezier spanning all of its points.
      if (istGeschlossen) {
        grad = 3;
      } else {
        if (aXPunkte.size() < 2) {
          Debug.error("Invalid Bezier segment with only 1 control point!");
          return null;
        }
        xpolygon = ListLike.of(aXPunkte);
        aWissen = KnotVector.createSingleBezier(aXPunkte.size());
        // The degree for an open degree-0 curve is read back from the knot vector, so it follows
        // from the point count.
        grad = aWissen.getDegree();
      }
    }

    // The knots are still null here for every case except the open degree-0 one, which already has
    // them.
    if (aWissen == null) {
      // A curve needs more points than its degree: degree 3 with 3 points is rejected, and 4
      // points is the minimum.
      if (aExtKontrollpunktCount <= grad) {
        Debug.errorFormatted("Degree %0 and only %1 control points!", grad, aExtKontrollpunktCount);
        return null;
      } else if (istGeschlossen) {
        // For example, 5 points at degree 3 give a wrapped size of 8, and indices 5, 6 and 7 map
        // back to points 0, 1 and 2.
        final int wrappedSize = aExtKontrollpunktCount + grad;

        // closed: the control points wrap around
        xpolygon = new ListLike.Base<P>() {
          public P getWrapped(int aIndex) {
            return aXPunkte.get(aIndex % aExtKontrollpunktCount);
          }

          @Override
          public int size() {
            return wrappedSize;
          }

          @Override
          public P get(int aIndex) {
            return getWrapped(aIndex);
          }
        };

        // The uniform knot vector is sized on the wrapped list, not on the original point count.
        aWissen = KnotVector.createUniform(grad, xpolygon.size());
      } else {
        xpolygon = ListLike.of(aXPunkte);
        // Open curves use a polynomial knot vector over the original point count.
        aWissen = KnotVector.createPolynomial(grad, aExtKontrollpunktCount);
      }
    }

    // The constructor receives the final point list (wrapped or plain), and the knots and polygon
    // are combined into a Trajectory.
    ControlPolygon<D, MP, F, C, R> aPolygon = aConstructor.apply(xpolygon);
    return new Trajectory<>(aWissen, aPolygon);
  }

}
