package de.torrino.ac.swing;

import java.awt.Color;

/**
 * Constants of the viewer application.
 */
public interface ViewerConstants {
    /** Version of the viewer. */
    String VERSION = ModuleVersion.VERSION.toString();
    /** Release date of the viewer. */
    String RELEASE_DATE = ModuleVersion.getReleaseDate();

    /** Black. */
    Color BLACK = Color.BLACK;
    /** Light blue, the progress color while loading. */
    Color LIGHT_BLUE = new Color(0x80, 0xC0, 0xFF);
    /** No color: the look and feel's default is used. */
    Color DEFAULT_COLOR = null;
}
