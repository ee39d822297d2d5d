/*
 * Builds a drawable text from a ProtoText: one GlyphSet per code point, optional extra lines from
 * the proto, and a transform from glyph units to the drawing. Glyphs are laid out by advancing a
 * matrix by each glyph's outline vector times scale, plus offsetX in x. drawSegments,
 * paintSegments, extrude, addSegmentsTo, buildPath and buildBounds all repeat that walk. Bounds
 * are kept in glyph units, gathered by drawing into an OutlineCollector, and recomputed after each
 * transform. Drawing checks visibility, clipping and on-screen size before drawing the extra
 * lines, then the text and glyphs inside the pushed transform.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.ProtoText;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.CodePointIterator;
import de.torrino.util.Iterables;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import unnamed.Action4;
import unnamed.AffineTransform2;
import unnamed.Bounds3DBuilder;
import unnamed.Bounds3D;
import unnamed.MutableVector2;
import unnamed.Geometries;
import unnamed.Matrix3x4;
import unnamed.Matrix4;
import unnamed.MutablePoint;
import unnamed.MutableVector3D;
import unnamed.PathBuilder;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Shapes;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector2;
import unnamed.Vector3D;
import unnamed.Coord3D;

/**
 * Shape which draws a text as a sequence of glyphs.
 */
public class TextShape extends AbstractLeafModel implements Cloneable {
    /**
     * Texts with more glyphs than this get the clip and on-screen size checks in drawWithHandler;
     * the default is 8.
     */
    private static final int CLIP_LIMIT = ImageUtils.intProperty("drawtext.clip.limit", 8);

    private GlyphSet[] segments;
    private SpatialPrimitive[] extraLines;
    /**
     * Kept in glyph units and untransformed; the text transform maps it into the drawing.
     */
    private Bounds3D bounds;
    private Transform transform;

    /**
     * The number of "glyphs" (incl. un-displayable ones)
     */
    private int glyphCount;

    /**
     * The base scale applied to glyphs before appending them
     */
    private double scale;

    /**
     * The extra space applied before each glyph independent of scaling
     */
    private final double offsetX;

    /**
     * True if this text contains any symbols or bytes we cannot draw.
     */
    private final boolean anyFlagged;
    private final String text;

    /**
     * The approximate line height used in rendering.
     */
    private final double lineHeight;

    public TextShape(ProtoText proto, SpatialFactory factory) {
        this.segments = null;
        this.extraLines = null;
        this.bounds = Bounds3D.EMPTY;
        this.glyphCount = 0;
        this.scale = 1;
        this.text = proto.getText();
        GlyphProvider provider = new CachingGlyphProvider(proto.getFont());
        boolean anyFlagged = false;
        lineHeight = proto.getSize();
        PlanePoint p = proto.getPlacement();
        // Row by row, x is scaled by height times aspect ratio and sheared by the slant, y is
        // scaled by the height, and the origin moves to the placement point. Example: size 2,
        // aspect 0.5, slant 0 at (10,5) maps glyph point (1,1) to (11,7).
        transform = new Matrix3x4(
                lineHeight * proto.getAspectRatio(),
                lineHeight * proto.getAspectRatio() * proto.getSlantFactor(),
                0,
                p.getX(),
                0,
                lineHeight,
                0,
                p.getY(),
                0,
                0,
                1,
                0);

        // Sized by char count; a surrogate pair yields one code point from two chars, so count can
        // end smaller and the array is trimmed below.
        this.segments = new GlyphSet[proto.getText().length()];
        CodePointIterator walker = new CodePointIterator(proto.getText());
        int count = 0;

        scale = proto.getScale();
        // Extra space is divided by the line height because the transform scales glyph units by
        // it. Example: extra space 0.5 with height 2 gives 0.25.
        offsetX = proto.getExtraSpace() / lineHeight;

        for (int i = walker.first(); i != -1; i = walker.next()) {
            this.segments[count] = provider.glyphFor(i, proto.isVertical());
            // Counts the parts inside each glyph set, not code points.
            glyphCount += this.segments[count].getCount();
            // An empty glyph set marks the text as flagged, and drawRange passes that flag on with
            // the path.
            if (this.segments[count].isEmpty()) {
                anyFlagged = true;
            }

            count++;
        }

        if (count != this.segments.length) {
            GlyphSet[] r = new GlyphSet[count];
            System.arraycopy(this.segments, 0, r, 0, count);
            this.segments = r;
        }
        this.anyFlagged = anyFlagged;
        Line2D[] lines = proto.getLines();
        if (lines.length > 0) {
            extraLines = new SpatialPrimitive[lines.length];
            for (int i = 0; i < lines.length; ++i) {
                SpatialPrimitive p1 = factory.createPrimitive(2);
                p1.addPoint(lines[i].getX1(), lines[i].getY1(), 0.);
                p1.addPoint(lines[i].getX2(), lines[i].getY2(), 0.);
                extraLines[i] = p1;
            }
            // Each extra line counts as one glyph, so a text whose glyphs are all empty still
            // passes the glyphCount check when drawing.
            glyphCount += lines.length;
        }

        // Runs last, after segments and extra lines are set.
        updateBounds();
    }

