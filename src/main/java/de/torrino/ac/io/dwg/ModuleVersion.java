package de.torrino.ac.io.dwg;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Management of DWG module version info.
 */
public class ModuleVersion implements ModuleVersionService {
  /**
   * The module name constant
   */
  public static final String MODULE_NAME = "com·example:dwg-basic"; // Dot (U+00B7)

  /**
   * The module version constant
   */
  public static final Version VERSION = Objects.requireNonNull(
          Version.parse("3.16.9+20231018-144458")
  );

  @Override
  public String getModuleName() {
    return MODULE_NAME;
  }

  @Override
  public Version getModuleVersion() {
    return VERSION;
  }

  /**
   * Get the build date from the version
   *
   * @return the release date
   */
  public static String getReleaseDate() {
    // The release date is derived from the build part of VERSION.
    return Lists.formatDate(VERSION.getDate());
  }

  @Override
  public String toString() {
    // Formats as "name: version".
    return String.format("%s: %s", MODULE_NAME, VERSION);
  }
}
