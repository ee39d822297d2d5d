/*
 * Callbacks through which a view reports layer visibility changes and rebinding of its layers.
 */
package de.torrino.ac.view;

import de.torrino.ac.database.Layer;

public interface HostListener {
    void onVisibilityChanged(View host, Layer layer, Layer.LayerAppearance newAppearance);
    void onLayersChanged(View host);
}
