/*
 * Base for spatial groups that route drawing, visibility and hit tests to one child picked per
 * model context by getChild, in the context returned by mapModel. Measuring, collecting,
 * transforming and disabling instead walk every entry from getChildEntries, where each entry pairs
 * a child with a predicate on the model context. Rewrites such as extrude and resolve go through
 * mapChildren, which builds a new group via withChildren only when some child changed. The leaf
 * flag stops resolve and culling from looking at the children at all.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.cad.LoadOption;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import unnamed.ChainablePredicate;
import unnamed.ComposableFunction;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.Pair;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.WriteListener;

/**
 * A group.
 *
 */
abstract public class AbstractGroup extends AbstractVisualModel {

  /**
   * When true, both resolve overloads return this unchanged and isCulled returns false without
   * checking any child.
   */
  private final boolean leaf;

  /**
   * Create a group.
   *
   * @param leaf if {@code true} this group is not resolved into its children
   */
  protected AbstractGroup(boolean leaf) {
    this.leaf = leaf;
  }

  public boolean getLeaf() {
    return leaf;
  }

  abstract public SpatialElement getChild(ModelContext context);

  abstract protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> getChildEntries();

  abstract protected AbstractGroup withChildren(List<Pair<SpatialElement>> pairs);

  /**
   * Pairs built by mapChildren hold the original child first and the mapped child second, and the
   * mapped child may be null.
   */
  protected static SpatialElement targetOf(Pair<SpatialElement> pair) {
    return Lists.firstNonNull(pair.second, pair.first);
  }

  @Override
  public void draw(ModelContext context, Painter painter, DrawParams.DrawParamsHolder drawing) {
    // The child is drawn in the mapped context with parameters resolved for this group; drawRange
    // and drawSpread route the same way.
    getChild(context).draw(mapModel(context), painter, drawing.resolveFor(this));
  }

  @Override
  public void drawRange(ModelContext context, Painter painter, DrawParams.DrawParamsHolder drawing, int level, int index) {
    getChild(context).drawRange(mapModel(context), painter, drawing.resolveFor(this), level, index);
  }

  @Override
  public void drawSpread(ModelContext context, Painter painter, DrawParams.DrawParamsHolder drawing, WriteListener listener) {
    getChild(context).drawSpread(mapModel(context), painter, drawing.resolveFor(this), listener);
  }

  @Override
  public void drawTagged(ModelContext context, Painter painter, DrawParams.DrawParamsHolder drawing, DrawStateInfo pen) {
    // The extra value is handed to the pen before the child draws and taken back in finally, so
    // the pen stays balanced even if drawing throws; a null extra skips both calls.
    Object value = getExtra();
    if (value != null)
      pen.accept(value);
    try {
      getChild(context).drawTagged(mapModel(context), painter, drawing.resolveFor(this), pen);
    } finally {
      if (value != null)
        pen.reject(value);
    }
  }

  @Override
  public boolean isVisible(ModelContext context, DbRecord data) {
    return getChild(context).isVisible(mapModel(context), data);
  }

  @Override
  public int measure(ModelContext context, Sink3D coordinates, Transform ff, DbRecord symbol, Iterables<LoadOption> loadOptions) {
    // Returns the largest depth any child reports, or 0 with no entries; children reporting 2 and
    // 5 give 5. Every child measures into the same sink, whatever its entry predicate.
    int depth = 0;
    ModelContext inner = mapModel(context);
    for (OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> pair : getChildEntries()) {
      int d2 = pair.first.measure(inner, coordinates, ff, symbol, loadOptions);
      if (d2 > depth)
        depth = d2;
    }
    return depth;
  }

  @Override
  protected boolean checksVisibility() {
    return false;
  }

  @Override
  public void collectInto(Transform ff, Stack<SpatialElement> path, Consumer<Searchable> ss, Predicate<ModelContext> filter) {
    // This group stays on the path while its children collect and is popped in finally, so the
    // caller's stack is unchanged afterwards; each child gets the caller's filter narrowed by its
    // own entry predicate.
    path.push(this);
    try {
      for (OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> pair : getChildEntries())
        pair.first.collectInto(ff, path, ss, filter.and(pair.second));
    } finally {
      path.pop();
    }
  }

  @Override
  public void transform(Transform ff) {
    for (OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> pair : getChildEntries())
      pair.first.transform(ff);
  }

  @Override
  public Iterable<SpatialElement> getChildren() {
    return Lists.mapped(getChildEntries(), e -> e.first);
  }

  @Override
  public boolean hasChildren() {
    // Reports children even for a leaf group or one whose entry collection is empty.
    return true;
  }

  @Override
  public SpatialGroup createGroupIn(Rectangle2D bounds, ModelContext context, PainterFactory factory, DbRecord selection) {
    // A hit in the selected child is wrapped together with this group in a new SpatialGroup; no
    // hit gives null, and hitTest below follows the same rule.
    SpatialGroup item = getChild(context).createGroupIn(bounds, mapModel(context), factory, selection);
    if (item != null)
      return new SpatialGroup(this, item);
    else
      return null;
  }

