package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.ViewportLike;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.DocumentModel.Kind;

/**
 * A spatial item for one space or layout of a model, with an optional viewport mask and plot
 * settings.
 */
public class SpatialLayoutItem extends SpatialBase {

  /**
   * Creates an item.
   *
   * @param name     the name shown for the item
   * @param model    the model the item belongs to
   * @param root     the graphics of the item
   * @param kind     the kind of space
   * @param mask     the viewport that masks the item, or {@code null}
   * @param metadata the plot settings, or {@code null}
   */
  public SpatialLayoutItem(String name, DocumentModel model, SpatialElement root, Kind kind,
                           ViewportLike mask, PlotSettings metadata) {
    // The mask and the plot settings may be null and are passed on unchecked.
    super(name, model, root, kind, mask, metadata);
  }

  /**
   * An item counts as hidden in 3D, that is flat, when its bounds have no depth.
   */
  @Override
  public boolean isHidden() {
    // Only is2D decides this; the mask and the plot settings play no part.
    return is2D();
  }
}
