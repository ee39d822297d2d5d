package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.StyleResolver;
import de.torrino.ac.database.Layer;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelWrapper;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.Iterables;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import de.torrino.ac.database.AciColor;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.ac.model.standard.Searchable.Span;

import unnamed.Action4;
import unnamed.AffineTransform2;
import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.BoundsBuilder;
import unnamed.Clipping;
import unnamed.WriteListener;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Shapes;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * A viewport showing a spatial element through its own painter,
 * optionally with hidden layers and a border.
 */
public class Viewport extends AbstractVisualModel implements ViewportSpatial, HasBounds {
    /**
     * Fixed offset of (1,1,0) that is applied before the painter transform in identityTransform().
     */
    private final Transform shift = Geometries.translation(1.0, 1.0, 0.0);
    private final String name;
    private final SpatialElement element;
    private final DbRecord record;
    private final Painter painter;
    private Transform transform = Transform.IDENTITY;
    private Set<String> hiddenKeys = null;
    private boolean showBorder;
    private Length viewportState;

    /**
     * Constructor.
     *
     * @param name             the viewport's name
     * @param element          the element displayed in this {@code Viewport}
     * @param record           the {@code DbRecord} representing this viewport
     * @param clippingPainter  the painter of this viewport
     */
    public Viewport(String name, SpatialElement element, DbRecord record, Painter clippingPainter) {
        this.name = name;
        this.element = element;
        this.record = record;
        this.painter = clippingPainter;
    }

    @Override
    public void transform(Transform t) {
        this.transform = transformBy(t);
    }

    @Override
    public Transform identityTransform(Transform parent) {
        // The order is parent, then the viewport transform, then the shift, then the painter
        // transform.
        return transformBy(parent).multiply(shift.multiply(painter.getTransform()));
    }

    public Transform transformBy(Transform parent) {
        return parent.multiply(this.transform);
    }

    /**
     * Not supported for viewports, returns this element unchanged.
     *
     * @param factor the extrusion factor
     * @param previous the extrusion direction
     * @param factory the factory
     * @return this viewport
     */
    @Override
    public SpatialElement extrude(double factor, Vector3D previous, SpatialFactory factory) {
        Debug.error("extrude() called on Viewport!");
        return this;
    }

    @Override
    public void setShowBorder(boolean showBorder) {
        // Only the flag is stored; no repaint is triggered here.
        if (this.showBorder != showBorder) {
            this.showBorder = showBorder;
        }
    }

    /**
     * Wrap a given model to apply this viewport's information.
     *
     * @param model the {@link ModelContext} to use.
     * @return the wrapped model, which also hides layers if hidden layers are set
     */
    private ModelContext wrapContext(ModelContext model) {
        // A FrozenModel is used only when hidden layers are set; both wrappers report this
        // viewport's name.
        return hiddenKeys != null ? new FrozenModel(model) : new ViewportModel(model);
    }

    @Override
    public void setViewportState(Length viewportState) {
        this.viewportState = viewportState;
    }

    @Override
    public void setDisabled(boolean hidden) {
        // ignore
    }

    /**
     * Plot this element.
     *
     * @param model      the model we are operating in
     * @param plotter    the painter to plot with
     * @param parentData the drawing parameters of the parent
     * @param dv         the change listener
     */
    @Override
    public void drawSpread(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder parentData, WriteListener dv) {
        draw(model, plotter, parentData);
    }

    /**
     * Plot this element.
     *
     * @param model      the model we are operating in
     * @param plotter    the painter to plot with
     * @param parentData the drawing parameters of the parent
     */
    @Override
    public void draw(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder parentData) {
        drawChildren(model, plotter, parentData);
    }

