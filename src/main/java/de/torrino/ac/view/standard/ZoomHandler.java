package de.torrino.ac.view.standard;

/**
 * Zooms a view from its current area (zoom level 0) to a target area (zoom level 1); subclasses
 * say which area belongs to a level.
 */
public abstract class ZoomHandler {
    /** The view to zoom. */
    protected final ViewPanel view;

    protected ZoomHandler(ViewPanel view) {
        this.view = view;
    }

    /**
     * Shows the target area.
     */
    public void apply() {
        // Goes from the current area straight to the target in one call.
        zoomTo(0.0, 1.0);
    }

    /**
     * Shows the area of the target zoom level, seen from the given level.
     *
     * @param zoomFrom   the level shown now
     * @param targetZoom the level to show
     */
    protected abstract void zoomTo(double zoomFrom, double targetZoom);
}
