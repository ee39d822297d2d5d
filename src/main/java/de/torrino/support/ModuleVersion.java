package de.torrino.support;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Version info for module de&middot;caff:support.
 */
@SuppressWarnings({"UtilityClass", "ClassNamePrefixedWithPackageName"})
public class ModuleVersion implements ModuleVersionService {

    /** Name of the module. */
    public static final String MODULE_NAME = "de\u00b7caff:support";

    /** Version of the module. */
    public static final Version VERSION = Objects.requireNonNull(
            Version.parse("3.16.2+20231018-144458")
    );


    /**
     * Returns the name of the module.
     *
     * @return the module name
     */
    @Override
    public String getModuleName() {
        // Returns the same constant as MODULE_NAME, so the name reported through the service
        // interface always matches the one used in toString.
        return MODULE_NAME;
    }


    /**
     * Returns the version of the module.
     *
     * @return the {@link Version}
     */
    @Override
    public Version getModuleVersion() {
        return VERSION;
    }


    /**
     * Returns the release date of the module.
     *
     * @return the module's release date
     */
    public static String getReleaseDate() {
        // Derived from the date part of VERSION, so it changes only when the version constant
        // does.
        return Lists.formatDate(VERSION.getDate());
    }


    /**
     * Returns a string representation of this object.
     *
     * @return a formatted string
     */
    @Override
    public String toString() {
        // Joins the name and the version with ": ", using whatever text Version.toString gives.
        return String.format("%s: %s", MODULE_NAME, VERSION);
    }
}
