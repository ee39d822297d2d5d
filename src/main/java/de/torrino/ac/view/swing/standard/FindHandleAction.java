/*
 * Lets the user pick one entity handle from all drawings under the tree root and selects it in the
 * panel's tree. The handle items are built on each call, or taken from the panel's cache when
 * caching is on, then sorted and shown in a non-editable combo box inside an OK/Cancel dialog.
 * While the dialog is open, a key selection manager collects typed hex digits and asks the panel's
 * lookup helper which row to select. Only on OK does the chosen item's handle go to the panel's
 * handle selection.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.ac.database.Handle;
import de.torrino.gimmicks.swing.BasicAction;
import de.torrino.i18n.Messages;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Search entity by handle using a combo box showing all handles and whose
 * {@link JComboBox.KeySelectionManager} selects an entry from the typed hex digits.
 */
class FindHandleAction extends BasicAction {
    /**
     * Panel whose tree model, caches, tree component and handle selection this action reads and
     * drives.
     */
    final AcisFileStructureTreePanel panel;

    FindHandleAction(AcisFileStructureTreePanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AcisFileStructureTreePanel.RootNode rootNode = (AcisFileStructureTreePanel.RootNode) panel.treeModel.getRoot();
        // An empty tree, or a root without drawings, ends the action before any dialog opens.
        if (rootNode == null || rootNode.children.isEmpty()) return;
        Vector<AcisFileStructureTreePanel.HandleItem> vector;
        // A cached vector is reused as is, so it reflects the drawings as they were when it was
        // built; the cache is only filled when caching is enabled.
        if (panel.cacheEnabled && panel.handleItemsCache != null) {
            vector = panel.handleItemsCache;
        } else {
            // Summing the object set sizes presizes the vector to one item per handle of every
            // drawing, e.g. drawings with 120 and 30 objects give a capacity of 150.
            int n = 0;
            for (AcisFileStructureTreePanel.DrawingNode drawingNode : rootNode.children) {
                n += drawingNode.drawing.getObjectSet().size();
            }
            vector = new Vector<>(n);
            // With one drawing the items carry no drawing name; with several, each item also gets
            // the display name of the drawing it came from.
            if (rootNode.children.size() == 1) {
                for (final AcisFileStructureTreePanel.DrawingNode drawing : rootNode.children) {
                    for (Handle handle : drawing.drawing.getObjectSet()) {
                        vector.add(new AcisFileStructureTreePanel.HandleItem(handle));
                    }
                }
            } else {
                for (final AcisFileStructureTreePanel.DrawingNode drawingNode : rootNode.children) {
                    final String displayName = drawingNode.drawing.toString();
                    for (Handle handle : drawingNode.drawing.getObjectSet()) {
                        vector.add(new AcisFileStructureTreePanel.HandleItem(handle, displayName));
                    }
                }
            }
            // Sorting by the items' natural order happens before caching, so the model and the
            // cache both hold the sorted list that the key lookup searches.
            Collections.sort(vector);
            if (panel.cacheEnabled) {
                panel.handleItemsCache = vector;
            }
        }
        ComboBoxModel<AcisFileStructureTreePanel.HandleItem> model = new DefaultComboBoxModel<>(vector);
        JComboBox<AcisFileStructureTreePanel.HandleItem> comboBox = new JComboBox<>(model);
        comboBox.setEditable(false);
        comboBox.setKeySelectionManager(new JComboBox.KeySelectionManager() {
            // The typed digits live in this manager, so they accumulate across keystrokes for this
            // combo box only; each run of the action starts with an empty buffer.
            final StringBuilder builder = new StringBuilder();
            @Override
            public int selectionForKey(char keyChar, ComboBoxModel aModel) {
                boolean search = false;
                // Hex digits are appended upper-cased (typing 1, a, f gives 1AF) and backspace
                // drops the last one; any other key, or backspace on an empty buffer, returns -1,
                // which leaves the combo box selection as it is.
                switch (keyChar) {
                    case '0': case '1': case '2': case '3': case '4':
                    case '5': case '6': case '7': case '8': case '9':
                    case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                        builder.append(keyChar);
                        search = true;
                        break;
                    case 'a': case 'b':case 'c': case 'd': case 'e': case 'f':
                        builder.append(Character.toUpperCase(keyChar));
                        search = true;
                        break;
                    case 0x08:
                        int len = builder.length();
                        if (len > 0) {
                            builder.setLength(len - 1);
                            search = true;
                        }
                }
                if (search) {
                    // The helper gets the sorted items and the current digits, and the index it
                    // returns becomes the combo box selection.
                    return AcisFileStructureTreePanel.access$1500(vector, builder.toString());
                } else {
                    return -1;
                }
            }
        });
        comboBox.setFocusable(true);
        int result = JOptionPane.showConfirmDialog(panel.tree, comboBox,
                Messages.get("titleSearchForHandle"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // 0 is JOptionPane.OK_OPTION; cancelling or closing the dialog selects nothing.
        if (0 == result) {
            AcisFileStructureTreePanel.HandleItem item = (AcisFileStructureTreePanel.HandleItem) comboBox.getSelectedItem();
            // Items without an entity are ignored, so only a real handle reaches the panel's
            // selection.
            if (item != null && item.entity != null) {
                panel.selectHandle(item.entity.getHandle());
            }
        }
    }

    /**
     * clone and copyAction both end in the superclass clone, so either gives the same kind of
     * copy.
     */
    public BasicAction copyAction() throws CloneNotSupportedException {
        return (BasicAction) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyAction();
    }
}
