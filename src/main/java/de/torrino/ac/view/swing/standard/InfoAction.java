package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;

import java.awt.event.MouseEvent;

/**
 * A mouse tool that fits the content into the view when the view is clicked.
 */
public class InfoAction extends AbstractTool {

    /**
     * Creates the tool for the given view.
     */
    public InfoAction(ViewPanel panel) {
        // The key names the tool's texts and icon; the flag is passed on unchanged.
        super(panel, 32L, "fitToSizeAction");
    }

    /**
     * Any click fits, whichever button; the cast assumes the view is a SpatialCanvas.
     */
    @Override
    public void onMouseClicked(MouseEvent e) {
        ((SpatialCanvas) viewPanel).fitViewToModel();
    }
}
