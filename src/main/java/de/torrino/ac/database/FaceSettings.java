package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.ColorMode;
import unnamed.LightingModel;
import unnamed.LightingQuality;
import unnamed.ShadingModifiers;

/**
 * The face settings of a visual style: lighting, face color and the face modifiers.
 */
public class FaceSettings {
    /**
     * These are the defaults a new object keeps until a setter or copyFrom changes them.
     */
    private LightingModel lightingModel = LightingModel.Phong;
    private LightingQuality lightingQuality = LightingQuality.PerVertex;
    private ColorMode colorMode = ColorMode.ObjectColor;
    /**
     * By default no face modifiers apply.
     */
    private Iterables<ShadingModifiers> shadingModifiers = Iterables.EMPTY.forType(ShadingModifiers.class);
    /**
     * The default opacity is 0.6 and the default specular level is 30.0. The setters accept any
     * double, with no range check.
     */
    private double opacity = 0.6;
    private double specular = 30.0;
    private AciColor color = AciColor.DEFAULT_COLOR;
    private AciColor monoColor = AciColor.DEFAULT_COLOR;
    /**
     * Adjustment is off by default.
     */
    private boolean adjustment;

    /** Takes over all settings of another face settings object. */
    public void copyFrom(FaceSettings other) {
        lightingModel = other.lightingModel;
        lightingQuality = other.lightingQuality;
        colorMode = other.colorMode;
        shadingModifiers = other.shadingModifiers;
        opacity = other.opacity;
        specular = other.specular;
        color = other.color;
        monoColor = other.monoColor;
        adjustment = other.adjustment;
    }

    /** Returns how the faces are lit. */
    public LightingModel getLightingModel() {
        return lightingModel;
    }

    /** Sets how the faces are lit. */
    public void setLightingModel(LightingModel lightingModel) {
        this.lightingModel = lightingModel;
    }

    /** Returns how finely the faces are lit. */
    public LightingQuality getLightingQuality() {
        return lightingQuality;
    }

    /** Sets how finely the faces are lit. */
    public void setLightingQuality(LightingQuality lightingQuality) {
        this.lightingQuality = lightingQuality;
    }

    /** Returns where the face color comes from. */
    public ColorMode getColorMode() {
        return colorMode;
    }

    /** Sets where the face color comes from. */
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    /** Returns which face modifiers apply. */
    public Iterables<ShadingModifiers> getShadingModifiers() {
        return shadingModifiers;
    }

    /** Sets which face modifiers apply. */
    public void setShadingModifiers(Iterables<ShadingModifiers> shadingModifiers) {
        this.shadingModifiers = shadingModifiers;
    }

    /** Returns the opacity level of the faces. */
    public double getOpacity() {
        return opacity;
    }

    /** Sets the opacity level of the faces. */
    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    /** Returns the specular level of the faces. */
    public double getSpecular() {
        return specular;
    }

    /** Sets the specular level of the faces. */
    public void setSpecular(double specular) {
        this.specular = specular;
    }

    /** Returns the face color. */
    public AciColor getColor() {
        return color;
    }

    /** Sets the face color. */
    public void setColor(AciColor color) {
        this.color = color;
    }

    /** Returns the color used by the mono and tinted color modes. */
    public AciColor getMonoColor() {
        return monoColor;
    }

    /** Sets the color used by the mono and tinted color modes. */
    public void setMonoColor(AciColor monoColor) {
        this.monoColor = monoColor;
    }

    /** Tells whether the face color is adjusted. */
    public boolean isAdjustment() {
        return adjustment;
    }

    /** Sets whether the face color is adjusted. */
    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }
}
