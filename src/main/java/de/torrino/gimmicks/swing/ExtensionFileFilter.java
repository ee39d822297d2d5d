/*
 * Filters files in a Swing file chooser by one extension, ignoring case, and can append that
 * extension to a path that names no existing file.
 */
package de.torrino.gimmicks.swing;

import de.torrino.i18n.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter
{
  private final String description;
  private final String extension;
  private boolean acceptsDirectories = true;

  static
  {
    // Loads the bundle once, when the class is initialized, so it is there before any constructor
    // formats the "nmFileFilter" description.
    Messages.loadBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle");    
  }

  public ExtensionFileFilter(String extension)
  {
    // Normalized to a leading dot and upper case, so "txt" and ".TXT" both become ".TXT", and the
    // default description receives "TXT".
    if (!extension.startsWith("."))
    {
      extension = "." + extension;
    }
    this.extension = extension.toUpperCase();
    this.description = Messages.format("nmFileFilter", this.extension.substring(1)); // get rid of the dot
  }

  public ExtensionFileFilter(String extension, String description)
  {
    if (!extension.startsWith("."))
    {
      extension = "." + extension;
    }
    this.extension = extension.toUpperCase();
    this.description = description;
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  @Override
  public boolean accept(File pathname)
  {
    // Directories pass while acceptsDirectories holds; it starts as true, which lets the chooser
    // still navigate.
    if (pathname.isDirectory())
    {
      return acceptsDirectories;
    }
    
    String upperName = pathname.getName().toUpperCase();
    return upperName.endsWith(extension);
  }

  public String appendExtensionToPath(File f)
  {
    String filePath = f.getPath();
    // Only a nonexistent path lacking the extension gets it appended in lower case: with ".TXT",
    // "notes" becomes "notes.txt", while an existing file "notes" is kept.
    if ((!f.exists()) && (!filePath.toUpperCase().endsWith(extension)))
    {
      filePath += extension.toLowerCase();
    }

    return filePath;
  }

  public File appendExtension(File file)
  {
    String filePath = file.getPath();
    if ((!file.exists()) && (!filePath.toUpperCase().endsWith(extension)))
    {
      return new File(filePath + extension.toLowerCase());
    }

    return file;
  }

}
