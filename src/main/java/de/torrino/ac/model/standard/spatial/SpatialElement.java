package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.DisplayMode;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.util.Iterables;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Comparator;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import unnamed.Bounds3DBuilder;
import unnamed.Bounds3D;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.WriteListener;

/**
 * Element of the spatial model.
 *
 */
public interface SpatialElement extends DrawParams<SpatialElement> {

  /**
   * Null Object.
   */
  final SpatialElement NO_OP = new SpatialElement() {
    @Override
    public void draw(final ModelContext context, final Painter painter, final DrawParams.DrawParamsHolder work) {
      /* do nothing */
    }

    @Override
    public void drawRange(final ModelContext context, final Painter painter,
                     final DrawParams.DrawParamsHolder work, final int flags, final int scope) {
      /* do nothing */
    }

    @Override
    public void drawSpread(final ModelContext context, final Painter painter,
                     final DrawParams.DrawParamsHolder work, final WriteListener deployed) {
      /* do nothing */
    }

    @Override
    public void drawTagged(final ModelContext context, final Painter painter, final DrawParams.DrawParamsHolder work, final DrawStateInfo state) {
      /* do nothing */
    }

    @Override
    public int measure(final ModelContext context, final Sink3D said,
                 final Transform frame, final DbRecord active,
                 final Iterables<LoadOption> flags) {
      return 0;
    }

    @Override
    public SpatialGroup createGroupIn(final Rectangle2D damage, final ModelContext context,
                                                        final PainterFactory factory,
                                                        final DbRecord activeLayout) {
      // The null object yields no group, so callers must handle null.
      return null;
    }

    @Override
    public Bounds3DBuilder computeDefault(final Transform frame,
                                               final DbRecord activeLayout) {
      return new Bounds3DBuilder();
    }

    @Override
    public Bounds3DBuilder computeFor(final DbRecord loc) {
      return new Bounds3DBuilder();
    }

    @Override
    public Bounds3DBuilder computeWithFallback(final Transform f,
                                                        final DbRecord activeLayout) {
      return new Bounds3DBuilder();
    }

    @Override
    public boolean isVisible(final ModelContext tgt, final DbRecord viewport) {
      return false;
    }

    @Override
    public SpatialElement resolve(final Transform frame, final DbRecord screenParams,
                                         final LineTypeRef stage, final SpatialCache cache) {
      // Conversion of the null object yields null.
      return null;
    }

    @Override
    public SpatialElement resolve(final Transform frame, final DbRecord screenParams,
                               final LineTypeRef stage, SpatialCache cache,
                               final SpatialSettings settings) {
      return null;
    }

    @Override
    public boolean isCulled(final Transform frame, final DbRecord screenParams,
                    final SpatialSettings settings) {
      // The null object reports success without changing anything.
      return true;
    }

    @Override
    public SpatialElement extrude(final double sz, final Vector3D up,
                                               final SpatialFactory factory) {
      // Scaling the null object yields itself.
      return this;
    }

    @Override
    public void transform(final Transform frame) {
      // ignore
    }

    @Override
    public SpatialGroup hitTest(final ModelContext context,
                                                 final BoundedSpatial root,
                                                 final DbRecord activeLayout) {
      return null;
    }

    @Override
    public void collectInto(final Transform frame,
                     final Stack<SpatialElement> hierarchy,
                     final Consumer<Searchable> sink,
                     final Predicate<ModelContext> filter) {
      // The null object holds nothing to collect.
    }

    // The null object has no element collection and returns null rather than an empty one.
    @Override
    public Iterable<SpatialElement> getChildren() { return null; }

    @Override
    public boolean hasChildren() {
      return false;
    }

    @Override
    public Transform identityTransform(final Transform frame) {
      return frame;
    }

    @Override
    public DbRecord prepareRecord(final DbRecord source) {
      return source;
    }

    @Override
    public ModelContext mapModel(final ModelContext source) {
      return source;
    }

    @Override
    public Painter wrap(final Painter context) {
      return context;
    }

    @Override
    public void link(final Painter context,
                                 final Painter work) {
      // The null object changes no painter, so there is nothing to undo.
    }

    @Override
    public void setLayer(final DbRecord source) {
      // The null object keeps no layer.
    }

    @Override
    public DbRecord getLayer() { return null; }

    @Override
    public DbRecord resolveLayer(final DbRecord source) { return source; }

    @Override
    public void setColor(final AciColor col) {

    }

    @Override
    public AciColor getColor() { return null; }

    @Override
    public AciColor resolveColorWith(final DisplayMode mode, final AciColor col,
        final DbRecord object) {
      return col;
    }

    @Override
    public AciColor resolveColor(final AciColor col, final DbRecord object) {
      return col;
    }

    @Override
    public void setLineType(final LineTypeRef ltr) {

    }

    // The null object reports a by-block line type.
    @Override
    public LineTypeRef getLineType() { return LineTypeRef.BY_BLOCK; }

    @Override
    public LineTypeRef resolveLineType(final LineTypeRef lw, final DbRecord object) {
      return lw;
    }

    @Override
    public void setLineWeight(final short lw) {

    }

    @Override
    public short getLineWeight() {
      // -2 is the line weight reported by the null object.
      return -2;
    }

    @Override
    public short resolveLineWeight(final short lw, final DbRecord object) {
      return lw;
    }

    @Override
    public void setExtra(final Object transparency) {
      // The null object keeps no extra data.
    }

    @Override
    public Object getExtra() {
      return null;
    }

    @Override
    public void copyFrom(final DrawParams<?> object) {

    }

    @Override
    public Bounds3D resolveIntersection(final DrawParams<?>[] data, final DbRecord viewport) {
      return null;
    }

    @Override
    public CopyTarget<?> getDimStyle() {
      return null;
    }

    @Override
    public void invalidate(boolean isChanged) {
      // The null object caches nothing.
    }
  };

