/*
 * Reads, writes, describes and samples a 3D NURBS curve stored as spline kind, closure kind,
 * degree, distinct knots with multiplicities, and control points. readFields expands the knots
 * into a full knot vector and builds a Trajectory before the superclass reads its own fields, and
 * writeFields keeps the same order. A Null spline kind ends both right after the kind, and no
 * curve is built.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

public class NurbsCurve3d extends AbstractCurve {
	/* Spline type; if set to Null then no spline is defined. */
	private SplineKind curveType = SplineKind.Null;
	// closure type of the spline
	private ClosureKind closeType = ClosureKind.Open;
	private Trajectory<?, ?, ?, Point3, Vector3D> curve;

	@Override
	public String getTypeName(int version) {
		return "";
	}

	@Override
	public RealInterval getInterval() {
		return super.getInterval().intersect(curve.getDomain());
	}

	@Override
	public void readFields(AcisTokenInput aIn) throws AcisException {
		curveType = aIn.readEnum(SplineKind.class, (Function<String, SplineKind>) SplineKind::fromCode);
		if (curveType == SplineKind.Null)
			return;
		int degree = aIn.readInt();
		closeType = aIn.readEnum(ClosureKind.class, (Function<String, ClosureKind>) ClosureKind::fromCode);
		int ln = aIn.readInt();
		// Upper bound on the expanded vector: ln times degree plus the two end extras. A stream
		// whose multiplicities add up past it is rejected instead of being allocated.
		int capacity = knotCapacity(ln, degree);
		double[] knots = new double[0];
		int j = 0;
		for (int i = 0; i < ln; i++) {
			double k = aIn.readDouble();
			int mults = aIn.readInt();
			// The stream holds each end knot with one repeat fewer than the knot vector needs, so
			// the first and last get one more. For example, degree 3 with knots 0 (3) and 1 (3)
			// becomes 0,0,0,0,1,1,1,1, so j ends at 8 and 8-3-1 = 4 control points are read.
			if (i == 0 || i == ln - 1)
				mults++;
			if (mults > capacity - j)
				throw new AcisException("Knot multiplicity " + mults + " exceeds knot vector size " + capacity);
			if (mults > knots.length - j)
				knots = Arrays.copyOf(knots, (int) Math.min(capacity, Math.max((long) j + mults, 2L * knots.length)));
			while (mults-- > 0)
				knots[j++] = k;
		}
		if (j < knots.length)
			knots = Arrays.copyOf(knots, j);
		if (j <= degree)
			throw new AcisException("Knot vector of size " + j + " too short for degree " + degree);
		Range range = null;
		if (closeType == ClosureKind.Periodic) {
			// A periodic curve gets a range from knots[degree] to knots[length-degree-1], which is
			// 0 to 1 in the example.
			range = new Range(knots[degree], knots[knots.length - degree - 1]);
		}
		KnotVector knotVector = new KnotVector(degree, range, knots);
		ln = j - degree - 1;
		if (curveType == SplineKind.Rational) {
			VectorPolygon points = new VectorPolygon();
			for (int i = 0; i < ln; i++)
				points.add(HomogeneousPoint3.ofWeighted(aIn.readDouble(), aIn.readDouble(), aIn.readDouble(), aIn.readDouble()));
			curve = new Trajectory<>(knotVector, points);
		} else {
			Vec3List points = new Vec3List();
			for (int i = 0; i < ln; i++)
				points.add(new Point3Impl(aIn.readDouble(), aIn.readDouble(), aIn.readDouble()));
			curve = new Trajectory<>(knotVector, points);
		}
		// The superclass fields follow the spline data in the stream, so this call must stay last.
		super.readFields(aIn);
	}

	private static int knotCapacity(int knotCount, int degree) throws AcisException {
		if (knotCount < 0 || degree < 0)
			throw new AcisException("Invalid knot count " + knotCount + " or degree " + degree);
		// Computed as a long so that a large count times degree is caught instead of wrapping.
		long capacity = (long) knotCount * degree + 2;
		if (capacity > Integer.MAX_VALUE)
			throw new AcisException("Knot vector size " + capacity + " too large");
		return (int) capacity;
	}

	@Override
	public void writeFields(AcisWriter aOut) throws AcisException {
		aOut.writeEnum(curveType);
		if (curveType == SplineKind.Null)
			return;
		aOut.writeIndex(curve.getDegree());
		aOut.writeEnum(closeType);
		// Only entries 1 to length-2 of the full sequence are grouped, dropping the end copies
		// that readFields adds back. For 0,0,0,0,1,1,1,1 this writes 2 groups: 0 with 3 and 1 with
		// 3.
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
		aOut.writeIndex(lc);
		aOut.endLine();
		for (int i = 0; i < lc; ++i) {
			aOut.writeDouble(lastknots[i]);
			aOut.writeIndex(mults[i]);
		}
		aOut.endLine();
		if (curveType == SplineKind.Rational) {
			for (Iterator iterator = curve.getControlPoints().iterator(); iterator.hasNext();) {
				Coord c = (Coord) iterator.next();
				// X, Y and Z are divided by W before writing, giving the form that readFields
				// reads back together with the weight.
				double w = c.get(Axis.W);
				aOut.writeDouble(c.get(Axis.X) / w);
				aOut.writeDouble(c.get(Axis.Y) / w);
				aOut.writeDouble(c.get(Axis.Z) / w);
				aOut.writeDouble(w);
				aOut.endLine();
			}
		} else {
			for (Iterator iterator = curve.getControlPoints().iterator(); iterator.hasNext();) {
				Coord c = (Coord) iterator.next();
				aOut.writeDouble(c.get(Axis.X));
				aOut.writeDouble(c.get(Axis.Y));
				aOut.writeDouble(c.get(Axis.Z));
				aOut.endLine();
			}
		}
		aOut.endLine();
		super.writeFields(aOut);
	}

	@Override
	public MeasuredInterval getRange() {
		KnotVector kv = curve.getKnots();
		if (kv.isFullPeriodic())
			return new WrappedInterval(kv.getDomain(), kv.getSpan());
		return new WrappedInterval(kv.getDomain());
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
	public void prepare(CurveEntity<?> e2, Coedge coedge, DEList dbl, Tolerance tol) {
		if (curve == null)
			return;
		// Samples at the given tolerance plus a relative one of 0.01. The order is flipped when
		// exactly one of these holds: the entity is periodic, or the coedge is reversed.
		dbl.addAllMaybeReversed(curve.sampleStandardPoints(new SampleSettings(tol, Tolerance.relative(0.01))), e2.isPeriodic() ^ (coedge != null && coedge.isReversed()));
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
		if (curve == null) return null;
		// Restricts to the part of u inside getInterval, then reverses the result when z is set.
		final NurbsCurve<?, ?, ?, Point3, Vector3D> restricted = curve.restrictTo(getInterval().intersect(u));
		return z ? restricted.reverse() : restricted;
	}
}
