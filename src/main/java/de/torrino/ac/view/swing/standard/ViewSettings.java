package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.ViewPanel;

import java.util.Collection;

/**
 * Factory for the tools and actions of a view panel.
 */
public interface ViewSettings {
    /**
     * Creates the pick state tool.
     *
     * @param panel the view panel to apply the tool to
     * @return the pick state tool
     */
    AbstractTool createPickState(ViewPanel panel);

    /**
     * Creates the pan state tool.
     *
     * @param panel the view panel to apply the tool to
     * @return the pan state tool
     */
    AbstractTool createPanState(ViewPanel panel);

    /**
     * Creates the zoom in state tool.
     *
     * @param panel the view panel to apply the tool to
     * @return the zoom in state tool
     */
    ZoomDragTool createZoomInState(ViewPanel panel);

    /**
     * Creates the zoom out state tool.
     *
     * @param panel the view panel to apply the tool to
     * @return the zoom out state tool
     */
    ZoomDragTool createZoomOutState(ViewPanel panel);

    /**
     * Creates the scale state tool.
     *
     * @param panel the view panel to apply the tool to
     * @return the scale state tool
     */
    AbstractTool createScaleState(ViewPanel panel);

    /**
     * Creates the info action.
     *
     * @param panel the view panel to apply the info action to
     * @return the info action
     */
    InfoAction createInfoAction(ViewPanel panel);

    /**
     * Creates the reset action.
     *
     * @param panel the view panel to apply the reset action to
     * @return the reset action
     */
    StateAction createResetAction(ViewPanel panel);

    /**
     * Creates the backward action.
     *
     * @param panel the view panel to apply the backward action to
     * @return the backward action
     */
    StateAction createBackwardAction(ViewPanel panel);

    /**
     * Creates the forward action.
     *
     * @param panel the view panel to apply the forward action to
     * @return the forward action
     */
    StateAction createForwardAction(ViewPanel panel);

    /**
     * Creates the rotate counter clock wise action.
     *
     * @param panel the view panel to apply the rotate counter clock wise action to
     * @return the rotate counter clock wise action
     */
    ViewAction createRotateCcwAction(ViewPanel panel);

    /**
     * Creates the rotate clock wise action.
     *
     * @param panel the view panel to apply the rotate clock wise action to
     * @return the rotate clock wise action
     */
    ViewAction createRotateCwAction(ViewPanel panel);

    /**
     * Creates the fit to size action.
     *
     * @param panel the view panel to apply the fit to size action to
     * @return the fit to size action
     */
    ViewAction createFitToSizeAction(ViewPanel panel);

    /**
     * Creates the wireframe state entry.
     *
     * @param panel the view panel to apply the wireframe state entry to
     * @return the wireframe state entry
     */
    ActiveViewEntry createWireframeState(ViewPanel panel);

    /**
     * Creates the filled state entry.
     *
     * @param panel the view panel to apply the filled state entry to
     * @return the filled state entry
     */
    ActiveViewEntry createFilledState(ViewPanel panel);

    /**
     * Creates the line weight state.
     *
     * @param panel the view panel to apply the line weight state to
     * @return the line weight state
     */
    ToggleState createLineWeightState(ViewPanel panel);
    /**
     * Creates the show invisible state.
     *
     * @param panel the view panel to apply the show invisible state to
     * @return the show invisible state
     */
    ToggleState createShowInvisibleState(ViewPanel panel);

    /**
     * Creates a list of extra tools.
     *
     * @param panel the view panel to apply the tools to
     * @return the collection of tool instances
     */
    Collection<ToolbarItem> createExtraTools(ViewPanel panel);
}
