package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.ProtoText;
import de.torrino.ac.database.ProtoLine;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.view.standard.spatial.Camera;
import de.torrino.util.Iterables;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.function.Function;

import unnamed.Bounds3D;
import unnamed.ChainableBiPredicate;
import unnamed.ComposableSextFunction;
import unnamed.ElementStyle;
import unnamed.MultiResImage;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public interface SpatialFactory {

  SpatialElementGroup createTransformed(Transform f, int count);

  SpatialElementGroup createInverted(Transform f, int count);

  SpatialElementGroup createNamed(String name, String key, Transform f, int count);

  SpatialElementGroup createByName(String key);

  IndexedElement createByIndex(int idx);

  SpatialElement createShape(Shape shape, boolean screen, boolean isFill);
  /**
   * Creates an empty primitive that takes the given number of points.
   */
  default SpatialPrimitive createPrimitive(final int count) {
    return new PointNode(count);
  }

  /**
   * Creates a shape SpatialElement with the last flag of
   * {@link #createShape(Shape, boolean, boolean)} set to {@code true}.
   *
   * @param shape  the shape to draw
   * @param screen passed on as is
   * @return new element
   */
  default SpatialElement createDefault(final Shape shape, final boolean screen) {
    // The third flag is always true here.
    return createShape(shape, screen, true);
  }

  SpatialElement createText(TransformedShape<?> text, boolean screen);

  SpatialElement createElement(Point3 location, Vector3D normal, boolean isDim);

  SpatialElement createWithScale(ProtoLine model, double factor,
                                 boolean fontSet, boolean invert);

  SpatialElement createStaticWideDrawLines(ProtoLine model, boolean useAci);

  SpatialElement createProtoLine(ProtoLine model);

  SpatialElement createCollection(Collection<? extends Point3> p, final boolean isDim);

  SpatialElement createFromInfo(ProtoText info);

  SpatialElement createClipped(ImageRef frame, SpatialElement content,
                               Shape fn, int paintStrategy, boolean useWcOnly);

  SpatialElement createMasked(MultiResImage frame, SpatialElement content,
                              final int paintStrategy);


   SpatialElement createFill(Shape shape);

  ViewportSpatial createLabel(String label,
                                    SpatialElement content, DbRecord d, Painter ll);

  SpatialElement createPair(SpatialElement norm, SpatialElement alt, boolean matchIncoming);


  SpatialElement
    createMapped(ChainableBiPredicate<ModelContext, SpatialElement> predicate,
                 SpatialElement base, boolean matchModel);

  /**
   * Wraps the element so it draws with a context produced by the given function.
   */
  default SpatialElement
    mapModel(final SpatialElement d,
             final Function<ModelContext, ModelContext> modelFn) {
    return new MappedElement(d, modelFn);
  }

  default SpatialElement wrap(SpatialElement d) {
    return new WrappedElement(d);
  }

  default SpatialElement createGrouped(final ElementStyle coll, final SpatialElement d) {
    return new StyledElement(coll, d);
  }

  default SpatialElement createIndexed(final SpatialElement container, final Bounds3D parms,
                                       final ComposableSextFunction<Integer, SpatialElement, ModelContext, Sink3D, Transform,
                                           DbRecord, Iterables<LoadOption>> deployFn) {
    return new StyledElement(container, parms, deployFn);
  }

  default SpatialElement createNamedWrapper(final SpatialElement d, final String name) {
    return new ScaleValueSpatial(d, name);
  }

  default SpatialElement createFlagged(final SpatialElement d, final boolean layoutSpecific) {
    return new ScaleFallbackSpatial(d, layoutSpecific);
  }

  /**
   * Creates a selector which chooses elements by annotation scale value and current viewport.
   *
   * @return a new {@link ScaleSelector}
   */
  default ContainerSpatial createScaleSelector() {
    // Each call returns a new, empty selector.
    return new ScaleSelector();
  }

  /**
   * Returns a perspective view set up like the camera: oriented by its matrix, at the distance of
   * its target, with the opening angle of its lens on a 36 mm wide frame.
   */
  static ViewPainter fromCamera(Camera camera) {
    double angle = 2.0 * Math.atan(18 / camera.getFocalLength());
    PerspectiveView view = new PerspectiveView(new Rectangle2D.Double(-18, -18, 36, 36),
        Transform.fromMatrix(camera.getMatrix()), angle);
    view.setReferenceDistance(camera.getTarget().length());
    return view;
  }
}
