package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Layout;
import de.torrino.ac.database.PlotSettings;

/**
 * The source data of one layout, view or viewport item of a spatial model.
 */
public interface LayoutSource {

  /**
   * Returns the name shown for the item.
   */
  String getName();

  /**
   * Returns the graphics of the item.
   */
  SpatialElement getElement();

  /**
   * Returns the layout that frames the item, or null.
   */
  Layout getFrameData();

  /**
   * Returns the plot settings that describe the item's view, or null.
   */
  PlotSettings getViewData();
}
