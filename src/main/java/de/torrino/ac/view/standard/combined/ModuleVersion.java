/*
 * Reports a fixed module name, and a version parsed once when the class loads, through the version
 * service interface. It also gives the version's date formatted as a release date.
 */
package de.torrino.ac.view.standard.combined;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

public class ModuleVersion implements ModuleVersionService {
  public static final String MODULE_NAME = "de·caff:view-standard-combined";

  /**
   * A null parse result fails class initialization here, so it never reaches callers of VERSION.
   */
  public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.0+20211231-182945"));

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
