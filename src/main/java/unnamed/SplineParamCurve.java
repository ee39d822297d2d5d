/*
 * Parameter-space curve stored explicitly as 2D NURBS data with a fit tolerance and the surface it
 * lies on. Fields are read and written in the order spline, tolerance, surface, and subclasses
 * append their own after these. Curve creation goes to the spline, while getCurveFactory and
 * isCompatible use the stored surface.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

public class SplineParamCurve extends ParameterSpaceCurve {
	private final NurbsData curve2D = new NurbsData();
	private double fitTolerance;
	private Surface surface;


	@Override
	public String getTypeName(int version) {
		return "exp_par_cur";
	}

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		curve2D.readFields(tok);
		fitTolerance = tok.readDouble();
		surface = Surface.readSurface(tok);
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		curve2D.writeFields(tok);
		tok.writeDouble(fitTolerance);
		Surface.writeSurface(tok, surface);
	}

	@Override
	public Collection<Described<CurveBearing>> getAttributes() {
		return Lists.of(Described.of("2D Spline Curve", curve2D), Described.of("Surface", surface));
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		return DescribableNode.NO_REFERENCES;
	}

	@Override
	public AttributeList describe(int version) {
		return super.describe(version).addAttribute("Fit Tolerance", fitTolerance);
	}

	@Override
	public CurveBase<?, ?, ?, PlanePoint, Vector2> createCurve(RealInterval domain, boolean readForward) {
		return curve2D.getParamCurve(domain, readForward);
	}

	@Override
	public ParametricSurface<?, ?, ?> getCurveFactory() {
		// A null surface gives a null factory; otherwise the surface is evaluated over full U and
		// V ranges.
		return surface != null ? surface.evaluate(RealInterval.FULL, RealInterval.FULL) : null;
	}

	@Override
	public boolean isCompatible(Surface otherSurface) {
		// The argument must be non-null because hasSameDomain is called on it; the stored surface
		// may be null.
		return otherSurface.hasSameDomain(surface);
	}
}
