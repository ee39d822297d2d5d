package de.torrino.gimmicks.swing;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter which accepts files with any of several extensions, given separated by
 * {@code |}, such as {@code .dwg|.dxf|.dxf.gz}. Directories are accepted so they can be opened.
 */
public class MultiExtensionFileFilter extends FileFilter
{
  private final String[] extensions;
  private final String description;

  public MultiExtensionFileFilter(final String extensions, final String description)
  {
    // Lowercased with the root locale so the match ignores case in any user locale; an extension
    // should include its dot, as endsWith checks only the suffix.
    this.extensions = extensions.toLowerCase(Locale.ROOT).split("\\|");
    this.description = description;
  }

  @Override
  public boolean accept(final File file)
  {
    if (file.isDirectory())
    {
      return true;
    }
    final String name = file.getName().toLowerCase(Locale.ROOT);
    for (final String extension : extensions)
    {
      if (name.endsWith(extension))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getDescription()
  {
    return description;
  }
}
