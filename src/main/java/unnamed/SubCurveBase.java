package unnamed;

import de.torrino.acis.AcisObject;

/**
 * Marker type for sub-curve primitives.
 */
public interface SubCurveBase extends AcisObject {}