  /** The context for elements measured on their own: every layer counts as on and thawed. */
  ModelContext DEFAULT_CONTEXT = DrawParams.DEFAULT;

  /** All load options except ray start and end points. */
  final Iterables<LoadOption> rayFlags = LoadOption.allOptions
      .without(LoadOption.IncludeRayStartPoints)
      .without(LoadOption.IncludeRayEndPoints);

  /** Draws this element. */
  void draw(ModelContext model, Painter g, DrawParams.DrawParamsHolder work);

  /** Draws the parts of this element from index first to index last. */
  void drawRange(ModelContext model, Painter g, DrawParams.DrawParamsHolder work, int first, int last);

  /** Draws this element and reports each drawn part to the listener. */
  void drawSpread(ModelContext model, Painter g, DrawParams.DrawParamsHolder work, WriteListener cWriter);

  /** Draws this element and marks its state key in the draw state while doing so. */
  void drawTagged(ModelContext model, Painter g, DrawParams.DrawParamsHolder work, DrawStateInfo state);

  /**
   * Collects the bounds of this element into the given sink.
   *
   * @param context the ModelContext
   * @param sink The 3D Sink
   * @param frame The current frame
   * @param activeLayout The current layout
   * @param flags load options
   * @return number of collected items
   */
  int measure(ModelContext context,
                       Sink3D sink,
                       Transform frame,
                       DbRecord activeLayout,
                       Iterables<LoadOption> flags);

  SpatialGroup createGroupIn(Rectangle2D damage,
                                       ModelContext context,
                                       PainterFactory factory,
                                       DbRecord activeLayout);

  /**
   * Collects the bounds of this element with the default context.
   *
   * @param frame The frame to use
   * @param activeLayout the current layout
   * @param options load options
   * @return collected bounds
   */
  default Bounds3DBuilder computeBounds(final Transform frame,
                                    final DbRecord activeLayout,
                                    final Iterables<LoadOption> options) {
    // Bounds are collected with the default context, not a caller's context.
    final Bounds3DBuilder result = new Bounds3DBuilder();
    measure(DEFAULT_CONTEXT, result, frame, activeLayout, options);
    return result;
  }

  /**
   * Collects the bounds of this element with all load options.
   *
   * @param frame The frame to use
   * @param activeLayout the current layout
   * @return collected bounds
   */
  default Bounds3DBuilder computeDefault(final Transform frame,
                                    final DbRecord activeLayout) {
    return computeBounds(frame, activeLayout, LoadOption.allOptions);
  }

  /**
   * Collects the bounds of this element with all load options in the identity frame.
   *
   * @param loc the current layout
   * @return collected bounds
   */
  default Bounds3DBuilder computeFor(final DbRecord loc) {
    return computeDefault(Transform.IDENTITY, loc);
  }

