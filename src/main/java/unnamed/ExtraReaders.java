package unnamed;

import de.torrino.ac.database.PlaneSurface;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader of PLANESURFACE entities, which carry only the common surface data (the ACIS body and the
 * isoline densities); one shared instance serves all of them.
 */
final class ExtraReaders extends SurfaceReaderBase<PlaneSurface> {
	/** The shared instance. */
	static final ExtraReaders INSTANCE = new ExtraReaders();

	/**
	 * Private, so that INSTANCE is the only instance.
	 */
	private ExtraReaders() {
	}

	@Override
	public PlaneSurface createObject(final DwgReader reader) {
		return new PlaneSurface(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "PLANESURFACE";
	}

	@Override
	public Integer getTypeCode() {
		// null: this type has no fixed type code.
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbPlaneSurface";
	}
}
