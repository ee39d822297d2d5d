/*
 * Defines the NURBS curve contract used for both 2D trimming curves and 3D curves. Its defaults
 * forward the generic CurveTrimming and CurveBase methods to the NURBS-specific ones, so
 * implementors only supply the core operations. Built on those are the derivative curve,
 * canonization into a scaled wrapper, simplification, splitting into Bezier segments by repeated
 * knot insertion, and XML writing and reading. The static readers check whether a parsed curve is
 * 2D or 3D before casting it.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public interface NurbsCurve<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord,
		DE extends Coord> extends CurveTrimming<P, MP, D, PE, DE>, CurveBase<P, MP, D, PE, DE> {
	/** Returns the knot vector; same as {@link #getKnots()}. */
	@Override
	default KnotVector knots() {
		return getKnots();
	}

	/** Returns the control polygon; same as {@link #getControlPolygon()}. */
	@Override
	default ControlPolygon<P, MP, D, PE, DE> controlPoints() {
		return getControlPolygon();
	}

	/** Returns the point and its derivatives up to the order at the parameter. */
	@Override
	default ControlPolygon.BasisResult<P, D> derivativesAt(double u, int k) {
		return evaluateDerivatives(u, k);
	}

	/** Returns this curve mapped by the 2D transform. */
	@Override
	default NurbsCurve<P, MP, D, PE, DE> transform(Affine2D t) {
		return transform2D(t);
	}

	/** Returns this curve mapped by the transform. */
	@Override
	default NurbsCurve<P, MP, D, PE, DE> transform(Transform t) {
		return transform3D(t);
	}

	/** Returns the evaluator of the control points. */
	@Override
	default BasisFactory<P, MP, D, PE, DE> getBasis() {
		return CurveTrimming.super.getBasis();
	}

	/** Returns the distinct knots of the curve. */
	@Override
	default DoubleIndexed knotSpan() {
		return CurveTrimming.super.knotSpan();
	}

	/** Returns the first derivative at the parameter. */
	@Override
	default Derivative<D> tangentAt(double t) {
		return CurveTrimming.super.tangentAt(t);
	}

	/** Returns the second derivative at the parameter. */
	@Override
	default Derivative<D> secondDerivativeAt(double t) {
		return CurveTrimming.super.secondDerivativeAt(t);
	}

	/** Returns the key of the XML reader of NURBS curves. */
	@Override
	default String getXmlKey() {
		return CurveTrimming.super.getXmlKey();
	}

	/** A NURBS curve needs no conversion: returns it without its control polygon's redundancy. */
	@Override
	default NurbsCurve<P, MP, D, PE, DE> toNurbs(Tolerance tolerance) {
		return flatten();
	}

	/** Returns a shape following this curve within the tolerance. */
	@Override
	default java.awt.Shape toShape(Tolerance tolerance) {
		return CurveTrimming.super.toShape(tolerance);
	}

	/** A NURBS curve is its own curve operations. */
	@Override
	default NurbsCurve<P, MP, D, PE, DE> asCurveOps() {
		return this;
	}

	/**
	 * Returns the first derivative of the homogeneous form of this curve: one degree lower, on the
	 * knots without the first and the last one.
	 */
	@Override
	default CurveBase<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> derivative() {
		// Works on the homogeneous (lifted) form, so weights are differentiated along with the
		// coordinates.
		final NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> lifted = lift();
		final KnotVector knots = lifted.getKnots();
		final double[] all = knots.toArray();
		// Dropping the first and last knot and lowering the degree by one gives the knot vector of
		// the derivative. Example: degree 3 with knots 0,0,0,0,1,1,1,1 becomes degree 2 with knots
		// 0,0,0,1,1,1.
		final KnotVector derivedKnots = new KnotVector(knots.getDegree() - 1, java.util.Arrays.copyOfRange(all, 1, all.length - 1));
		final ControlPolygon<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> polygon = lifted.getControlPolygon();
		// The control points of the first derivative are computed against the original knots,
		// copied, and paired with the reduced knots in a new Trajectory.
		return new Trajectory<>(derivedKnots, polygon.getBasis().newPointSet(ListLike.copyOf(polygon.derivatives(knots, 1))));
	}
	@Override
	NurbsCurve<P, MP, D, PE, DE> transform2D(Affine2D transform);

	@Override
	NurbsCurve<P, MP, D, PE, DE> transform3D(Transform transform);

	NurbsCurve<?, ?, ?, Point3, Vector3D> transformTo3D(Transform transform);

	NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> lift();

	ListLike<P> getControlPoints();

	int getDegree();

	Bounds3D getBounds();

	NurbsCurve<P, MP, D, PE, DE> restrict(double minT, double maxT);

	@Override
	default NurbsCurve<P, MP, D, PE, DE> flatten() {
		return this;
	}

	default NurbsCurve<P, MP, D, PE, DE> restrictTo(RealInterval interval) {
		return restrict(interval.getMin(), interval.getMax());
	}

	@Override
	default Curve3D<P, MP, D, PE, DE> subCurve(double minT, double maxT) {
		return restrict(minT, maxT);
	}

	void appendTo(PathSink path, Affine2D transform);

	void appendTo(Sink3D path, Transform transform);

	NurbsCurve<P, MP, D, PE, DE> reverse();

	/**
	 * Picks the canonical wrapper by the evaluator's dimension. Both wrappers return themselves
	 * from canonize, so calling it again does not stack scalings.
	 */
	default NurbsCurve<P, MP, D, PE, DE> canonize() {
		if (getEvaluator().is2D()) {
			return new CanonizedCurve2D(this);
		} else {
			return new CanonizedCurve3D(this);
		}
	}

	default NurbsCurve<P, MP, D, PE, DE> simplify() {
		OrderedPair knotsAndCtrl = this.getKnots().simplifyWith(this.getControlPolygon());
		// A null result from simplifyWith means nothing could be removed, so this curve itself is
		// returned rather than a copy.
		return knotsAndCtrl == null ? this
				: new Trajectory<P, MP, D, PE, DE>((KnotVector) knotsAndCtrl.first, (ControlPolygon) knotsAndCtrl.second);
	}

	// Splits the curve into Bezier segments by knot insertion.
	default List<SampledPoints<P, MP, D, PE, DE>> decomposeToBezier() {
		// When the knot vector reports clamped, the whole control point list becomes one segment
		// and no knots are inserted.
		if (this.getKnots().isClamped()) {
			return Collections.singletonList(new SampledPoints<P, MP, D, PE, DE>(this.getEvaluator(), this.getControlPoints()));
		}
		NurbsCurve<P, MP, D, PE, DE> simplified = this.simplify();
		ControlPolygon<P, MP, D, PE, DE> polygon = simplified.getControlPolygon();
		KnotVector knots = simplified.getKnots();
		BasisFactory<P, MP, D, PE, DE> basis = polygon.getBasis();
		int degree = knots.getDegree();
		double[] knotValues = knots.knots;
		ListLike axes = basis.getHomogeneousKeys();
		// Equals size + degree, the index of the last knot when there are size + degree + 1 knots;
		// for example, 4 control points of degree 3 give 7.
		int numKnots = polygon.size() - 1 + degree + 1;
		// end and newEnd mark the start and end knot indices of the current span; they start at
		// the first interior span boundary.
		int end = degree;
		int newEnd = degree + 1;
		// spanPoints holds the degree + 1 homogeneous control points of the segment being built.
		// nextSpanPoints collects the degree - 1 points that the inserted knots leave for the
		// start of the following segment.
		HomogeneousPoint[] spanPoints = basis.newInitializedMutablePointArray(degree + 1);
		HomogeneousPoint[] nextSpanPoints = basis.newInitializedMutablePointArray(degree - 1);
		LinkedList<SampledPoints<P, MP, D, PE, DE>> result = new LinkedList<SampledPoints<P, MP, D, PE, DE>>();
		for (int i = 0; i <= degree; ++i) {
			spanPoints[i] = basis.toMutableFromPoint(polygon.get(i));
		}
		double[] alphas = new double[degree];
		while (newEnd < numKnots) {
			int duplicity;
			int i = newEnd;
			// Advances newEnd over equal knots, so duplicity below is the multiplicity of the knot
			// ending the span. Example: knots ..., 0.5, 0.5, ... at indices 4 and 5 give duplicity
			// 2.
			for (; newEnd < numKnots - 1 && knotValues[newEnd + 1] == knotValues[newEnd]; ++newEnd) {
			}
			duplicity = newEnd - i + 1;
			// A knot already repeated degree times or more splits the curve without insertion.
			// Otherwise it is inserted degree - duplicity more times.
			if (duplicity < degree) {
				double numerator = knotValues[newEnd] - knotValues[end];
				for (int j = degree; j > duplicity; --j) {
					// Blending factors for the insertion: the distance from the span start to the
					// inserted knot, divided by the width of each affected knot interval.
					alphas[j - duplicity - 1] = numerator / (knotValues[end + j] - knotValues[end]);
				}
				int di = degree - duplicity;
				for (int j = 1; j <= di; ++j) {
					int k = di - j;
					int s = duplicity + j;
					for (int q = degree; q >= s; --q) {
						double alpha = alphas[q - s];
						double oneMinusAlpha = 1.0 - alpha;
						HomogeneousPoint a = spanPoints[q];
						HomogeneousPoint b = spanPoints[q - 1];
						// Each point q is replaced in place by alpha times itself plus (1 - alpha)
						// times its left neighbour. Running q downward means the neighbour used
						// has not yet been overwritten in this pass.
						HomogeneousPoint.combine((x, y) -> alpha * x + oneMinusAlpha * y, axes, a, a, b);
					}
					if (newEnd < numKnots) {
						// After each insertion pass, the last point of the current segment is also
						// a starting point of the next segment, so it is saved at slot k, filled
						// from the back.
						nextSpanPoints[k].copyFrom(spanPoints[degree]);
					}
				}
			}
			// The finished segment is converted from homogeneous points and added before
			// spanPoints is reused for the next span.
			result.add(basis.toSampled(ListLike.mapped(basis::toPoint, spanPoints)));
			if (newEnd < numKnots) {
				for (int j = 0; j < nextSpanPoints.length; ++j) {
					spanPoints[j].copyFrom(nextSpanPoints[j]);
				}
				if (newEnd < numKnots - 1) {
					// The saved points fill the front of the next segment, and the rest are
					// reloaded from the original polygon. With duplicity at least degree, s is 0
					// and all degree + 1 points are reloaded.
					int s = degree - Math.min(duplicity, degree);
					for (int j = s; j <= degree; ++j) {
						spanPoints[j] = basis.toMutableFromPoint(polygon.get(newEnd - degree + j));
					}
				}
				end = newEnd;
				++newEnd;
			}
		}
		return result;
	}

	@Override
	default void writeXml(final XmlWriter writer) {
		// Writes the knot vector, then the control polygon, inside a version 1 "nurbscurve"
		// element. fromXml reads the same element names back.
		writer.writeStart("nurbscurve", "version", 1);
		this.getKnots().writeXml(writer);
		this.getControlPolygon().writeXml(writer);
		writer.writeEnd("nurbscurve");
	}

	static NurbsCurve<?, ?, ?, ?, ?> fromXml(Element element) throws SAXException {
		XmlUtil.readVersion(element, "nurbscurve", 1);
		KnotVector knots = KnotVector.readXml(XmlUtil.readElement(element, "knotvector"));
		// The knots and the control polygon are read as separate child elements by name and paired
		// in a Trajectory.
		ControlPolygon<?, ?, ?, ?, ?> ctrlPoly = ControlPolygon.readXml(XmlUtil.readElement(element, "ctrlpoly"));
		return new Trajectory<>(knots, ctrlPoly, false);
	}

	static NurbsCurve<?, ?, ?, Point3, Vector3D> parse3D(Element element) throws SAXException {
		NurbsCurve<?, ?, ?, ?, ?> curve = fromXml(element);
		// Dimension is decided by the evaluator, and a mismatch is reported as a SAXException
		// rather than failing later in an unchecked cast.
		if (curve.getEvaluator().is2D()) {
			throw new SAXException("Expected a 3D curve, but got a 2D!");
		}
		return (NurbsCurve<?, ?, ?, Point3, Vector3D>) curve;
	}

	static NurbsCurve<?, ?, ?, TrimPoint, Vector2> parse2D(Element element) throws SAXException {
		NurbsCurve<?, ?, ?, ?, ?> curve = fromXml(element);
		if (!curve.getEvaluator().is2D()) {
			throw new SAXException("Expected a 2D curve, but got a 3D!");
		}
		return (NurbsCurve<?, ?, ?, TrimPoint, Vector2>) curve;
	}

	@Override
	default CurveTrimming transform2DAsCurve() {
		return reverse();
	}

	@Override
	default CurveTrimming liftAsCurve() {
		return this.lift();
	}

	@Override
	default NurbsCurve<P, MP, D, PE, DE> reversed() {
		return reverse();
	}
}
