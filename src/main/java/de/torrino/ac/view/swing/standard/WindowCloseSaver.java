/*
 * Writes the dialog's placement and the display panel's layout to the owning action's panel
 * preferences when the user asks to close the dialog.
 */
package de.torrino.ac.view.swing.standard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import unnamed.LocalKey;

/**
 * Save the dialog placement and the display panel layout on close.
 */
class WindowCloseSaver extends WindowAdapter {
    final LocalKey placement;
    final JDialog window;
    final AcisFileDisplayPanel panel;
    final ShowAcisDataAction action;

    WindowCloseSaver(ShowAcisDataAction action, LocalKey placement, JDialog window, AcisFileDisplayPanel panel) {
        this.action = action;
        this.placement = placement;
        this.window = window;
        this.panel = panel;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // windowClosing fires on a close request from the window controls; without preferences
        // nothing is saved, otherwise both go to the same preferences the action loaded them from.
        if (action.panel.preferences != null) {
            placement.save(action.panel.preferences, window);
            panel.saveLayout(action.panel.preferences);
        }
    }
}
