/*
 * Holds a full set of view settings and serves them through the ViewSettingsReader getters. Each
 * shorter constructor fills one more value with a fixed default and hands on to the next one,
 * ending in the full constructor, which is the only place a value is checked. copyFrom overwrites
 * every field from another reader, so an instance can change after construction.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.DisplayFlag;
import de.torrino.ac.database.Hatch;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;

import unnamed.SampleSettings;

/**
 * View settings with default values.
 */
public class ModelDefaults implements ViewSettingsReader {
    /**
     * Both flags are computed once, when the class loads, by ImageUtils.getBoolean with the named
     * key and true as the second argument, and stay fixed for the life of the class.
     */
    public static final boolean CREATE_3D_VIEWS = ImageUtils.getBoolean("create.3d.views", true);
    public static final boolean CREATE_3D_VPORTS = ImageUtils.getBoolean("create.3d.vports", true);

    /** The render mode */
    private int renderMode;
    /** The default state of shading */
    private boolean shaded;
    /** The default state of wireframe drawing */
    private boolean wireframe;
    /** The default state of hidden lines drawing */
    private boolean hidden;
    /** The default multiplier for the camera's distance to the target */
    private double cameraDistance;
    /** The multiplier for the target */
    private double targetDistance;
    /** The regeneration flags */
    private Iterables<DisplayFlag> regenFlags;
    /** The level of detail */
    private int detail;
    /** The snapping state */
    private boolean snapping;
    /** The visibility of the grid */
    private boolean gridded;
    /** The state of the clipping flag */
    private boolean clipped;
    /** The state of the locking status */
    private boolean locked;

    /**
     * Camera and target settings; every constructor without these arguments leaves them null.
     */
    private SampleSettings camera;
    private SampleSettings target;

    /** The isoline density, 0 to use the drawing's setting */
    private int isoLines;

    /**
     * Traced through the chain, the defaults are: no shading, wireframe or hidden lines; distance
     * multipliers 0.0; detail Hatch.MAX_HATCH_LINES; regen flags REGEN_ONLY; snapping
     * CREATE_3D_VIEWS; grid CREATE_3D_VPORTS; render mode 108; clipped and locked true; no camera
     * or target; and isoLines 0.
     */
    public ModelDefaults() {
        this(false, false, false);
    }

    public ModelDefaults(boolean shaded, boolean wireframe, boolean hidden) {
        this(shaded, wireframe, hidden, 0.0, 0.0, Hatch.MAX_HATCH_LINES, REGEN_ONLY);
    }

    public ModelDefaults(boolean shaded, boolean wireframe, boolean hidden, double cameraDistance, double targetDistance, int detail, Iterables<DisplayFlag> regenFlags) {
        // The two class-load flags fill the snapping and grid positions of the next constructor.
        this(shaded, wireframe, hidden, cameraDistance, targetDistance, detail, regenFlags, CREATE_3D_VIEWS, CREATE_3D_VPORTS);
    }

    public ModelDefaults(boolean shaded, boolean wireframe, boolean hidden, double cameraDistance, double targetDistance, int detail, Iterables<DisplayFlag> regenFlags, boolean viewSnapping, boolean viewGridded) {
        // 108 becomes the render mode of every instance built through this constructor or a
        // shorter one.
        this(108, shaded, wireframe, hidden, cameraDistance, targetDistance, detail, regenFlags, viewSnapping, viewGridded);
    }

    public ModelDefaults(int renderMode, boolean shaded, boolean wireframe, boolean hidden, double cameraDistance, double targetDistance, int detail, Iterables<DisplayFlag> regenFlags, boolean viewSnapping, boolean viewGridded) {
        // Clipping defaults to true.
        this(renderMode, shaded, wireframe, hidden, cameraDistance, targetDistance, detail, regenFlags, viewSnapping, viewGridded, true);
    }

    public ModelDefaults(int renderMode, boolean shaded, boolean wireframe, boolean hidden, double cameraDistance, double targetDistance, int detail, Iterables<DisplayFlag> regenFlags, boolean viewSnapping, boolean viewGridded, boolean viewClipped) {
        // Locking defaults to true.
        this(renderMode, shaded, wireframe, hidden, cameraDistance, targetDistance, detail, regenFlags, viewSnapping, viewGridded, viewClipped, true);
    }

    public ModelDefaults(int renderMode, boolean shaded, boolean wireframe, boolean hidden, double cameraDistance, double targetDistance, int detail, Iterables<DisplayFlag> regenFlags, boolean viewSnapping, boolean viewGridded, boolean viewClipped, boolean viewLocked) {
        // No camera or target, and isoLines 0, which leaves the density to the drawing.
        this(renderMode, shaded, wireframe, hidden, cameraDistance, targetDistance, detail, regenFlags, viewSnapping, viewGridded, viewClipped, viewLocked, null, null, 0);
    }

    public ModelDefaults(int renderMode, boolean shaded, boolean wireframe, boolean hidden, double cameraDistance, double targetDistance, int detail, Iterables<DisplayFlag> regenFlags, boolean viewSnapping, boolean viewGridded, boolean viewClipped, boolean viewLocked, SampleSettings camera, SampleSettings target, int isoLines) {
        this.renderMode = renderMode;
        this.hidden = hidden;
        this.wireframe = wireframe;
        this.cameraDistance = cameraDistance;
        this.targetDistance = targetDistance;
        this.regenFlags = regenFlags;
        this.shaded = shaded;
        this.detail = detail;
        this.snapping = viewSnapping;
        this.gridded = viewGridded;
        this.clipped = viewClipped;
        this.locked = viewLocked;
        this.camera = camera;
        this.target = target;
        // The check runs after the other fields are set, but a throw leaves no instance behind; 0
        // passes, so the accepted range is 0 and up.
        if (isoLines < 0) {
            throw new IllegalArgumentException("isoLineDensity has to be positive or 0 (fallback to drawing's setting)!");
        }
        this.isoLines = isoLines;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRenderMode() {
        return renderMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShaded() {
        return  shaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWireframe() {
        return  wireframe;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHidden() {
        return  hidden;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getCameraDistance() {
        return cameraDistance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getTargetDistance() {
        return targetDistance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDetail() {
        return detail;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterables<DisplayFlag> getRegenFlags() {
        // May be null, for example when NONE was passed as the regen flags.
        return this.regenFlags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSnapping() {
        return snapping;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGridded() {
        return gridded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClipped() {
        return clipped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SampleSettings getCamera() {
        // Null unless it was set through the full constructor or copyFrom.
        return camera;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SampleSettings getTarget() {
        return target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIsoLines() {
        return isoLines;
    }

    /**
     * Copies the fifteen values that the full constructor also sets. Object references such as
     * regenFlags, camera and target are stored as the source returns them, so both instances then
     * share them.
     */
    public void copyFrom(ViewSettingsReader source) {
        this.renderMode = source.getRenderMode();
        this.shaded = source.isShaded();
        this.wireframe = source.isWireframe();
        this.hidden = source.isHidden();
        this.cameraDistance = source.getCameraDistance();
        this.targetDistance = source.getTargetDistance();
        this.regenFlags = source.getRegenFlags();
        this.detail = source.getDetail();
        this.snapping = source.isSnapping();
        this.gridded = source.isGridded();
        this.clipped = source.isClipped();
        this.locked = source.isLocked();
        this.camera = source.getCamera();
        this.target = source.getTarget();
        this.isoLines = source.getIsoLines();
    }
}
