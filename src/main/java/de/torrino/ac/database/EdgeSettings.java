package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.Angle;
import unnamed.EdgeDisplayFlags;
import unnamed.EdgeStyleModel;
import unnamed.JitterQuantity;
import unnamed.ModifierFlags;
import unnamed.StyleApplication;
import unnamed.WiggleQuantity;

/**
 * The edge settings of a visual style: edge model, colors, line types and modifiers.
 */
public class EdgeSettings {
    private Angle creaseAngle = Angle.ZERO;
    /**
     * Flag sets start empty rather than null, so a fresh object never returns null from these
     * getters. The setters store whatever they are given, including null.
     */
    private Iterables<EdgeDisplayFlags> displayFlags = Iterables.EMPTY.forType(EdgeDisplayFlags.class);
    private AciColor edgeColor = AciColor.DEFAULT_COLOR;
    private short haloGap = (short) 0;
    private boolean hidePrecision = false;
    private AciColor intersectionColor = AciColor.DEFAULT_COLOR;
    private LineDashStyle intersectionLineType = LineDashStyle.Solid;
    private JitterQuantity jitterQuantity = JitterQuantity.Medium;
    private Iterables<ModifierFlags> modifierFlags = Iterables.EMPTY.forType(ModifierFlags.class);
    /**
     * Default of four isolines. The setter stores any short, including zero and negative values.
     */
    private short numIsoLines = (short) 4;
    private AciColor obscuredColor = AciColor.DEFAULT_COLOR;
    private LineDashStyle obscuredLineType = LineDashStyle.Solid;
    /**
     * Defaults to fully opaque. setOpacity stores any double without a range check.
     */
    private double opacity = 1.0;
    private short overhang = (short) 0;
    private AciColor silhouetteColor = AciColor.DEFAULT_COLOR;
    /**
     * Both widths default to 1 and the halo gap and overhang to 0.
     */
    private short silhouetteWidth = (short) 1;
    private Iterables<StyleApplication> styleApplication = Iterables.EMPTY.forType(StyleApplication.class);
    private EdgeStyleModel styleModel = EdgeStyleModel.FacetEdges;
    private String texturePath = "";
    private short width = (short) 1;
    private WiggleQuantity wiggleQuantity = WiggleQuantity.Medium;

    /** Takes over all settings of another edge settings object. */
    public void copyFrom(EdgeSettings other) {
        // Every field is assigned here. A field added to the class must also be added here, or
        // copyFrom leaves it at its old value.
        creaseAngle = other.creaseAngle;
        // References are copied, not contents, so both objects share the same flag sets, colors
        // and angle afterwards.
        displayFlags = other.displayFlags;
        edgeColor = other.edgeColor;
        haloGap = other.haloGap;
        hidePrecision = other.hidePrecision;
        intersectionColor = other.intersectionColor;
        intersectionLineType = other.intersectionLineType;
        jitterQuantity = other.jitterQuantity;
        modifierFlags = other.modifierFlags;
        numIsoLines = other.numIsoLines;
        obscuredColor = other.obscuredColor;
        obscuredLineType = other.obscuredLineType;
        opacity = other.opacity;
        overhang = other.overhang;
        silhouetteColor = other.silhouetteColor;
        silhouetteWidth = other.silhouetteWidth;
        styleApplication = other.styleApplication;
        styleModel = other.styleModel;
        texturePath = other.texturePath;
        width = other.width;
        wiggleQuantity = other.wiggleQuantity;
    }

    /** Returns the angle above which an edge between faces is drawn as crease. */
    public Angle getCreaseAngle() {
        return creaseAngle;
    }

    /** Sets the angle above which an edge between faces is drawn as crease. */
    public void setCreaseAngle(Angle creaseAngle) {
        this.creaseAngle = creaseAngle;
    }

    /** Returns the flags of the edges shown. */
    public Iterables<EdgeDisplayFlags> getDisplayFlags() {
        return displayFlags;
    }

    /** Sets the flags of the edges shown. */
    public void setDisplayFlags(Iterables<EdgeDisplayFlags> displayFlags) {
        // Stores the given object itself. Later changes to it, if its type allows any, show up
        // here too.
        this.displayFlags = displayFlags;
    }

    /** Returns the color of the edges. */
    public AciColor getEdgeColor() {
        return edgeColor;
    }

    /** Sets the color of the edges. */
    public void setEdgeColor(AciColor edgeColor) {
        this.edgeColor = edgeColor;
    }

    /** Returns the gap of the halo around edges. */
    public short getHaloGap() {
        return haloGap;
    }

