package de.torrino.ac.model.standard;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.LoaderSettings;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.StyleResolver;
import de.torrino.drawing.model.DisplayMode;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.VisibilityState;

/**
 * Holds layer, color, line type, line weight and one extra object; the extra slot holds either an
 * Entity or a CopyTarget.
 */
public abstract class AbstractEntity<T extends DrawParams<T>> implements DrawParams<T> {
    /** A default drawing to create entities owned by nobody */
    protected static final Drawing DEFAULT_DRAWING = Drawing.create(DocumentVersion.R14, true, null, LoaderSettings.DEFAULT_INSTANCE);
    /** A default layer to work with */
    protected static final DbRecord DEFAULT_LAYER = DEFAULT_DRAWING.getDefaultLayer();

    /** The user data */
    private Object userData;

    /** The layer to use, may be null */
    private DbRecord layer;

    /** The entity's color */
    private AciColor color = AciColor.BY_BLOCK;

    /** The line type */
    private LineTypeRef lineType = LineTypeRef.BY_BLOCK;

    /** The line weight */
    private short lineWeight = LineWeights.BY_BLOCK;

    /**
     * New instances start with ByBlock color and line type, line weight -2 and no layer.
     */
    protected AbstractEntity() {
    }

    @Override
    public void setLayer(final DbRecord layer) {
        this.layer = layer;
    }

    @Override
    public DbRecord getLayer() {
        return layer;
    }

    @Override
    public AciColor getColor() {
        return color;
    }

    @Override
    public void setColor(AciColor color) {
        this.color = color;
    }

    /**
     * The rule is asked first; only UNMARKED defers to base for the layer, VISIBLE forces OnThawed
     * and any other mark OffThawed.
     */
    public Layer.LayerAppearance resolveVisibility(DisplayMode rule, StyleResolver base, final DbRecord defaultLayer) {
        // Resolve the layer of the entity. If no layer was given, the default one is used.
        final DbRecord resolvedLayer = resolveLayer(defaultLayer);
        final VisibilityState test = rule.getState(this, resolvedLayer, getEntityState());
        if (test == DisplayMode.UNMARKED) {
            return base.resolve(resolvedLayer);
        } else {
            return test == DisplayMode.VISIBLE ? Layer.LayerAppearance.OnThawed : Layer.LayerAppearance.OffThawed;
        }
    }
    
    @Override
    public AciColor resolveColorWith(DisplayMode rule, AciColor color, DbRecord defaultLayer) {
        // Resolve the layer of the entity. If no layer was given, the default one is used.
        final DbRecord resolvedLayer = resolveLayer(defaultLayer);
        final VisibilityState test = rule.getState(this, resolvedLayer, getEntityState());
        // A marked state without a color falls through to normal color resolution.
        if (test != DisplayMode.UNMARKED) {
            final AciColor newColor = test.getColor();
            if (newColor != null) {
                return newColor;
            }
        }

        // Resolve the color of the entity: if ByBlock was given, use the block color
        AciColor result = this.color.getColorType() == AciColor.ColorType.ByBlock ? color : this.color;

        // Resolve the layer: if ByLayer was selected, adapt to the layer
        if (result.getColorType() == AciColor.ColorType.ByLayer) {
            // ByBlock is replaced first, so a block color of ByLayer also ends up with the
            // resolved layer's value.
            result = resolvedLayer.getPropertyMap();
        }

        return result;
    }
    
    /**
     * Same resolution as resolveColorWith, without the visibility rule.
     */
    @Override
    public AciColor resolveColor(AciColor color, DbRecord defaultLayer) {
        // Resolve the layer of the entity. If no layer was given, the default one is used.
        final DbRecord resolvedLayer = resolveLayer(defaultLayer);

        // Resolve the color of the entity: if ByBlock was given, use the block color
        AciColor result = this.color.getColorType() == AciColor.ColorType.ByBlock ? color : this.color;

        // Resolve the layer: if ByLayer was selected, adapt to the layer
        if (result.getColorType() == AciColor.ColorType.ByLayer) {
            result = resolvedLayer.getPropertyMap();
        }

        return result;
    }
    
    @Override
    public DbRecord resolveLayer(DbRecord defaultLayer) {
        // A set layer resolves itself with defaultLayer; with no layer, defaultLayer is returned
        // as is, even if null.
        return layer != null ? layer.resolve(defaultLayer) : defaultLayer;
    }

    @Override
    public void setLineType(final LineTypeRef lineType) {
        this.lineType = lineType;
    }

    @Override
    public LineTypeRef getLineType() {
        return lineType;
    }

    @Override
    public LineTypeRef resolveLineType(LineTypeRef params, DbRecord defaultLayer) {
        // lineType must not be null; it resolves itself against the resolved layer and the parent
        // type.
        return (lineType).resolve(resolveLayer(defaultLayer), params);
    }

    @Override
    public void setLineWeight(short lineWeight) {
        this.lineWeight = lineWeight;
    }

    @Override
    public short getLineWeight() {
        return this.lineWeight;
    }

    @Override
    public short resolveLineWeight(final short parentWeight, DbRecord fallbackLayer) {
        // Passes the raw layer field, which may be null, together with the fallback.
        return LineWeights.resolve(lineWeight, parentWeight, layer, fallbackLayer);
    }

    public CopyTarget<?> getDimStyleTyped() {
        // Extra of another type throws ClassCastException here; a null extra returns null.
        return (CopyTarget) getExtra();
    }

    @Override
    public CopyTarget<?> getDimStyle() {
        // Turns extra data of another type into null instead of an exception.
        try {
            return getDimStyleTyped();
        } catch (final ClassCastException ignored) {
            return null;
        }
    }

    private Entity<?> getEntityState() {
        try {
            // Extra that is not an Entity gives null, so visibility rules may get a null entity.
            return (Entity<?>)getExtra();
        } catch (ClassCastException ignored) {
            return null;
        }
    }

    @Override
    public void setExtra(Object userData) {
        this.userData = userData;
    }

    @Override
    public Object getExtra() {
        return userData;
    }

    @Override
    public void copyFrom(DrawParams<?> source) {
        // Line type is copied as well; the extra object is shared with
        // source.
        this.setLayer(source.getLayer());
        this.setColor(source.getColor());
        this.setLineType(source.getLineType());
        this.setExtra(source.getExtra());
        this.setLineWeight(source.getLineWeight());
    }
}
