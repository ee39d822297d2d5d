/*
 * Wraps a fixed enum constant as a preference. It is stored and compared by its ordinal, and every
 * numeric view returns that ordinal.
 */
package unnamed;

import java.util.prefs.Preferences;

public class EnumPreference<E extends Enum<E>> extends PreferenceBase<Enum<E>> {
    private final Enum<E> value;

    public EnumPreference(String tooltipKey, Enum<E> value) {
        super(tooltipKey);
        this.value = value;
    }

    @Override
    public void save(Preferences preferences, String key) {
        preferences.putInt(key, value.ordinal());
    }

    @Override
    public boolean isStoredValue(Preferences preferences, String key) {
        // The default of ordinal + 1 can never equal the ordinal, so a missing key gives false.
        // For ordinal 2 the default is 3, and only a stored 2 counts as matching.
        return preferences.getInt(key, value.ordinal() + 1) == value.ordinal();
    }

    @Override
    public Enum<E> getValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return intValue();
    }

    @Override
    public float floatValue() {
        return intValue();
    }

    @Override
    public int intValue() {
        return value.ordinal();
    }

    @Override
    public long longValue() {
        return intValue();
    }

}
