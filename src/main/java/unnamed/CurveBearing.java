package unnamed;

import de.torrino.acis.AcisVersion;

import java.util.Collection;
import java.util.Collections;

public interface CurveBearing extends AcisVersion, Describable {
	/**
	 * Shared empty results for implementations that hold no curves or surfaces.
	 */
	public static final Collection<Described<CurveBearing>> EMPTY_CURVES = Collections.emptyList();
	public static final Collection<Described<DescribableNode>> EMPTY_SURFACES = Collections.emptyList();

	/**
	 * @return
	 * 	The curves directly held by the instance.
	 */
	Collection<Described<CurveBearing>> getCurves();

	/**
	 * @return
	 * 	The surfaces directly held by the instance.
	 */
	Collection<Described<DescribableNode>> getSurfaces();
}
