/*
 * Opens a dialog that shows the ACIS document of the selected tree node in a display panel. The
 * dialog's placement is restored from the panel's preferences under a fixed key, the display panel
 * is titled from the file name and node label, and a WindowCloseSaver writes placement and layout
 * back when the dialog is closed.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.acis.AcisDocument;
import de.torrino.gimmicks.swing.BasicAction;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import unnamed.LocalKey;

/**
 * Show the ACIS data of the selected tree node in a dialog.
 */
class ShowAcisDataAction extends BasicAction {
    final AcisFileStructureTreePanel panel;

    ShowAcisDataAction(AcisFileStructureTreePanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Does nothing without a selection, on a node that carries no ACIS data (the drawing) or
        // when the node has no ACIS document.
        TreePath p = panel.tree.getSelectionPath();
        if (p == null || !(p.getLastPathComponent() instanceof AcisFileStructureTreePanel.AcisNode)) return;
        AcisFileStructureTreePanel.AcisNode acisNode = (AcisFileStructureTreePanel.AcisNode) p.getLastPathComponent();
        final AcisDocument document = acisNode.getDocument();
        if (document == null) {
            return;
        }
        // The dialog is owned by the panel's window, and its title shows the node label and the
        // document version.
        final JDialog window = new JDialog(SwingUtilities.getWindowAncestor(panel),
                String.format("ACIS data of %s (Version %s)", acisNode.getLabel(), document.getVersion()));
        final LocalKey placement = new LocalKey("AcisFileStructureTreePanel#DIALOG");
        if (panel.preferences != null) {
            placement.load(panel.preferences);
        }
        // A saved placement is only loaded when the panel has preferences; when restore reports
        // false the dialog opens at 1200 by 800.
        if (!placement.restore(window)) {
            window.setSize(1200, 800);
        }
        window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        String name = Objects.requireNonNull(acisNode.getLabel()).toString();
        String filename = acisNode.getFileNode().getFileName();
        String title;
        if (filename == null) {
            title = name;
        } else {
            // The larger of the last slash and backslash positions marks where the file name
            // starts; with neither it is -1 and the whole string is kept, e.g. dir\part.sat with
            // label Body gives part.sat_Body.
            int separatorIndex = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
            title = filename.substring(separatorIndex + 1) + '_' + name;
        }
        final AcisFileDisplayPanel acisFileDisplayPanel = new AcisFileDisplayPanel(document, acisNode.getContext(), title);
        window.getContentPane().add(acisFileDisplayPanel);

        window.addWindowListener(new WindowCloseSaver(this, placement, window, acisFileDisplayPanel));
        // Loading the layout is queued so it runs after the current event, once the dialog has
        // been made visible.
        SwingUtilities.invokeLater(() -> acisFileDisplayPanel.loadLayout(panel.preferences));
        window.setVisible(true);
    }
}
