/*
 * Reports the module's fixed name and parsed version through ModuleVersionService, and formats the
 * version's date on request.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

public class ModuleVersion implements ModuleVersionService {
    public static final String MODULE_NAME = "de\u00b7caff:view-swing-standard";
    /**
     * If Version.parse returns null, requireNonNull throws while the class loads.
     */
    public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.6+20231114-100420"));

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Version getModuleVersion() {
        return VERSION;
    }

    public static String getReleaseDate() {
        // Formats only the date part carried by VERSION.
        return Lists.formatDate(ModuleVersion.VERSION.getDate());
    }

    @Override
    public String toString() {
        return String.format("%s: %s", MODULE_NAME, VERSION);
    }
}
