package de.torrino.cad;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Implementation of {@link ModuleVersionService} delivering the module version for the de.torrino:ac-basic module.
 */
public class ModuleVersion implements ModuleVersionService {

  /**
   * Module name "de·caff:ac-basic".
   */
  public static final String MODULE_NAME = "de\u00b7caff:ac-basic";

  /**
   * Module version "3.16.19+20240219-140621".
   */
  public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.19+20240219-140621"));

  @Override
  public String getModuleName() {
    // The name contains a middle dot (U+00B7), not a period, so comparisons should use this
    // constant.
    return MODULE_NAME;
  }

  @Override
  public Version getModuleVersion() {
    return VERSION;
  }

  /**
   * Get the release date of this module.
   * @return the formatted release date
   */
  public static String getReleaseDate() {
    // Formats the timestamp carried by VERSION.
    return Lists.formatDate(VERSION.getDate());
  }

  @Override
  public String toString() {
    return String.format("%s: %s", MODULE_NAME, VERSION);
  }
}
