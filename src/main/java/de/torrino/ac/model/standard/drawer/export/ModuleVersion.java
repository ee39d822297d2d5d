package de.torrino.ac.model.standard.drawer.export;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Provide information about the build of the module
 *
 */
public class ModuleVersion implements ModuleVersionService {
	public static final String MODULE_NAME = "de·caff:model-standard-export";
	/**
	 * Parsed once at class load; requireNonNull makes a bad version string fail there.
	 */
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
	 * Get the release date of this module.
	 *
	 * @return the release date string
	 */
	public static String getReleaseDate() {
		return Lists.formatDate(VERSION.getDate());
	}

	@Override
	public String toString() {
		return String.format("%s: %s", MODULE_NAME, VERSION);
	}
}
