/*
 * Reports this module's name and version; requireNonNull makes class initialization fail when the
 * version text cannot be parsed.
 */
package de.torrino.ac.view.standard;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

public class ModuleVersion implements ModuleVersionService {

    public static final String MODULE_NAME = "acme:view-standard-basic";
    public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.2+20231018-144458"));

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Version getModuleVersion() {
        return VERSION;
    }

    /**
     * Formats the date carried inside the parsed version.
     */
    public static String getReleaseDate() {
        return Lists.formatDate(VERSION.getDate());
    }

    @Override
    public String toString() {
        return String.format("%s: %s", MODULE_NAME, VERSION);
    }
}
