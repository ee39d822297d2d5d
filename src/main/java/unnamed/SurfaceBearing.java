package unnamed;

import java.util.Collection;
import java.util.Collections;

public interface SurfaceBearing extends DescribableNode {
	/**
	 * Shared empty results for implementations that hold no curves or surfaces.
	 */
	public static final Collection<Described<CurveBearing>> NO_CURVES = Collections.emptyList();
	public static final Collection<Described<SurfaceBearing>> NO_SURFACES = Collections.emptyList();

	/**
	 * @return
	 * 	The curves directly held by the instance.
	 */
	Collection<Described<CurveBearing>> getContainedCurves();

	/**
	 * @return
	 * 	The surfaces directly held by the instance.
	 */
	Collection<Described<SurfaceBearing>> getSurfaces();
}