    /** Sets the gap of the halo around edges. */
    public void setHaloGap(short haloGap) {
        this.haloGap = haloGap;
    }

    /** Tells whether precise hidden lines are hidden. */
    public boolean isHidePrecision() {
        return hidePrecision;
    }

    /** Sets whether precise hidden lines are hidden. */
    public void setHidePrecision(boolean hidePrecision) {
        this.hidePrecision = hidePrecision;
    }

    /** Returns the color of intersection edges. */
    public AciColor getIntersectionColor() {
        return intersectionColor;
    }

    /** Sets the color of intersection edges. */
    public void setIntersectionColor(AciColor intersectionColor) {
        this.intersectionColor = intersectionColor;
    }

    /** Returns the line type of intersection edges. */
    public LineDashStyle getIntersectionLineType() {
        return intersectionLineType;
    }

    /** Sets the line type of intersection edges. */
    public void setIntersectionLineType(LineDashStyle intersectionLineType) {
        this.intersectionLineType = intersectionLineType;
    }

    /** Returns the amount of the jitter modifier. */
    public JitterQuantity getJitterQuantity() {
        return jitterQuantity;
    }

    /** Sets the amount of the jitter modifier. */
    public void setJitterQuantity(JitterQuantity jitterQuantity) {
        this.jitterQuantity = jitterQuantity;
    }

    /** Returns the flags of the edge modifiers. */
    public Iterables<ModifierFlags> getModifierFlags() {
        return modifierFlags;
    }

    /** Sets the flags of the edge modifiers. */
    public void setModifierFlags(Iterables<ModifierFlags> modifierFlags) {
        this.modifierFlags = modifierFlags;
    }

    /** Returns the number of isolines. */
    public short getNumIsoLines() {
        return numIsoLines;
    }

    /** Sets the number of isolines. */
    public void setNumIsoLines(short numIsoLines) {
        this.numIsoLines = numIsoLines;
    }

    /** Returns the color of obscured edges. */
    public AciColor getObscuredColor() {
        return obscuredColor;
    }

    /** Sets the color of obscured edges. */
    public void setObscuredColor(AciColor obscuredColor) {
        this.obscuredColor = obscuredColor;
    }

    /** Returns the line type of obscured edges. */
    public LineDashStyle getObscuredLineType() {
        return obscuredLineType;
    }

    /** Sets the line type of obscured edges. */
    public void setObscuredLineType(LineDashStyle obscuredLineType) {
        this.obscuredLineType = obscuredLineType;
    }

    /** Returns the opacity of the edges. */
    public double getOpacity() {
        return opacity;
    }

    /** Sets the opacity of the edges. */
    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    /** Returns the length the edges overhang. */
    public short getOverhang() {
        return overhang;
    }

    /** Sets the length the edges overhang. */
    public void setOverhang(short overhang) {
        this.overhang = overhang;
    }

    /** Returns the color of silhouette edges. */
    public AciColor getSilhouetteColor() {
        return silhouetteColor;
    }

    /** Sets the color of silhouette edges. */
    public void setSilhouetteColor(AciColor silhouetteColor) {
        this.silhouetteColor = silhouetteColor;
    }

    /** Returns the width of silhouette edges. */
    public short getSilhouetteWidth() {
        return silhouetteWidth;
    }

    /** Sets the width of silhouette edges. */
    public void setSilhouetteWidth(short silhouetteWidth) {
        this.silhouetteWidth = silhouetteWidth;
    }

    /** Returns the where the edge style applies. */
    public Iterables<StyleApplication> getStyleApplication() {
        return styleApplication;
    }

    /** Sets the where the edge style applies. */
    public void setStyleApplication(Iterables<StyleApplication> styleApplication) {
        this.styleApplication = styleApplication;
    }

    /** Returns the edge model. */
    public EdgeStyleModel getStyleModel() {
        return styleModel;
    }

    /** Sets the edge model. */
    public void setStyleModel(EdgeStyleModel styleModel) {
        this.styleModel = styleModel;
    }

    /** Returns the path of the edge texture. */
    public String getTexturePath() {
        return texturePath;
    }

    /** Sets the path of the edge texture. */
    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

    /** Returns the width of the edges. */
    public short getWidth() {
        return width;
    }

    /** Sets the width of the edges. */
    public void setWidth(short width) {
        this.width = width;
    }

    /** Returns the amount of the wiggle modifier. */
    public WiggleQuantity getWiggleQuantity() {
        return wiggleQuantity;
    }

    /** Sets the amount of the wiggle modifier. */
    public void setWiggleQuantity(WiggleQuantity wiggleQuantity) {
        this.wiggleQuantity = wiggleQuantity;
    }
}
