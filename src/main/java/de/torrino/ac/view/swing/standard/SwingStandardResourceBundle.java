/*
 * Supplies the default-language texts for the Swing view: table headers, pick-result labels, view
 * and navigation actions, display toggles, text search, clipboard copy and paper-size display.
 * Keys ending in -NAME, -TTT, -ICON, -ICON-INACT, -MNEMO or -ACCEL followed by [ACTION] group
 * several attributes under one action name. Plain keys hold single strings.
 */
package de.torrino.ac.view.swing.standard;

import java.util.ListResourceBundle;

/**
 * Resources for the standard swing view.
 */
public class SwingStandardResourceBundle extends ListResourceBundle {

	private static final Object[][] contents =
		{
			{"tableHeaderProperty", "Property"},
			{"tableHeaderGroups", "Group(s)"},
			{"tableHeaderValue", "Value"},
			{"tableItemImage", "Image"},
			{"tableEntryLinked", "Click to view ..."},
			{"tableEntryMore1", "%0... (Click for more)"},

            {"miValueTableCopyCellValue-NAME[ACTION]", "Copy Cell Content"},
            {"miValueTableCopyCellValue-TTT[ACTION]", "Copies the content of the cell to the system clipboard"},

            {"msgNoPickResults", "No pick results found"},

            {"PickResult.ButtonOk-NAME[ACTION]", "Close"},
            {"PickResult.ButtonOk-TTT[ACTION]", "Close this dialog"},
            {"PickResult.ButtonOk-MNEMO[ACTION]", "C"},

            {"PickResult.ColorInfo", "Color"},
            {"PickResult.EffectiveLayer", "Effective Layer"},
            {"PickResult.ModelBoundsMin", "Model Bounds: Minimal Corner"},
            {"PickResult.ModelBoundsMax","Model Bounds: Maximal Corner"},
            {"PickResult.ModelBoundsExtent", "Model Bounds: Extents"},
            {"PickResult.DxfGroups", "DXF Groups"},

			{"lbViews-NAME[ACTION]", "View:"},
			// View actions
			{"lbResetView-NAME[ACTION]", "Reset to:"},
			{"lbResetViewXY-NAME[ACTION]", "X-Y"},
			{"lbResetViewYZ-NAME[ACTION]", "Y-Z"},
			{"lbResetViewXZ-NAME[ACTION]", "X-Z"},

			{"lbPrevious-NAME[ACTION]", "Previous"},
			{"lbNext-NAME[ACTION]", "Next"},
			{"lbPrevious", "Previous"},
			{"lbNext", "Next"},
			{"DrawAble", "Drawable"},

			{"perspectiveState-NAME[ACTION]", "Perspective"},
			{"perspectiveState-TTT[ACTION]", "Show perspective projection view"},
			{"perspectiveState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Perspective.vic"},
			{"projectionState-NAME[ACTION]", "Projection"},
			{"projectionState-TTT[ACTION]", "Show parallel projection view"},
			{"projectionState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Parallel.vic"},

			{"rotateState-NAME[ACTION]", "Rotate (3D)"},
			{"rotateState-TTT[ACTION]", "Rotate the model in 3D via mouse dragging"},
			{"rotateState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Rotate3D.vic"},

			{"pickState-NAME[ACTION]", "Pick"},
			{"pickState-TTT[ACTION]", "Get info about DXF entities by clicking on them"},
			{"pickState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Hand.vic"},

			{"zoomInState-NAME[ACTION]", "Zoom In"},
			{"zoomInState-TTT[ACTION]", "Zoom into the image"},
			{"zoomInState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ZoomIn.vic"},
			{"zoomOutState-NAME[ACTION]", "Zoom Out"},
			{"zoomOutState-TTT[ACTION]", "Zoom out of the image"},
			{"zoomOutState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ZoomOut.vic"},
			{"scaleState-NAME[ACTION]", "Scale"},
			{"scaleState-TTT[ACTION]", "Scale the image via mouse dragging"},
			{"scaleState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Zoom.vic"},
			{"distanceState-NAME[ACTION]", "Change distance"},
			{"distanceState-TTT[ACTION]", "Change the distance to the model via mouse dragging"},
			{"distanceState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Distance.vic"},
			{"panState-NAME[ACTION]", "Pan"},
			{"panState-TTT[ACTION]", "Pan the model with the mouse"},
			{"panState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Pan.vic"},

			{"resetAction-NAME[ACTION]", "Reset"},
			{"resetAction-TTT[ACTION]", "Reset the view to the initial state"},
			{"resetAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Reset.vic"},
			{"forwardAction-NAME[ACTION]", "Forward"},
			{"forwardAction-TTT[ACTION]", "Go forward in the view stack"},
			{"forwardAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Forward.vic"},
			{"backwardAction-NAME[ACTION]", "Backward"},
			{"backwardAction-TTT[ACTION]", "Go back in the view stack"},
			{"backwardAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Backward.vic"},

            {"rotateCcwAction-NAME[ACTION]", "Rotate 90\u00b0 CCW"},
			{"rotateCcwAction-TTT[ACTION]", "Rotate the view 90\u00b0 counterclockwise"},
			{"rotateCcwAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/RotateCCW.vic"},
            {"rotateCwAction-NAME[ACTION]", "Rotate 90\u00b0 CW"},
			{"rotateCwAction-TTT[ACTION]", "Rotate the view 90\u00b0 clockwise"},
			{"rotateCwAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/RotateCW.vic"},
			{"rotateAnyState-NAME[ACTION]", "Rotate"},
			{"rotateAnyState-TTT[ACTION]", "Rotate arbitrary angles by dragging the mouse"},
			{"rotateAnyState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Rotate2D.vic"},
			{"fitToSizeAction-NAME[ACTION]", "Fit to Window"},
			{"fitToSizeAction-TTT[ACTION]", "Make the model fit into the window"},
			{"fitToSizeAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/FitToSize.vic"},
			{"clearSelectionAction-NAME[ACTION]", "Clear Hits"},
			{"clearSelectionAction-TTT[ACTION]", "Removes the picked elements"},
			{"clearSelectionAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Close.vic"},
			{"resetRotCenterAction-NAME[ACTION]", "Reset Rotation Center"},
			{"resetRotCenterAction-TTT[ACTION]", "Resets the rotation center to the middle of the screen"},

			{"displayModeWireframeState-NAME[ACTION]", "Don't Fill Faces"},
			{"displayModeWireframeState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DisplayWireframe.vic"},
			{"displayModeWireframeState-TTT[ACTION]", "Shows faces unfilled (preferable for 3D)"},
			{"displayModeFilledState-NAME[ACTION]", "Fill Faces"},
			{"displayModeFilledState-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DisplayFilled.vic"},
			{"displayModeFilledState-TTT[ACTION]", "Shows some faces filled (bad in 3D mode)"},
            {"lineWeightOn-NAME[ACTION]", "Display Line Weights"},
            {"lineWeightOn-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LineWeightsOn.vic"},
            {"lineWeightOn-ICON-INACT[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LineWeightsOff.vic"},
            {"lineWeightOn-TTT[ACTION]", "Toggles display of line weights"},
            {"showInvisible-NAME[ACTION]", "Show Invisible"},
            {"showInvisible-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Eye.vic"},
            {"showInvisible-ICON-INACT[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ClosedEye.vic"},
            {"showInvisible-TTT[ACTION]", "Toggles display of invisible entities"},

			{"pmtTextSearchSettings", "Text Search Settings"},
			{"textSearchAction-NAME[ACTION]", "Search"},
			{"textSearchAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Binoculars2.vic"},
			{"textSearchAction-TTT[ACTION]", "Type in some text and press enter to search for it, use context menu for settings"},

			{"actionCopyToClipboard-NAME[ACTION]", "Copy"},
			{"actionCopyToClipboard-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Copy.vic"},
			{"actionCopyToClipboard-TTT[ACTION]", "Copies the current view as an image to the system clipboard"},
			{"actionCopyToClipboard-ACCEL[ACTION]", "Ctrl-C"},

            {"actionPaperSize-NAME[ACTION]", "Paper Size Display"},
            {"actionPaperSize-TTT[ACTION]", "Displays which part of the model will be printed on paper"},
            {"actionPaperSize_P-NAME[ACTION]", "Paper Size Display (Portrait)"},
            {"actionPaperSize_P-TTT[ACTION]", "Displays which part of the model will be printed on paper in portrait orientation"},
            {"actionPaperSize_L-NAME[ACTION]", "Paper Size Display (Landscape)"},
            {"actionPaperSize_L-TTT[ACTION]", "Displays which part of the model will be printed on paper in landscape orientation"},
            {"actionPaperSize_C-NAME[ACTION]", "Paper Center Display"},
            {"actionPaperSize_C-TTT[ACTION]", "Displays a cross at the place which would be printed to the center of the paper"},
            {"actionPaperSize_PC-NAME[ACTION]", "Paper Size Display (Portrait)"},
            {"actionPaperSize_PC-TTT[ACTION]", "Displays which part of the model will be printed on paper in portrait orientation"},
            {"actionPaperSize_LC-NAME[ACTION]", "Paper Size Display (Landscape)"},
            {"actionPaperSize_LC-TTT[ACTION]", "Displays which part of the model will be printed on paper in landscape orientation"},
            {"actionPaperSize_PL-NAME[ACTION]", "Paper Size Display"},
            {"actionPaperSize_PL-TTT[ACTION]", "Displays which part of the model will be printed on paper in portrait or landscape orientation"},
            {"actionPaperSize_PLC-NAME[ACTION]", "Paper Size Display"},
            {"actionPaperSize_PLC-TTT[ACTION]", "Displays which part of the model will be printed on paper in portrait or landscape orientation"},

			{"ppTextSearchBackward-NAME[ACTION]", "Search backward"},
			{"ppTextSearchCaseSensitive-NAME[ACTION]", "Search case sensitive"},
			{"ppTextSearchMatchWord-NAME[ACTION]", "Match only whole words"},

			{"cbModelView-TTT[ACTION]", "Named views: Allows to select a view defined in the file."},

			{"infBoundsMin", "Model Bounds (Minimum)"},
			{"infBoundsMax", "Model Bounds (Maximum)"},
			{"infBoundsExt", "Model Bounds (Extents)"},


			{"markerUnsupported", "(unsupported)"}
		};

	/**
	 * Returns the shared array itself; ListResourceBundle reads it when the bundle first builds
	 * its lookup table.
	 */
	protected Object[][] getContents() {
		return contents;
	}

}