    /**
     * Only glyph segments feed the collector; extra lines only keep the method from taking the
     * empty shortcut.
     */
    private void updateBounds() {
        if (segments.length <= 0 && extraLines == null) {
            bounds = Bounds3D.EMPTY;
        } else {
            OutlineCollector collector = new OutlineCollector();
            // A fresh identity matrix with black and zero weight is used, because only the
            // geometry is collected.
            drawSegments(collector, new Matrix3x4(), Color.black, 0);
            bounds = collector.getPoints();
        }
    }

    /**
     * Advances m after each glyph except the last, since nothing follows it. Example: outline
     * (0.6, 0), scale 1.5 and offsetX 0.25 give an x advance of 1.15.
     */
    private void drawSegments(GlyphTarget r, Matrix3x4 m, Color color, double lineWeight) {
        if (this.segments.length > 0) {
            int lastIndex = segments.length - 1;

            int i = 0;
            for (; i < lastIndex; i++) {
                this.segments[i].drawTo(r, m, color, lineWeight);
                Vector2 extent = this.segments[i].getOutline();
                m.translate(extent.getX() * scale + offsetX, extent.getY() * scale, 0);
            }

            this.segments[i].drawTo(r, m, color, lineWeight);
        }
    }

    /**
     * Same walk as drawSegments, but each glyph's matrix is pushed on the painter and popped
     * again, so the painter's stack ends as it began.
     */
    private void paintSegments(Painter r, Color color, double lineWeight) {
        if (this.segments.length > 0) {
            int lastIndex = segments.length - 1;

            Matrix3x4 m = new Matrix3x4();

            int i = 0;
            for (; i < lastIndex; i++) {
                r.pushTransform(m);
                this.segments[i].drawOn(r, color, lineWeight);
                r.popTransform();
                Vector2 extent = this.segments[i].getOutline();
                m.translate(extent.getX() * scale + this.offsetX, extent.getY() * scale, 0);
            }

            r.pushTransform(m);
            this.segments[i].drawOn(r, color, lineWeight);
            r.popTransform();
        }
    }

    @Override
    public void draw(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props) {
        drawWithDefaults(ctx, r, props);
    }

    private void drawWithDefaults(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props) {
        drawWithHandler(ctx, r, props, SpatialElement::draw);
    }

