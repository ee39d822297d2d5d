/*
 * Stacks metadata panels top to bottom in a vertical Box. Each panel is built in embedded mode, so
 * it shows its whole table without scrolling of its own, and each gets an etched border.
 */
package de.torrino.ac.view.swing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

import unnamed.MergedProperties;

public class MetaDataStack extends JPanel {

    private final Box box;

    public MetaDataStack() {
        super(new BorderLayout());
        box = Box.createVerticalBox();
        add(box, BorderLayout.CENTER);
    }

    public void addMetaDataPanel(MergedProperties props) {
        final MetaDataPanel panel = new MetaDataPanel(props, true);
        panel.setBorder(BorderFactory.createEtchedBorder());
        box.add(panel);
    }
}
