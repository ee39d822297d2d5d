/*
 * Represents a parameter-space curve defined through a wrapped intersection curve plus a flag that
 * chooses one of its two surfaces. read and write handle the wrapped curve first and the flag
 * second. getCurveFactory, isCompatible and createParamCurve share one pattern: each fetches the
 * wrapped curve's SubPrimitive, returns null or false when it is absent, and otherwise takes the
 * surface or pcurve on the side the flag picks.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Collections;

public class ImplicitParamCurve extends ParameterSpaceCurve {
	private final IntCurveWrapper curve = new IntCurveWrapper();
	private boolean firstSurface;

	@Override
	public String getTypeName(int version) {
		return "imp_par_cur";
	}

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		curve.read(tok);
		// Read after the wrapped curve; write() emits the two in the same order, so swapping
		// either pair breaks round-tripping.
		firstSurface = tok.readBoolean(BooleanFormat.SURF2_SURF1);
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		curve.write(tok);
		tok.writeBoolean(BooleanFormat.SURF2_SURF1, firstSurface);
	}

	@Override
	public Collection<Described<CurveBearing>> getAttributes() {
		// Only the wrapped curve is exposed as a child; the flag is reported through describe
		// instead.
		return Collections.singleton(Described.of("Curve", curve));
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		return DescribableNode.NO_REFERENCES;
	}

	@Override
	public AttributeList describe(int version) {
		final AttributeList result = super.describe(version);
		result.addAttribute("First Surface", firstSurface);
		return result;
	}

	@Override
	public CurveBase<?, ?, ?, PlanePoint, Vector2> createCurve(RealInterval domain, boolean readForward) {
		// Delegates so both entry points share one side selection and one null handling.
		return createParamCurve(domain, readForward);
	}

	@Override
	public ParametricSurface<?, ?, ?> getCurveFactory() {
		final SubPrimitive subCurve = curve.getSubCurve();
		if (subCurve == null) return null;
		// true selects surface 1 and false selects surface 2. The pcurve in createParamCurve is chosen
		// the same way.
		final Surface surface = firstSurface ? subCurve.getSurface1() : subCurve.getSurface2();
		// A missing surface on the chosen side yields null; otherwise it is evaluated over the
		// full range in both directions.
		return surface != null ? surface.evaluate(RealInterval.FULL, RealInterval.FULL) : null;
	}

	@Override
	public boolean isCompatible(Surface surface) {
		final SubPrimitive subCurve = curve.getSubCurve();
		if (subCurve == null) return false;
		return surface.hasSameDomain(firstSurface ? subCurve.getSurface1() : subCurve.getSurface2());
	}

	public CurveBase<?, ?, ?, PlanePoint, Vector2> createParamCurve(RealInterval domain, boolean readForward) {
		final SubPrimitive subCurve = curve.getSubCurve();
		if (subCurve == null) return null;
		final NurbsData pCurve = firstSurface ? subCurve.getPCurve1() : subCurve.getPCurve2();
		// Null when the chosen pcurve is absent; otherwise domain and direction pass unchanged to
		// the NurbsData.
		return pCurve != null ? pCurve.getParamCurve(domain, readForward) : null;
	}
}
