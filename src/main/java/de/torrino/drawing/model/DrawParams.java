package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.LineTypeRef;

import unnamed.Bounds3D;

/**
 * The parameters that represent a drawing entity and control its graphical representation.
 */
public interface DrawParams<T extends DrawParams<T>> {
    /** A model context for standalone drawing elements */
    ModelContext DEFAULT = new BasicStyle() {
        // Reports every layer as on and thawed, so standalone elements are drawn whatever the
        // layer's own visibility says.
        @Override
        public Layer.LayerAppearance resolve(Layer layer) {
            return Layer.LayerAppearance.OnThawed;
        }
    };

    /**
     * Save the layer in the parameter set.
     * @param layer the layer
     */
    void setLayer(DbRecord layer);
    
    /**
     * Get the layer from the parameter set.
     * @return the layer source, may be null to use the fallback layer
     */
    DbRecord getLayer();

    /**
     * Returns the record a search through these parameters starts from: their layer.
     */
    default DbRecord getRoot() {
        return getLayer();
    }
    
    /**
     * Get the layer, returning a fallback if no layer was set.
     * @param fallback the fallback layer
     * @return the layer to use
     */
    DbRecord resolveLayer(DbRecord fallback);

    /**
     * Set the ACI color for this entity. This may be ByBlock or ByLayer or a real color.
     * Before the shape is drawn the color has to be resolved with <code>resolveColor</code>.
     * @param color the color to use
     */
    void setColor(AciColor color);

    /**
     * Get the ACI color for this entity. This may be ByBlock or ByLayer or a real color.
     * Before the shape is drawn, the color has to be resolved with <code>resolveColor</code>.
     * @return the entity color
     */
    AciColor getColor();

    /**
     * Compute the final ACI color for this shape.
     * @param mode the current visibility rule
     * @param color the base color
     * @param fallbackLayer the layer to use if ByLayer resolution is needed
     * @return the resolved color for the shape
     */
    AciColor resolveColorWith(DisplayMode mode, AciColor color, DbRecord fallbackLayer);
    
    /**
     * Compute the final ACI color for this shape.
     * @param color the base color
     * @param fallbackLayer the layer to use if ByLayer resolution is needed
     * @return the resolved color for the shape
     */
    AciColor resolveColor(AciColor color, DbRecord fallbackLayer);

    /**
     * Set the line type for this entity. This may be ByBlock or ByLayer or a real line type.
     * Before the shape is drawn the line type has to be resolved with <code>resolveLineType</code>.
     * @param lineType the line type to use
     */
    void setLineType(LineTypeRef lineType);

    /**
     * Get the line type for this entity. This may be ByBlock or ByLayer or a real line type.
     * Before the shape is drawn, the line type has to be resolved with <code>resolveLineType</code>.
     * @return the entity line type
     */
    LineTypeRef getLineType();

    /**
     * Compute the final line type for this shape.
     * @param params the parent line type
     * @param fallbackLayer the layer to use if ByLayer resolution is needed
     * @return the resolved line type for the shape
     */
    LineTypeRef resolveLineType(LineTypeRef params, DbRecord fallbackLayer);

    /**
     * Store the line weight for the set of drawing entities.
     * @param lineWeight the line weight to use for all wrapped entities
     */
    void setLineWeight(short lineWeight);
    
    /**
     * Get the line weight that is to be used for all wrapped entities.
     * @return the line weight to use
     */
    short getLineWeight();
    
    /**
     * Resolve the line weight that is to be used for all wrapped entities.
     * @param weight the parent line weight
     * @param fallbackLayer the layer to use if ByLayer resolution is needed
     * @return the line weight to use
     */
    short resolveLineWeight(short weight, DbRecord fallbackLayer);

    /**
     * Save some other entity data for subclass-specific use.
     * @param data the users data to store
     */
    void setExtra(Object data);

    /**
     * Get the stored extra data.
     * @return the stored data from <code>setExtra</code>
     */
    Object getExtra();

    /**
     * Copy the drawing parameters from another parameter source.
     * @param source   the drawing parameter source
     */
    void copyFrom(DrawParams<?> source);

    /**
     * Get the children of this parameter set.
     * @return the children
     */
    Iterable<T> getChildren();

    /**
     * Resolve the attributes from an intersection of parameter sets.
     * @param intersection the parameter sets
     * @param fallbackLayer the default layer that replaces an empty layer specifier
     * @return the resolved attributes
     */
    Bounds3D resolveIntersection(DrawParams<?>[] intersection, DbRecord fallbackLayer);

    /**
     * Get the dimension style, if there is one.
     * @return the dimension style, null if not available
     */
    CopyTarget<?> getDimStyle();

    /**
     * A struct that stores the graphical attributes (not including hierarchy data) of an object or a block.
     */
    class DrawParamsHolder {
        /** The holder's layer */
        private final DbRecord layer;
        /** The holder's ACI color */
        private final AciColor color;
        /** The holder's line weight */
        private final short lineWeight;
        
        /**
         * Stores the attributes unresolved; ByBlock or ByLayer values are only turned into real
         * values by the resolve methods.
         */
        public DrawParamsHolder(final DbRecord layer, final AciColor color, final short lineWeight) {
            this.layer = layer;
            this.color = color;
            this.lineWeight = lineWeight;
        }
        
        public DrawParamsHolder(final DbRecord layer, final AciColor color) {
            // Without a line weight the holder uses 0.
            this(layer, color, (short) 0);
        }
        
        public DrawParamsHolder(final DbRecord layer) {
            // Without a color the holder uses AciColor.DEFAULT_COLOR, and line weight 0.
            this(layer, AciColor.DEFAULT_COLOR);
        }

        public DbRecord getLayer() {
            return layer;
        }
        
        public AciColor getColor() {
            return color;
        }

        public DbRecord resolveLayer(final DrawParams<?> drawParams) {
            // The holder's layer is only the fallback, used when drawParams has no layer of its
            // own.
            return drawParams.resolveLayer(layer);
        }

        public AciColor resolveColorWith(DisplayMode mode, DrawParams<?> drawParams) {
            // The holder's color stands in for ByBlock and its layer for ByLayer; a marked state
            // of mode may replace the result with a highlight color.
            return drawParams.resolveColorWith(mode, color, layer);
        }

        public AciColor resolveColor(final DrawParams<?> drawParams) {
            // Same resolution as resolveColorWith, but without any visibility rule.
            return drawParams.resolveColor(color, layer);
        }

        public short resolveLineWeight(final DrawParams<?> drawParams) {
            // The holder's weight is passed as the parent weight, with the holder's layer as
            // fallback.
            return drawParams.resolveLineWeight(lineWeight, layer);
        }

        public DrawParamsHolder resolveFor(final DrawParams<?> drawParams) {
            // Color and line weight are resolved against this holder's own layer, not the layer
            // resolved in the same call; this holder stays unchanged.
            return new DrawParamsHolder(resolveLayer(drawParams), resolveColor(drawParams), resolveLineWeight(drawParams));
        }
    }
}
