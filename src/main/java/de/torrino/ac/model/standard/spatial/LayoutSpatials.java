package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

import unnamed.Bounds3D;
import unnamed.Geometries;
import unnamed.Point3;
import unnamed.Transform;

/**
 * Makes the views through which layouts show their graphics.
 */
final class LayoutSpatials {

  private LayoutSpatials() {
  }

  /**
   * Makes the view of a viewport mask: its paper rectangle around the mask's center, showing the
   * model around the mask's origin, or around the center of the bounds when it has none, at the
   * mask's scale.
   *
   * @param mask   the viewport mask
   * @param bounds the bounds of the shown graphics
   * @return the view
   */
  static ViewPainter of(final de.torrino.ac.database.ViewportLike mask, final Bounds3D bounds) {
    final Point3 center = mask.getCenter();
    final double w = mask.getWidth();
    final double h = mask.getHeight();
    final Rectangle2D rect = new Rectangle2D.Double(center.getX() - 0.5 * w, center.getY() - 0.5 * h, w, h);
    // A scale of 0 is treated as 1.
    final double scale = mask.getScale() != 0 ? mask.getScale() : 1;
    // Example: scale 2, origin (10, 10) and paper center (100, 50) put the model point (11, 10) at
    // (102, 50).
    final Point3 origin = mask.getOrigin() != null ? mask.getOrigin() : bounds.getCenter();
    // Applied right to left: move the origin to zero, scale, then move to the paper center.
    final Transform view = Geometries.translation(center.getX(), center.getY(), 0)
        .compose(Geometries.scaling(scale, scale, scale))
        .compose(Geometries.translation(-origin.getX(), -origin.getY(), -origin.getZ()));
    // The view depth is far minus near.
    return new ParallelViewport(rect, mask.getFar() - mask.getNear(), view);
  }
}
