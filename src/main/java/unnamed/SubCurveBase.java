/*
 * Adds no members of its own; SubPrimitive implements it alongside AcisEntity.
 */
package unnamed;

import de.torrino.acis.AcisEntity;


public interface SubCurveBase extends AcisEntity {}
