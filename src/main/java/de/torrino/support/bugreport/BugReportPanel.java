/*
 * Shows a BugReportModel as a tree on the left of a horizontal split pane, with a detail view for
 * the selected node on the right. The tree is built once, in the constructor, from nested node
 * classes that all implement DetailNode. The root holds the exception chain, the environment
 * (operating system, and Java with runtime and VM), the file, the raw data and the extra entries.
 * Each selection swaps the detail panel's content for a view that the node builds anew. The
 * divider position is restored from dividerKey when preferences are given, and it is written back
 * by saveDivider.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.database.ReadErrorData.ErrorDescriptor;
import de.torrino.ac.database.ReadErrorData.ReadErrorInfo;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import unnamed.EmptyArrays;
import unnamed.FitRowTable;
import unnamed.KeyedIntPreference;
import unnamed.IntSetting;
import unnamed.LocalizedSplitPane;

/**
 * Displays a bug report.
 *
 */
public class BugReportPanel extends JPanel {

    static {
        Messages.loadBundle("de.torrino.support.bugreport.BugReportResourceBundle");
    }

    /**
     * Divider setting with default -1. The constructor reads it and saveDivider writes it.
     */
    private static final IntSetting dividerKey = new KeyedIntPreference("PP_BUGREPORT_DIVIDER", -1);

    /** The split pane. */
    private final LocalizedSplitPane splitPane = new LocalizedSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /** The tree. */
    private final JTree tree;
    /** The detail panel. */
    private final JPanel detailPanel;


