/*
 * Wraps a ProtoLine and caches one rendered SpatialElement per line-type key, so the same source
 * can be drawn under several line types and scales. The constructor renders the source once
 * without a line type and stores the result under the shared continuous key. getOrCreate renders
 * the source again on each cache miss, picks wide draw lines or a proto line, replays any earlier
 * extrusion and the accumulated transform, and stores the element. transform, extrude and the
 * property setters forward to every element already cached. The accumulated transform and offset
 * fields let elements created later catch up with those calls.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeDefinition;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.ac.database.ProtoLine;
import de.torrino.ac.database.LoopSettings;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.Iterables;

import java.util.HashMap;
import java.util.Map;

import unnamed.Matrix3x3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;

public class ShapeCache extends AbstractLeafModel {
    private final ProtoLine source;
    /**
     * Its label is "Continuous", width 0 and scale 1, the same key that any null or solid line
     * type produces, so lookups for solid lines reuse the element built in the constructor.
     */
    private static final CacheKey emptyKey = new CacheKey(null, null);

    private final Map<CacheKey, SpatialElement> entries;
    /**
     * Null until extrude is called; after that it holds ec scaled by factor, to be replayed on
     * elements created later.
     */
    private Vector3D offset;
    /**
     * Composition of every transform passed to transform(), starting at identity; getOrCreate
     * applies it to new elements.
     */
    private Transform transform;
    private final SpatialFactory factory;
    private final boolean strictMode;
    private final double tolerance;
    private double lineTypeScale = 1;

    public ShapeCache(SpatialFactory factory, ProtoLine source, double tolerance, boolean strictMode, boolean closed) {
        this.entries = new HashMap<>();
        this.transform = Transform.IDENTITY;

        this.factory = factory;
        this.source = source;
        this.tolerance = tolerance;
        this.strictMode = strictMode;

        // Rendering comes before the factory reads source, so the entry under the empty key is
        // built from a plain rendering with no line type and the identity transform.
        source.render(null, Transform.IDENTITY, LoopSettings.MAX_REPETITIONS, strictMode);
        // Selectable sources become wide draw lines, using the closed flag for this first entry;
        // other sources become a proto line element.
        if (source.isSelectable()) {
            SpatialElement e = factory.createStaticWideDrawLines(source, closed);
            e.setOwner(this);
            entries.put(emptyKey, e);
        } else {
            SpatialElement e = factory.createProtoLine(source);
            e.setOwner(this);
            entries.put(emptyKey, e);
        }
    }

    /**
     * Sets the factor the line type's dash and gap lengths are multiplied by.
     */
    public void setLineTypeScale(double lineTypeScale) {
        this.lineTypeScale = lineTypeScale;
    }

    @Override
    public void transform(Transform ff) {
        // Cached elements already carry earlier transforms, so only ff is forwarded to them, while
        // the field keeps the whole composition for entries made later.
        this.transform = ff.combine(this.transform);
        for (SpatialElement element : entries.values()) {
            element.transform(ff);
        }
    }

    @Override
    public SpatialElement extrude(final double factor, final Vector3D ec, final SpatialFactory factory) {
        // ec is first mapped by any pending transform. The scaled, unmapped offset is stored so
        // that elements created later are moved as well before they are transformed.
        Transform ff = transform;
        Vector3D ecx = ff == null ? ec : ff.transform(ec);
        this.offset = ec.scaled(factor);
        // put with an existing key only replaces the value, which HashMap allows while iterating
        // entrySet. Example: factor 2 and ec (0,0,5) store offset (0,0,10), and a later entry gets
        // extrude(1, (0,0,10)).
        for (Map.Entry<CacheKey, SpatialElement> entry : entries.entrySet()) {
            SpatialElement element = entry.getValue();
            entries.put(entry.getKey(), element.extrude(factor, ecx, factory));
        }
        return this;
    }

    /**
     * Returns the cached element for the resolved line type and ff, rendering and caching a new
     * one on a miss. Returns null for a source without segments, and callers check for that.
     */
    private SpatialElement getOrCreate(DbRecord layer, LineTypeRef lineType, Transform ff) {
        if (source.getSegmentCount() == 0) {
            return null;
        }

        LineTypeDefinition lineDef = new LineTypeDefinition(resolveLineType(lineType, layer), tolerance);

        // The key depends only on the line type's name, its pattern length and the absolute
        // determinant of the snapped ff. Two transforms with equal determinants therefore share an
        // entry, and a null ff counts as scale 1.
        CacheKey key = new CacheKey(lineDef, ff);
        SpatialElement element = entries.get(key);
        if (element == null) {
            // The render transform joins ff with the accumulated transform, and the element is
            // still transformed by the accumulated transform below.
            Transform cacheTransform = ff != null ? ff.combine(this.transform) : this.transform;
            source.render(lineDef, cacheTransform, LoopSettings.MAX_REPETITIONS, strictMode);
            if (source.isSelectable()) {
                // Here the fill flag comes from the layer's drawing rather than the constructor's
                // closed flag.
                element = factory.createStaticWideDrawLines(source, ModelBuilder.shouldUseFill(layer.getDrawing()));
            } else {
                element = factory.createProtoLine(source);
            }
            element.setOwner(this);
            // Factor 1 is used because offset was already scaled when extrude stored it.
            if (this.offset != null) {
                element = element.extrude(1, offset, factory);
            }
            element.transform(transform);
            entries.put(key, element);
        }

        return element;
    }

    @Override
    public void invalidate(boolean dirty) {
    }

    @Override
    public void draw(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props) {
        drawCached(ctx, r, props);
    }

    private void drawCached(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props) {
        // Always uses the continuous line type and a null transform, so the key's scale is 1.
        SpatialElement element = getOrCreate(props.getLayer(), LineTypeRef.CONTINUOUS_REF, null);
        if (element != null) {
            element.draw(ctx, r, props);
        }
    }

    @Override
    public void drawTagged(final ModelContext ctx, final Painter r, final DrawParams.DrawParamsHolder props, final DrawStateInfo state) {
        // The owner is accepted before drawing and rejected in finally, so state stays balanced
        // even if drawing throws.
        Object owner = getExtra();
        if (owner != null) {
            state.accept(owner);
        }
        try {
            drawCached(ctx, r, props);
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

        // A source without segments is never visible, matching getOrCreate returning null for it.
        return source.getSegmentCount() > 0;
    }

    @Override
    public int measure(final ModelContext ctx, final Sink3D e, final Transform ff, final DbRecord layer, final Iterables<LoadOption> options) {
        // The identity transform has determinant 1, so this reaches the same key as drawCached,
        // which passes null.
        SpatialElement element = getOrCreate(layer, LineTypeRef.CONTINUOUS_REF, Transform.IDENTITY);
        return element != null ? element.measure(ctx, e, ff, layer, options) : 0;
    }

    @Override
    public void setLayer(DbRecord layer) {
        super.setLayer(layer);
        // Each setter reaches only the elements cached at the time of the call.
        for (SpatialElement element : entries.values()) {
            element.setLayer(layer);
        }
    }

    @Override
    public void setColor(AciColor style) {
        super.setColor(style);
        for (SpatialElement d : entries.values()) {
            d.setColor(style);
        }
    }

    @Override
    public void setOwner(Object owner) {
        super.setOwner(owner);
        // The owner given here replaces the this-owner that the constructor and getOrCreate set on
        // cached elements.
        for (SpatialElement element : entries.values()) {
            element.setOwner(owner);
        }
    }

    @Override
    public void setExtra(Object extra) {
        super.setExtra(extra);
        for (SpatialElement element : entries.values()) {
            element.setExtra(extra);
        }
    }

    @Override
    public void setLineWeight(short level) {
        super.setLineWeight(level);
        for (SpatialElement element : entries.values()) {
            element.setLineWeight(level);
        }
    }

    @Override
    public SpatialElement resolve(Transform ff, DbRecord layer, LineTypeRef flutter, SpatialCache cache) {
        // The line type scale shrinks the transform before the lookup. Example: a scale of 2 gives
        // scaling(0.5), which changes the determinant in the key and so yields a separate entry
        // for a non-solid line type.
        return getOrCreate(layer, flutter, Transform.scaling(1 / lineTypeScale).combine(ff));
    }

    @Override
    protected boolean checksVisibility() {
        return true;
    }


    /**
     * Value key for the cache: line type name, pattern length and absolute transform determinant,
     * with the hash computed once in the constructor.
     */
    private static final class CacheKey {
        private final String label;
        private final double lineWidth;
        private final double scale;
        private final int hash;

        public CacheKey(LineTypeDefinition lineDef, Transform ff) {
            if (lineDef != null && !lineDef.isSolid()) {
                label = lineDef.getName();
                lineWidth = lineDef.getPatternLength();
                // The determinant of the snapped matrix is used, so tiny noise in near-integer
                // entries does not create a new key.
                scale = ff == null ? 1 : Math.abs(snapTransform(ff).determinant());
            } else {
                label = "Continuous";
                lineWidth = 0;
                scale = 1;
            }
            int h = label.hashCode();
            // Both 0.0 and -0.0 hash to 0. They compare equal with == in equals, so they must hash
            // alike.
            long hl = lineWidth != 0 ? Double.doubleToLongBits(lineWidth) : 0;
            // Folds the 64 bits into an int the same way Double.hashCode does.
            h = 31 * h + (int) (hl ^ (hl >>> 32));
            hl = Double.doubleToLongBits(scale);
            h = 31 * h + (int) (hl ^ (hl >>> 32));
            hash = h;
        }

        private static Transform snapTransform(Transform ff) {
            // Snap matrix elements which are close to whole numbers
            Matrix3x3 m = new Matrix3x3(ff);
            // The tolerance follows the matrix size: a uniform scale by 2 has determinant 8,
            // giving t = 2e-8. For a negative determinant, Math.pow returns NaN, the comparison in
            // snapValue is false, and no entry snaps.
            double t = Math.pow(m.determinant(), 1. / 3.) * 1E-8;
            m.setM00(snapValue(m.getM00(), t));
            m.setM01(snapValue(m.getM01(), t));
            m.setM02(snapValue(m.getM02(), t));
            m.setM10(snapValue(m.getM10(), t));
            m.setM11(snapValue(m.getM11(), t));
            m.setM12(snapValue(m.getM12(), t));
            m.setM20(snapValue(m.getM20(), t));
            m.setM21(snapValue(m.getM21(), t));
            m.setM22(snapValue(m.getM22(), t));
            return m;
        }

        /**
         * Example: v = 1.00000001 with tolerance 2e-8 rounds to 1, differs by 1e-8 and returns 1;
         * v = 1.1 stays 1.1.
         */
        private static double snapValue(double v, double tolerance) {
            double r = Math.round(v);
            if (Math.abs(r - v) <= tolerance) {
                return r;
            }
            return v;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final CacheKey cacheKey = (CacheKey)o;

            // The stored hash is compared first as a cheap reject before the string comparison.
            if (hash != cacheKey.hash) return false;
            if (!label.equals(cacheKey.label)) return false;
            // Doubles are compared exactly, so after snapping only identical width and scale
            // values share an entry.
            if (lineWidth != cacheKey.lineWidth) return false;
            return scale == cacheKey.scale;
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

}