    private RenderTarget wrapGraphics(Painter plotter) {
        double viewportScale = painter.getScale();
        double plotterScale = plotter.getScale();
        // A zero viewport scale falls back to the plotter scale. If both are zero or no state is
        // set, the plotter is used unwrapped.
        double effectiveScale = viewportScale != 0 ? viewportScale : plotterScale;
        if (viewportState != null && effectiveScale != 0) {
            // delegate everything to the plotter, but report the scaled viewport length
            Length newViewportScale = viewportState.scaled(effectiveScale);
            return new RenderTarget() {
                @Override
                public void drawLine(Point3 from, Point3 to, Color color, double weight) {
                    plotter.drawLine(from, to, color, weight);
                }

                @Override
                public void drawPoints(PolylineCurve<?> path, Color color, double weight) {
                    plotter.drawPoints(path, color, weight);
                }

                @Override
                public void drawEdge(Point3 start, Vector3D direction, boolean flag, Color color, double weight) {
                    plotter.drawEdge(start, direction, flag, color, weight);
                }

                @Override
                public void drawShape(TransformedShape<?> shape, Color color, double weight) {
                    plotter.drawShape(shape, color, weight);
                }

                @Override
                public boolean canDrawText() {
                    return plotter.canDrawText();
                }

                @Override
                public void draw(ShapeGeometry geo) {
                    plotter.draw(geo);
                }

                @Override
                public Shapes.VisibilityResult classify(Bounds3D bounds, Transform boundsTransform) {
                    return plotter.classify(bounds, boundsTransform);
                }

                @Override
                public Transform getDefaultTransform() {
                    return plotter.getDefaultTransform();
                }

                @Override
                public Length getMeasure() {
                    return newViewportScale;
                }

                @Override
                public void drawText(String text, Transform textTransform, Bounds3D bounds) {
                    plotter.drawText(text, textTransform, bounds);
                }
            };
        }
        return plotter;
    }

    private void drawChildren(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder parentData) {
        drawWith(model, plotter, parentData, SpatialElement::draw);
    }

    private void drawWith(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder parentData, Action4<SpatialElement, ModelContext, Painter, DrawParams.DrawParamsHolder> drawAction) {
        // An unbounded plotter draws everything, so the off-screen test is done only for bounded
        // plotters.
        if (!plotter.isIgnoreClip()) {
            // Do not draw off screen.
            Bounds3D userArea = computeDefault(Transform.IDENTITY, parentData.getLayer());
            Shapes.VisibilityResult visibility = plotter.classify(userArea, Transform.IDENTITY);
            if (visibility == Shapes.CLIPPED_AWAY)
                return;
        }

        // Pushed before deriving the painter and popped in finally, so the plotter's transform
        // stack stays balanced on every path.
        plotter.pushTransform(transform);
        Painter g = painter.withTarget(wrapGraphics(plotter));
        try {
            // The child is drawn with this viewport's record as its parent parameters and with the
            // wrapped model.
            drawAction.apply(element, wrapContext(model), g, new DrawParams.DrawParamsHolder(record));
            // The border uses the outer model and the parent's parameters, so hidden viewport
            // layers do not hide it.
            if (showBorder && resolveVisibility(model.getVisibilityRule(), model, parentData.getLayer()).isVisible()) {
                Rectangle2D clip = g.getClipBounds();
                if (clip != null) {
                    AciColor acc = parentData.resolveColorWith(model.getVisibilityRule(), this);
                    DbRecord layer = parentData.resolveLayer(this);
                    short weight = parentData.resolveLineWeight(this);
                    // The border is drawn on the outer plotter, not the derived painter.
                    plotter.drawShape(new TransformedShape<>(clip, false),
                            model.getColor(acc, layer),
                            model.getScaledValue(weight, plotter.getMeasure()));
                }
            }
        }
        finally {
            plotter.popTransform();
        }
    }

    @Override
    public void drawTagged(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder parentData, DrawStateInfo tracker) {
        final Object key = getExtra();
        if (key != null) {
            tracker.accept(key);
        }
        try {
            // Tracking is forwarded to the child, so keys nest inside this viewport's key.
            drawWith(model, plotter, parentData, (e, m,p,d)->e.drawTagged(m,p,d,tracker));
        }
        finally {
            if (key != null) {
                tracker.reject(key);
            }
        }
    }

    @Override
    public boolean isVisible(ModelContext world, DbRecord parentLayer) {
        // A visible border makes the viewport visible even when its content is not.
        if (showBorder && resolveVisibility(world.getVisibilityRule(), world, parentLayer).isVisible()) {
            return true;
        }
        return element.isVisible(wrapContext(world), record);
    }

    /**
     * Return the {@link DbRecord} of this viewport.
     *
     * @param dflt a default record, not used here
     * @return the record.
     */
    @Override
    public DbRecord prepareRecord(DbRecord dflt) {
        return record;
    }

