/*
 * A persistable setting whose value is a Length.
 */
package unnamed;

import de.torrino.util.measure.Length;

public interface MeasureSetting extends Persistable, ValueSetting<Length> {

}
