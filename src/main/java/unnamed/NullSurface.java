package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

/**
 * Singleton surface with no data; readData and writeData read and write nothing.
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
	public void readData(AcisTokenInput in) {
	}

	@Override
	public void writeData(AcisWriter out) {
	}

	@Override
	public Collection<Described<CurveBearing>> getSubObjects() {
		return EMPTY_SUB_OBJECTS;
	}

	@Override
	public Collection<Described<Describable2>> describe() {
		return EMPTY_DESCRIPTIONS;
	}

	@Override
	public Domain<?, ?, ?> evaluate(Crossing u, Crossing v) {
		// Null signals that there is no geometry to evaluate.
		return null;
	}
}
