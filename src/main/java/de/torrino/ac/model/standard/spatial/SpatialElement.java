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

import unnamed.Attributes;
import unnamed.AttributeSet;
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
    public void deploy(final ModelContext context, final Painter painter, final DrawParams.DrawParamsHolder work) {
      /* do nothing */
    }

    @Override
    public void deployScoped(final ModelContext context, final Painter painter,
                     final DrawParams.DrawParamsHolder work, final int flags, final int scope) {
      /* do nothing */
    }

    @Override
    public void deployWithListener(final ModelContext context, final Painter painter,
                     final DrawParams.DrawParamsHolder work, final WriteListener deployed) {
      /* do nothing */
    }

    @Override
    public void deployWithState(final ModelContext context, final Painter painter, final DrawParams.DrawParamsHolder work, final DrawStateInfo state) {
      /* do nothing */
    }

    @Override
    public int collectBounds(final ModelContext context, final Sink3D said,
                 final Transform frame, final DbRecord active,
                 final Iterables<LoadOption> flags) {
      return 0;
    }

    @Override
    public SpatialGroup createGroup(final Rectangle2D damage, final ModelContext context,
                                                        final SpatialFactory2 factory,
                                                        final DbRecord activeLayout) {
      // The null object yields no group, so callers must handle null.
      return null;
    }

    @Override
    public Attributes computeDefault(final Transform frame,
                                               final DbRecord activeLayout) {
      return new Attributes();
    }

    @Override
    public Attributes computeFor(final DbRecord loc) {
      return new Attributes();
    }

    @Override
    public Attributes computeWithFallback(final Transform f,
                                                        final DbRecord activeLayout) {
      return new Attributes();
    }

    @Override
    public boolean applyViewport(final ModelContext tgt, final DbRecord viewport) {
      return false;
    }

    @Override
    public SpatialElement convert(final Transform frame, final DbRecord screenParams,
                                         final LineTypeRef stage, final SpatialCache cache) {
      // Conversion of the null object yields null.
      return null;
    }

    @Override
    public SpatialElement convertWithSettings(final Transform frame, final DbRecord screenParams,
                               final LineTypeRef stage, SpatialCache cache,
                               final SpatialSettings settings) {
      return null;
    }

    @Override
    public boolean applyChanges(final Transform frame, final DbRecord screenParams,
                    final SpatialSettings settings) {
      // The null object reports success without changing anything.
      return true;
    }

    @Override
    public SpatialElement scaled(final double sz, final Vector3D up,
                                               final SpatialFactory factory) {
      // Scaling the null object yields itself.
      return this;
    }

    @Override
    public void setInitialTransform(final Transform frame) {
      // ignore
    }

    @Override
    public SpatialGroup pick(final ModelContext context,
                                                 final BoundedSpatial root,
                                                 final DbRecord activeLayout) {
      return null;
    }

    @Override
    public void collect(final Transform frame,
                     final Stack<SpatialElement> hierarchy,
                     final Consumer<Searchable> sink,
                     final Predicate<ModelContext> filter) {

    }

    // The null object has no element collection and returns null rather than an empty one.
    @Override
    public Iterable<SpatialElement> getElements() { return null; }

    @Override
    public boolean hasProblems() {
      return false;
    }

    @Override
    public Transform nextFrame(final Transform frame) {
      return frame;
    }

    @Override
    public DbRecord mapRecord(final DbRecord source) {
      return source;
    }

    @Override
    public ModelContext adaptContext(final ModelContext source) {
      return source;
    }

    @Override
    public Painter adaptPainter(final Painter context) {
      return context;
    }

    @Override
    public void changePainter(final Painter context,
                                 final Painter work) {
    }

    @Override
    public void setRecord(final DbRecord source) {

    }

    @Override
    public DbRecord getRecord() { return null; }

    @Override
    public DbRecord resolveRecord(final DbRecord source) { return source; }

    @Override
    public void setColor(final AciColor col) {

    }

    @Override
    public AciColor getColor() { return null; }

    @Override
    public AciColor resolveColor(final DisplayMode mode, final AciColor col,
        final DbRecord object) {
      return col;
    }

    @Override
    public AciColor effectiveColor(final AciColor col, final DbRecord object) {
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
    public void setTransparency(final Object transparency) {

    }

    @Override
    public Object getTransparency() {
      return null;
    }

    @Override
    public void copyFrom(final DrawParams<?> object) {

    }

    @Override
    public AttributeSet combine(final DrawParams<?>[] data, final DbRecord viewport) {
      return null;
    }

    @Override
    public CopyTarget<?> getCopyTarget() {
      return null;
    }

    @Override
    public void setChanged(boolean isChanged) {

    }
  };

  /** All load options except ray start and end points. */
  final Iterables<LoadOption> rayFlags = LoadOption.allOptions.without(new LoadOption[]{
      LoadOption.IncludeRayStartPoints,
      LoadOption.IncludeRayEndPoints});

  void deploy(ModelContext model, Painter g, DrawParams.DrawParamsHolder work);

  void deployScoped(ModelContext model, Painter g, DrawParams.DrawParamsHolder work, int scope, int flags);

  void deployWithListener(ModelContext model, Painter g, DrawParams.DrawParamsHolder work, WriteListener cWriter);

  void deployWithState(ModelContext model, Painter g, DrawParams.DrawParamsHolder work, DrawStateInfo state);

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
  int collectBounds(ModelContext context,
                       Sink3D sink,
                       Transform frame,
                       DbRecord activeLayout,
                       Iterables<LoadOption> flags);

  SpatialGroup createGroup(Rectangle2D damage,
                                       ModelContext context,
                                       SpatialFactory2 factory,
                                       DbRecord activeLayout);

  /**
   * Collects the bounds of this element with the default context.
   *
   * @param frame The frame to use
   * @param activeLayout the current layout
   * @param options load options
   * @return collected bounds
   */
  default Attributes computeBounds(final Transform frame,
                                    final DbRecord activeLayout,
                                    final Iterables<LoadOption> options) {
    // Bounds are collected with the default context, not a caller's context.
    final Attributes result = new Attributes();
    collectBounds(DEFAULT_CONTEXT, result, frame, activeLayout, options);
    return result;
  }

  /**
   * Collects the bounds of this element with all load options.
   *
   * @param frame The frame to use
   * @param activeLayout the current layout
   * @return collected bounds
   */
  default Attributes computeDefault(final Transform frame,
                                    final DbRecord activeLayout) {
    return computeBounds(frame, activeLayout, LoadOption.allOptions);
  }

  /**
   * Collects the bounds of this element with all load options in the identity frame.
   *
   * @param loc the current layout
   * @return collected bounds
   */
  default Attributes computeFor(final DbRecord loc) {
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
  default Attributes computeWithFallback(final Transform frame,
                                            final DbRecord activeLayout) {
    final Attributes result = new Attributes();
    // The first pass leaves out ray start and end points.
    final int baseCount = collectBounds(DEFAULT_CONTEXT, result, frame, activeLayout, rayFlags);
    // Retries only when items were counted but gave no valid bounds; the second pass adds into the
    // same result.
    if (! result.isValid() && baseCount > 0) {
      collectBounds(DEFAULT_CONTEXT, result, frame, activeLayout, LoadOption.allOptions);
    }
    return result;
  }

  boolean applyViewport(ModelContext context, DbRecord viewport);

  SpatialElement convert(Transform frame, final DbRecord screenParams,
                       LineTypeRef stage, SpatialCache cache);


  SpatialElement convertWithSettings(Transform frame,
                               DbRecord layoutParams,
                               LineTypeRef stage,
                               SpatialCache cache,
                               SpatialSettings settings);

  boolean applyChanges(Transform frame, final DbRecord data,
                         final SpatialSettings settings);

  /**
   * Creates a scaled version of this element.
   *
   * @param sFactor Scale Factor
   */
  SpatialElement scaled(final double sFactor, final Vector3D anchor,
      final SpatialFactory factory);

  void setInitialTransform(final Transform init);

  SpatialGroup pick(ModelContext model,
                                                BoundedSpatial location,
                                                DbRecord activeViewport);

  /**
   * Retrieves sub Objects.
   *
   * @param frame Accumulated Frame
   * @param sink Result sink
   */
  void collect(Transform frame,
                       Stack<SpatialElement> hierarchy,
                       Consumer<Searchable> sink,
                       Predicate<ModelContext> filter);

  default void collectInto(Transform frame,
                           Stack<SpatialElement> hierarchy,
                           Collection<Searchable> target,
                           Predicate<ModelContext> filter) {
    // Each found item is added to the given collection.
    collect(frame, hierarchy, target::add, filter);
  }

  @Override
  Iterable<SpatialElement> getElements();

  /**
   * Does nothing unless overridden.
   */
  default void sortBy(final Comparator<SpatialElement> elementComparator) {
  }

  boolean hasProblems();

  /**
   * Calculates frame for next context.
   *
   * @param frame current frame
   * @return next frame
   */
  Transform nextFrame(Transform frame);

  ModelContext adaptContext(ModelContext context);

  default boolean isDisabled() {
    // Elements count as enabled unless they override this.
    return false;
  }

  Painter adaptPainter(Painter context);

  void changePainter(Painter context, Painter target);

  DbRecord mapRecord(DbRecord source);

  void setChanged(boolean isChanged);

}
