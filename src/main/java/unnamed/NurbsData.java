/*
 * Reads, writes and describes a 2D NURBS curve in parameter space, using the same knot and
 * multiplicity layout as the 3D spline but with two coordinates per point. The result is a
 * Trajectory of plane points. evaluate gives no 3D curve, and getParamCurve hands out the 2D curve
 * restricted to an interval. As with the 3D form, the superclass fields come after the spline data
 * in both directions.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

public class NurbsData extends AbstractCurve {
	/* Spline type; if set to Null then no spline is defined. */
	private SplineKind curveType = SplineKind.Null;
	// closure type of the spline
	private ClosureKind closeType = ClosureKind.Open;
	private Trajectory<?, ?, ?, PlanePoint, Vector2> curve;

	@Override
	public String getTypeName(int version) {
		return "";
	}

	@Override
	public void readFields(AcisTokenInput aIn)
			throws AcisException {
		curveType = aIn.readEnum(SplineKind.class, (Function<String, SplineKind>) SplineKind::fromCode);
		if (curveType == SplineKind.Null)
			return;
		int degree = aIn.readInt();
		closeType = aIn.readEnum(ClosureKind.class, (Function<String, ClosureKind>) ClosureKind::fromCode);
		int ln = aIn.readInt();
		// Largest possible expanded size, ln times degree plus two for the extra end repeats;
		// computed in long and rejected if it exceeds an int.
		int capacity = knotCapacity(ln, degree);
		double[] knots = new double[0];
		int j = 0;
		for (int i = 0; i < ln; i++) {
			double k = aIn.readDouble();
			int mults = aIn.readInt();
			// The end knots gain one repeat each. For example, degree 2 with 0 (2), 0.5 (1), 1 (2)
			// becomes 0,0,0,0.5,1,1,1, so j is 7 and 7-2-1 = 4 control points follow.
			if (i == 0 || i == ln - 1)
				mults++;
			if (mults > capacity - j)
				throw new AcisException("Knot multiplicity " + mults + " exceeds knot vector size " + capacity);
			if (mults > knots.length - j)
				knots = Arrays.copyOf(knots, (int) Math.min(capacity, Math.max((long) j + mults, 2L * knots.length)));
			while (mults-- > 0)
				knots[j++] = k;
		}
		// Cuts the example's 8 slots down to the 7 knots actually filled, since the range and
		// point count use knots.length and j.
		if (j < knots.length)
			knots = Arrays.copyOf(knots, j);
		if (j <= degree)
			throw new AcisException("Knot vector of size " + j + " too short for degree " + degree);
		Range range = null;
		// Any closure other than Open gets a range from knots[degree] to knots[length-degree-1].
		if (closeType != ClosureKind.Open) {
			range = new Range(knots[degree], knots[knots.length - degree - 1]);
		}
		KnotVector knotVector = new KnotVector(degree, range, knots);
		ln = j - degree - 1;
		// Rational points are x, y and weight; non-rational points are x and y.
		if (curveType == SplineKind.Rational) {
			PointPolygon points = new PointPolygon();
			for (int i = 0; i < ln; i++)
				points.add(HomogeneousPoint2.ofWeighted(aIn.readDouble(), aIn.readDouble(), aIn.readDouble()));
			curve = new Trajectory<>(knotVector, points);
		} else {
			Vec2List points = new Vec2List();
			Point3[] els = new Point3[ln];
			for (int i = 0; i < els.length; i++) {
				double x = aIn.readDouble();
				double y = aIn.readDouble();
				points.add(new PlanePointImpl(x, y));
			}
			curve = new Trajectory<>(knotVector, points);
		}
		super.readFields(aIn);
	}

	private static int knotCapacity(int knotCount, int degree) throws AcisException {
		if (knotCount < 0 || degree < 0)
			throw new AcisException("Invalid knot count " + knotCount + " or degree " + degree);
		long capacity = (long) knotCount * degree + 2;
		if (capacity > Integer.MAX_VALUE)
			throw new AcisException("Knot vector size " + capacity + " too large");
		return (int) capacity;
	}

	@Override
	public void writeFields(AcisWriter output) throws AcisException {
		output.writeEnum(curveType);
		if (curveType == SplineKind.Null)
			return;
		output.writeIndex(curve.getDegree());
		output.writeEnum(closeType);
		// Groups entries 1 to length-2 into value and count, undoing the extra end repeats. The
		// example above writes 3 groups: 0 with 2, 0.5 with 1 and 1 with 2.
		double[] aknots = curve.getKnots().toKnotSequence().toArray();
		int[] mults = new int[aknots.length - 2];
		double[] lastknots = new double[mults.length];
		int lc = 0;
		double last = aknots[1];
		mults[lc] = 1;    // count first knot value
		lastknots[lc] = last;
		for (int i = 2; i < aknots.length - 1; ++i) {
			if (aknots[i] == last) {
				mults[lc]++;
			} else {
				last = aknots[i];
				lc++;
				mults[lc] = 1;
				lastknots[lc] = last;
			}
		}
		lc++;
		output.writeIndex(lc);
		output.endLine();
		for (int i = 0; i < lc; ++i) {
			output.writeDouble(lastknots[i]);
			output.writeIndex(mults[i]);
		}
		output.endLine();
		ControlPolygon controls = curve.getControlPolygon();
		if (curveType == SplineKind.Rational) {
			for (Coord c : (ControlPolygon<Coord, ?, ?, ?, ?>) controls) {
				double w = c.get(Axis.W);
				// X and Y are divided by W before writing, giving the form that readFields reads
				// back together with the weight.
				output.writeDouble(c.get(Axis.X) / w);
				output.writeDouble(c.get(Axis.Y) / w);
				output.writeDouble(w);
			}
		} else {
			for (Coord c : (ControlPolygon<Coord, ?, ?, ?, ?>) controls) {
				output.writeDouble(c.get(Axis.X));
				output.writeDouble(c.get(Axis.Y));
				output.endLine();
			}
		}
		output.endLine();
		super.writeFields(output);
	}

	@Override
	public AttributeList describe(int aIndex) {
		AttributeList res = super.describe(aIndex);
		res.addAttribute("Curve Type", curveType);
		if (curveType != SplineKind.Null) {
			res.addAttribute("Close Type", closeType);
			res.addAttribute("Degree", curve.getDegree());
			res.addAttribute("Knot Vector", curve.getKnots());
			int i = 0;
			for (Iterator iterator = curve.getControlPoints().iterator(); iterator.hasNext();) {
				Coord c = (Coord) iterator.next();
				res.addAttribute("Control Point #" + i++, c);
			}
		}
		return res;
	}

	@Override
	public Collection<Described<CurveBearing>> getCurves() {
		return EMPTY_CURVES;
	}

	@Override
	public Collection<Described<DescribableNode>> getSurfaces() {
		return EMPTY_SURFACES;
	}

	@Override
	public Curve3D<?, ?, ?, Point3, Vector3D> evaluate(RealInterval u, boolean z) {
		// No 3D curve is produced for this parameter-space data; getParamCurve returns the 2D one.
		return null;
	}

	/**
	 * Restricts to u alone, without clipping to getInterval, and reverses through the curve ops
	 * when z is set. Returns null before any curve has been read.
	 */
	public CurveBase<?, ?, ?, PlanePoint, Vector2> getParamCurve(RealInterval u, boolean z) {
		if (curve == null)
			return null;
		CurveBase c=curve.restrictTo(u);
		return  z ? c.asCurveOps().reverse(): c;
	}

	@Override
	public MeasuredInterval getRange() {
		// INVALID when no spline was read, for example a Null spline kind.
		if (curve == null)
			return MeasuredInterval.INVALID;
		KnotVector kv = curve.getKnots();
		if (kv.isFullPeriodic())
			return new WrappedInterval(kv.getDomain(), kv.getSpan());
		return new WrappedInterval(kv.getDomain());
	}
}
