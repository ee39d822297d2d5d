package de.torrino.ac.view.standard;

/**
 * An abstract {@link ViewPanel} that provides basic functionality and
 * a {@link ViewHelper}. It defines line weight mode and monochrome state.
 */
public abstract class AbstractView implements ViewPanel {

    protected final ViewHelper viewHelper = new ViewHelper(this);
    /** Receives the component's mouse events and offers them to the tools before the view. */
    protected final MouseDispatcher mouseHandler = new MouseDispatcher(this);
    private LineWeightStyle lineWeightMode = LineWeightStyle.Default;
    private boolean lineWeightEnabled;
    private boolean monochrome;

    @Override
    public LineWeightStyle getLineWeightMode() {
        return lineWeightMode;
    }

    @Override
    public void setLineWeightMode(LineWeightStyle lineWeightMode) {
        if (this.lineWeightMode != lineWeightMode) {
            this.lineWeightMode = lineWeightMode;
            fireChanged(true);
        }
    }

    @Override
    public boolean isLineWeightEnabled() {
        return lineWeightEnabled;
    }

    @Override
    public void setLineWeightEnabled(boolean b) {
        if (b != lineWeightEnabled) {
	        lineWeightEnabled = b;
	        fireChanged(true);
        }
    }

    /**
     * Lets the view show a changed setting.
     */
    protected void fireChanged(boolean contentChanged) {
        viewHelper.fireChanged(contentChanged);
    }

    /**
     * The preparer applied to the model before drawing: a monochrome view draws everything in
     * the color that contrasts with the background.
     */
    public ModelPreparer getPreparer() {
        return monochrome ? ModelPreparer.CONTRAST : ModelPreparer.DEFAULT;
    }

    @Override
    public boolean isMonochrome() {
        return monochrome;
    }

    @Override
    public void setMonochrome(boolean monochrome) {
        if (monochrome != this.monochrome) {
            this.monochrome = monochrome;
            fireChanged(true);
        }
    }
}
