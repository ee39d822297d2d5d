package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.Angle;
import unnamed.DisplayFlags;
import unnamed.ShadowFlags;

/**
 * The display settings of a visual style: lighting, shadows and the image effects.
 */
public class DisplaySettings {
    /**
     * Defaults: every effect and switch off and every amount zero, except pencilScale, which
     * starts at 1.
     */
    private boolean bloomEffect = false;
    private int bloomIntensity = 0;
    private int bloomRadius = 0;
    private int bloomThreshold = 0;
    private int blurAmount = 0;
    private boolean blurEffect = false;
    private double brightness = 0.0;
    /**
     * The display, pencil and tint colors all start at AciColor.DEFAULT_COLOR.
     */
    private AciColor color = AciColor.DEFAULT_COLOR;
    private boolean depthOfField = false;
    /**
     * Both flag collections start empty, typed through Iterables.EMPTY, never null.
     */
    private Iterables<DisplayFlags> displayFlags = Iterables.EMPTY.forType(DisplayFlags.class);
    private double focusDistance = 0.0;
    private double focusWidth = 0.0;
    private boolean lighting = false;
    private boolean monochromeEffect = false;
    private boolean pastelEffect = false;
    /**
     * The pencil strokes start at angle zero, solid pattern and scale 1.
     */
    private Angle pencilAngle = Angle.ZERO;
    private AciColor pencilColor = AciColor.DEFAULT_COLOR;
    private boolean pencilEffect = false;
    private LineDashStyle pencilPattern = LineDashStyle.Solid;
    /**
     * The one number that starts at 1 instead of 0; a scale of 0 would shrink the strokes to
     * nothing.
     */
    private double pencilScale = 1.0;
    private int postBrightness = 0;
    private int postContrast = 0;
    private int postPower = 0;
    private boolean posterizeEffect = false;
    private Iterables<ShadowFlags> shadowFlags = Iterables.EMPTY.forType(ShadowFlags.class);
    private AciColor tintColor = AciColor.DEFAULT_COLOR;
    private boolean tintEffect = false;
    private double transparency = 0.0;
    private boolean useDrawOrder = false;
    private boolean viewportTransparency = false;

    /** Takes over all settings of another display settings object. */
    public void copyFrom(DisplaySettings other) {
        // A null argument throws NullPointerException here before any field changes. Every field
        // is taken over; a field added to the class must be added here too, or copyFrom leaves it
        // unchanged. Colors, angle, pattern and flag collections are taken as references, so both
        // objects then hold the same instances.
        bloomEffect = other.bloomEffect;
        bloomIntensity = other.bloomIntensity;
        bloomRadius = other.bloomRadius;
        bloomThreshold = other.bloomThreshold;
        blurAmount = other.blurAmount;
        blurEffect = other.blurEffect;
        brightness = other.brightness;
        color = other.color;
        depthOfField = other.depthOfField;
        displayFlags = other.displayFlags;
        focusDistance = other.focusDistance;
        focusWidth = other.focusWidth;
        lighting = other.lighting;
        monochromeEffect = other.monochromeEffect;
        pastelEffect = other.pastelEffect;
        pencilAngle = other.pencilAngle;
        pencilColor = other.pencilColor;
        pencilEffect = other.pencilEffect;
        pencilPattern = other.pencilPattern;
        pencilScale = other.pencilScale;
        postBrightness = other.postBrightness;
        postContrast = other.postContrast;
        postPower = other.postPower;
        posterizeEffect = other.posterizeEffect;
        shadowFlags = other.shadowFlags;
        tintColor = other.tintColor;
        tintEffect = other.tintEffect;
        transparency = other.transparency;
        useDrawOrder = other.useDrawOrder;
        viewportTransparency = other.viewportTransparency;
    }

    /** Tells whether the bloom effect is on. */
    public boolean isBloomEffect() {
        return bloomEffect;
    }

    /** Sets whether the bloom effect is on. */
    public void setBloomEffect(boolean bloomEffect) {
        this.bloomEffect = bloomEffect;
    }