    @Override
    public ModelContext mapModel(ModelContext model) {
        return wrapContext(model);
    }

    /**
     * Enter this viewport's level.
     *
     * @param plotter the painter to use.
     * @return the painter of this viewport, wrapping the given one
     */
    @Override
    public Painter wrap(Painter plotter) {
        plotter.pushTransform(transform);
        return painter.withTarget(wrapGraphics(plotter));
    }

    /**
     * Leave this viewport's level.
     *
     * @param currentPlotter   the painter returned when entering
     * @param originallyLocked the painter before entering
     */
    @Override
    public void link(Painter currentPlotter, Painter originallyLocked) {
        // Pops the painter given to wrap(), matching the push done there.
        originallyLocked.popTransform();
    }

    @Override
    public void drawRange(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder parentData, int from, int to) {
        if (!plotter.isIgnoreClip()) {
            // Do not draw off screen.
            Bounds3D userArea = computeDefault(Transform.IDENTITY, parentData.getLayer());
            Shapes.VisibilityResult visibility = plotter.classify(userArea, Transform.IDENTITY);
            if (visibility == Shapes.CLIPPED_AWAY)
                return;
        }

        plotter.pushTransform(transform);
        Painter g = painter.withTarget(wrapGraphics(plotter));
        try {
            // Same sequence as drawWith(), but only the given item range of the child is drawn.
            element.drawRange(wrapContext(model), g, new DrawParams.DrawParamsHolder(record), from, to);
            if (showBorder && resolveVisibility(model.getVisibilityRule(), model, parentData.getLayer()).isVisible()) {
                Rectangle2D clip = g.getClipBounds();
                if (clip != null) {
                    AciColor acc = parentData.resolveColorWith(model.getVisibilityRule(), this);
                    DbRecord layer = parentData.resolveLayer(this);
                    short weight = parentData.resolveLineWeight(this);
                    plotter.drawShape(new TransformedShape<>(clip, false),
                            model.getColor(acc, layer),
                            model.getScaledValue(weight, plotter.getMeasure()));
                }
            }
        }
        finally {
            plotter.popTransform();
        }
    }

    @Override
    public int measure(ModelContext model, Sink3D into, Transform transform, DbRecord ownerLayer, Iterables<LoadOption> options) {
        Bounds3DBuilder buffer = new Bounds3DBuilder();
        // Child points are first collected in a buffer so they can be clipped against the viewport
        // area.
        int count = element.measure(wrapContext(model), buffer,
                transformBy(transform).multiply(painter.getTransform()), record, options);
        if (painter.isIgnoreClip()) {
            into.add(buffer.build());
        }
        else {
            Bounds3D clip = new Bounds3DBuilder(Shapes.pathOf(painter.getClipBounds(), transformBy(transform)).getBounds2D());
            // Content lying fully outside the clip counts as no segments. A shown border adds one
            // segment and its clip bounds.
            if (!Clipping.overlaps(buffer.build(), clip)) {
                count = 0;
            }
            else {
                into.add(Clipping.intersect(buffer.build(), clip));
            }
            if (showBorder) {
                count++;
                into.add(clip);
            }
        }
        return count;
    }

    /**
     * Hit testing.
     *
     * @param model   the model we are operating in.
     * @param spatial the hit testing context
     * @param parentLayer the layer of the parent object
     * @return the node hit, or {@code null}
     */
    @Override
    public SpatialGroup hitTest(ModelContext model, BoundedSpatial spatial, DbRecord parentLayer) {
        // do not hit-test what you cannot see!
        if (!spatial.isIgnoreClip()) {
            Bounds3D userArea = computeDefault(Transform.IDENTITY, parentLayer);
            Shapes.VisibilityResult visibility = spatial.classify(userArea, Transform.IDENTITY);
            if (visibility == Shapes.CLIPPED_AWAY)
                return null;
        }

        spatial.pushTransform(transform);
        // Hits are tested through the viewport painter, so the child is tested in viewport
        // coordinates.
        Painter interceptor = painter.withTarget(spatial);
        try {
            DelegatingSpatial slave = new DelegatingSpatial(interceptor, spatial);
            SpatialGroup hit = element.hitTest(wrapContext(model), slave, record);
            if (hit != null)
                return new SpatialGroup(this, hit);
            if (!showBorder || !resolveVisibility(model.getVisibilityRule(), model, parentLayer).isVisible())
                return null;
            Rectangle2D clip = interceptor.getClipBounds();
            if (clip == null)
                return null;

            final DbRecord layer = Viewport.this.resolveLayer(parentLayer);
            // Clears earlier hit state so that only the border drawing decides the hit.
            spatial.reset();
            spatial.drawShape(new TransformedShape<>(clip, false),
                    model.getColor(AciColor.BY_BLOCK, layer), Double.NEGATIVE_INFINITY);
            if (!spatial.hasHit())
                return null;
            return new SpatialGroup(this);
        }
        finally {
            spatial.popTransform();
        }
    }

