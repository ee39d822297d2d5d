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
  Collection<LayoutSource> getLayouts();

  /**
   * Returns the paper space layouts.
   */
  Collection<LayoutSource> getPaperLayouts();

  /**
   * Returns the viewports.
   */
  Collection<LayoutSource> getViewports();

  /**
   * Returns the named views.
   */
  Collection<LayoutSource> getViews();

  /**
   * Returns the active layout, or null.
   */
  LayoutSource getActiveLayout();
}
