package de.torrino.ac.view.standard;

import de.torrino.ac.model.standard.ModelDefaults;
import de.torrino.ac.view.ReductionPolicy;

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
	boolean DEFAULT_INVERT_WHEEL = ModelDefaults.INVERT_WHEEL;
	boolean DEFAULT_MONOCHROME = ModelDefaults.MONOCHROME;

	int getSkipDrawSize();

	Color getBackgroundColor();

	boolean isInvertWheel();

	boolean isMonochrome();

	int getMaxAnimationTime();

	ReductionPolicy.LineWeightMode getLineWeightMode();

	int getLineWeight();

	/**
	 * Returns the scaling factor of the model-defined line weight.
	 * @return the scaling factor of the model-defined line weight.
	 */
	int getModelLineWeightFactor();

	double getSkipDrawScale();

	double getSkipTextHeight();

	boolean isSkipDrawEnabled();
	boolean isSkipTextEnabled();
	boolean isLineWeightEnabled();

	/**
	 * Returns whether the model-defined line weight should be used.
	 */
	boolean isModelLineWeightEnabled();

	double getLineWeightScale();

	boolean isAnimationEnabled();

	boolean isTransparent();

	long getAnimationTime();

	boolean isAntialiased();

	boolean isShowAxes();

	boolean isShowOverlay();

	boolean isDoubleBuffered();

	int getAnimationSteps();

	int getPrecision();

	int getQuality();

	/**
	 * Registers a listener for one named property; includeInitial asks for the current value to be
	 * delivered as well as later changes.
	 */
	void addPropertyListener(String propertyName, PropertyChangeListener listener, boolean includeInitial);

	/**
	 * Must be called with the same property name as at registration to detach the listener.
	 */
	void removePropertyListener(String propertyName, PropertyChangeListener listener, boolean includeInitial);
}