    public BugReportPanel(BugReportModel report, Preferences p) {
        super(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
        //
        // Tree erzeugen
        //
        tree = new JTree(createRoot(report));
        splitPane.setLeftComponent(tree);
        //
        // Detail-Seite
        //
        detailPanel = new JPanel(new BorderLayout());
        splitPane.setRightComponent(detailPanel);
        // Single selection ensures that only one detail view is shown at a time.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> {
            // The cast holds because every node under createRoot extends CompositeNode or
            // LeafNode, and both implement DetailNode.
            DetailNode node = (DetailNode) e.getPath().getLastPathComponent();
            JComponent view = node == null ? null : node.getDetailView();
            // The old view goes first. A node whose view is null, such as EnvironmentNode or
            // ExtrasNode, leaves the right side empty.
            detailPanel.removeAll();
            if (view != null) {
                detailPanel.add(view, BorderLayout.CENTER);
            }
            // Swing does not re-lay out a panel after its children change, so it is invalidated,
            // validated and repainted explicitly.
            detailPanel.invalidate();
            detailPanel.validate();
            detailPanel.repaint();
        });
        // getRowCount is read again on each pass and grows as rows open. Nested rows revealed by
        // an earlier expansion are reached later in the same loop. For example, expanding
        // Environment exposes Java, whose row is then expanded as well, so every level ends up
        // open.
        for (int i = 0; i < tree.getRowCount(); ++i) {
            tree.expandRow(i);
        }
        // The listener is registered above, so selecting the root row here already fires it. The
        // root's XML view is therefore visible from the start.
        tree.setSelectionRow(0);
        //
        // Weiteres
        //
        if (p != null) {
            // With preferences, the divider is restored through dividerKey, with 0.5 as the
            // fallback proportion. p itself is not passed on.
            splitPane.restoreDividerLocation(dividerKey, 0.5d);
        }
        else {
            // setDividerLocation(double) works from the pane's current size, which is zero before
            // layout. Deferring the call with invokeLater lets the half-way split apply to the
            // real width.
            SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.5));
        }
    }


    /**
     * Speichert die Position des Dividers in den Einstellungen.
     *
     * @param p die Einstellungen
     */
    public void saveDivider(Preferences p) {
        // BugReportDialog.closeDialog calls this only when its preferences are non-null.
        dividerKey.save(p);
    }


    /**
     * Erzeugt die Baumstruktur.
     *
     * @param report the report
     * @return the tree node
     */
    private TreeNode createRoot(BugReportModel report) {
        // The root is a BugReportNode with a null parent.
        return new BugReportNode(report);
    }


    /**
     * values is a flat list of label/value pairs. Row r shows values[2r] and values[2r+1]. Three
     * pairs make six values and three rows.
     */
    private static JComponent createPropertyTable(Object...values) {
        if (values.length % 2 == 1) {
            // An odd count would leave a label without a value, and getValueAt would index past
            // the array on the last row.
            throw new InternalError("Need even number of objects");
        }
        return new JScrollPane(new FitRowTable(new TableModel() {

            @Override
            public int getRowCount() {
                // Integer halving is exact here because the length was checked to be even. For
                // example, six values give three rows.
                return values.length / 2;
            }

            @Override
            public int getColumnCount() {
                return 2;
            }


            @Override
            public String getColumnName(int columnIndex) {
                switch (columnIndex) {
                    case 0: return Messages.getString("BugReportDisplay.Column.Item");
                    case 1: return Messages.getString("BugReportDisplay.Column.Value");
                    default: return null;
                }
            }


            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }


            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Every cell is read-only, so the table never needs setValueAt.
                return false;
            }


            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Maps a cell onto the flat array. Row 1, column 1 reads values[1*2+1] =
                // values[3], the second pair's value.
                return values[rowIndex * 2 + columnIndex];
            }


            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

                // Unreachable through editing, since isCellEditable always returns false.
                throw new UnsupportedOperationException("Setting is not enabled!");
            }


            // The values never change, so no listener is kept and no change events are fired.
            @Override
            public void addTableModelListener(TableModelListener l) {
                // Nichts zu tun, da nix gespeichert wird.
            }


            @Override
            public void removeTableModelListener(TableModelListener l) {
                // Nichts zu tun, da nix gespeichert wird.
            }
        }));
    }


    ////////////////////////////////////////////////////////////////////////
    ////
    //// Baumstruktur
    ////
    ////////////////////////////////////////////////////////////////////////


    private interface DetailNode extends TreeNode {
        /**
         * Returns the detail view for this node.
         *
         * @return the detail view, or {@code null} if none is known
         */
        JComponent getDetailView();
    }


    /**
     * Ein innerer Knoten für die Baumstruktur.
     */
    private abstract static class CompositeNode implements DetailNode {

        /** Parent node. */
        @SuppressWarnings("WeakerAccess")
        protected final TreeNode parent;
        /** Liste der Kinder */
        protected final List<TreeNode> children = new LinkedList<>();


        /**
         * parent is null only for the root BugReportNode.
         */
        protected CompositeNode(TreeNode parent) {
            this.parent = parent;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            // children keeps insertion order, which is the order shown in the tree.
            return children.get(childIndex);
        }


        @Override
        public int getChildCount() {
            return children.size();
        }


        @Override
        public TreeNode getParent() {
            return parent;
        }


        @Override
        public int getIndex(TreeNode node) {
            // Returns -1 when the node is not a direct child.
            return children.indexOf(node);
        }


        @Override
        public boolean getAllowsChildren() {
            return true;
        }


        @Override
        public boolean isLeaf() {
            // Always false, so the tree treats the node as inner even when children is empty, for
            // example an ExtrasNode with no entries.
            return false;
        }


        @Override
        public Enumeration<TreeNode> children() {
            return Collections.enumeration(children);
        }
    }

    /**
     * Ein Knoten für die Baumstruktur.
     */
    private abstract static class LeafNode implements DetailNode {

        /** Parent node. */
        private final TreeNode parent;


        protected LeafNode(TreeNode parent) {
            this.parent = parent;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            // A leaf has no children, so any index gives null.
            return null;
        }


        @Override
        public int getChildCount() {
            return 0;
        }


        @Override
        public TreeNode getParent() {
            return parent;
        }


        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }


        @Override
        public boolean getAllowsChildren() {
            return false;
        }


        @Override
        public boolean isLeaf() {
            return true;
        }


        @Override
        public Enumeration<TreeNode> children() {
            return Collections.emptyEnumeration();
        }
    }


    /**
     * Ein Knoten für Stacktrace-Elemente.
     */
    private class StacktraceNode extends LeafNode {
        private final String[] lines;


        @SuppressWarnings("WeakerAccess")
        public StacktraceNode(TreeNode parent, List<String> lines) {
            super(parent);
            // Converted into an array because the JList constructor takes one. The empty array
            // only supplies the element type.
            this.lines = lines.toArray(EmptyArrays.EMPTY_STRINGS);
        }

        @Override
        public JComponent getDetailView() {
            // A new list is built on every selection and is not cached.
            return new JScrollPane(new JList(lines));
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.Stacktrace");
        }
    }


    /**
     * Ein Knoten für Exceptions.
     */
    private class ExceptionNode extends CompositeNode {
        private final ExceptionInfo exception;


        public ExceptionNode(TreeNode parent, ExceptionInfo exception) {
            super(parent);
            this.exception = exception;
            // This recursion turns the cause chain into nested nodes and ends at the first null
            // cause. For an exception with one cause, the node gets an ExceptionNode for the cause
            // first, then its own StacktraceNode. The cause node holds only its stack trace.
            if (exception.getCause() != null) {
                children.add(new ExceptionNode(this, exception.getCause()));
            }
            children.add(new StacktraceNode(this, exception.getStacktrace()));
        }

        @Override
        public JComponent getDetailView() {
            // Null details give no view, so the right side stays empty.
            String fullText = exception.getDetails();
            return fullText != null
                    ? new JScrollPane(new BugReportTextArea(fullText))
                    : null;
        }

        @Override
        public String toString() {
            // The tree label is the localized pattern filled with the exception message.
            return Messages.format("BugReportDisplay.Exception1", exception.getMessage());
        }
    }


    /**
     * Container für die Umgebung.
     */
    private class EnvironmentNode extends CompositeNode {
        private final BugReportModel report;


        public EnvironmentNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
            // The operating system comes before Java in the tree.
            children.add(new OperatingSystemNode(this, report));
            children.add(new JavaNode(this, report));
        }

        @Override
        public JComponent getDetailView() {
            // A grouping node without its own view.
            return null;
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.Environment");
        }
    }


    /**
     * Ein Knoten für das Betriebssystem.
     */
    private class OperatingSystemNode extends LeafNode {
        private final BugReportModel report;


        public OperatingSystemNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
        }

        @Override
        public JComponent getDetailView() {
            // Three pairs give a three-row table.
            return createPropertyTable(
                    Messages.getString("BugReportDisplay.Name"), report.getOsName(),
                    Messages.getString("BugReportDisplay.Architecture"), report.getOsArch(),
                    Messages.getString("BugReportDisplay.Version"), report.getOsVersion()
            );
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.OperationSystem");
        }
    }


    /**
     * Node für Java allgemein.
     */
    private class JavaNode extends CompositeNode {
        private final BugReportModel report;


        public JavaNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
            // Runtime is listed before VM under the Java node.
            children.add(new RuntimeNode(this, report));
            children.add(new VirtualMachineNode(this, report));
        }

        @Override
        public JComponent getDetailView() {
            // A single pair gives a one-row table with the Java version.
            return createPropertyTable(
                    Messages.getString("BugReportDisplay.Version"), report.getJavaVersion()
            );
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.Java");
        }
    }


    /**
     * Node für die Java-Runtime.
     */
    private class RuntimeNode extends LeafNode {
        private final BugReportModel report;


        public RuntimeNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
        }

        @Override
        public JComponent getDetailView() {
            return createPropertyTable(
                    Messages.getString("BugReportDisplay.Name"), report.getRuntimeName(),
                    Messages.getString("BugReportDisplay.Version"), report.getRuntimeVersion()
            );
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.JavaRunTime");
        }
    }


    /**
     * Node für die Java-VM.
     */
    private class VirtualMachineNode extends LeafNode {
        private final BugReportModel report;


        public VirtualMachineNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
        }

        @Override
        public JComponent getDetailView() {
            return createPropertyTable(
                    Messages.getString("BugReportDisplay.Name"), report.getVmName(),
                    Messages.getString("BugReportDisplay.Version"), report.getVmVersion(),
                    Messages.getString("BugReportDisplay.Info"), report.getVmInfo()
            );
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.JavaVirtualMachine");
        }
    }


    /**
     * Node für die eigentliche Datei.
     */
    private class FileNode extends LeafNode {
        private final BugReportModel report;


        public FileNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
        }

        @Override
        public JComponent getDetailView() {
            // The value column receives the FileFormat object itself, next to the version string.
            return createPropertyTable(
                    Messages.getString("BugReportDisplay.Format"), report.getFileFormat(),
                    Messages.getString("BugReportDisplay.Version"), report.getFileVersion()
            );
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.File");
        }
    }


    /**
     * Node für das Dateikörper.
     */
    private static class DataNode extends LeafNode {
        private final BugReportModel report;


        @SuppressWarnings("WeakerAccess")
        public DataNode(TreeNode parent, BugReportModel report) {
            super(parent);
            this.report = report;
        }

        @Override
        public JComponent getDetailView() {
            byte[] data = report.getData();
            // The raw bytes are turned into displayable text by ImageUtils.toText. The byte count
            // from data.length appears in the label above.
            String text = ImageUtils.toText(data);
            JPanel panel = new JPanel(new BorderLayout(4, 4));
            JTextArea ta = new BugReportTextArea(text);
            Font f = ta.getFont();
            // The text area's current font size is kept, or 12 if it has no font, while the family
            // changes to monospaced.
            int size = f != null ? f.getSize() : 12;
            ta.setFont(new Font("Monospaced", Font.PLAIN, size));
            panel.add(new JScrollPane(ta), BorderLayout.CENTER);
            panel.add(new JLabel(Messages.format("BugReportDisplay.DataIntro_1", data.length)), BorderLayout.NORTH);
            return panel;
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.Data");
        }
    }


    /**
     * Node für die weiteren Informationen.
     */
    private static class ExtrasNode extends CompositeNode {


        public ExtrasNode(TreeNode parent, BugReportModel report) {
            super(parent);
            ReadErrorInfo error = report.getReport();
            // If the model has a ReadErrorInfo, children come from its descriptors. Only a null
            // report falls back to the title/suggestion map from getExtras.
            if (error != null) {
                for (ErrorDescriptor descriptor : error.getDetails()) {
                    children.add(new ReportEntryNode(this, descriptor));
                }
            }
            else {
                for (Map.Entry<String, String> entry : report.getExtras().entrySet()) {
                    children.add(new ExtraEntryNode(this, entry.getKey(), entry.getValue()));
                }
            }
        }

        @Override
        public JComponent getDetailView() {
            return null;
        }

        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.Extra");
        }
    }


    /**
     * Node für weitere Informationen.
     */
    private static class ExtraEntryNode extends LeafNode {

        private final String tag;
        private final String value;


        public ExtraEntryNode(TreeNode parent, String tag, String value) {
            super(parent);
            this.tag = tag;
            this.value = value;
        }

        @Override
        public JComponent getDetailView() {
            // Shows the entry's value as text, while the tag serves as the tree label.
            return new JScrollPane(new BugReportTextArea(value));
        }

        @Override
        public String toString() {
            return tag;
        }
    }


    /**
     * Node für weitere Informationen.
     */
    private static class ReportEntryNode extends LeafNode {

        private final ErrorDescriptor entry;

        public ReportEntryNode(TreeNode parent, ErrorDescriptor entry) {
            super(parent);
            this.entry = entry;
        }

        @Override
        public JComponent getDetailView() {
            // The descriptor supplies its own view component, and its detail text is the tree
            // label.
            return entry.getComponent();
        }

        @Override
        public String toString() {
            return entry.getDetailText();
        }
    }

    /**
     * Der obere Knoten für den Bericht.
     */
    private class BugReportNode extends CompositeNode {
        private final BugReportModel report;


        public BugReportNode(BugReportModel report) {
            super(null);
            this.report = report;
            // This insertion order is the top-level tree order: exception, environment, file,
            // data, extras.
            children.add(new ExceptionNode(this, report.getException()));
            children.add(new EnvironmentNode(this, report));
            children.add(new FileNode(this, report));
            children.add(new DataNode(this, report));
            children.add(new ExtrasNode(this, report));
        }


        @Override
        public JComponent getDetailView() {
            JPanel panel = new JPanel(new BorderLayout(4, 4));
            // The whole report is serialized to XML with indent 3 on each selection of the root,
            // so the text reflects the model at that moment.
            panel.add(new JScrollPane(new BugReportTextArea(report.format(3))), BorderLayout.CENTER);
            panel.add(new JLabel(Messages.getString("BugReportDisplay.BugReportIntro")), BorderLayout.NORTH);
            return panel;
        }


        @Override
        public String toString() {
            return Messages.getString("BugReportDisplay.BugReport");
        }
    }
}
