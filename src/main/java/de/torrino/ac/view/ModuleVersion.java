/*
 * Reports this module's name and parsed version through the ModuleVersionService interface; both
 * values are constants fixed when the class loads, and getReleaseDate formats the date carried by
 * that parsed version.
 */
package de.torrino.ac.view;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Version of the {@code view-basic} module.
 */
public class ModuleVersion implements ModuleVersionService {

    public static final String MODULE_NAME = "de\u00b7caff:" + "view-basic";
    /**
     * requireNonNull makes class initialization fail at once if Version.parse returns null for
     * this constant string.
     */
    public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.0+20211231-182945"));

    public ModuleVersion() {
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Version getModuleVersion() {
        return VERSION;
    }

    public static String getReleaseDate() {
        return Lists.formatDate(VERSION.getDate());
    }

    @Override
    public String toString() {
        return String.format("%s: %s", MODULE_NAME, VERSION);
    }
}
