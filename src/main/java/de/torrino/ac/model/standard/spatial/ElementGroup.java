package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.ProtoLine;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.cad.LoadOption;
import de.torrino.util.Iterables;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.ac.database.AciColor;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import unnamed.Coord3D;
import unnamed.Geometries;
import unnamed.PolylineCurve;
import unnamed.PolylineBuilder;
import unnamed.Lists;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A sequence of points drawn as connected lines.
 * <p/>
 * May also consist of several parts, each of which is drawn as its own open path.
 */
public class ElementGroup extends AbstractLeafModel {
    /**
     * Vertices of the single path; transform() replaces them in place, so this list is owned by
     * the group and changes with it.
     */
    private final PolylineBuilder elements;
    /**
     * When non-null, each part is drawn as its own open path and the main path is skipped by
     * draw(); null means a single path.
     */
    private final ProtoLine.Stage[] parts;

    /**
     * Reads the points with the identity transform, so the stored vertices stay in the spec's
     * local coordinates.
     */
    public ElementGroup(ProtoLine spec) {
        // it's always in local coordinates.
        List<Point3> list = spec.tessellate(Transform.IDENTITY);
        this.elements = new PolylineBuilder(Lists.map(list, (Point3 p) -> new Point3D(p)), spec.isClosed());
        // Parts are kept only when the spec reports them; otherwise null selects the single-path
        // drawing.
        this.parts = spec.getStages();
    }

    public ElementGroup(Collection<? extends Point3> points, boolean closed) {
        elements = new PolylineBuilder(Lists.map(points, (Point3 p) -> new Point3D(p)), closed);
        parts = null;
    }

    /**
     * Apply a transformation to the vertices of this group.
     * The original coordinates are replaced.
     *
     * @param transform the transformation to apply
     */
    @Override
    public void transform(Transform transform) {
        for (ListIterator<Point3D> it = elements.listIterator(); it.hasNext();) {
            Point3D point = it.next();
            // Replacing through the iterator keeps the vertex order and count unchanged.
            it.set(transform.apply(point));
        }
        if (parts != null) {
            for (int i = parts.length - 1; i >= 0; i--) {
                // Parts are replaced element by element, so the array itself is mutated and shared
                // references see the new parts.
                parts[i] = parts[i].transform(transform);
            }
        }
    }

    @Override
    public SpatialElement extrude(double scale, Vector3D direction, SpatialFactory factory) {
        // The extrusion offset; for example scale 2 and direction (0,0,1) shift every vertex by
        // (0,0,2).
        Vector3D shift = direction.scaled(scale);

        SpatialElementGroup main = factory.createTransformed(Transform.IDENTITY, 0);
        // The head copy is the same path placed at the shifted position.
        SpatialElementGroup head = factory.createTransformed(Geometries.translation((Coord3D) shift), 1);

        // Draw parameters are added before the geometry so that both the base and the tiles pick
        // them up.
        main.add(this);
        head.add(this);

        main.add(head);

        if (parts != null) {
            // generate a line for each vertex.
            for (ProtoLine.Stage part : parts) {
                // With parts, the side lines come from the part vertices, not from the main path.
                for (Point3 start : part.tessellate(Transform.IDENTITY)) {
                    // Each tile is a two-point line joining a vertex to its shifted copy.
                    SpatialPrimitive tile = factory.createPrimitive(2);
                    tile.addPoint(start);
                    tile.addPoint(start.add(shift));
                    tile.setOwner(this);
                    main.add(tile);
                }
            }
        }
        else {
            // generate a line for each vertex.
            for(Point3 start : elements) {
                SpatialPrimitive tile = factory.createPrimitive(2);
                tile.addPoint(start);
                tile.addPoint(start.add(shift));
                tile.setOwner(this);
                main.add(tile);
            }
        }

        return main;
    }

    @Override
    protected boolean checksVisibility() {
        return true;
    }

    /**
     * Test if the current element is visible.
     * @param world the model context we are operating in.
     * @param parentLayer the layer of the parent object
     * @return {@code true} if the element is visible and has points.
     */
    @Override
    public boolean isVisible(ModelContext world, DbRecord parentLayer) {
        // An element on an invisible layer is hidden even when it has points.
        if (!resolveVisibility(world.getVisibilityRule(), world, parentLayer).isVisible())
            return false;
        // Empty tiles are not drawn!
        return !elements.isEmpty();
    }

