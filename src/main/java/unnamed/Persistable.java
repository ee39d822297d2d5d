/*
 * A setting that can save itself to a Preferences node and load itself from one.
 */
package unnamed;

import java.util.prefs.Preferences;

public interface Persistable extends SettingBase {

    void save(Preferences preferences);

    void load(Preferences preferences);

}
