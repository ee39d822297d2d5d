/*
 * Holds the English texts of the output, page settings and read error dialogs as key/text pairs,
 * which ListResourceBundle loads into its lookup on the first request for a key. Keys ending in
 * -NAME[ACTION] or -TTT[ACTION] name texts for controls and their tooltips, and texts holding %0
 * take one value that the caller formats in.
 */
package de.torrino.ac.swing.dialogs;

import java.util.ListResourceBundle;

/**
 * The resource bundle of the output, print and read error dialogs.
 *
 * @noinspection HardCodedStringLiteral
 */
public class DialogsResourceBundle extends ListResourceBundle {
    /**
     * Each row must be exactly a key followed by its text, both non-null, because
     * ListResourceBundle rejects null keys or values when it builds its lookup. Keys are grouped
     * by dialog only for reading, and the order of rows does not matter to lookups.
     */
    static final Object[][] contents = {
        // output dialog
        {"Save to file:-NAME[ACTION]", "Save to file:"},
        {"Pipe to command:-NAME[ACTION]", "Pipe to command:"},
        {"Select...-NAME[ACTION]", "Select..."},
        {"Select output file", "Select output file"},
        {"Select command", "Select command"},
        {"Save as SVG", "Save as SVG"},
        {"titleSecurity", "Security Restriction"},
        {"errSecurity", "This action is not allowed: %0"},

        // page settings
        {"Paper format:", "Paper format:"},
        {"Paper width:", "Paper width:"},
        {"Paper height:", "Paper height:"},
        {"Left margin:", "Left margin:"},
        {"Right margin:", "Right margin:"},
        {"Top margin:", "Top margin:"},
        {"Bottom margin:", "Bottom margin:"},
        {"Horizontal alignment:", "Horizontal alignment:"},
        {"Vertical alignment:", "Vertical alignment:"},
        {"Left", "Left"},
        {"Center", "Center"},
        {"Right", "Right"},
        {"Top", "Top"},
        {"Bottom", "Bottom"},
        {"rotate image-NAME[ACTION]", "Rotate image"},
        {"rotate image-TTT[ACTION]", "Turn the image by 90 degrees"},
        {"paint monochrome-NAME[ACTION]", "Paint monochrome"},
        {"paint monochrome-TTT[ACTION]", "Paint all in black"},
        {"Format Footnote", "The paper format describes the page before '%0' is applied."},

        // read error dialog
        {"ReadErrorDialog.title", "Error while Reading"},
        {"ReadErrorDialog.intro", "The file could not be read completely."},
        {"ReadErrorDialog.request", "Please send a bug report with the %0 bytes of data which caused the problem."},
        {"ReadErrorDialog.analysis", "Analysis"},
        {"ReadErrorDialog.recommendCont", "You may continue with the part which was read."},
        {"ReadErrorDialog.risks", "Risks"},
        {"ReadErrorDialog.noRisk", "Continuing does not change the file."},
        {"ReadErrorDialog..dl2large.title", "Data too large"},
        {"ReadErrorDialog..dl2large.msg", "The data is too large to be sent (%0)."},
        {"ReadErrorDialog.btCancel-NAME[ACTION]", "Cancel"},
        {"ReadErrorDialog.btContinue-NAME[ACTION]", "Continue"},
        {"ReadErrorDialog.btDetails-NAME[ACTION]", "Details..."},
        {"ReadErrorDialog.neverAgain-NAME[ACTION]", "Don't show this dialog again"},
        {"ReadErrorDialog.highRisk", "Continuing may lose or expose private data of this kind."},
        {"ReadErrorDialog.lowRisk", "Continuing may lose data of this kind."},
        {"Category.Venial", "The problem is small; the drawing stays usable."},
        {"Category.Substantial", "Visible content of the drawing may be missing."},
        {"Category.Fatal", "The drawing is unusable; it cannot be shown."},
        {"Category.Unknown", "The weight of the problem is not known."},
    };

    @Override
    protected Object[][] getContents() {
        // Hands out the shared static table itself, not a copy, so a change to a row here is seen
        // by every bundle instance that has not yet loaded its lookup.
        return contents;
    }
}
