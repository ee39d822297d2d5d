/*
 * Supplies the texts of the Swing gimmicks as a fixed key-to-text table, which Messages searches
 * once CollapsibleTabbedPane registers this class by name.
 */
package de.torrino.gimmicks.swing;

import java.util.ListResourceBundle;

/**
 * The resource bundle of the Swing gimmicks.
 *
 * @noinspection HardCodedStringLiteral
 */
public class GimmicksSwingResourceBundle extends ListResourceBundle
{
  /**
   * Tab titles are looked up as a side's key plus -NAME[ACTION], and Messages.substitute fills %0
   * with the first argument.
   */
  static final Object[][] contents = {
    {"nmFileFilter", "%0 Files"},
    {"btCloseTab-TTT[ACTION]", "Close this tab"},
    {"collapseEast-NAME[ACTION]", ">"},
    {"collapseEast-TTT[ACTION]", "Collapse the panel"},
    {"collapseWest-NAME[ACTION]", "<"},
    {"collapseWest-TTT[ACTION]", "Collapse the panel"},
    {"collapseSouth-NAME[ACTION]", "v"},
    {"collapseSouth-TTT[ACTION]", "Collapse the panel"},
    {"collapseNorth-NAME[ACTION]", "^"},
    {"collapseNorth-TTT[ACTION]", "Collapse the panel"},
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
