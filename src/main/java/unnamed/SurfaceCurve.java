/*
 * Surface sub-curve that adds one flag after the base SubPrimitive fields, read and written only
 * from FIRST_SURFACE_VERSION on. The flag appears in the description and in equality and hashing,
 * while curve creation uses the base fallback chain unchanged.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class SurfaceCurve extends SubPrimitive {
	private boolean firstSurface = true;

	@Override
	public String getTypeName(int version) {
		return "surf_int_cur";
	}

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		super.read(tok);
		// For older streams the flag keeps its current value, true on a fresh object, and write()
		// skips it under the same check.
		if (tok.getVersion() >= FIRST_SURFACE_VERSION) firstSurface = tok.readBoolean(BooleanFormat.SURF2_SURF1);
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		super.write(tok);
		if (tok.getVersion() >= FIRST_SURFACE_VERSION) tok.writeBoolean(BooleanFormat.SURF2_SURF1, firstSurface);
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		// Returns a new empty list on each call.
		return new LinkedList<>();
	}

	@Override
	public AttributeList describe(int version) {
		return super.describe(version).addAttribute("First Surface", firstSurface);
	}

	@Override
	public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(RealInterval domain, boolean readForward) {
		return super.createCurve(domain, readForward);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SurfaceCurve)) return false;
		if (!super.equals(o)) return false;
		SurfaceCurve that = (SurfaceCurve)o;
		return firstSurface == that.firstSurface;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), firstSurface);
	}
}
