/*
 * Reports a fixed module name and version through ModuleVersionService. The version is parsed once
 * when the class loads, and requireNonNull makes class initialization fail if parsing yields null.
 */
package de.torrino.ac.model.standard;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

public class ModuleVersion implements ModuleVersionService {
    public static final String MODULE_NAME = "de·caff:model-standard-basic";
    public static final Version VERSION = Objects.requireNonNull(
Version.parse( "3.16.4+20220927-142141" ));
    
    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }
    
    @Override
    public Version getModuleVersion() {
        return VERSION;
    }
        
    public static String getReleaseDate() {
        // Formats the date part of the parsed version.
        return Lists.formatDate(VERSION.getDate());
    }

    @Override
    public String toString() {
        return String.format("%s: %s", MODULE_NAME, VERSION);
    }
}