    /**
     * The handler draws the extra lines, so draw and drawTagged share this path and differ only in
     * how those primitives are drawn.
     */
    private void drawWithHandler(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props, final Action4<SpatialElement, ModelContext, Painter, DrawParams.DrawParamsHolder> handler) {
        if (resolveVisibility(ctx.getVisibilityRule(), ctx, props.getLayer()).isVisible()) {
            if (ctx.getBooleanProperty("DRAW_TEXT", true)) {
                if (glyphCount > 0) {
                    DbRecord layer = props.resolveLayer(this);
                    Color c = ctx.getColor(props.resolveColorWith(ctx.getVisibilityRule(), this), layer);
                    // Line weight is scaled to the painter's measure before use.
                    double lw = ctx.getScaledValue(props.resolveLineWeight(this), r.getMeasure());

                    if (glyphCount > CLIP_LIMIT) {
                        // Skip the text if it is entirely clipped away, unless the painter is already clipped
                        if (!r.isIgnoreClip()) {
                            if (r.classify(bounds, transform) == Shapes.CLIPPED_AWAY) {
                                return;
                            }
                        }

                        // Also check the text shape's approximate size in view units
                        double offset = ctx.getOffset();
                        // An offset of zero or less turns off the size check.
                        if (offset > 0 && bounds.hasBounds()) {
                            Transform ff = r.getDefaultTransform().concatenate(transform);
                            Point3 min = bounds.getMin();
                            Point3 max = bounds.getMax();
                            // Transform the approximate char extent
                            final MutableVector3D h = new MutableVector3D(0, Math.max(lineHeight, max.getY() - min.getY()), 0);
                            ff.transformVector(h);
                            // Dropping z leaves only the in-plane length to compare with the
                            // offset. The vector goes through the text transform and the
                            // painter's view transform, so its length is in pixels.
                            h.z = 0;
                            // Example: offset 3 with the text mapping to 2 pixels high draws only
                            // the bounds box.
                            if (h.length() < offset) {
                                // Text too small, emit only the box
                                r.pushTransform(transform);
                                try {
                                    r.drawShape(
                                            new TransformedShape(new Rectangle2D.Double(min.getX(), min.getY(), max.getX() - min.getX(), max.getY() - min.getY()), false),
                                            c,
                                            lw);
                                } finally {
                                    r.popTransform();
                                }
                                return;
                            }
                        }
                    }

                    // If there are any extra lines, handle them first. They should stick out from under the text
                    if (extraLines != null) {
                        // Extra lines are drawn before the text transform is pushed.
                        for (SpatialPrimitive line : extraLines) {
                            handler.apply(line, ctx, r, props.resolveFor(this));
                        }
                    }

                    r.pushTransform(transform);
                    try {
                        // Painters that can draw text first receive the string with its glyph-unit
                        // bounds, and the glyph outlines are painted after it in either case.
                        if (r.canDrawText() && bounds.hasBounds()) {
                            r.drawText(text, Transform.IDENTITY, bounds);
                        }
                        paintSegments(r, c, lw);
                    } finally {
                        r.popTransform();
                    }
                }
            }
        }
    }

    @Override
    public void drawTagged(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props, final DrawStateInfo state) {
        Object owner = getExtra();
        if (owner != null) {
            state.accept(owner);
        }
        try {
            // Forwards the tagging state so the extra lines are drawn tagged as well.
            drawWithHandler(ctx, r, props, (element, context, painter, drawParams) -> element.drawTagged(context, painter, drawParams, state));
        } finally {
            if (owner != null) {
                state.reject(owner);
            }
        }
    }

