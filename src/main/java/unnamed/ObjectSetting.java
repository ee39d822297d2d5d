/*
 * A persistable setting over a raw ValueSetting, so its value type is unchecked.
 */
package unnamed;

public interface ObjectSetting extends Persistable, ValueSetting {

}
