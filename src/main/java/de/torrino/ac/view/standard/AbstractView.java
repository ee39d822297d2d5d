package de.torrino.ac.view.standard;

/**
 * An abstract {@link ViewPanel} that provides basic functionality and
 * a {@link ViewHelper}. It defines line weight mode, fill mode and monochrome state.
 */
public abstract class AbstractView implements ViewPanel {

    protected final ViewHelper viewHelper = new ViewHelper(this);
    /** Receives the component's mouse events and offers them to the tools before the view. */
    protected final MouseDispatcher mouseHandler = new MouseDispatcher(this);
    private LineWeightStyle lineWeightMode = LineWeightStyle.Default;
    private boolean lineWeightEnabled;
    private boolean monochrome;
    private FillMode fillMode = FillMode.Default;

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

    @Override
    public FillMode getFillMode() {
        return fillMode;
    }

    @Override
    public void setFillMode(FillMode fillMode) {
        if (fillMode != this.fillMode) {
            this.fillMode = fillMode;
            fireChanged(true);
        }
    }

    /**
     * The preparer applied to the model before drawing: it records the fill mode, and a
     * monochrome view draws everything in the color that contrasts with the background.
     */
    public ModelPreparer getPreparer() {
        final FillMode mode = fillMode;
        final ModelPreparer colors = monochrome ? ModelPreparer.CONTRAST : ModelPreparer.DEFAULT;
        return model -> mode.wrapModel(colors.prepare(model));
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
