/*
 * Holds a projection intersection curve: the superclass data, an embedded curve, an interval
 * present only in streams older than VERSION_212_0, and a surface flag. read and write handle
 * these in the same order, and equals and hashCode add the same three fields to the superclass
 * comparison.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BooleanFormat;

import java.util.Collection;
import java.util.Objects;

public class ProjectionCurve extends SubPrimitive {
	private AbstractCurve projectionCurve;
	/** Only read and written for versions before {@code VERSION_212_0}. */
	private de.torrino.acis.Interval projectionInterval;
	private boolean firstSurface;

	@Override
	public void read(AcisTokenInput aIn)
			throws AcisException {
		super.read(aIn);
		projectionCurve = AbstractCurve.readCurve(aIn);
		// For newer streams the interval is not read and keeps its prior value, which is null on a
		// fresh object.
		if (aIn.getVersion() < VERSION_212_0)
			projectionInterval = new de.torrino.acis.Interval(aIn);
		// The flag takes its text form from SURF2_SURF1, and write writes it with the same
		// format.
		firstSurface = aIn.readBoolean(BooleanFormat.SURF2_SURF1);
	}

	@Override
	public void write(AcisWriter aOut) throws AcisException {
		super.write(aOut);
		AbstractCurve.writeCurve(aOut, projectionCurve);
		if (aOut.getVersion() < VERSION_212_0)
			de.torrino.acis.Interval.writeInterval(aOut, projectionInterval);
		aOut.writeFlag(BooleanFormat.SURF2_SURF1, firstSurface);
	}

	@Override
	public String getTypeName(int version) {
		return "proj_int_cur";
	}

	@Override
	public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(RealInterval u, boolean z) {
		return super.createCurve(u, z);
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		return DescribableNode.NO_REFERENCES;
	}

	@Override
	public Collection<Described<CurveBearing>> getAttributes() {
		// Adds the projection curve to the collection returned by the superclass and returns that
		// same collection.
		Collection<Described<CurveBearing>> c=super.getAttributes();
		c.add(Described.of("Projection Curve", projectionCurve));
		return c;
	}

	@Override
	public AttributeList describe(int aIndex) {
		// The crossing interval is listed only when aIndex is below VERSION_212_0.
		return super.describe(aIndex)
				.addAttributeIf(aIndex < VERSION_212_0,
						"Projection Curve Crossing", projectionInterval)
				.addAttribute("First Surface", firstSurface);
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ProjectionCurve)) return false;
		if (!super.equals(o)) return false;
		ProjectionCurve that = (ProjectionCurve) o;
		return firstSurface == that.firstSurface &&
				Objects.equals(projectionCurve, that.projectionCurve) &&
				Objects.equals(projectionInterval, that.projectionInterval);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, keeping the two consistent.
		return Objects.hash(super.hashCode(), projectionCurve, projectionInterval, firstSurface);
	}
}
