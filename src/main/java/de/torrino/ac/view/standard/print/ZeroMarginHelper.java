/*
 * Adds a zero-margin checkbox to a PrintDialog. When it is ticked, the dialog's printable area
 * becomes the full paper size in millimetres. The user's own MediaPrintableArea is kept, first at
 * construction and again at each print start while the box is off. It is put back when the box is
 * cleared, the print is cancelled or the dialog closes. The checkbox state lives in preferences
 * under one boolean key, and loading that key can itself trigger the switch.
 */
package de.torrino.ac.view.standard.print;

import java.awt.event.ItemEvent;
import java.util.prefs.Preferences;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JCheckBox;

import unnamed.Label;

/**
 * Printing dialog extension where the margins of a paper size can be set to zero.
 *
 */
public class ZeroMarginHelper implements PrintDialog.Extension {
    /**
     * Starts unticked; loadPreferences may tick it later.
     */
    private final JCheckBox zeroMarginBox = new JCheckBox("", false);
    /**
     * May be null when the dialog's attributes hold no printable area; restoring then does nothing
     * and any zero area stays.
     */
    private MediaPrintableArea savedPrintableArea;

    public ZeroMarginHelper(final PrintDialog printDialog) {
        super();
        Label label = new Label("ZeroMarginHelper#enforceZeroMargin-NAME[ACTION]");
        label.setLabelFor(zeroMarginBox);
        // Captured before the listener is attached, so it holds the area the dialog opened with.
        savedPrintableArea = (MediaPrintableArea) printDialog.getAttributes().get(MediaPrintableArea.class);

        // Also fires when loadPreferences changes the state through setSelected, so loading "on"
        // applies zero margin at once.
        this.zeroMarginBox.addItemListener(e -> {
            switch (e.getStateChange()) {
                case ItemEvent.SELECTED:
                    applyZeroMargin(printDialog);
                    break;
                case ItemEvent.DESELECTED:
                    restoreMargin(printDialog);
                    break;
                default:
                    break;
            }
        });
        printDialog.addOption(label, this.zeroMarginBox);
        printDialog.addExtension(this);
    }

    private void applyZeroMargin(final PrintDialog printDialog) {
        // Re-checks the box because printStarting calls this whether or not it is ticked.
        if (zeroMarginBox.isSelected()) {
            final PrintRequestAttributeSet attributes = printDialog.getAttributes();
            final Media media = (Media) attributes.get(Media.class);
            // Takes the standard dimensions for the chosen named paper; for ISO A4 this gives 210
            // × 297 mm, so the area becomes (0, 0, 210, 297).
            final MediaSize paperSize = MediaSize.getMediaSizeForName((MediaSizeName) media);
            float w = paperSize.getX(MediaPrintableArea.MM);
            float h = paperSize.getY(MediaPrintableArea.MM);
            final MediaPrintableArea printableArea = new MediaPrintableArea(0, 0, w, h, MediaPrintableArea.MM);
            attributes.add(printableArea);
            // Tells the dialog that its attribute set was replaced so it can pick up the new area.
            printDialog.attributesChanged();
        }
    }

    private void restoreMargin(final PrintDialog printDialog) {
        if (!zeroMarginBox.isSelected()) {
            reapplySavedArea(printDialog);
            printDialog.attributesChanged();
        }
    }

    private void reapplySavedArea(final PrintDialog printDialog) {
        if (null != savedPrintableArea) {
            printDialog.getAttributes().add(savedPrintableArea);
        }
    }

    @Override
    public void dialogClosed(final PrintDialog printDialog) {
        // Puts back the saved area so the zero-margin area is not left behind in the attribute set
        // after closing.
        reapplySavedArea(printDialog);
    }

    @Override
    public void printStarting(final PrintDialog printDialog, final boolean b) {
        // The saved area is refreshed only while zero margin is off, when the attributes hold the
        // user's own area, so later restoring brings back the user's last choice.
        if (!zeroMarginBox.isSelected()) {
            savedPrintableArea = (MediaPrintableArea) printDialog.getAttributes().get(MediaPrintableArea.class);
        }
        // Applies zero margin just before printing, when the box is ticked.
        applyZeroMargin(printDialog);
    }

    @Override
    public void dialogOpened(final PrintDialog printDialog) {
    }

    @Override
    public void printFinished(final PrintDialog printDialog) {
    }

    @Override
    public void printCanceled(final PrintDialog printDialog) {
        // A cancelled print puts back the user's area, as closing the dialog does.
        reapplySavedArea(printDialog);
    }

    @Override
    public void loadPreferences(final PrintDialog printDialog, final Preferences preferences) {
        // Same key as savePreferences; off when nothing has been stored yet.
        this.zeroMarginBox.setSelected(preferences.getBoolean("Print_ZHM_on", false));
    }

    @Override
    public void savePreferences(final PrintDialog printDialog, final Preferences preferences) {
        preferences.putBoolean("Print_ZHM_on", this.zeroMarginBox.isSelected());
    }

}
