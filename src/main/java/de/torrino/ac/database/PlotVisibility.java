package de.torrino.ac.database;

import unnamed.ElementAccess;

public enum PlotVisibility {
  /**
   * Not displayed when output
   */
  NotDisplayed,
  /**
   * Displayed and plotted when output
   */
  DisplayAndPlot,
  /**
   * Displayed, but not plotted, when output
   */
  DisplayNoPlot;

  public static PlotVisibility fromCode(int code, PlotVisibility fallback) {
    // The code is the ordinal, 0 to 2; any other code gives the fallback.
    return ElementAccess.getOrDefault(VALUES, code, fallback);
  }

  private final static PlotVisibility[] VALUES = PlotVisibility.values();
}
