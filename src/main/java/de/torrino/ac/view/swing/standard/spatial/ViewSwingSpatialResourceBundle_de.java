/*
 * German texts for the spatial Swing view, chosen by ResourceBundle lookup for German locales; any
 * key absent here is resolved from the base bundle, which acts as its parent.
 */
package de.torrino.ac.view.swing.standard.spatial;

import java.util.ListResourceBundle;

public class ViewSwingSpatialResourceBundle_de extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        // Keys and placeholder positions mirror the base table one for one, so a format call
        // passes the same arguments in either language; the keyboard commands entry points to the
        // German HTML page instead of the English one.
        return new Object[][] {
                {"cbBackclip-NAME[ACTION]",         "Backclipping"},
                {"pmcLeft",                         "LINKS"},
                {"pmcTop",                          "OBEN"},
                {"tttProjReferenceDistance",        "Abstand: %0; Ansichtsbreite: %2"},
                {"tttProjModelCenter",              "Zentrum: %0; %1; %2 (Abstand: %3)"},
                {"tttProjFrontClipDist",            "Front-Clip-Abstand: %0"},
                {"tttProjBackClipDist",             "Back-Clip-Abstand: %0"},
                {"pmpViewBoth",                     "Beide"},
                {"pmpViewLeft",                     "Links"},
                {"pmpViewTop",                      "Oben"},
                {"ReducedViewPanel3DSwing:lbReducedMode-NAME[ACTION]",   "Bewegungsmodus:"},
                {"ReducedViewPanel3DSwing:ciMoveFull",      "Komplett"},
                {"ReducedViewPanel3DSwing:ciMoveBBox",      "Maximalbox"},
                {"ReducedViewPanel3DSwing:ciMoveReduced",   "reduziert"},
                {"3d.keyboard.commands", "/de/torrino/ac/view/swing/standard/spatial/keyboard-commands_DE.html"},
        };
    }
}
