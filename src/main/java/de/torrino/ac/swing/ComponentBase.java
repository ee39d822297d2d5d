package de.torrino.ac.swing;

import java.awt.Component;

import javax.swing.JFrame;

import unnamed.LocalKey;

/**
 * Base of the viewer's main window.
 */
public class ComponentBase extends JFrame implements ViewerConstants {
    private static final long serialVersionUID = 1L;

    /**
     * Give this window the bounds stored under the key. Without stored bounds the window is
     * packed and placed relative to a component.
     *
     * @param key        key of the stored bounds
     * @param relativeTo component to center on, or {@code null} to center on the screen
     */
    protected void restoreBounds(LocalKey key, Component relativeTo) {
        // Packing must come first, since centering uses the window's size.
        if (!key.restore(this)) {
            pack();
            setLocationRelativeTo(relativeTo);
        }
    }
}