  /**
   * Collects the bounds without ray points; if this gives nothing valid although
   * items were counted, collects again with all load options.
   *
   * @param frame The frame to use
   * @param activeLayout the current layout
   * @return collected bounds
   */
  default Bounds3DBuilder computeWithFallback(final Transform frame,
                                            final DbRecord activeLayout) {
    final Bounds3DBuilder result = new Bounds3DBuilder();
    // The first pass leaves out ray start and end points.
    final int baseCount = measure(DEFAULT_CONTEXT, result, frame, activeLayout, rayFlags);
    // Retries only when items were counted but gave no valid bounds; the second pass adds into the
    // same result.
    if (! result.isValid() && baseCount > 0) {
      measure(DEFAULT_CONTEXT, result, frame, activeLayout, LoadOption.allOptions);
    }
    return result;
  }

  /** Tells whether anything of this element is visible in the context and layer. */
  boolean isVisible(ModelContext context, DbRecord viewport);

  SpatialElement resolve(Transform frame, final DbRecord screenParams,
                       LineTypeRef stage, SpatialCache cache);


  SpatialElement resolve(Transform frame,
                               DbRecord layoutParams,
                               LineTypeRef stage,
                               SpatialCache cache,
                               SpatialSettings settings);

  boolean isCulled(Transform frame, final DbRecord data,
                         final SpatialSettings settings);

  /**
   * Creates a scaled version of this element.
   *
   * @param sFactor Scale Factor
   */
  SpatialElement extrude(final double sFactor, final Vector3D anchor,
      final SpatialFactory factory);

  /** Moves this element by the transform. */
  void transform(final Transform init);

  SpatialGroup hitTest(ModelContext model,
                                                BoundedSpatial location,
                                                DbRecord activeViewport);

  /**
   * Retrieves sub Objects.
   *
   * @param frame Accumulated Frame
   * @param sink Result sink
   */
  void collectInto(Transform frame,
                       Stack<SpatialElement> hierarchy,
                       Consumer<Searchable> sink,
                       Predicate<ModelContext> filter);

  default void collectInto(Transform frame,
                           Stack<SpatialElement> hierarchy,
                           Collection<Searchable> target,
                           Predicate<ModelContext> filter) {
    // Each found item is added to the given collection.
    collectInto(frame, hierarchy, (Consumer<Searchable>) target::add, filter);
  }

  @Override
  Iterable<SpatialElement> getChildren();

  /**
   * Does nothing unless overridden.
   */
  default void sortBy(final Comparator<SpatialElement> elementComparator) {
  }

  /**
   * Tells whether the element holds other elements.
   */
  boolean hasChildren();

  /**
   * Tells whether the element found problems in its data; none unless overridden.
   */
  default boolean hasProblems() {
    return false;
  }

  /**
   * Calculates frame for next context.
   *
   * @param frame current frame
   * @return next frame
   */
  Transform identityTransform(Transform frame);

  ModelContext mapModel(ModelContext context);

  default boolean isDisabled() {
    // Elements count as enabled unless they override this.
    return false;
  }
  /**
   * Disables or enables this element; without state of its own an element passes it on to its
   * children.
   */
  default void setDisabled(final boolean disabled) {
    if (hasChildren()) {
      for (final SpatialElement child : getChildren()) {
        child.setDisabled(disabled);
      }
    }
  }

  /**
   * Makes this element a part of the owner: it takes the owner's layer, color, line type, line
   * weight and state key when the owner has drawing parameters, else the owner itself becomes the
   * state key.
   */
  default void setOwner(final Object owner) {
    if (owner instanceof DrawParams) {
      copyFrom((DrawParams<?>) owner);
    } else {
      setExtra(owner);
    }
  }

  /** Returns the painter the children of this element draw with. */
  Painter wrap(Painter context);

  /** Undoes what {@link #wrap} did to the painter. */
  void link(Painter context, Painter target);

  /** Returns the record the children are drawn with. */
  DbRecord prepareRecord(DbRecord source);

  /** Drops cached data, of the children too when recursive; keeps none itself unless overridden. */
  default void invalidate(boolean isChanged) {
    if (isChanged && hasChildren()) {
      for (final SpatialElement child : getChildren()) {
        child.invalidate(true);
      }
    }
  }

}
