package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

/**
 * Singleton surface with no data; read and write handle no tokens.
 */
public class NullSurface extends Surface {
	public static final Surface INSTANCE = new NullSurface();

	private NullSurface() {
		// we don't want anyone to instantiate a null surface other than this one.
	}

	@Override
	public String getTypeName(int version) {
		return "null_surface";
	}

	@Override
	public void read(AcisTokenInput in) {
	}

	@Override
	public void write(AcisWriter out) {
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
	public ParametricSurface<?, ?, ?> evaluate(RealInterval u, RealInterval v) {
		// Null signals that there is no geometry to evaluate.
		return null;
	}
}
