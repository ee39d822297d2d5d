/*
 * Lets the user pick an entity by name from all drawings under the tree root and hands the
 * matching copy target to the panel. The panel collects names into a sorted map from display name
 * to copy target; when caching is enabled, the map and its key array are kept on the panel. The
 * names fill a non-editable combo box in an OK/Cancel dialog, where typed decimal digits go to the
 * panel's lookup helper to choose a row, and on OK the chosen name is mapped back to its target.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.ac.database.CopyTarget;
import de.torrino.gimmicks.swing.BasicAction;
import de.torrino.i18n.Messages;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import unnamed.EmptyArrays;

/**
 * Search ACIS entity node by name using a combo box showing all node names and whose
 * {@link JComboBox.KeySelectionManager} selects an entry from the typed digits.
 */
class FindNameAction extends BasicAction {
    final AcisFileStructureTreePanel panel;

    FindNameAction(AcisFileStructureTreePanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AcisFileStructureTreePanel.RootNode rootNode = (AcisFileStructureTreePanel.RootNode) panel.treeModel.getRoot();
        if (rootNode == null || rootNode.children.isEmpty()) return;
        Map<String, CopyTarget> map;
        String[] names;
        // The map and the name array are cached together, so the non-null check on the names
        // stands for both.
        if (panel.cacheEnabled && panel.nameCache != null) {
            map = panel.nameMapCache;
            names = panel.nameCache;
        } else {
            // Keys are split on the panel's handle separator; when both have a second field, those
            // fields decide first, otherwise each key is left-padded with zeros by the length of
            // its first field so shorter first fields sort first, e.g. first fields 9 and 10
            // become fifteen zeros plus 9 and fourteen zeros plus 10, so 9 comes first.
            map = new TreeMap<>((o1, o2) -> {
                String[] f1 = AcisFileStructureTreePanel.HANDLE_SEPARATOR.split(o1);
                String[] f2 = AcisFileStructureTreePanel.HANDLE_SEPARATOR.split(o2);
                if (f1.length > 1 && f2.length > 1) {
                    int cmp = f1[1].compareTo(f2[1]);
                    if (cmp != 0) return cmp;
                }
                return ("0000000000000000".substring(f1[0].length()) + o1)
                        .compareTo("0000000000000000".substring(f2[0].length()) + o2);
            });
            // One drawing gets no suffix; with several, each drawing's names get its file name in
            // parentheses, or File n with n as its zero-based position when it has none, e.g. an
            // unnamed second drawing adds (File 1).
            if (rootNode.children.size() == 1) {
                AcisFileStructureTreePanel.collectNames(map, rootNode.children.get(0), "");
            } else {
                int n = 0;
                for (final AcisFileStructureTreePanel.DrawingNode drawingNode : rootNode.children) {
                    String filename = drawingNode.drawing.getFileName();
                    if (filename == null) {
                        filename = "File " + n;
                    }
                    AcisFileStructureTreePanel.collectNames(map, drawingNode, " (" + filename + ')');
                    ++n;
                }
            }
            // The array follows the map's comparator order, which is the order shown and searched
            // by the key lookup.
            names = map.keySet().toArray(EmptyArrays.EMPTY_STRINGS);
            if (panel.cacheEnabled) {
                panel.nameMapCache = map;
                panel.nameCache = names;
            }
        }

        ComboBoxModel<String> model = new DefaultComboBoxModel<>(names);
        JComboBox<String> comboBox = new JComboBox<>(model);
        comboBox.setEditable(false);
        comboBox.setKeySelectionManager(new JComboBox.KeySelectionManager() {
            final StringBuilder builder = new StringBuilder();
            @Override
            public int selectionForKey(char keyChar, ComboBoxModel aModel) {
                boolean search = false;
                // Only decimal digits and backspace change the buffer; other keys return -1 and
                // keep the current selection.
                switch (keyChar) {
                    case '0': case '1': case '2': case '3': case '4':
                    case '5': case '6': case '7': case '8': case '9':
                        builder.append(keyChar);
                        search = true;
                        break;
                    case 0x08:
                        int len = builder.length();
                        if (len > 0) {
                            builder.setLength(len - 1);
                            search = true;
                        }
                        break;
                }
                if (search) {
                    // The helper searches the ordered names with the typed digits, and the index
                    // it returns becomes the selection.
                    return AcisFileStructureTreePanel.access$2100(names, builder.toString());
                } else {
                    return -1;
                }
            }
        });
        comboBox.setFocusable(true);
        int result = JOptionPane.showConfirmDialog(panel.tree, comboBox,
                Messages.get("titleSearchForHandle"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (0 == result) {
            final Object selected = comboBox.getSelectedItem();
            // The selected string is the map key, so the lookup turns the chosen name back into
            // its copy target.
            final CopyTarget target = selected != null ? map.get(selected.toString()) : null;
            if (target != null) {
                panel.selectTarget(target);
            }
        }
    }

    public BasicAction copyAction() throws CloneNotSupportedException {
        return    (BasicAction) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyAction();
    }
}
