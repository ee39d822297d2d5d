package de.torrino.ac.swing;

import de.torrino.util.ImageUtils;

import java.awt.Color;

/**
 * Constants of the viewer application.
 */
public interface ViewerConstants {
    /** Version of the viewer. */
    String VERSION = ModuleVersion.VERSION.toString();
    /** Release date of the viewer. */
    String RELEASE_DATE = ModuleVersion.getReleaseDate();
    /** Name of the application edition shown under the version, {@code null} when none is set. */
    String APP_NAME = ImageUtils.getStringProperty("dxfviewer.appname", null);

    /** Black. */
    Color BLACK = Color.BLACK;
    /** Light blue, the progress color while loading. */
    Color LIGHT_BLUE = new Color(0x80, 0xC0, 0xFF);
    /** No color: the look and feel's default is used. */
    Color DEFAULT_COLOR = null;
}
