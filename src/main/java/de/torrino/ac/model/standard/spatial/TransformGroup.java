/*
 * Holds an ordered list of child spatial elements under one shared transform, which it pushes onto
 * the painter or hit test before visiting the children and pops afterwards. When a measure pass
 * counts more than clipLimit vertices, it builds two bounding caches over its children: one with
 * every layer treated as thawed, one over all load options. Drawing and hit testing then classify
 * those bounds to skip the whole group, or to switch off per-child clip checks. Elements added
 * later extend the caches, and invalidate discards them. The resolve and cull passes rebuild or
 * prune the child list, and resolve may return a copy that carries the caches along.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.ModelWrapper;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import unnamed.MutableVector3D;
import unnamed.Sink3D;
import unnamed.SynchronizedList;
import unnamed.Shapes;
import unnamed.PointListBuilder;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.WriteListener;

/**
 * A group of spatial elements sharing a common transformation.
 */
public class TransformGroup
        extends AbstractVisualModel
        implements SpatialElementGroup, Iterable<SpatialElement> {

    /**
     * Vertex count above which measure builds the bounds caches. It is read from the
     * drawset.clip.limit property and defaults to 8.
     */
    public static final int clipLimit = ImageUtils.getIntProperty("drawset.clip.limit", 8);

    /**
     * These two option sets are compared with equals in measure, so that a matching request can be
     * answered from the caches instead of by visiting children.
     */
    private static final Iterables<LoadOption> visibilityFilter = Iterables.of(LoadOption.IncludeInvisibleLayers, LoadOption.IncludeSwitchedOffEntities);
    private static final Iterables<LoadOption> layerFilter = LoadOption.allOptions;

    private Transform transform;
    private final List<SpatialElement> children;

    // cached bounds of the children, used for quick clipping checks
    private PointListBuilder visibleCache, hiddenCache;
    /**
     * Vertex total recorded while filling the visible cache; measure reports it whenever a cache
     * answers.
     */
    private int cachedCount;

    public TransformGroup(Transform t, int capacity) {
        super();
        transform = t.copy();
        // A positive capacity selects an ArrayList of that size, while zero or less selects a
        // LinkedList; either way the list is wrapped by SynchronizedList.
        this.children = capacity > 0 ? SynchronizedList.wrap(new ArrayList<SpatialElement>(capacity)) : SynchronizedList.wrap(new LinkedList<SpatialElement>());
    }

    public TransformGroup() {
        this(Transform.IDENTITY);
    }

    public TransformGroup(Transform t) {
        this(t, 0);
    }

    public TransformGroup(int capacity) {
        this(Transform.IDENTITY, capacity);
    }

    @Override
    public Transform getBounds() {
        return transform;
    }

    public int size() {
        return children.size();
    }

    public SpatialElement getChild(int index) {
        return children.get(index);
    }

    @Override
    public List<SpatialElement> getChildren() {
        // A read-only view; the list changes only through add, sortBy, extrude and isCulled.
        return Collections.unmodifiableList(children);
    }

    @Override
    public void draw(ModelContext modelContext, Painter painter, final DrawParams.DrawParamsHolder drawParams) {
        // The painter's ignore-clip flag is saved here and restored in the finally block, so
        // turning it on for a fully visible group does not carry over to siblings drawn later.
        final boolean clip = painter.isIgnoreClip();
        if (!clip && hiddenCache != null) { // check whether the children could be invisible
            // ClippedAway ends drawing at once and Unclipped turns off clip checks for all
            // descendants. Any other result keeps checking each child.
            Shapes.VisibilityResult result = painter.classify(hiddenCache, transform);
            switch (result) {
                case ClippedAway:
                    return; // totally invisible
                case Unclipped:
                    // all visible! Switch off further checks ...
                    painter.setIgnoreClip(true);
                    break;
            }
        }
        // Draw parameters are resolved once against this group and passed to every child.
        final DrawParams.DrawParamsHolder p2 = drawParams.resolveFor(this);

        painter.pushTransform(transform);
        try {
            for (SpatialElement child : children) {
                child.draw(modelContext, painter, p2);
            }
        } finally {
            painter.setIgnoreClip(clip);
            painter.popTransform();
        }
    }

    @Override
    public void drawTagged(ModelContext modelContext, Painter painter, final DrawParams.DrawParamsHolder drawParams, DrawStateInfo drawStateInfo) {
        // Same flow as draw, but the tag is accepted before the visibility check. An early return
        // for a clipped-away group still runs the outer finally, so the tag is always rejected.
        final Object tag = getExtra();
        if (tag != null) {
            drawStateInfo.accept(tag);
        }
        try {
            final boolean clip = painter.isIgnoreClip();
            if (!clip && hiddenCache != null) { // check whether the children could be invisible
                Shapes.VisibilityResult result = painter.classify(hiddenCache, transform);
                switch (result) {
                    case ClippedAway:
                        return; // totally invisible
                    case Unclipped:
                        // all visible! Switch off further checks ...
                        painter.setIgnoreClip(true);
                        break;
                }
            }
            final DrawParams.DrawParamsHolder p2 = drawParams.resolveFor(this);

            painter.pushTransform(transform);
            try {
                for (SpatialElement child : children) {
                    child.drawTagged(modelContext, painter, p2, drawStateInfo);
                }
            } finally {
                painter.setIgnoreClip(clip);
                painter.popTransform();
            }
        } finally {
            if (tag != null) {
                drawStateInfo.reject(tag);
            }
        }
    }

    @Override
    public void drawRange(ModelContext modelContext, Painter painter, final DrawParams.DrawParamsHolder drawParams, int min, int max) {
        // Only the clipped-away case is used here, and the ignore-clip flag is left as it is.
        if (hiddenCache != null && painter.classify(hiddenCache, transform) == Shapes.CLIPPED_AWAY) {
            return; // totally invisible
        }
        final DrawParams.DrawParamsHolder p2 = drawParams.resolveFor(this);

        painter.pushTransform(transform);
        try {
            for (SpatialElement child : children) {
                child.drawRange(modelContext, painter, p2, min, max);
                // min drops by one per child and wraps to max once it goes below zero; e.g. with
                // min 1 and max 3, the children receive 1, 0, 3, 2, 1 in turn.
                --min;
                if (min < 0) {
                    min = max;
                }
            }
        }  finally {
            painter.popTransform();
        }
    }

    @Override
    public void drawSpread(ModelContext modelContext, Painter painter, final DrawParams.DrawParamsHolder drawParams, WriteListener listener) {
        // Without a listener this is a plain draw.
        if (listener != null) {
            final boolean clip = painter.isIgnoreClip();
            if (hiddenCache != null) { // check whether the children could be invisible
                final Shapes.VisibilityResult result = painter.classify(hiddenCache, transform);
                // The raw result code decides: -1 skips the whole group, and 1 turns off clip
                // checks until the finally block restores the flag.
                switch (result.code) {
                    case -1:
                        return;
                    case 1:
                        painter.setIgnoreClip(true);
                        break;
                }
            }
            final DrawParams.DrawParamsHolder p2 = drawParams.resolveFor(this);

            painter.pushTransform(transform);
            try {
                int count = children.size();
                if (count == 1) { // no need to spread...
                    children.get(0).drawSpread(modelContext, painter, p2, listener);
                } else {
                    // With several children, progress is reported after each child as an index and
                    // a total, e.g. 0 of 3, 1 of 3, then 2 of 3.
                    int i = 0;
                    for (SpatialElement child : children) {
                        child.draw(modelContext, painter, p2);
                        listener.onProgress(i++, count);
                    }
                }
            } finally {
                painter.setIgnoreClip(clip);
                painter.popTransform();
            }
        } else {
            draw(modelContext, painter, drawParams);
        }
    }

    @Override
    public void add(SpatialElement se) {
        // Null elements are ignored.
        if (se == null) return;
        children.add(se);
        // if the caches exist, extend them with the new element
        if (visibleCache != null) {
            assert hiddenCache != null;
            // Extends the caches with the identity transform, as the first fill in measure does,
            // but uses a fixed black style and the default layer in place of the caller's context
            // and layer.
            cachedCount += se.measure(BasicStyle.BLACK, visibleCache, Transform.IDENTITY, DEFAULT_LAYER, visibilityFilter);
            se.measure(BasicStyle.BLACK, hiddenCache, Transform.IDENTITY, DEFAULT_LAYER, layerFilter);
        }
    }

    public void setTransform(Transform t) {
        this.transform = t.copy();
    }

    @Override
    public int measure(ModelContext mc, Sink3D measures, Transform tf, DbRecord layer, Iterables<LoadOption> opts) {
        // tOld is the incoming transform multiplied by the group's own transform.
        Transform tOld = identityTransform(tf);
        int vertices = 0;
        DbRecord resolvedLayer = resolveLayer(layer);
        boolean checkChildren = true;
        // The cache shortcut applies only when the combined transform is identity, the caches
        // exist and opts equals one of the two cached option sets. Any other request visits every
        // child.
        if (opts.contains(LoadOption.IncludeInvisibleLayers) && Shapes.isIdentity(tOld) && visibleCache != null) {
            assert hiddenCache != null;
            if (opts.equals(visibilityFilter)) {
                checkChildren = false;
                if (visibleCache.hasBounds()) {
                    // Only the minimum and maximum corners are added, not the children's full
                    // geometry.
                    measures.add(tOld.transformPoint(visibleCache.getMin()));
                    measures.add(tOld.transformPoint(visibleCache.getMax()));
                }
                // cachedCount comes from the visible-cache measure and is reported for both option
                // sets.
                vertices += cachedCount;
            } else if (opts.equals(layerFilter)) {
                checkChildren = false;
                if (hiddenCache.hasBounds()) {
                    measures.add(tOld.transformPoint(hiddenCache.getMin()));
                    measures.add(tOld.transformPoint(hiddenCache.getMax()));
                }
                vertices += cachedCount;
            }
        }
        if (checkChildren) {
            for (SpatialElement spatialElement : children) {
                vertices += spatialElement.measure(mc, measures, tOld, resolvedLayer, opts);
            }
        }
        // The caches are built once, on the first measure that exceeds clipLimit, and kept until
        // invalidate clears them; e.g. with the default limit of 8, children totalling 9 vertices
        // trigger the build.
        if (vertices > clipLimit) {
            if (visibleCache == null) {
                visibleCache = new PointListBuilder();
                hiddenCache = new PointListBuilder();
                cachedCount = 0;
                // treat all layers as thawed for the visible cache
                ModelWrapper wrapper = new ModelWrapper(mc) {
                    @Override
                    public Layer.LayerAppearance resolve(Layer l) {
                        return Layer.LayerAppearance.OnThawed;
                    }
                };
                for (SpatialElement spatialElement : children) {
                    // The visible cache is measured through the wrapper, so every layer resolves
                    // as thawed. The hidden cache is measured with the real context.
                    cachedCount += spatialElement.measure(wrapper, visibleCache, Transform.IDENTITY, layer, visibilityFilter);
                    spatialElement.measure(mc, hiddenCache, Transform.IDENTITY, layer, layerFilter);
                }
            }
        }
        return vertices;
    }

    @Override
    public boolean isVisible(ModelContext mc, DbRecord p) {
        // An empty group is invisible; otherwise the group is visible as soon as one child is.
        if (children.isEmpty()) return false;
        p = resolveLayer(p);
        for (SpatialElement se : children) {
            if (se.isVisible(mc, p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SpatialGroup hitTest(ModelContext mc, BoundedSpatial hit, DbRecord layer) {
        hit.pushTransform(transform);
        try {
            // The quick reject is tried only when the hit's accumulated transform is identity;
            // otherwise every child is tested.
            if (hiddenCache != null && hiddenCache.hasBounds()) { // quick reject via the cached bounds
                final Transform transform = hit.getTransform();
                if (Shapes.isIdentity(transform) && !Shapes.intersectsClip(hit.getBounds(), transform, hiddenCache)) {
                    return null;
                }
            }
            List<SpatialGroup> l = null;
            layer = resolveLayer(layer);
            for (SpatialElement se : children) {
                SpatialGroup r = se.hitTest(mc, hit, layer);
                if (r != null) {
                    if (l == null) {
                        l = new LinkedList<SpatialGroup>();
                    }
                    l.add(r);
                }
            }
            // Returns null when no child is hit; otherwise a group node listing the hits in child
            // order.
            return l == null ? null : new SpatialGroup(this, l);
        } finally {
            hit.popTransform();
        }
    }

    @Override
    public void transform(Transform ff) {
        // Stored as ff.multiply(transform), which composes ff with the current group transform.
        transform = ff.multiply(transform);
    }

    @Override
    public SpatialElement extrude(double by, Vector3D ofs, SpatialFactory factory) {
        // A zero distance, or an offset whose length is zero or NaN, returns the group unchanged.
        if (by == 0 || !(ofs.length() > 0)) {
            return this;
        }
        MutableVector3D path = new MutableVector3D(ofs.scale(by));
        // The scaled offset is mapped into the group's local space with the inverse transform. A
        // non-invertible transform leaves the group unchanged.
        final Transform n = transform.inverse();
        if (n == null) {
            Debug.debug("No inverse for transformation: " + transform);
            return this;
        }
        n.apply(path);
        // The local length becomes each child's distance, and the path is scaled to unit length;
        // e.g. an offset of length 1 extruded by 5 under a uniform scale of 2 gives a local length
        // of 2.5.
        double len = path.length();
        if (len > 0) {
            path.scale(1.0 / len);
            // Under the list lock, each child is replaced by its extruded result, which may be a
            // new group. The caches are discarded afterwards.
            synchronized (children) {
                List<SpatialElement> copy = new ArrayList<SpatialElement>(children);
                children.clear();
                for (SpatialElement se : copy) {
                    children.add(se.extrude(len, path, factory));
                }
            }
            invalidate(false);
        }
        return this;
    }

    @Override
    public SpatialElement resolve(Transform tf, DbRecord layer, LineTypeRef ltype, SpatialCache cache) {
        if (children.isEmpty()) return null;
        tf = identityTransform(tf);
        DbRecord resolvedLayer = resolveLayer(layer);
        ltype = resolveLineType(ltype, resolvedLayer);
        // Each child is resolved with the combined transform, the resolved layer and the resolved
        // line type; null results are dropped.
        List<SpatialElement> modified = new ArrayList<SpatialElement>(size());
        boolean changed = false;
        for (SpatialElement child : children) {
            SpatialElement se = child.resolve(tf, resolvedLayer, ltype, cache);
            if (child != se) changed = true;
            if (se != null) {
                modified.add(se);
            }
        }
        // Returns this when every child resolved to itself, null when all of them resolved to
        // null, and otherwise a copy holding the resolved children.
        return !changed ? this : modified.isEmpty() ? null : copyWith(modified);
    }

    @Override
    public SpatialElement resolve(Transform tf, DbRecord layer, LineTypeRef ltype, SpatialCache l, SpatialSettings s) {
        if (children.isEmpty()) return null;
        tf = identityTransform(tf);
        layer = resolveLayer(layer);
        ltype = resolveLineType(ltype, layer);
        List<SpatialElement> modified = new ArrayList<SpatialElement>(size());
        boolean changed = false;
        for (SpatialElement child : children) {
            // Same as the other resolve, with the settings passed on to each child.
            SpatialElement se = child.resolve(tf, layer, ltype, l, s);
            if (child != se) changed = true;
            if (se != null) {
                modified.add(se);
            }
        }
        return !changed ? this : modified.isEmpty() ? null : copyWith(modified);
    }

    @Override
    public boolean isCulled(Transform tf, DbRecord layer, SpatialSettings s) {
        tf = identityTransform(tf);
        List<SpatialElement> modified = new ArrayList<SpatialElement>(size());
        layer = resolveLayer(layer);
        for (SpatialElement child : children) {
            // Culled children are removed from this group. The group reports itself as culled only
            // when every child is, and in that case it keeps its children.
            if (child.isCulled(tf, layer, s)) {
                modified.add(child);
            }
        }
        if (!modified.isEmpty()) {
            if (modified.size() == size()) {
                return true;
            }
            children.removeAll(modified);
            // The caches are cleared because children were removed.
            invalidate(false);
        }
        return false;
    }

    protected TransformGroup copyWith(Collection<SpatialElement> elems) {
        // Builds the copy through createEmpty so that subclasses can supply their own type. It
        // then copies the transform, the draw parameters, the flags and duplicates of both caches.
        TransformGroup result = createEmpty(elems.size());
        result.setTransform(transform);
        result.copyFrom((DrawParams) this);
        result.setFlags(getFlags());
        result.children.addAll(elems);
        if (visibleCache != null) {
            result.visibleCache = new PointListBuilder(visibleCache);
        }
        if (hiddenCache != null) {
            result.hiddenCache = new PointListBuilder(hiddenCache);
        }
        result.cachedCount = cachedCount;
        return result;
    }

    protected TransformGroup createEmpty(int capacity) {
        return new TransformGroup(capacity);
    }

    @Override
    public Transform identityTransform(Transform inputTransform) {
        // Combined transform: the input multiplied by the group's own transform, used to pass
        // transforms down to the children.
        return inputTransform.multiply(transform);
    }

    @Override
    public void collectInto(Transform tf, Stack<SpatialElement> stack, Consumer<Searchable> consumer, Predicate<ModelContext> contextPredicate) {
        tf = identityTransform(tf);
        // The group stays on the stack while its children are visited, so a consumer sees the
        // chain of enclosing groups. It is popped even if a child throws.
        stack.push(this);
        try {
            for (SpatialElement child : children) {
                child.collectInto(tf, stack, consumer, contextPredicate);
            }
        } finally {
            stack.pop();
        }
    }

    @Override
    protected boolean checksVisibility() {
        // Groups leave visibility checks to their children.
        return false;
    }

    public Iterable<SpatialElement> viewChildren() {
        return Collections.unmodifiableCollection(children);
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public Painter wrap(Painter g) {
        // wrap and link form a pair: wrap pushes the group transform and returns the same painter,
        // and link pops it.
        g.pushTransform(transform);
        return g;
    }

    @Override
    public void link(Painter old, Painter g) {
        g.popTransform();
    }

    @Override
    public void invalidate(boolean recursive) {
        // Clears both caches and the count, so that the next measure over clipLimit rebuilds them.
        // A recursive call also clears every descendant.
        visibleCache = null;
        hiddenCache = null;
        cachedCount = 0;
        if (recursive) {
            for (SpatialElement child : children) {
                child.invalidate(true);
            }
        }
    }

    @Override
    public Iterator<SpatialElement> iterator() {
        return children.iterator();
    }

    @Override
    public void sortBy(Comparator<SpatialElement> comparator) {
        children.sort(comparator);
    }

}