    @Override
    public void setHiddenLayers(Set<DbRecord> hidden) {
        // Null or an empty set both mean nothing is hidden, which selects the plain ViewportModel.
        if (hidden == null || hidden.isEmpty()) {
            // Nothing is hidden
            hiddenKeys = null;
        }
        else {
            hiddenKeys = new HashSet<>();
            for (DbRecord record : hidden) {
                // Layers are matched by name, not by record identity.
                hiddenKeys.add(record.getName());
            }
        }
    }

    @Override
    public Bounds3D getBounds() {
        // The bounds are the clip of our painter, or the default bounds
        Rectangle2D itemRegion = painter.getClipBounds();
        return itemRegion != null ? new Bounds3DBuilder(itemRegion) : computeFor(record);
    }

    @Override
    protected boolean checksVisibility() {
        return true;
    }

    @Override
    public void collectInto(Transform parent, Stack<SpatialElement> ancestors, Consumer<Searchable> target, Predicate<ModelContext> layerFilter) {
        List<Searchable> compound = new LinkedList<>();

        ancestors.push(this);
        try {
            // this transformation is collecting stuff local to the viewport.
            element.collectInto(Transform.IDENTITY, ancestors, compound::add, layerFilter);
            Transform total = identityTransform(parent);
            for (Searchable sbl : compound) {
                // Every collected item is assumed to be a SpatialSearchable; anything else throws
                // ClassCastException.
                SpatialSearchable txt = (SpatialSearchable) sbl;
                Bounds3D clip = txt.measure(
                        painter, new Span(0,txt.getText().length() - 1));
                // Only items with defined measured bounds are transformed and passed on.
                if (clip.isDefined()) {
                    // Transform text elements to be drawn in the correct location on the current viewport.
                    txt.transform(total);
                    target.accept(sbl);
                }
            }
        } finally {
            ancestors.pop();
        }
    }

    @Override
    public Iterable<SpatialElement> getChildren() {
        return Lists.of(new SpatialElement[]{element});
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    public void setHidden(boolean hidden, boolean unused) {
    }

    /**
     * Model context which reports this viewport's name as the current viewport.
     */
    private class ViewportModel extends ModelWrapper {
        private ViewportModel(ModelContext parent) {
            super(parent);
        }

        /**
         * Get an option from the model context.
         * @param key the key to request
         * @param dflt the value to return if no information is available
         * @return the corresponding object or {@code dflt}
         */
        @Override
        public Object getProperty(String key, Object dflt) {
            // Reports this viewport's name for this option key; all other keys go to the parent.
            if ("Draw.CurrentViewport".equals(key)) {
                return name;
            }
            else {
                return super.getProperty(key, dflt);
            }
        }
    }

    /**
     * Model context which additionally hides the layers of this viewport.
     */
    private class FrozenModel extends ViewportModel {
        private final StyleResolver resolver;

        private FrozenModel(ModelContext model) {
            super(model);
            // The parent resolver is captured once and used for every layer that is not hidden.
            this.resolver = model.getBase();
        }

        @Override
        public Layer.LayerAppearance resolve(Layer layer) {
            // Frozen layers and layers whose name is in the hidden set both appear as off and
            // frozen.
            if (layer.getVisibility().isFrozen() || hiddenKeys.contains(layer.getName()))
                return Layer.LayerAppearance.OffFrozen;
            else
                return resolver.resolve(layer);
        }

        @Override
        public StyleResolver getBase() {
            return resolver;
        }
    }
}
