/*
 * Reports this module's fixed name and version through ModuleVersionService. The version is parsed
 * once when the class loads, and requireNonNull makes that initialization fail if parsing returns
 * null. getReleaseDate formats the date carried by that version.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Version object for the module.
 */
public class ModuleVersion implements ModuleVersionService {
  public static final String MODULE_NAME = "de·caff:view-swing-combined";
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
