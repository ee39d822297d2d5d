package de.torrino.ac.model.standard;

import de.torrino.ac.database.DisplayFlag;
import de.torrino.util.Iterables;

import unnamed.SampleSettings;

/**
 * An interface for the view settings.
 */
public interface ViewSettingsReader {
    /**
     * NONE is null, so getRegenFlags may return null and callers must check for it.
     */
    Iterables<DisplayFlag> NONE = null;
    /**
     * Built once and shared by every ModelDefaults created with the default flags.
     */
    Iterables<DisplayFlag> REGEN_ONLY = Iterables.of(new DisplayFlag[]{DisplayFlag.Regen});

    /**
     * Get the render mode.
     * @return the render mode
     */
    int getRenderMode();

    /**
     * Get the hidden lines state.
     * @return the hidden lines state
     */
    boolean isHidden();

    /**
     * Get the multiplier for the camera's distance to the target.
     * @return the camera distance multiplier
     */
    double getCameraDistance();

    /**
     * Get a multiplier for the target.
     * @return the target multiplier
     */
    double getTargetDistance();

    /**
     * Get the detail value.
     * @return the detail value
     */
    int getDetail();

    /**
     * Get the regeneration flags.
     * @return the present values
     */
    Iterables<DisplayFlag> getRegenFlags();

    /**
     * Get the shading state.
     * @return <code>true</code> if the model is to be drawn shaded, <code>false</code> to draw without
     * shading.
     */
    boolean isShaded();

    /**
     * Get the wireframe state.
     * @return <code>true</code> if the model is to be drawn as wireframe
     */
    boolean isWireframe();

    /**
     * Get the snapping state.
     * @return <code>true</code> if snapping is enabled
     */
    boolean isSnapping();

    /**
     * Get the grid state.
     * @return the grid state
     */
    boolean isGridded();

    /**
     * Get the clipping state.
     * @return the clipping state
     */
    boolean isClipped();

    /**
     * Get the locking state.
     * @return the locking state
     */
    boolean isLocked();

    /**
     * Get the camera settings.
     * @return the camera settings
     */
    SampleSettings getCamera();

    /**
     * Get the target settings.
     * @return the target settings
     */
    SampleSettings getTarget();

    /**
     * Get the isoline density.
     * @return the isoline density, 0 to use the drawing's setting
     */
    int getIsoLines();
}