    /** Returns the intensity of the bloom effect. */
    public int getBloomIntensity() {
        return bloomIntensity;
    }

    /** Sets the intensity of the bloom effect. */
    public void setBloomIntensity(int bloomIntensity) {
        // None of the setters check ranges; any int or double is stored as given, including
        // negative values.
        this.bloomIntensity = bloomIntensity;
    }

    /** Returns the radius of the bloom effect. */
    public int getBloomRadius() {
        return bloomRadius;
    }

    /** Sets the radius of the bloom effect. */
    public void setBloomRadius(int bloomRadius) {
        this.bloomRadius = bloomRadius;
    }

    /** Returns the threshold of the bloom effect. */
    public int getBloomThreshold() {
        return bloomThreshold;
    }

    /** Sets the threshold of the bloom effect. */
    public void setBloomThreshold(int bloomThreshold) {
        this.bloomThreshold = bloomThreshold;
    }

    /** Returns the amount of the blur effect. */
    public int getBlurAmount() {
        return blurAmount;
    }

    /** Sets the amount of the blur effect. */
    public void setBlurAmount(int blurAmount) {
        this.blurAmount = blurAmount;
    }

    /** Tells whether the blur effect is on. */
    public boolean isBlurEffect() {
        return blurEffect;
    }

    /** Sets whether the blur effect is on. */
    public void setBlurEffect(boolean blurEffect) {
        this.blurEffect = blurEffect;
    }

    /** Returns the brightness. */
    public double getBrightness() {
        return brightness;
    }

    /** Sets the brightness. */
    public void setBrightness(double brightness) {
        this.brightness = brightness;
    }

    /** Returns the display color. */
    public AciColor getColor() {
        return color;
    }

    /** Sets the display color. */
    public void setColor(AciColor color) {
        // Null is stored as given and then returned by getColor; the same holds for every setter
        // taking an object.
        this.color = color;
    }

    /** Tells whether depth of field is on. */
    public boolean isDepthOfField() {
        return depthOfField;
    }

    /** Sets whether depth of field is on. */
    public void setDepthOfField(boolean depthOfField) {
        this.depthOfField = depthOfField;
    }

    /** Returns the display flags. */
    public Iterables<DisplayFlags> getDisplayFlags() {
        // Returns the stored collection itself, not a copy.
        return displayFlags;
    }

    /** Sets the display flags. */
    public void setDisplayFlags(Iterables<DisplayFlags> displayFlags) {
        // Stored by reference; the caller's collection becomes this object's flags.
        this.displayFlags = displayFlags;
    }

    /** Returns the focus distance of the depth of field. */
    public double getFocusDistance() {
        return focusDistance;
    }

    /** Sets the focus distance of the depth of field. */
    public void setFocusDistance(double focusDistance) {
        this.focusDistance = focusDistance;
    }

    /** Returns the focus width of the depth of field. */
    public double getFocusWidth() {
        return focusWidth;
    }