    /**
     * Draws only the main path; with parts present this would draw the wrong geometry, so
     * drawAll() chooses.
     */
    private void drawOne(ModelContext model, Painter p, DrawParams.DrawParamsHolder dp) {
        if (!resolveVisibility(model.getVisibilityRule(), model, dp.getLayer()).isVisible()) return;
        AciColor acc = dp.resolveColorWith(model.getVisibilityRule(), this);
        DbRecord layer = dp.resolveLayer(this);
        short weight = dp.resolveLineWeight(this);
        p.drawPoints(PolylineCurve.of(elements, elements.isClosed()),
                model.getColor(acc, layer),
                model.getScaledValue(weight, p.getMeasure()));
    }

    /**
     * Hiding is not supported for this element, so the call has no effect.
     */
    @Override
    public void setDisabled(boolean hidden) {
        // ignore
    }

    @Override
    public void draw(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder dp) {
        drawAll(model, plotter, dp);
    }

    private void drawAll(ModelContext model, Painter p, DrawParams.DrawParamsHolder dp) {
        if (parts == null) {
            drawOne(model, p, dp);
        }
        else {
            // Colour and weight are resolved once and reused for every part.
            if (!resolveVisibility(model.getVisibilityRule(), model, dp.getLayer()).isVisible()) return;
            AciColor acc = dp.resolveColorWith(model.getVisibilityRule(), this);
            Color color = model.getColor(acc, dp.resolveLayer(this));
            double weight = model.getScaledValue(dp.resolveLineWeight(this), p.getMeasure());

            for (ProtoLine.Stage part : parts) {
                // Parts are always drawn open, whatever the closed flag of the main path.
                p.drawPoints(PolylineCurve.of(part.tessellate(Transform.IDENTITY), false), color, weight);
            }
        }
    }

    @Override
    public void drawTagged(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder dp, DrawStateInfo tracker) {
        // Push and pop are balanced by the finally block, so the tracker stack stays consistent if
        // drawing throws.
        final Object key = getExtra();
        if (key != null)
            tracker.accept(key);
        try {
            drawAll(model, plotter, dp);
        }
        finally {
            if (key != null)
                tracker.reject(key);
        }
    }

    @Override
    public void drawRange(ModelContext model, Painter plotter, DrawParams.DrawParamsHolder dp, int from, int to) {
        // we only have a single element which is drawn as a whole.
        if (from == 0) {
            // Only a range starting at 0 draws anything, because the group counts as one item.
            drawAll(model, plotter, dp);
        }
    }

    /**
     * Add the transformed points of this group to the given sink.
     *
     * @param model        the model context
     * @param into         sink receiving the points
     * @param ff           transformation applied to the points
     * @param ownerContext record used for the visibility check
     * @param options      load options
     * @return the number of collected segments
     */
    @Override
    public int measure(ModelContext model, Sink3D into, Transform ff, DbRecord ownerContext, Iterables<LoadOption> options) {
        // Invisible layers are skipped unless the load options ask for them.
        if (!options.contains(LoadOption.IncludeInvisibleLayers) &&
                !resolveVisibility(model.getVisibilityRule(), model, ownerContext).isVisible())
            return 0;
        for (Point3 p : elements)
            into.add(ff.apply(p));
        // Segment count: 4 open vertices give 3 lines, 4 closed vertices give 4; a single vertex
        // counts as 1 and an empty path as 0.
        int cnt = elements.size();
        if (cnt > 1)
            cnt -= (elements.isClosed() ? 0 : 1);    // n consecutive vertices = n-1 lines
        return cnt;
    }

    /**
     * Resolve this element with a given transformation.
     * @param parent    the parent transformation
     * @param context   the record denoting the style
     * @param linetypes the line type
     * @param cache     the cache to use
     * @return the resolved element, or {@code null} if there are no points
     */
    @Override
    public SpatialElement resolve(Transform parent, DbRecord context, LineTypeRef linetypes, SpatialCache cache) {
        // don't resolve what you cannot see!
        if (elements.isEmpty()) {
            // Empty groups resolve to null, so callers have to handle a missing element.
            return null;
        }
        return super.resolve(parent, context, linetypes, cache);
    }
}
