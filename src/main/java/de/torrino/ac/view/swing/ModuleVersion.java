package de.torrino.ac.view.swing;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Version of this module
 */
public class ModuleVersion implements ModuleVersionService
{
/**
 * This modules name
 */
public static final String MODULE_NAME = "de·caff:" + "view-swing-basic";

/**
 * This modules version
 */
public static final Version VERSION = Objects.requireNonNull( Version.parse( "3.16.2+20231114-100420" ) );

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
  // The release date comes from the date part of VERSION.
  return Lists.formatDate( VERSION.getDate() );
  }

/**
 * @return A string containing this modules version information with the format <code>"«module name»: «module version»"</code>
 */
@Override
public String toString()
  {
  return String.format( "%s: %s", MODULE_NAME, VERSION );
  }
}
