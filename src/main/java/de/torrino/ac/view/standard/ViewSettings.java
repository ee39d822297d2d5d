package de.torrino.ac.view.standard;

import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.drawing.model.DisplayMode;

import java.awt.Color;
import java.beans.PropertyChangeListener;

/**
 * View settings.
 */
@SuppressWarnings("unused")
public interface ViewSettings extends ReductionPolicy {

	/**
	 * Line weight mode used when none is configured.
	 */
	ReductionPolicy.LineWeightMode DEFAULT_LINE_WEIGHT_MODE = ReductionPolicy.LineWeightMode.DYNAMICALLY_REDUCED;

	/**
	 * Returns the number of segments a full circle is drawn with.
	 */
	int getCircleSegments();

	/**
	 * Returns the background color of the views.
	 */
	Color getBackgroundColor();

	/**
	 * Returns whether everything is drawn in one color.
	 */
	boolean isMonochrome();

	/**
	 * Returns whether the coordinate system symbol is displayed.
	 */
	boolean isCoordinateSystemDisplayed();

	/**
	 * Returns the position of the coordinate system symbol.
	 */
	int getCoordinateSystemPosition();

	/**
	 * Returns how drawing is reduced for large models.
	 */
	ReductionPolicy.LineWeightMode getReducedDrawMode();

	/**
	 * Returns the number of lines above which drawing is reduced statically.
	 */
	int getMaxStaticReducedLines();

	/**
	 * Returns the number of objects above which drawing is reduced while the view moves.
	 */
	int getMaxDynamicReducedObjects();

	/**
	 * Returns the screen size below which drawables are skipped.
	 */
	double getDrawableSkipSize();

	/**
	 * Returns the screen height below which texts are skipped.
	 */
	double getTextSkipHeight();

	/**
	 * Returns whether line styles are used.
	 */
	boolean isUsingLinestyles();

	/**
	 * Returns whether the model-defined line weight is used.
	 */
	boolean isUsingLineWeight();

	/**
	 * Returns the scaling factor of the model-defined line weight.
	 */
	double getLineWeightFactor();

	/**
	 * Returns whether points are drawn with their shapes.
	 */
	boolean isUsingPointShapes();

	/**
	 * Returns whether picking is enabled.
	 */
	boolean isPickingEnabled();

	/**
	 * Returns whether the mouse wheel zooms the other way round.
	 */
	boolean isWheelInverted();

	/**
	 * Returns the longest time an animation may take, in milliseconds.
	 */
	long getAnimationTimeLimit();

	/**
	 * Returns whether 3D views are created.
	 */
	boolean isUse3dViews();

	/**
	 * Returns whether 3D viewports are created.
	 */
	boolean isUse3dViewports();

	/**
	 * Returns whether proxy graphics are drawn.
	 */
	boolean isDrawingProxyGraphics();

	/**
	 * Returns whether invisibility flags are obeyed.
	 */
	boolean isHandlingInvisibility();

	/**
	 * Returns whether keyboard commands are created.
	 */
	boolean isCreateKeyboardCommands();

	/**
	 * Returns the accuracy NURBS curves are drawn with.
	 */
	int getNurbsCurveAccuracy();

	/**
	 * Returns the density of the iso lines drawn on NURBS surfaces.
	 */
	int getNurbsSurfaceIsoLineDensity();

	/**
	 * Returns the accuracy of the iso lines drawn on NURBS surfaces.
	 */
	int getNurbsSurfaceIsoLineAccuracy();

	/**
	 * Returns the rule that marks entities visible or invisible on top of the design; by default
	 * it marks none.
	 */
	default DisplayMode getDisplayMode() {
		return DisplayMode.DEFAULT_RULE;
	}

	/**
	 * Returns whether the views show their grid; none is shown by default.
	 */
	default boolean getGridMode() {
		return false;
	}

	/**
	 * Returns the model that the projection views are restricted to, or null for no restriction.
	 */
	default SpatialContainer getFilter() {
		return null;
	}

	/**
	 * Registers a listener for one named property; strong keeps the listener strongly referenced.
	 */
	void addListener(String propertyName, PropertyChangeListener listener, boolean strong);

	/**
	 * Must be called with the same property name and strength as at registration to detach the listener.
	 */
	void removeListener(String propertyName, PropertyChangeListener listener, boolean strong);
}
