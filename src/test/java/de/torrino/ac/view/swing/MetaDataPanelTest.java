/*
 * Builds a MetaDataPanel for a freshly created drawing's document info. It checks that the list of
 * row labels in its scroll pane's row header is tall enough to hold its last label.
 */
package de.torrino.ac.view.swing;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import de.torrino.i18n.Messages;

import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MetaDataPanelTest {
    @Test
    void theRowHeaderHoldsTheLabelOfTheLastRow() {
        Messages.load("de.torrino.ac.view.swing.SwingBasicResourceBundle");
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final MetaDataPanel panel = new MetaDataPanel(drawing.getDocumentInfo(), false);
        // The scroll pane is taken to be the panel's last component.
        final JScrollPane pane = (JScrollPane) panel.getComponent(panel.getComponentCount() - 1);
        final JList<?> header = (JList<?>) pane.getRowHeader().getView();
        final int last = header.getModel().getSize() - 1;
        // At least two rows are needed so that the last cell lies below other cells.
        assertTrue(last > 0, "several rows");
        final Rectangle cell = header.getCellBounds(last, last);
        // The bottom of the last cell must not exceed the header's preferred height, or the header
        // reserves no room for that label.
        assertTrue(cell.getMaxY() <= header.getPreferredSize().height, cell + " lies below " + header.getPreferredSize());
    }
}
