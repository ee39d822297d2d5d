package de.torrino.ac.view.standard;

import unnamed.WriteListener;
import unnamed.Renderer;

/**
 * An object which produces output onto a renderer
 *
 */
public interface Painter {

    /**
     * Draw this into a given device
     *
     * @param target    the device to draw into
     * @param fontScale additional scaling of the font
     * @param renderProperties the listener used while rendering
     * @return <code>false</code> if rendering was aborted, <code>true</code> if it completed
     */
    boolean accept(Renderer target, double fontScale, double pixelSize, boolean lineMode, int screenHeight, WriteListener renderProperties);
}
