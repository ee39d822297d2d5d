/*
 * Holds a fixed int preference that is stored with putInt and exposed as a boxed Integer and
 * through every numeric view.
 */
package unnamed;

import java.util.prefs.Preferences;

public class IntPreference extends PreferenceBase<Integer> {
    private final int value;
    /**
     * Boxed once in the constructor, so getValue returns the same Integer object every time.
     */
    private final Integer boxedValue;

    public IntPreference(String tooltipKey, int value) {
        super(tooltipKey);
        this.value = value;
        boxedValue = value;
    }

    @Override
    public void save(Preferences preferences, String key) {
        preferences.putInt(key, value);
    }

    @Override
    public boolean isStoredValue(Preferences preferences, String key) {
        // The default of value + 1 always differs from value, even at Integer.MAX_VALUE where it
        // wraps to MIN_VALUE, so a missing key gives false.
        return preferences.getInt(key, value + 1) == value;
    }

    @Override
    public Integer getValue() {
        return boxedValue;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public int intValue() {
        return value;
    }

    @Override
    public long longValue() {
        return value;
    }

}