    @Override
    public boolean isVisible(final ModelContext ctx, final DbRecord layer) {
        if (!resolveVisibility(ctx.getVisibilityRule(), ctx, layer).isVisible()) {
            return false;
        }

        // Only glyph counts decide this; extra lines alone never make the text visible, and an
        // empty text returns false.
        for (GlyphSet segment : segments) {
            if (segment.getCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int measure(final ModelContext ctx, final Sink3D e, final Transform ff, final DbRecord layer, final Iterables<LoadOption> options) {
        // With IncludeInvisibleLayers set, corners are emitted even on invisible layers.
        if (!options.contains(LoadOption.IncludeInvisibleLayers) && !resolveVisibility(ctx.getVisibilityRule(), ctx, layer).isVisible()) {
            return 0;
        }
        return emitCorners(e, ff);
    }

    /**
     * Emits the four corners of the bounds, at z 0 except the two taken from the bounds, mapped
     * through ff joined with the text transform. Returns glyphCount even when no corner is
     * emitted.
     */
    public int emitCorners(Sink3D e, Transform ff) {
        if (bounds.hasBounds()) {
            Point3[] ps = new Point3[4];
            // SW
            ps[0] = bounds.getMin();
            ps[3] = bounds.getMax();

            ps[1] = new Point3D(ps[0].getX(), ps[3].getY(), 0);
            ps[2] = new Point3D(ps[3].getX(), ps[0].getY(), 0);

            Transform combined = ff.combine(this.transform);
            for (int i = 0; i < 4; i++) {
                e.accept(combined.transformPoint(ps[i]));
            }
        }
        return glyphCount;
    }

    @Override
    public void transform(final Transform ff) {
        if (transform != null) {
            this.transform = ff.combine(this.transform);
        } else {
            // With no earlier transform, ff itself becomes the start of the composition.
            this.transform = new Matrix4(ff);
        }

        updateBounds();
    }

    @Override
    public SpatialElement extrude(final double factor, final Vector3D ec, final SpatialFactory factory) {
        if (factor == 0) {
            return this;
        }

        // The group holds the original, the moved copy and one connecting primitive per glyph path
        // point.
        SpatialElementGroup r = factory.createTransformed(Transform.IDENTITY, 2 + glyphCount);

        // We create a copy of the text
        TextShape copy;
        try {
            copy = (TextShape) clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
        Vector3D extent = ec.scaled(factor);
        // The copy gets its own Matrix4 before the extrusion vector moves it.
        copy.transform = new Matrix4(this.transform);
        copy.transform(Geometries.translation((Coord3D) extent));
        // Must come after copy.transform(...), which recomputes the copy's bounds; the bounds
        // stay in glyph units, since the copy's transform already moves them.
        if (bounds.hasBounds()) {
            Bounds3DBuilder p = new Bounds3DBuilder(bounds);
            copy.bounds = p;
        } else {
            copy.bounds = Bounds3D.EMPTY;
        }

        r.add(this);
        r.add(copy);

        // m walks the glyphs like drawSegments, but starts from the text transform, so points come
        // out in drawing coordinates.
        Matrix3x4 m = new Matrix3x4(this.transform);

        for (GlyphSet segment : segments) {
            Point3D[][] coords = segment.getPaths();
            if (coords != null) {
                for (int i1 = coords.length - 1; i1 >= 0; i1--) {
                    for (int i2 = coords[i1].length - 1; i2 >= 0; i2--) {
                        // Example: ec (0,0,1) with factor 3 gives extent (0,0,3), so a point
                        // mapped to (4,2,0) is joined to (4,2,3).
                        Point3D p = m.mapPoint(coords[i1][i2]);
                        SpatialPrimitive element = factory.createPrimitive(2);
                        element.addPoint(p);
                        element.addPoint(p.x + extent.getX(), p.y + extent.getY(), p.z + extent.getZ());
                        element.setOwner(this);
                        r.add(element);
                    }
                }
            }
            Vector2 vect = segment.getOutline();
            m.translate(vect.getX() * scale + offsetX, vect.getY() * scale, 0);
        }
        return r;
    }

    /**
     * Adds all part of the text as 3D primitives to the target, using the given transforms
     *
     * @param r   the target
     * @param tff transform 1
     * @param bff transform 2
     */
    /* package */
    void addSegmentsTo(SpatialElementGroup r, Transform tff, Transform bff, SpatialFactory factory) {
        // Like extrude, each path point gets a two-point primitive, here from its tff position to
        // its bff position after the glyph's matrix.
        Matrix3x4 m = new Matrix3x4(this.transform);

        for (GlyphSet segment : segments) {
            Point3D[][] coords = segment.getPaths();
            if (coords != null) {
                for (int i1 = coords.length - 1; i1 >= 0; i1--) {
                    for (int i2 = coords[i1].length - 1; i2 >= 0; i2--) {
                        Point3D p = coords[i1][i2];
                        SpatialPrimitive element = factory.createPrimitive(2);
                        element.addPoint(tff.combine((Transform) m).mapPoint(p));
                        element.addPoint(bff.combine((Transform) m).mapPoint(p));
                        element.setOwner(this);
                        r.add(element);
                    }
                }
            }
            Vector2 vect = segment.getOutline();
            m.translate(vect.getX() * scale + offsetX, vect.getY() * scale, 0);
        }
    }

    @Override
    public void setColor(AciColor style) {
        super.setColor(style);
        // Only the extra lines hold their own color; glyph colors are resolved when drawing.
        if (extraLines != null) {
            for (int i = extraLines.length - 1; i >= 0; i--) {
                extraLines[i].setColor(style);
            }
        }
    }

    @Override
    public void setLayer(DbRecord layer) {
        super.setLayer(layer);
        if (extraLines != null) {
            for (int i = extraLines.length - 1; i >= 0; i--) {
                extraLines[i].setLayer(layer);
            }
        }
    }

    public String getText() {
        return text;
    }

    /**
     * The first loop only advances past glyphs before start; then each of the count glyphs is
     * appended at its offset. start + count must stay within segments.length, as segments is
     * indexed directly.
     */
    private PathBuilder buildPath(int start, int count) {
        PathBuilder path = Shapes.newPath();

        int i = 0;
        MutableVector2 d = new MutableVector2();
        for (; i < start; i++) {
            Vector2 ext = segments[i].getOutline();
            d.set(d.x + ext.getX() * scale + offsetX, d.y + ext.getY() * scale);
        }
        for (; i < start + count; i++) {
            final PathIterator it = segments[i].getPathIterator(d.x, d.y);
            if (it != null) {
                path.append(it, false);
            }
            Vector2 ext = segments[i].getOutline();
            d.set(d.x + ext.getX() * scale + offsetX, d.y + ext.getY() * scale);
        }
        return path;
    }

    /**
     * Gathers glyph-unit bounds of a glyph range, always including its start and end pen
     * positions; the end index is clamped to segments.length.
     */
    private Bounds3D buildBounds(int start, int count) {
        PathBuilder path = Shapes.newPath();
        Bounds3DBuilder bounds = new Bounds3DBuilder();

        int i = 0;

        MutablePoint pos = new MutablePoint();
        for (; i < start; i++) {
            Vector2 ext = segments[i].getOutline();
            pos.set(pos.x + ext.getX() * scale + offsetX, pos.y + ext.getY() * scale);
        }

        bounds.include(pos);
        int max = Math.min(start + count, segments.length);
        for (; i < max; i++) {
            final PathIterator it = segments[i].getPathIterator(pos.x, pos.y);
            if (it != null) {
                path.append(it, false);
            }
            Vector2 ext = segments[i].getOutline();
            pos.set(pos.x + ext.getX() * scale + offsetX, pos.y + ext.getY() * scale);
        }

        bounds.include(pos);
        if (path.isEmpty()) {
            // No geometry: give the bounds a minimal extent of the line height, 1 in glyph units
            Vector3D size = bounds.getExtent();
            // Example: two blank glyphs advancing 0.5 each from the origin give (0,0) to (1,0);
            // the zero height is widened, giving the box (0,0)-(1,1).
            if (size.getX() == 0) {
                bounds.include(bounds.getMin().add(new MutableVector3D(1, 0, 0)));
            }
            if (size.getY() == 0) {
                bounds.include(bounds.getMin().add(new MutableVector3D(0, 1, 0)));
            }
        } else {
            bounds.include(new Bounds3DBuilder(path.getBounds2D()));
        }

        return bounds;
    }

    public Shape getOutline(int start, int count) {
        Bounds3D bounds = buildBounds(start, count);
        if (bounds.hasBounds()) {
            Point3 min = bounds.getMin();
            Vector3D size = bounds.getMax().vectorFrom(min);
            final Rectangle2D rect = new Rectangle2D.Double(
                    min.getX(),
                    min.getY(),
                    size.getX(),
                    size.getY());
            // Under a non-identity transform the rectangle is mapped by its 2D affine part and
            // returned as a path, which may be rotated or sheared.
            if (this.transform != null && !this.transform.isIdentity()) {
                PathBuilder path = Shapes.newPath();
                AffineTransform2 m = new AffineTransform2(this.transform);
                path.append(rect.getBounds2D().getPathIterator(m.toAwt()), false);
                return path;
            }
            return rect;
        }
        // Null when the range produced no bounds.
        return null;
    }

    public void drawRange(Painter r, Color color, int start, int count) {
        // The path is in glyph units and the text transform is attached to it.
        r.drawShape(new TransformedShape(buildPath(start, count), this.transform, anyFlagged), color, Double.NEGATIVE_INFINITY);
    }

    @Override
    public Transform identityTransform(Transform t) {
        // Joins t with the text transform, or returns t unchanged when there is none.
        return transform != null ? t.combine(transform) : t;
    }

    @Override
    protected boolean checksVisibility() {
        return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Painter wrap(Painter r) {
        if (transform != null) {
            // wrap and link must be paired: link pops on the intermediate painter what wrap
            // pushed.
            r.pushTransform(transform);
        }
        return r;
    }

    @Override
    public void link(Painter r, Painter intermediate) {
        if (transform != null) {
            intermediate.popTransform();
        }
    }

    @Override
    public SpatialGroup hitTest(final ModelContext ctx, final BoundedSpatial e, final DbRecord layer) {
        e.reset();
        // Draws into the hit collector, then falls back to the bounds rectangle under the text
        // transform, so a text with no glyph hit can still be hit inside its box.
        draw(ctx, e, new DrawParams.DrawParamsHolder(layer));

        if (!e.hasHit() && bounds.hasBounds()) {
            Point3 min = bounds.getMin();
            Point3 max = bounds.getMax();
            e.drawShape(new TransformedShape(
                            new Rectangle2D.Double(min.getX(), min.getY(), max.getX() - min.getX(), max.getY() - min.getY()),
                            this.transform, true),
                    Color.white, Double.NEGATIVE_INFINITY);
        }

        return e.hasHit() ? new SpatialGroup(this) : null;
    }

    @Override
    public void invalidate(boolean dirty) {
    }
}
