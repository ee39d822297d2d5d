package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.Viewport2;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.DocumentModel.Kind;

/**
 * A spatial item for one space or layout of a model, with an optional viewport mask and plot
 * settings.
 */
public class SpatialLayoutItem extends SpatialBase {

  private final Viewport2 mask;
  private final PlotSettings metadata;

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
                           Viewport2 mask, PlotSettings metadata) {
    super(name, model, root, kind, mask, metadata);
    this.mask = mask;
    this.metadata = metadata;
  }

  /**
   * Returns the viewport that masks this item, or {@code null}.
   */
  public Viewport2 getMask() {
    return mask;
  }

  /**
   * Returns the plot settings of this item, or {@code null}.
   */
  public PlotSettings getMetadata() {
    return metadata;
  }

  /**
   * An item counts as hidden in 3D, that is flat, when its bounds have no depth.
   */
  @Override
  public boolean isHidden() {
    return is2D();
  }
}
