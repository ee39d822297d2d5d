/*
 * Reports this module's name and parsed version through the ModuleVersionService methods, and
 * offers the release date formatted from the version's date.
 */
package de.torrino.gimmicks.resources;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

public class ModuleVersion implements ModuleVersionService
{
  public static final String MODULE_NAME = "de·caff:view-resources";
  
  /**
   * requireNonNull makes initialization of this class fail with a NullPointerException if
   * Version.parse yields null.
   */
  public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.0+20211231-182945"));
  
  @Override
  public String getModuleName()
  {
    return MODULE_NAME;
  }
  
  @Override
  public Version getModuleVersion()
  {
    return VERSION;
  }

  public static String getReleaseDate()
  {
    return Lists.formatDate(VERSION.getDate());
  }
  
  @Override
  public String toString()
  {
    return String.format("%s: %s", MODULE_NAME, VERSION);
  }
}