    /** Sets the focus width of the depth of field. */
    public void setFocusWidth(double focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** Tells whether lighting is on. */
    public boolean isLighting() {
        return lighting;
    }

    /** Sets whether lighting is on. */
    public void setLighting(boolean lighting) {
        this.lighting = lighting;
    }

    /** Tells whether the monochrome effect is on. */
    public boolean isMonochromeEffect() {
        return monochromeEffect;
    }

    /** Sets whether the monochrome effect is on. */
    public void setMonochromeEffect(boolean monochromeEffect) {
        this.monochromeEffect = monochromeEffect;
    }

    /** Tells whether the pastel effect is on. */
    public boolean isPastelEffect() {
        return pastelEffect;
    }

    /** Sets whether the pastel effect is on. */
    public void setPastelEffect(boolean pastelEffect) {
        this.pastelEffect = pastelEffect;
    }

    /** Returns the angle of the pencil strokes. */
    public Angle getPencilAngle() {
        return pencilAngle;
    }

    /** Sets the angle of the pencil strokes. */
    public void setPencilAngle(Angle pencilAngle) {
        this.pencilAngle = pencilAngle;
    }

    /** Returns the color of the pencil strokes. */
    public AciColor getPencilColor() {
        return pencilColor;
    }

    /** Sets the color of the pencil strokes. */
    public void setPencilColor(AciColor pencilColor) {
        this.pencilColor = pencilColor;
    }

    /** Tells whether the pencil effect is on. */
    public boolean isPencilEffect() {
        return pencilEffect;
    }

    /** Sets whether the pencil effect is on. */
    public void setPencilEffect(boolean pencilEffect) {
        this.pencilEffect = pencilEffect;
    }

    /** Returns the pattern of the pencil strokes. */
    public LineDashStyle getPencilPattern() {
        return pencilPattern;
    }

    /** Sets the pattern of the pencil strokes. */
    public void setPencilPattern(LineDashStyle pencilPattern) {
        this.pencilPattern = pencilPattern;
    }

    /** Returns the scale of the pencil strokes. */
    public double getPencilScale() {
        return pencilScale;
    }

    /** Sets the scale of the pencil strokes. */
    public void setPencilScale(double pencilScale) {
        // Replaces the default of 1; 0 is accepted like any other value.
        this.pencilScale = pencilScale;
    }

    /** Returns the brightness applied afterwards. */
    public int getPostBrightness() {
        return postBrightness;
    }

    /** Sets the brightness applied afterwards. */
    public void setPostBrightness(int postBrightness) {
        this.postBrightness = postBrightness;
    }

    /** Returns the contrast applied afterwards. */
    public int getPostContrast() {
        return postContrast;
    }

    /** Sets the contrast applied afterwards. */
    public void setPostContrast(int postContrast) {
        this.postContrast = postContrast;
    }

    /** Returns the power applied afterwards. */
    public int getPostPower() {
        return postPower;
    }

    /** Sets the power applied afterwards. */
    public void setPostPower(int postPower) {
        this.postPower = postPower;
    }

    /** Tells whether the posterize effect is on. */
    public boolean isPosterizeEffect() {
        return posterizeEffect;
    }

    /** Sets whether the posterize effect is on. */
    public void setPosterizeEffect(boolean posterizeEffect) {
        this.posterizeEffect = posterizeEffect;
    }

    /** Returns the shadow flags. */
    public Iterables<ShadowFlags> getShadowFlags() {
        // Returns the stored collection itself, not a copy.
        return shadowFlags;
    }

    /** Sets the shadow flags. */
    public void setShadowFlags(Iterables<ShadowFlags> shadowFlags) {
        // Stored by reference, like the display flags.
        this.shadowFlags = shadowFlags;
    }

    /** Returns the tint color. */
    public AciColor getTintColor() {
        return tintColor;
    }

    /** Sets the tint color. */
    public void setTintColor(AciColor tintColor) {
        this.tintColor = tintColor;
    }

    /** Tells whether the tint effect is on. */
    public boolean isTintEffect() {
        return tintEffect;
    }

    /** Sets whether the tint effect is on. */
    public void setTintEffect(boolean tintEffect) {
        this.tintEffect = tintEffect;
    }

    /** Returns the transparency. */
    public double getTransparency() {
        return transparency;
    }

    /** Sets the transparency. */
    public void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    /** Tells whether the draw order is used. */
    public boolean isUseDrawOrder() {
        return useDrawOrder;
    }

    /** Sets whether the draw order is used. */
    public void setUseDrawOrder(boolean useDrawOrder) {
        this.useDrawOrder = useDrawOrder;
    }

    /** Tells whether viewport transparency is on. */
    public boolean isViewportTransparency() {
        return viewportTransparency;
    }

    /** Sets whether viewport transparency is on. */
    public void setViewportTransparency(boolean viewportTransparency) {
        this.viewportTransparency = viewportTransparency;
    }
}
