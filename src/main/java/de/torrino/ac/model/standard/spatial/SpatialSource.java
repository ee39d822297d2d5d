package de.torrino.ac.model.standard.spatial;

import java.util.Collection;

/**
 * Supplies the graphics a spatial model is built from: model and paper space and the layouts,
 * views and viewports of a drawing.
 */
public interface SpatialSource {

  /**
   * Returns the model space graphics, or null.
   */
  SpatialElement getModelElement();

  /**
   * Returns the paper space graphics, or null.
   */
  SpatialElement getPaperElement();

  /**
   * Returns the model space layouts.
   */
  Collection<NamedSpatialEntry> getLayouts();

  /**
   * Returns the paper space layouts.
   */
  Collection<NamedSpatialEntry> getPaperLayouts();

  /**
   * Returns the viewports.
   */
  Collection<NamedSpatialEntry> getViewports();

  /**
   * Returns the named views.
   */
  Collection<NamedSpatialEntry> getViews();

  /**
   * Returns the active layout, or null.
   */
  NamedSpatialEntry getActiveLayout();
}
