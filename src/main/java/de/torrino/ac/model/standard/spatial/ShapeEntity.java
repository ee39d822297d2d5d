/*
 * Wraps one 2D path, held as a TransformedShape that carries its own transform, as a leaf of the
 * spatial model. Applied transforms are folded into the held shape instead of being stored apart,
 * so every later draw, measure or extrude sees the combined transform. Drawing uses the resolved
 * layer color and line weight from the draw parameters. Measuring reports the shape's cached
 * geometry and segment count to a sink. Extruding builds a group holding this shape, a moved copy
 * of it and connector lines between the two.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.Iterables;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import unnamed.Coord3D;
import unnamed.Geometries;
import unnamed.PathBuilder;
import unnamed.Point3D;
import unnamed.Shapes;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public class ShapeEntity
        extends AbstractLeafModel {

    /**
     * Always held in path form, and replaced rather than changed when a transform is applied.
     */
    private TransformedShape<? extends PathBuilder> shape;
    /**
     * When false, whether the drawn shape is filled is decided at draw time from the Draw.FillMode
     * property.
     */
    private final boolean filled;

    public ShapeEntity(Shape s, boolean cacheable, boolean filled) {
        // Converts an arbitrary AWT shape to a path so that the other constructor can hold it.
        this(new TransformedShape<>(Shapes.asPath(s), cacheable), filled);
    }

    public ShapeEntity(TransformedShape<?> x, boolean filled) {
        this.shape = x.asPath();
        this.filled = filled;
    }

    @Override
    public void transform(Transform ff) {
        shape = shape.withTransform(ff);
    }

    @Override
    public SpatialElement extrude(double dist, Vector3D normal, SpatialFactory factory) {
        // A zero distance, or a shape whose bounds have zero diagonal, yields the element itself.
        if (dist != 0) {
            Rectangle2D r = shape.getShape().getBounds2D();
            // The bounds diagonal detects an empty extent and sets the flattening tolerance to one
            // hundredth of it; e.g. 30 by 40 bounds give l = 50 and a tolerance of 0.5.
            double l = Math.sqrt(r.getWidth() * r.getWidth() + r.getHeight() * r.getHeight());
            if (l > 0) {
                SpatialElementGroup result = factory.createTransformed(Transform.IDENTITY, 2);
                // The far copy is the shape moved along the normal scaled by dist.
                Transform t = Geometries.translation((Coord3D) normal.scale(dist));
                TransformedShape ts = shape.withTransform(t);
                SpatialElement outline = factory.createText(ts, filled);
                outline.setOwner(this);
                result.add(this);
                result.add(outline);
                double[] coords = new double[6];
                // t1 maps path points onto the near face and t2 onto the far face. The single
                // point p is reset from coords before each apply because apply writes its result
                // into p.
                Transform t1 = shape.getTransform();
                Transform t2 = ts.getTransform();
                Point3D p = new Point3D();
                // connect both shapes with lines at every flattened path point
                PathIterator pi = shape.getShape().getPathIterator(null, l / 100d);
                while (!pi.isDone()) {
                    // Only move and line segments get a connector. Close segments bring no new
                    // point, and curves cannot appear because the iterator is flattened.
                    switch (pi.currentSegment(coords)) {
                        case PathIterator.SEG_MOVETO:
                        case PathIterator.SEG_LINETO:
                            SpatialPrimitive line = factory.createPrimitive(2);
                            line.setOwner(this);
                            p.set(coords[0], coords[1], 0);
                            t1.apply(p);
                            line.addPoint(p);
                            p.set(coords[0], coords[1], 0);
                            t2.apply(p);
                            line.addPoint(p);
                            result.add(line);
                    }
                    pi.next();
                }
                return result;
            } else {
                return this;
            }
        } else {
            return this;
        }
    }

    @Override
    public void draw(ModelContext modelContext, Painter painter, DrawParams.DrawParamsHolder drawParams) {
        drawShape(modelContext, painter, drawParams);
    }

    private void drawShape(ModelContext modelContext, Painter painter, DrawParams.DrawParamsHolder drawParams) {
        if (!resolveVisibility(modelContext.getVisibilityRule(), modelContext, drawParams.getLayer()).isVisible()) return;
        DbRecord layer = drawParams.resolveLayer(this);
        Color color = modelContext.getColor(drawParams.resolveColorWith(modelContext.getVisibilityRule(), this), layer);
        double scale = modelContext.getScaledValue(drawParams.resolveLineWeight(this), painter.getMeasure());
        // Shapes built as filled are always drawn filled; any other shape follows the
        // Draw.FillMode property, falling back to the shape's own fill flag.
        TransformedShape<?> myShape = shape;
        if (!filled) {
            myShape = myShape.withFilled(modelContext.getBooleanProperty("Draw.FillMode", shape.isFilled()));
        }
        painter.drawShape(myShape, color, scale);
    }

    @Override
    public void drawTagged(ModelContext modelContext, Painter painter, DrawParams.DrawParamsHolder drawParams, DrawStateInfo drawStateInfo) {
        // The extra object, if present, is given to drawStateInfo for the duration of the draw,
        // and the finally block removes it even when drawing throws.
        final Object tag = getExtra();
        if (tag != null) {
            drawStateInfo.accept(tag);
        }
        try {
            drawShape(modelContext, painter, drawParams);
        } finally {
            if (tag != null) {
                drawStateInfo.reject(tag);
            }
        }
    }

    @Override
    public boolean isVisible(ModelContext mc, DbRecord layer) {
        if (!resolveVisibility(mc.getVisibilityRule(), mc, layer).isVisible()) return false;
        // Counts as visible only when the cached geometry has bounds, so an empty path never does.
        return shape.getCache().hasBounds();
    }

    @Override
    public int measure(ModelContext mc, Sink3D sink, Transform t, DbRecord layer, Iterables<LoadOption> opts) {
        // With IncludeInvisibleLayers set, the visibility check is skipped; otherwise an invisible
        // entity adds nothing and reports zero vertices.
        if (!opts.contains(LoadOption.IncludeInvisibleLayers) && !resolveVisibility(mc.getVisibilityRule(), mc, layer).isVisible()) return 0;
        sink.add(shape.withTransform(t).getCache());
        // Returns the path's segment count, which a TransformGroup adds up to decide whether to
        // build its bounds caches.
        return shape.getShape().getSegmentCount();
    }

    @Override
    public void invalidate(boolean recursive) {
    }

    @Override
    public SpatialElement resolve(Transform tf, DbRecord layer, LineTypeRef ltype, SpatialCache cache) {
        // An empty path resolves to null, and TransformGroup.resolve drops null results from its
        // children.
        if (shape.getShape().isEmpty()) return null;
        return super.resolve(tf, layer, ltype, cache);
    }

    @Override
    protected boolean checksVisibility() {
        return true;
    }
}
