/*
 * Reports the module's fixed name and parsed build version through the ModuleVersionService
 * interface; both values are static constants set when the class is initialised.
 */
package de.torrino.ac.swing;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * This class represents the version of caffviewer
 */
public class ModuleVersion implements ModuleVersionService {
	
  public static final String MODULE_NAME = "de\u00b7caff:caffviewer";
  /**
   * the version of this module build at 2024-02-19 14:06:21 
   */
  public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.15+20240219-140621"));

  @Override
  public String getModuleName() {
    return MODULE_NAME;
  }
    
  @Override
  public Version getModuleVersion(){
    return VERSION;
  }
  
  public static String getReleaseDate() {
    // Takes the date part of VERSION and returns the result of passing it to Lists.formatDate.
    return Lists.formatDate(VERSION.getDate());
  }

  @Override
  public String toString() {
    return String.format("%s: %s", MODULE_NAME, VERSION);
  } 
}