  @Override
  public SpatialGroup hitTest(ModelContext context, BoundedSpatial ignored, DbRecord selection) {
    SpatialGroup item = getChild(context).hitTest(mapModel(context), ignored, selection);
    if (item != null)
      return new SpatialGroup(this, item);
    else
      return null;
  }

  @Override
  public void setDisabled(boolean disabled) {
    for (OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> pair : getChildEntries())
      pair.first.setDisabled(disabled);
  }

  @Override
  public Transform identityTransform(Transform child) {
    // A group adds no transform of its own, so the child's transform is returned as given.
    return child;
  }

  /**
   * Records which outcomes mapChildren saw; each constant delegates its bit operations to the flag
   * built from its mask.
   */
  private enum ChangeKind implements BitFlag {
    Same(0),
    Different(1),
    Null(2);

    /**
     * mapChildren starts from all and combines each child's outcome into it, then compares the
     * result with the single-kind sets built the same way from all.
     */
    public static final Iterables<ChangeKind> all = Iterables.FACTORY.create(ChangeKind.class);
    public static final Iterables<ChangeKind> sameOnly = all.combine(Same);
    public static final Iterables<ChangeKind> differentOnly = all.combine(Different);
    public static final Iterables<ChangeKind> nullOnly = all.combine(Null);

    private final BitFlag value;

    ChangeKind(int mask) {
      value = BitFlags.forBit(mask);
    }

    @Override
    public boolean isSetIn(BitMask o) {
      return value.isSetIn(o);
    }

    @Override
    public BitMask clearIn(BitMask d) {
      return value.clearIn(d);
    }

    @Override
    public BitMask setIn(BitMask d) {
      return value.setIn(d);
    }
  }

  /**
   * Applies f to every child except NO_OP, which is kept as is. If every child came back null the
   * result is null; if every child is unchanged the result is this; any mix builds a new group
   * that takes over the drawing parameters of this and shares this path. No children leaves the
   * kind set as all, which matches neither single kind, so a new empty group is built.
   */
  private SpatialElement mapChildren(ComposableFunction<SpatialElement, SpatialElement> f) {
    Iterables<ChangeKind> kinds = ChangeKind.all;
    Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> entries = getChildEntries();
    List<Pair<SpatialElement>> pairs = new ArrayList<>(entries.size());
    for (OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> e : entries) {
      // NO_OP children are never passed to f and always count as unchanged.
      SpatialElement scaled = e.first == NO_OP ? e.first : f.apply(e.first);
      if (scaled == e.first)
        kinds = kinds.combine(ChangeKind.Same);
      else if (scaled == null)
        kinds = kinds.combine(ChangeKind.Null);
      else
        kinds = kinds.combine(ChangeKind.Different);
      // Every entry is recorded as original and mapped element, in entry order, for withChildren.
      pairs.add(Pair.ofSame(e.first, scaled));
    }
    if (kinds.equals(ChangeKind.nullOnly))
      return null;
    else if (kinds.equals(ChangeKind.sameOnly))
      return this;
    else {
      // The entry predicates are not passed on; withChildren receives only the pairs.
      AbstractGroup g = this.withChildren(pairs);
      g.copyFrom(this);
      g.setPath(getPath());
      return g;
    }
  }

  @Override
  public SpatialElement extrude(double factor, Vector3D off, SpatialFactory factory) {
    // mapChildren returns null only when every child mapped to null; that result is passed with
    // this to Lists.firstNonNull.
    return Lists.firstNonNull(mapChildren(s -> s.extrude(factor, off, factory)), this);
  }

  @Override
  public SpatialElement resolve(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache) {
    // Unlike extrude, a null result from mapChildren goes straight back to the caller.
    return leaf ? this : mapChildren(s -> s.resolve(transform, symbol, style, cache));
  }

  @Override
  public SpatialElement resolve(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache, SpatialSettings settings) {
    return leaf ? this : mapChildren(s -> s.resolve(transform, symbol, style, cache, settings));
  }

  @Override
  public boolean isCulled(Transform transform, DbRecord symbol, SpatialSettings settings) {
    // A leaf is never culled. Otherwise the group is culled only if every non-NO_OP child is
    // culled, so no entries or only NO_OP entries also count as culled.
    if (leaf)
      return false;
    for (OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> e : getChildEntries()) {
      if (e.first != NO_OP && !e.first.isCulled(transform, symbol, settings))
        return false;
    }
    return true;
  }

  @Override
  public void sortBy(Comparator<SpatialElement> comparator) {
    // Sorting is passed down to each child; this method leaves the order of this group's own
    // entries alone.
    getChildren().forEach(s -> s.sortBy(comparator));
  }
}
