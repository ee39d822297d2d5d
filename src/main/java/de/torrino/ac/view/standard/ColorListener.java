/*
 * Callback for a view's background color and brightness flag changing.
 */
package de.torrino.ac.view.standard;

import java.awt.Color;

/**
 * Listens to color/brightness changes.
 */
public interface ColorListener {

    void colorChanged(AnimatedLayerView animatedLayerView, Color backgroundColor, boolean dark);

}
