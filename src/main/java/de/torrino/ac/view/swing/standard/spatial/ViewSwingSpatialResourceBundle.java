/*
 * Default texts for the spatial Swing view as a ListResourceBundle; lookups for locales without
 * their own bundle, and keys missing from one, fall back to this table.
 */
package de.torrino.ac.view.swing.standard.spatial;

import java.util.ListResourceBundle;

public class ViewSwingSpatialResourceBundle extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        // Keys must match those requested by the localized widgets; %n markers are positional, so
        // tttProjReferenceDistance shows arguments 0 and 2 but skips 1, and 3d.keyboard.commands
        // holds a classpath path to an HTML page rather than display text.
        return new Object[][] {
            {"cbBackclip-NAME[ACTION]",                 "Backclipping"},
            {"pmcLeft",                                 "LEFT"},
            {"pmcTop",                                  "TOP"},
            {"tttProjReferenceDistance",                "Distance: %0; View Width: %2"},
            {"tttProjModelCenter",                      "Center: %0; %1; %2 (Distance: %3)"},
            {"tttProjFrontClipDist",                    "Front Clip Distance: %0"},
            {"tttProjBackClipDist",                     "Back Clip Distance: %0"},
            {"pmpViewBoth",                             "Both"},
            {"pmpViewLeft",                             "Left"},
            {"pmpViewTop",                              "Top"},
            {"ReducedViewPanel3DSwing:lbReducedMode-NAME[ACTION]", "Moving Mode:"},
            {"ReducedViewPanel3DSwing:ciMoveFull",      "Move full"},
            {"ReducedViewPanel3DSwing:ciMoveBBox",      "Move BBox"},
            {"ReducedViewPanel3DSwing:ciMoveReduced",   "Move reduced"},
            {"3d.keyboard.commands", "/de/torrino/ac/view/swing/standard/spatial/keyboard-commands_EN.html"},
        };
    }
}
