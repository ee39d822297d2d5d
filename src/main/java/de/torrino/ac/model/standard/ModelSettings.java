package de.torrino.ac.model.standard;

import de.torrino.ac.database.DisplayFlag;
import de.torrino.util.Iterables;

import unnamed.SampleSettings;

/**
 * Model defaults plus an enabled flag, which is false for a default-constructed instance.
 */
public class ModelSettings extends ModelDefaults {
  private boolean enabled;

  public ModelSettings() {
    enabled = false;
  }

  public ModelSettings(int posX, boolean showInvisible, boolean showFrozen, boolean linebreak, boolean enabled, double scale, double zoom, int targetSpacing, Iterables<DisplayFlag> phantoms, boolean evalutateBlocks, boolean showPlotFlag, boolean drawFills, boolean drawCheckerboard, SampleSettings pointFlattening, SampleSettings lineFlattening, int splineFlatness) {
    super(posX, showInvisible, showFrozen, linebreak, scale, zoom, targetSpacing, phantoms, evalutateBlocks, showPlotFlag, drawFills, drawCheckerboard, pointFlattening, lineFlattening, splineFlatness);
    this.enabled = enabled;
  }

  /**
   * Copy constructor; relies on copyFrom to copy both the inherited fields and the flag.
   */
  public ModelSettings(ModelSettings original) {
    copyFrom(original);
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Tells whether elements take the entities' line types: the second constructor flag.
   */
  public boolean isWritingExtras() {
    return isShaded();
  }

  /**
   * Tells whether elements take the entities' line weights: the third constructor flag.
   */
  public boolean isWritingChildren() {
    return isWireframe();
  }

  /**
   * Tells the number of segments a full circle is drawn with: the first constructor argument.
   */
  public int getCircleSegments() {
    return getRenderMode();
  }

  /**
   * Tells how splines are sampled, {@code null} for the drawing's default: the fourteenth
   * constructor argument.
   */
  public SampleSettings getCurveSampling() {
    return getCamera();
  }

  /**
   * Tells whether entities are drawn from their proxy graphics: the twelfth constructor argument.
   */
  public boolean isDrawingProxyGraphics() {
    return isClipped();
  }

  /**
   * Tells whether named views along another direction than the z axis are shown in 3D: the tenth
   * constructor argument.
   */
  public boolean isShowing3dViews() {
    return isSnapping();
  }

  /**
   * Tells whether points are drawn as the figure of the drawing's point display mode: the fourth
   * constructor flag.
   */
  public boolean isUsingPointShapes() {
    return isHidden();
  }

  /**
   * Copies the inherited settings first, then the enabled flag.
   */
  public void copyFrom(ModelSettings source) {
    super.copyFrom(source);
    this.enabled = source.enabled;
  }
}
