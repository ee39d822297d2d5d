/*
 * Adds no entries; English lookups inherit the base bundle's table unchanged.
 */
package de.torrino.ac.view.swing.standard.spatial;

public class ViewSwingSpatialResourceBundle_en extends ViewSwingSpatialResourceBundle {
}
