package unnamed;

/**
 * A setting that holds one value.
 *
 * @param <T> the type of the value
 */
public interface ValueSetting<T> extends SettingBase {

    /** Returns the current value. */
    T getValue();
}
