package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

import java.util.Collection;

/**
 * Line made of points position + t · direction. Both the position and the direction are stored.
 */
public class StraightLine extends AbstractCurve {
	/**
	 * Until fields are read or set, the line is the x axis through the origin.
	 */
	private Point3 position = Point3.ORIGIN;
	private Vector3D direction = Vector3D.UNIT_X;

	@Override
	public void readFields(AcisTokenInput aIn) throws AcisException {
		position = aIn.readPoint();
		direction = aIn.readVector();
		// Position and direction are read before the superclass fields, and writeFields keeps that
		// order.
		super.readFields(aIn);
	}

	@Override
	public void writeFields(AcisWriter aOut) throws AcisException {
		aOut.writePosition(position);
		aOut.writeVector(direction);
		super.writeFields(aOut);
	}

	@Override
	public AttributeList describe(int aIndex) {
		AttributeList res = super.describe(aIndex);
		res.addAttribute("Position", position);
		res.addAttribute("Direction", direction);
		return res;
	}

	/**
	 * Sets the position of this straight curve using the specified location.
	 *
	 * @param aPosition the new location point
	 * @see #getDirection
	 * @see #setDirection
	 */
	public void setPosition(Point3 aPosition) {
		// A mutable copy is kept, so later changes to the argument don't move the line.
		position = aPosition.mutableCopy();
	}

	/**
	 * Retrieves the direction of this curve.
	 *
	 * @return the direction vector
	 * @see #setDirection
	 * @see #setPosition
	 */
	public Vector3D getDirection() {
		// Returns the stored vector itself, not a copy.
		return direction;
	}

	/**
	 * Sets the direction of this curve to a copy of the given vector.
	 *
	 * @param aVector the new direction
	 * @see #getDirection
	 * @see #setPosition
	 */
	public void setDirection(Vector3D aVector) {
		direction = aVector.copy();
	}


	/**
	 * The line adds no points of its own; only the two coedge ends go into dbl.
	 */
	@Override
	public void prepare(CurveEntity<?> e2, Coedge coedge, DEList dbl, Tolerance tol) {
		// Without a coedge nothing is added.
		if (coedge == null) {
			return;
		}
		// The coedge ends are added in traversal order: end first when it is reversed.
		if (coedge.isReversed()) {
			dbl.add(coedge.getEndPosition());
			dbl.add(coedge.getStartPosition());
		} else {
			dbl.add(coedge.getStartPosition());
			dbl.add(coedge.getEndPosition());
		}
	}

	@Override
	public String getTypeName(int version) {
		return "straight";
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
		// The requested range is first clipped to the curve's own interval.
		RealInterval u2 = u.intersect(getInterval());
		// An unbounded interval is replaced by the unit interval so that a finite segment can be
		// built.
		if(u2.isInfinite())
			u2= RealInterval.UNIT_INTERVAL;
		// The ends are the points at the lower and upper parameters. Example: [0, 2] runs from
		// position to position + 2 · direction.
		NurbsCurve cc = CurveBase.createLine3D(position.add(direction.scaleBy(u2.getLowerBound())), position.add(direction.scaleBy(u2.getUpperBound()))).restrictTo(u2);
		// With z set, the built segment is reversed, so it runs from the upper parameter to the
		// lower.
		return z?cc.reverse():cc;
	}

	/**
	 * Example: position at the origin, direction (2, 0, 0) and p at (4, 1, 0) give 8 / 4 = 2.
	 */
	public double parameterOf(Point3 p){
		Vector3D v=p.vectorFrom(position);
		// Projects onto the direction by dividing by its squared length. A zero direction gives an
		// infinite or NaN result.
		return v.dot(direction)/direction.lengthSquared();
	}

	@Override
	public MeasuredInterval getRange() {
		// The line has no parameter bounds of its own.
		return MeasuredInterval.UNBOUNDED;
	}

	public Point3 pointAt(double param){
		// No range check: any parameter gives a point on the unbounded line.
		return position.add(direction.scaleBy(param));
	}

	public Bounds3D getLine() {
		// The points at parameters 0 and 1.
		return Bounds3D.of(position, position.add(direction));
	}
}
