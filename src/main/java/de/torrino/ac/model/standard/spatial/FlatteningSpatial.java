package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Labeled;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.DocumentModel.Kind;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A wrapper spatial flattening a segment with negligible Z extent into the XY plane.
 *
 */
public class FlatteningSpatial implements SpatialItem {

  /**
   * Can be set through the view.2d.threshold property; default 1e-6.
   */
  public static final double DEFAULT_THRESHOLD = ImageUtils.getDouble("view.2d.threshold", 1e-6);

  private final SpatialItem delegate;
  private final boolean flattened;
  private Bounds3D shape;

  /**
   * Create a flattening wrapper.
   *
   * @param delegate  the delegate spatial item
   * @param threshold the flattening threshold
   */
  public FlatteningSpatial(SpatialItem delegate, double threshold) {
    this.delegate = delegate;
    Bounds3D shape = delegate.getDrawing();
    // Visible segments are flattened or not by the test below; other items keep the delegate's
    // flatness and shape.
    if (!delegate.isHidden() && shape.isSegment()) {
      Point3 a = shape.getStart();
      Point3 b = shape.getEnd();
      Vector3D diff = a.vectorFrom(b);
      // Compares the absolute Z change against the larger absolute X or Y change.
      double dlt = Math.max(Math.abs(diff.getX()), Math.abs(diff.getY()));
      // Example: with dlt 10 and threshold 1e-6 the segment is flattened when the Z change is at
      // most 1e-5.
      if (Math.abs(diff.getZ()) <= dlt * threshold) {
        flattened = true;
        Bounds3DBuilder target = new Bounds3DBuilder();
        // The flattened points drop Z and are stored from end to start.
        target.add(b.getX(), b.getY(), 0);
        target.add(a.getX(), a.getY(), 0);
        shape = target;
      } else
        flattened = false;
    } else
      flattened = delegate.isHidden();
    this.shape = shape;
  }

  /**
   * Create a flattening wrapper with the default threshold.
   *
   * @param delegate the delegate spatial item
   */
  public FlatteningSpatial(SpatialItem delegate) {
    this(delegate, DEFAULT_THRESHOLD);
  }

  @Override
  public String getName() {
    return delegate.getName();
  }

  @Override
  public DocumentModel getModel() {
    return delegate.getModel();
  }

  @Override
  public Bounds3D getDrawing() {
    return shape;
  }

  @Override
  public Bounds3D getView(Transform view) {
    return delegate.getView(view);
  }

  @Override
  public boolean isVisible() {
    return delegate.isVisible();
  }

  /**
   * Reports the flattened flag instead of the delegate's hidden state, so a flattened segment
   * counts as hidden.
   */
  @Override
  public boolean isHidden() {
    return flattened;
  }

  @Override
  public Object getLabel() {
    return delegate.getLabel();
  }

  @Override
  public Bounds3D getPaper() {
    return delegate.getPaper();
  }

  @Override
  public SpatialElement getNode() {
    return delegate.getNode();
  }

  @Override
  public int getOrder() {
    return delegate.getOrder();
  }

  @Override
  public BufferedImage renderIcon(int height, Color color) {
    return delegate.renderIcon(height, color);
  }

  @Override
  public Kind getKind() {
    return delegate.getKind();
  }

  @Override
  public SpatialElement getSpatial() {
    return delegate.getSpatial();
  }
}
