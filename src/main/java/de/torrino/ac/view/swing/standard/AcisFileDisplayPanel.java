/*
 * Shows a parsed ACIS document in one Swing panel: an entity tree with an error count, a property
 * table and SAT list in tabs, and a graphical view with a tree of collected points, curves and
 * surfaces. setAcisFile builds the entity tree, indexes its paths by entity index and by tag, and
 * rebuilds the tree's popup menu. Selecting a tree node fills the property table, sends that
 * node's surface or curve to the graphical view in its body's coordinates, refills the point tree
 * and selects the entity in the SAT list. SAT list selections and entity-reference cells select
 * tree paths in turn through the shared pathsByIndex map.
 */
package de.torrino.ac.view.swing.standard;

import unnamed.CurveEntity;

import de.torrino.acis.AcisEntity;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.view.swing.CurveDiagramPanel;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisHeader;
import de.torrino.acis.AcisVersion;
import de.torrino.acis.CountingWriter;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.IntegerSetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.AbstractCurve;
import unnamed.AsmHeaderAttrib;
import unnamed.AttributeEntry;
import unnamed.AttributeList;
import unnamed.Body;
import unnamed.Coedge;
import unnamed.TrimmedSurface;
import unnamed.ControlMesh;
import unnamed.Coord;
import unnamed.ControlPolygon;
import unnamed.Countable;
import unnamed.CurveBearing;
import unnamed.CurveElement;
import unnamed.CurveTrimming;
import unnamed.Curve3D;
import unnamed.DescribableNode;
import unnamed.Described;
import unnamed.ParametricSurface;
import unnamed.Edge;
import unnamed.Entity;
import unnamed.PatternableEntity;
import unnamed.Vector3D;
import unnamed.Face;
import unnamed.ListLike;
import unnamed.RealInterval;
import unnamed.Lists;
import unnamed.MappingTarget;
import unnamed.NurbsCurve;
import unnamed.NurbsData;
import unnamed.NurbsSurface;
import unnamed.Option;
import unnamed.PCurveElement;
import unnamed.OrderedPair;
import unnamed.ParamSpaceCurve;
import unnamed.ParameterSpaceCurve;
import unnamed.Point3;
import unnamed.PlanePoint;
import unnamed.Point3D;
import unnamed.Vector2;
import unnamed.PointCollector;
import unnamed.FitRowTable;
import unnamed.ShapeSerializer;
import unnamed.Sink;
import unnamed.HomogeneousPoint3;
import unnamed.SplineSurfaceData;
import unnamed.SubPrimitive;
import unnamed.SubSurface;
import unnamed.Surface;
import unnamed.SurfaceElement;
import unnamed.SurfaceEntity;
import unnamed.SurfaceTailoring;
import unnamed.Transform;
import unnamed.TransformEntity;
import unnamed.TrimPoint;
import unnamed.TrimRegion;
import unnamed.PointElement;

/**
 * Acts as the viewer's host, so the graphical viewer can fetch the current document through
 * getAcisFile and the transform of an entity's enclosing body through resolveContext.
 */
public class AcisFileDisplayPanel extends JPanel implements GraphicalViewer.ViewHost {
    /**
     * Divider positions kept across sessions by loadLayout and saveLayout; the default of -1 marks
     * "not stored", and loadLayout then uses a proportional position instead.
     */
    private static final IntegerSetting innerSplitSettings = new IntegerSetting("AcisFiledDisplay#Split#Inner", "", -1);
    private static final IntegerSetting outerSplitSettings = new IntegerSetting("AcisFiledDisplay#Split#Outer", "", -1);
    /**
     * One static renderer for the Value column of both the main property table and the point
     * table, so one instance and its cached colours serve every table of every panel.
     */
    private static final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
        // Each is cached the first time a cell is rendered in that state. The superclass call has
        // just set the foreground from the table's normal or selection colour, so these capture
        // those colours and let later cells switch back after a cell was painted blue.
        private Color normalForeground, selectedForeground;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component rc = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (isSelected) {
                if (selectedForeground == null) {
                    selectedForeground = getForeground();
                }
            } else {
                if (normalForeground == null) {
                    normalForeground = getForeground();
                }
            }

            // An entity reference gets an arrow glyph appended to its text, picked by the
            // reference's direction; any direction not listed leaves the text unchanged.
            if (value instanceof AttributeEntry.EntityRef) {
                AttributeEntry.EntityRef eref = (AttributeEntry.EntityRef) value;
                switch (eref.getDirection()) {
                case Next:
                    setText(getText() + " \u2192");
                    break;
                case Previous:
                    setText(getText() + " \u2190");
                    break;
                case Partner:
                    setText(getText() + " \u2194");
                    break;
                case Up:
                    setText(getText() + " \u2196");
                    break;
                case Down:
                    setText(getText() + " \u2198");
                    break;
                case Elsewhere:
                    setText(getText() + " \u219d");
                    break;
                default:
                    break;
                }
                // A reference that resolves to an entity is drawn blue like a link, brighter when
                // unselected; an unresolved one keeps the cached plain colour for its selection
                // state.
                if (eref.getEntity() != null) {
                    if (!isSelected) {
                        setForeground(Color.blue.brighter());
                    } else {
                        setForeground(Color.blue);
                    }
                } else {
                    setForeground(isSelected ? selectedForeground : normalForeground);
                }
            } else if (value instanceof Shape) {
                if (!isSelected) {
                    setForeground(Color.blue.brighter());
                } else {
                    setForeground(Color.blue);
                }
            } else {
                setForeground(isSelected ? selectedForeground : normalForeground);
            }

            return rc;
        }
    };


    private final JTree tree;
    private final JTable table;

    private final Map<Integer, TreePath> pathsByIndex = new HashMap<>();
    private final Map<String, List<TreePath>> pathsByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final GraphicalViewer.GraphicalPanel graphicsView;
    private AcisDocument acisFile;
    private String fileName;
    private final JList<String> satList;
    private final JSplitPane innerSplit;
    private final JSplitPane outerSplit;
    private final JLabel errorLabel;
    private JPopupMenu popupMenu;
    private static int counter = 0;

    /**
     * Builds and wires every component; the tree selection listener drives the property table, the
     * graphical view, the point tree and the SAT list.
     */
    public AcisFileDisplayPanel(AcisDocument acisFile, AciColor backgroundColor, String fileName) {
        super(new BorderLayout());

        this.fileName = fileName;

        this.tree = new JTree();
        // Whether a mouse event is a popup trigger depends on the platform, on press on some and
        // on release on others, so both events are checked.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showTreePopup(e.getPoint());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showTreePopup(e.getPoint());
                }
            }
        });
        // Nodes with a non-null error collection are drawn dark red and all others black; both
        // branches set the colour because the renderer component is reused from row to row.
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                DefaultTreeCellRenderer comp = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);


                if (value instanceof AcisTreeNode) {
                    Collection<Throwable> errors = ((AcisTreeNode) value).getErrors();
                    if (errors != null) {
                        comp.setForeground(new Color(0x80, 0x00, 0x00));
                    } else {
                        comp.setForeground(Color.black);
                    }
                } else {
                    comp.setForeground(Color.black);
                }

                return comp;
            }
        });

        // Starts on the shared empty model; each tree selection installs a new PropertyTableModel
        // instead of changing rows in place.
        this.table = new FitRowTable(PropertyTableModel.EMPTY);
        table.addMouseListener(new TableMouseHandler());
        // Reacts only to clicks in column 1. One click on an entity reference with a non-negative
        // index selects and reveals that entity's indexed path; two clicks open a window titled
        // with the property name and showing the value's text, with a toggle for line wrap.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int col = table.columnAtPoint(e.getPoint());
                if (col != 1) {
                    return;
                }
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row, so clicks in the empty area beneath the
                // rows are ignored here.
                if (row < 0 || row >= table.getModel().getRowCount()) {
                    return;
                }
                Object value = table.getValueAt(row, col);
                switch (e.getClickCount()) {
                case 1:
                    if (value instanceof AttributeEntry.EntityRef) {
                        int index = ((AttributeEntry.EntityRef) value).getEntityIndex();
                        if (index < 0) {
                            return;
                        }
                        TreePath path = pathsByIndex.get(index);
                        if (path != null) {
                            tree.setSelectionPath(path);
                            tree.scrollPathToVisible(path);
                        }
                    }
                    break;
                case 2:
                    String s = String.valueOf(value);
                    final JTextArea area = new JTextArea(s);

                    // JDialog(Window, String) makes a modeless dialog, so several values can stay
                    // open while the panel remains usable.
                    final JDialog d = new JDialog(
                            SwingUtilities.getWindowAncestor(AcisFileDisplayPanel.this),
                            table.getValueAt(row, 0).toString());

                    final JRadioButton wrap = new JRadioButton("Wrap");
                    wrap.setSelected(false);
                    wrap.addChangeListener(e1 -> area.setLineWrap(wrap.isSelected()));

                    Box bb = Box.createHorizontalBox();
                    bb.add(Box.createHorizontalGlue());

                    JButton b;
                    bb.add(b = new JButton("Close"));
                    b.addActionListener(e1 -> d.dispose());
                    bb.setBorder(BorderFactory.createEtchedBorder());


                    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    d.getContentPane().add(wrap, BorderLayout.NORTH);
                    d.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
                    d.getContentPane().add(bb, BorderLayout.SOUTH);
                    d.setSize(800, 600);
                    d.setVisible(true);
                    break;
                default:
                    break;
                }
            }
        });

        JTabbedPane left = new JTabbedPane();
        left.addTab("Properties", new JScrollPane(table));

        satList = new JList<>();
        left.addTab("SAT View", new JScrollPane(satList));

        JTabbedPane right = new JTabbedPane();

        final JPanel graphicsPanel = new JPanel(new BorderLayout());
        // Placeholder text until the graphics view reports coordinates through the setText
        // callback passed below.
        final JLabel pp = new JLabel("?=? ?=?");
        graphicsPanel.add(pp, BorderLayout.SOUTH);
        // When no background colour is given, the default colour is used.
        this.graphicsView = new GraphicalViewer.GraphicalPanel(
                pp::setText,
                Lists.orDefault(backgroundColor, AciColor.DEFAULT_COLOR));

        graphicsPanel.add(graphicsView, BorderLayout.CENTER);
        // Links the SAT list with the graphical view, with this panel as host for the callbacks
        // getAcisFile and resolveContext.
        GraphicalViewer.bind(satList, graphicsView, this);

        Box graphicsOptions = Box.createVerticalBox();

        // Only option on by default; every other checkbox here starts off, and each change
        // listener pushes the new state straight to the view.
        final JCheckBox oldWireframe = new JCheckBox("Old Wireframe", true);
        graphicsOptions.add(oldWireframe);
        oldWireframe.addChangeListener(e -> graphicsView.setOldWireframe(oldWireframe.isSelected()));

        graphicsOptions.add(Box.createVerticalStrut(16));
        // One checkbox per Option value, each toggling that option on the view.
        for (Option option : Option.values()) {
            JCheckBox cb = new JCheckBox(option.toString(), false);
            graphicsOptions.add(cb);
            cb.addChangeListener(e -> graphicsView.setOption(option, cb.isSelected()));
        }
        graphicsOptions.add(Box.createVerticalGlue());

        Box controlOptions = Box.createVerticalBox();
        controlOptions.add(createHighlightLabel("Surface U Dir", GraphicalViewer.SURFACE_U_COLOR));
        controlOptions.add(createHighlightLabel("Surface V Dir", GraphicalViewer.SURFACE_V_COLOR));
        controlOptions.add(createHighlightLabel("Surface Boundary", GraphicalViewer.SURFACE_BOUNDARY_COLOR));
        controlOptions.add(createHighlightLabel("Curve", GraphicalViewer.CURVE_COLOR));
        controlOptions.setBorder(BorderFactory.createTitledBorder("Highlight Colors"));
        graphicsOptions.add(controlOptions);

        graphicsOptions.add(Box.createVerticalGlue());
        final JCheckBox drawSelectionOnly = new JCheckBox("Draw Selection Only", false);
        drawSelectionOnly.addChangeListener(e -> graphicsView.setDrawSelectionOnly(drawSelectionOnly.isSelected()));
        graphicsOptions.add(drawSelectionOnly);

        final JCheckBox showCP = new JCheckBox("Show Control Polygons", false);
        showCP.addChangeListener(e -> graphicsView.setShowControlPolygons(showCP.isSelected()));
        graphicsOptions.add(showCP);

        final JCheckBox showCM = new JCheckBox("Show Control Meshes", false);
        showCM.addChangeListener(e -> graphicsView.setShowControlMeshes(showCM.isSelected()));
        graphicsOptions.add(showCM);

        final JCheckBox sameScale = new JCheckBox("Same Scale", false);
        sameScale.addChangeListener(e -> graphicsView.setSameScale(sameScale.isSelected()));
        graphicsOptions.add(sameScale);

        final JCheckBox showAxes = new JCheckBox("Show Axes", false);
        showAxes.addChangeListener(e -> graphicsView.setShowAxes(showAxes.isSelected()));
        graphicsOptions.add(showAxes);

        final JCheckBox usePreparedBounds = new JCheckBox("Use Prepared Bounds", false);
        usePreparedBounds.addChangeListener(e -> graphicsView.setUsePreparedBounds(usePreparedBounds.isSelected()));
        graphicsOptions.add(usePreparedBounds);

        graphicsOptions.add(Box.createVerticalStrut(16));
        final JButton resetTrafos = new JButton("Reset Trafos");
        resetTrafos.addActionListener(e -> graphicsView.resetTransforms());
        graphicsOptions.add(resetTrafos);

        graphicsPanel.add(graphicsOptions, BorderLayout.EAST);

        right.addTab("Graphical", graphicsPanel);

        // Placeholder for the point tree: a RootNode over an empty PointCollector shows the five
        // groups with no children.
        final DefaultTreeModel emptyTree
                 = new DefaultTreeModel(new RootNode(new PointCollector(0)));

        final JTree pointTree = new JTree(emptyTree);

        final JTable pointTable = new JTable(PropertyTableModel.EMPTY);
        pointTable.setRowHeight(table.getRowHeight());

        final JSplitPane pointSplit = new JSplitPane();
        pointSplit.setLeftComponent(new JScrollPane(pointTree));
        pointSplit.setRightComponent(new JScrollPane(pointTable));

        right.addTab("Tree", pointSplit);

        // Every node of the point tree is a PropertyNode, so the cast holds. The renderer is
        // installed again after setModel because the new model makes the table recreate its
        // columns.
        pointTree.addTreeSelectionListener(e -> {
            final TreePath path = pointTree.getSelectionPath();
            if (path != null) {
                final PropertyNode pn = (PropertyNode) path.getLastPathComponent();
                pointTable.setModel(new PropertyTableModel(pn.getProperties()));
                installCellRenderer(pointTable);
            } else {
                pointTable.setModel(PropertyTableModel.EMPTY);
            }
        });
        // In the point table only shapes in the Value column react; a click of any count opens the
        // shape analyzer.
        pointTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int col = pointTable.columnAtPoint(e.getPoint());
                if (col != 1) {
                    return;
                }
                int row = pointTable.rowAtPoint(e.getPoint());
                if (row < 0 || row >= pointTable.getModel().getRowCount()) {
                    return;
                }
                Object value = pointTable.getValueAt(row, col);
                if (value instanceof Shape) {
                    ShapeSerializer.showShapeAnalyzer((Shape) value);
                }
            }
        });


        final JPanel errorPanel = new JPanel(new BorderLayout());
        this.errorLabel = new JLabel("? errors");
        errorPanel.add(errorLabel, BorderLayout.SOUTH);
        errorPanel.add(new JScrollPane(tree), BorderLayout.CENTER);

        // Layout: the tree with its error label and the property tabs share the inner split, which
        // sits left of the graphical tabs in the outer split.
        this.innerSplit = new JSplitPane();
        innerSplit.setLeftComponent(errorPanel);
        innerSplit.setRightComponent(left);

        this.outerSplit = new JSplitPane();
        outerSplit.setLeftComponent(innerSplit);
        outerSplit.setRightComponent(right);

        this.add(outerSplit, BorderLayout.CENTER);

        // Central selection listener, driven by the new lead path. The point tree is emptied first
        // so that a node without a mappable entity above it never keeps showing the points of the
        // previous selection.
        tree.addTreeSelectionListener(event -> {
            final TreePath path = event.getNewLeadSelectionPath();
            pointTree.setModel(new DefaultTreeModel(new RootNode(new PointCollector(0))));

            if (path != null) {
                // Tree selections can only happen once setAcisFile has installed a tree, so the
                // document is set here.
                assert this.acisFile != null;
                final AcisTreeNode node = (AcisTreeNode) path.getLastPathComponent();

                // Properties are described for the document's version, so one entity type can list
                // different rows in files of different versions.
                table.setModel(new PropertyTableModel(node.propertyAt(this.acisFile.getVersion())));
                installCellRenderer(table);

                // The tests run in order and the first match wins, so a SurfaceEntity takes its
                // own branch even if it were also a Surface. Surfaces are evaluated over the full
                // range in both directions and shown as the domain with no curve; curves are shown
                // with the domain cleared. bindBody and bindCurve move each result by the
                // transform of the nearest enclosing body.
                Object domainObj = node.getObject();
                if (domainObj instanceof SplineSurfaceData) {
                    final SplineSurfaceData sd = (SplineSurfaceData) domainObj;
                    graphicsView.setDomain(bindBody(node, sd.toBSpline()));
                    graphicsView.setCurve(null);
                } else if (domainObj instanceof SurfaceEntity) {
                    final Surface surface = ((SurfaceEntity) domainObj).getSurfaceData();
                    graphicsView.setDomain(bindBody(node, surface.evaluate(RealInterval.FULL, RealInterval.FULL)));
                    graphicsView.setCurve(null);
                } else if (domainObj instanceof Surface) {
                    final Surface surface = (Surface) domainObj;
                    graphicsView.setDomain(bindBody(node, surface.evaluate(RealInterval.FULL, RealInterval.FULL)));
                    graphicsView.setCurve(null);
                } else if (domainObj instanceof SubSurface) {
                    final SubSurface ss = (SubSurface) domainObj;
                    graphicsView.setDomain(bindBody(node, ss.evaluate(RealInterval.FULL, RealInterval.FULL)));
                    graphicsView.setCurve(null);
                } else if (domainObj instanceof CurveEntity) {
                    final CurveEntity curveEntity = (CurveEntity) domainObj;
                    final AbstractCurve nurbsCurve = curveEntity.getGeometry();
                    graphicsView.setDomain(null);
                    graphicsView.setCurve(bindCurve(node, nurbsCurve.evaluate(RealInterval.FULL, false)));
                } else if (domainObj instanceof NurbsData) {
                    // A parameter-space curve has no 3D position on its own; it is lifted onto the
                    // surface findSelectedBody derives from this node's parent. With no such
                    // surface, or no parameter curve, nothing is drawn.
                    final NurbsData nurbsData = (NurbsData) domainObj;
                    final Curve3D<?, ?, ?, PlanePoint, Vector2> c = nurbsData.getParamCurve(RealInterval.FULL, false);
                    if (c != null) {
                        ParametricSurface domain = findSelectedBody();
                        if (domain != null) {
                            Curve3D<?, ?, ?, Point3, Vector3D> curve = domain.createCurve(c);
                            graphicsView.setCurve(bindCurve(node, curve));
                        } else {
                            graphicsView.setCurve(null);
                        }
                    } else {
                        graphicsView.setCurve(null);
                    }
                    graphicsView.setDomain(null);
                } else if (domainObj instanceof AbstractCurve) {
                    final AbstractCurve ac = (AbstractCurve) domainObj;
                    graphicsView.setDomain(null);
                    Curve3D curve = ac.evaluate(RealInterval.FULL, false);
                    graphicsView.setCurve(bindCurve(node, curve));
                } else if (domainObj instanceof SubPrimitive) {
                    final SubPrimitive sp = (SubPrimitive) domainObj;
                    graphicsView.setDomain(null);
                    graphicsView.setCurve(bindCurve(node, sp.createCurve(RealInterval.FULL, false)));
                } else if (domainObj instanceof PCurveElement) {
                    final PCurveElement prj = (PCurveElement) domainObj;
                    graphicsView.setDomain(null);
                    graphicsView.setCurve(bindCurve(node, prj.getCurveOn(RealInterval.FULL, false)));
                } else if (domainObj instanceof ParamSpaceCurve) {
                    final ParamSpaceCurve ac = (ParamSpaceCurve) domainObj;
                    graphicsView.setDomain(null);
                    Curve3D curve = ac.getSubCurve().createCurve(RealInterval.FULL, false);
                    graphicsView.setCurve(bindCurve(node, curve));
                } else {
                    graphicsView.setDomain(null);
                    graphicsView.setCurve(null);
                }


                // Walks up from the selected node to the first node with an entity, so header-free
                // nodes such as attribute and sub-index nodes map to the entity that owns them.
                // Selecting that index in the SAT list fires the list's listener, which selects
                // the entity's indexed path only when it differs from the current one.
                AcisTreeNode innode = node;
                do {
                    final Entity entity = innode.getEntity();
                    if (entity != null) {
                        satList.setSelectedIndex(entity.getIndex());

                        // For a mappable entity the point tree is filled with what a
                        // PointCollector gathers through mapDefault. A non-body entity gets the
                        // context transform of the selected node's parent, applied only when it is
                        // not the identity; a Body is mapped without one.
                        if (entity instanceof MappingTarget) {
                            Sink pointCollector = new PointCollector(this.acisFile.getVersion(), Option.ALL);
                            if (!(entity instanceof Body)) {
                                Transform ff = contextOf(node.getParentNode());
                                if (!ff.isIdentity()) {
                                    pointCollector.setTransform(ff);
                                }
                            }
                            ((MappingTarget) entity).mapDefault(pointCollector);
                            pointTree.setModel(new DefaultTreeModel(new RootNode(pointCollector)));
                        }
                        // Returning here skips clearing the SAT list, which happens only when no
                        // node on the way to the root has an entity, as for the header and file
                        // nodes.
                        return;
                    }
                    innode = innode.getParentNode();
                } while (innode != null);
                satList.setSelectedIndex(-1);
            } else {
                table.setModel(PropertyTableModel.EMPTY);
                satList.setSelectedIndex(-1);
                graphicsView.setDomain(null);
                graphicsView.setCurve(null);
            }
        });

        // Adjusting events are skipped. The equality check stops tree and list from selecting each
        // other over and over, since a tree selection selects the list index again. An index with
        // no indexed path, such as -1 after a clear, leaves the tree untouched.
        satList.addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) {
                return;
            }
            final TreePath entityPath = pathsByIndex.get(satList.getSelectedIndex());
            final TreePath currentPath = tree.getSelectionPath();
            if (entityPath != null) {
                if (currentPath == null || !currentPath.equals(entityPath)) {
                    tree.setSelectionPath(entityPath);
                    tree.scrollPathToVisible(entityPath);
                }
            }
        });

        // Shows the value of the selected row as a marker in the graphical view, moved into the
        // context of the selected tree node so a point stored in body coordinates lands where that
        // body is drawn. An empty selection removes both markers.
        table.getSelectionModel().addListSelectionListener(event -> {
            if (event.getValueIsAdjusting()) {
                return;
            }
            int row = table.getSelectedRow();
            if (row < 0) {
                graphicsView.setPoint(null);
                graphicsView.setVector(null);
                return;
            }

            final TreePath currentPath = tree.getSelectionPath();
            Transform ff = currentPath != null ? contextOf((AcisTreeNode) currentPath.getLastPathComponent()) : Transform.IDENTITY;

            Object value = table.getModel().getValueAt(row, 1);
            if (value instanceof Point3D) {
                graphicsView.setPoint(ff.transformPoint((Point3D) value));
                graphicsView.setVector(null);
            } else if (value instanceof Vector3D) {
                graphicsView.setVector(ff.transformVector((Vector3D) value));
                graphicsView.setPoint(null);
            } else if (value instanceof HomogeneousPoint3) {
                HomogeneousPoint3 space = ff.transformSpace((HomogeneousPoint3) value);
                if (space.isAtInfinity()) {
                    graphicsView.setVector(space.toPoint());
                    graphicsView.setPoint(null);
                } else {
                    graphicsView.setPoint(space.toCartesian());
                    graphicsView.setVector(null);
                }
            } else if (value instanceof TrimPoint) {
                graphicsView.setVector(null);
                Point3D loc = lookupElement((TrimPoint) value);
                graphicsView.setPoint(loc != null ? ff.transformPoint(loc) : null);
            } else {
                graphicsView.setPoint(null);
                graphicsView.setVector(null);
            }
        });


        // With a null document the panel stays empty and the tree popup menu is not created until
        // setAcisFile is called.
        if (acisFile != null) {
            setAcisFile(acisFile);
        }
    }

    /**
     * Gives null whenever findSelectedBody has no surface for the current selection; otherwise the
     * trim point is mapped onto that surface.
     */
    private Point3D lookupElement(TrimPoint value) {
        ParametricSurface cd = findSelectedBody();
        return cd != null ? new Point3D(cd.toPoint3(value)) : null;
    }

    /**
     * Only a selected NurbsData node yields a surface, taken from its parent node: a
     * ParameterSpaceCurve parent gives its curve factory, and a SubPrimitive parent gives the
     * surface paired with whichever of its two pcurves is this same object, compared by identity.
     */
    private ParametricSurface<?, ?, ?> findSelectedBody() {
        final TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }

        final AcisTreeNode node = (AcisTreeNode) path.getLastPathComponent();
        // The selected node's object may be of any type; nodes such as the file node, whose
        // object is the document, are not curve data and lead to null.
        final Object bound = node.getObject();
        if (bound instanceof NurbsData) {
            AcisEntity obj = (AcisEntity) ((AcisTreeNode) path.getParentPath().getLastPathComponent()).getObject();

            if (obj instanceof ParameterSpaceCurve) {
                return ((ParameterSpaceCurve) obj).getCurveFactory();
            } else if (obj instanceof SubPrimitive) {
                final SubPrimitive subPrim = (SubPrimitive) obj;
                if (subPrim.getPCurve1() == bound) {
                    return subPrim.getSurface1().evaluate(RealInterval.FULL, RealInterval.FULL);
                } else if (subPrim.getPCurve2() == bound) {
                    return subPrim.getSurface2().evaluate(RealInterval.FULL, RealInterval.FULL);
                }
            }
        }

        return null;
    }

    /**
     * Moves an evaluated surface by the transform of the nearest body at or above the node, as
     * contextOf finds it; a null surface passes through so callers can hand on an evaluation that
     * produced nothing.
     */
    private static ParametricSurface<?, ?, ?> bindBody(AcisTreeNode node, ParametricSurface<?, ?, ?> domain) {
        return domain == null ? null : domain.transform(contextOf(node));
    }

    /**
     * Same as bindBody but for 3D curves; null stays null.
     */
    private static Curve3D<?, ?, ?, Point3, Vector3D> bindCurve(AcisTreeNode node, Curve3D<?, ?, ?, Point3, Vector3D> curve) {
        return curve == null ? null : curve.transform(contextOf(node));
    }

    /**
     * Legend entry pairing a text with a colour swatch icon, used for the highlight colours.
     */
    private static JLabel createHighlightLabel(String what, Color which) {
        final JLabel label = new JLabel(what,
                ColorPalette.createIcon(which, false),
                JLabel.LEADING);
        label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
        return label;
    }

    /**
     * Looks up the entity and its path now but applies the tree selection later on the event
     * thread, so the selection is not yet visible when this returns. Indexes of zero or below, and
     * indexes with no entity, set a null path, which clears the selection; the return value is the
     * entity found or null.
     */
    public Entity selectByIndex(int index) {
        Entity rc = null;
        final TreePath path;
        if (index > 0) {
            rc = acisFile.getEntity(index);
            path = rc != null ? findPath(rc) : null;
        } else {
            path = null;
        }

        final Entity finalRc = rc;
        SwingUtilities.invokeLater(() -> {
            tree.setSelectionPath(path);
            if (path != null) {
                tree.makeVisible(path);
                tree.scrollPathToVisible(path);
            }
        });

        return finalRc;
    }

    /**
     * Walks the tree from the root on each call; the match is found by findPathTo, which compares
     * entities by identity and returns the first hit in depth-first child order.
     */
    public TreePath findPath(Entity entity) {
        return ((AcisTreeNode) tree.getModel().getRoot()).findPathTo(entity);
    }

    @Override
    public AcisDocument getAcisFile() {
        return acisFile;
    }

    /**
     * A Body returns null, as it carries its own transform. For any other entity the indexed path
     * is scanned upward from the entity's parent, and the first Body met decides the result: its
     * transformation's transform, or null if it has none. No indexed path, or no body above, also
     * gives null.
     */
    @Override
    public Transform resolveContext(Entity entity) {
        if (entity instanceof Body) {
            return null;
        }

        TreePath path = pathsByIndex.get(entity.getIndex());
        if (path == null) {
            return null;
        }

        for (int i = path.getPathCount() - 2; i >= 0; i--) {
            final Entity s = ((AcisTreeNode) path.getPathComponent(i)).getEntity();
            if (s instanceof Body) {
                final TransformEntity t = ((Body) s).getTransformation();
                return t != null ? t.getTransform() : null;
            }
        }
        return null;
    }

    /**
     * Recursive walk to the root that returns the transformation kind of the first Body met,
     * counting the node itself; reaching past the root ends at null and yields the identity.
     * Unlike resolveContext, a Body node here gives its own transform.
     */
    private static Transform contextOf(AcisTreeNode path) {
        if (path == null) {
            return Transform.IDENTITY;
        }

        final Entity entity = path.getEntity();
        if (entity instanceof Body) {
            return ((Body) entity).getTransformationKind();
        }

        return contextOf(path.getParentNode());
    }

    /**
     * A stored positive value is used as a pixel position; anything else gives a proportional
     * default. For example, a stored 250 puts the outer divider at 250 pixels, while -1 puts it at
     * a third of the width and the inner one in the middle.
     */
    public void loadLayout(Preferences prefs) {
        outerSplitSettings.load(prefs);
        innerSplitSettings.load(prefs);

        if (outerSplitSettings.getValue() > 0) {
            outerSplit.setDividerLocation(outerSplitSettings.getValue());
        } else {
            outerSplit.setDividerLocation(0.33);
        }
        if (innerSplitSettings.getValue() > 0) {
            innerSplit.setDividerLocation(innerSplitSettings.getValue());
        } else {
            innerSplit.setDividerLocation(0.5);
        }
    }

    /**
     * Stores the current pixel positions of both dividers, which loadLayout restores when
     * positive.
     */
    public void saveLayout(Preferences prefs) {
        innerSplitSettings.setValue(innerSplit.getDividerLocation());
        innerSplitSettings.save(prefs);

        outerSplitSettings.setValue(outerSplit.getDividerLocation());
        outerSplitSettings.save(prefs);
    }

    /**
     * Replaces the tree's context menu. It must run after indexTree, because the Search Entities
     * submenu is built from pathsByName at this moment and does not follow later changes of the
     * map.
     */
    private void buildPopupMenu() {
        popupMenu = new JPopupMenu();

        // Remaining paths of the last chosen tag, taken front to back by the "Search for next"
        // item and reset by each tag item.
        final LinkedList<TreePath> matches = new LinkedList<>();
        JMenuItem nextPath = new JMenuItem("Search for next ");
        nextPath.setEnabled(false);
        nextPath.addActionListener(e -> {
            // The item is enabled only while matches holds paths, so removeFirst always finds one;
            // the item disables itself after taking the last.
            TreePath q = matches.removeFirst();
            tree.setSelectionPath(q);
            tree.scrollPathToVisible(q);
            nextPath.setEnabled(!matches.isEmpty());
        });

        JMenu searchEntity = new JMenu("Search Entities");
        // pathsByName is sorted without regard to case, so the submenu lists tags alphabetically
        // and tags differing only in case share one entry. Every list holds at least one path,
        // since indexTree creates a list only when adding to it.
        for (Map.Entry<String, List<TreePath>> entry : pathsByName.entrySet()) {
            final String n = entry.getKey();
            final JMenuItem item = new JMenuItem(n);
            // Choosing a tag with three paths selects the first and leaves two in matches,
            // enabling "Search for next" with the tag name; two more uses visit them in order and
            // then disable the item.
            item.addActionListener(e -> {
                List<TreePath> q = entry.getValue();
                tree.setSelectionPath(q.get(0));
                tree.scrollPathToVisible(q.get(0));

                matches.clear();
                matches.addAll(q.subList(1, q.size()));
                if (!matches.isEmpty()) {
                    nextPath.setText("Search for next " + n);
                    nextPath.setEnabled(true);
                } else {
                    nextPath.setEnabled(false);
                }
            });

            searchEntity.add(item);
        }

        JMenuItem searchIndex = new JMenuItem("Search By Index...");
        searchIndex.addActionListener(e -> {
            // The spinner runs from 1 to the entity count plus one, so with 120 entities the
            // largest choice is 121; indexes with no entity clear the tree selection.
            final int maxIndex = acisFile.getEntityCount();
            final Box b = Box.createHorizontalBox();
            b.add(new JLabel("Select Index"));
            JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, maxIndex + 1, 1));
            b.add(spinner);

            int i = JOptionPane.showConfirmDialog(
                    this,
                    b,
                    "Index Select",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );

            if (i == JOptionPane.OK_OPTION) {
                int index = ((Number) spinner.getValue()).intValue();
                selectByIndex(index);
            }
        });
        popupMenu.add(searchIndex);
        popupMenu.add(searchEntity);
        popupMenu.add(nextPath);
        popupMenu.addSeparator();

        final JMenuItem debugMappingItem = new JMenuItem("Debug Mapping ...");
        // Acts only when the selected node stands for a Face; the selection listener below also
        // enables the item only for faces.
        debugMappingItem.addActionListener(e -> {
            final TreePath path = tree.getSelectionPath();
            if (path == null) return;
            final Object node = path.getLastPathComponent();
            if (!(node instanceof AcisTreeNode)) return;
            final Entity entity = ((AcisTreeNode) node).getEntity();
            if (entity instanceof Face) {
                showMappingDialog((Face) entity);
            }
        });
        debugMappingItem.setEnabled(false);
        popupMenu.add(debugMappingItem);
        popupMenu.addSeparator();

        // Finds the next coedge after the current selection whose coedge and edge reversal, pcurve
        // subcurve selector (between -2 and 2) and pcurve reversal all match the dialog. For
        // selector 0 the reversal is read from the parameter-space curve, otherwise from the
        // referenced curve's geometry; a missing pcurve or curve never matches.
        JMenuItem searchPlanar = new JMenuItem("Search PCurve ...");
        searchPlanar.addActionListener(e -> {
            final Box b = Box.createVerticalBox();
            final JCheckBox ci = new JCheckBox("Coedge inverted");
            final JCheckBox ei = new JCheckBox("Edge inverted");
            final Box b2 = Box.createHorizontalBox();
            b2.add(new JLabel("PCurve Type"));
            final JSpinner ps = new JSpinner(new SpinnerNumberModel(0, -2, 2, 1));
            b2.add(ps);
            final JCheckBox pi = new JCheckBox("PCurve inverted");

            b.add(ci);
            b.add(ei);
            b.add(b2);
            b.add(pi);

            int i = JOptionPane.showConfirmDialog(this, b, "Search for PCurve with Properties",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (i == JOptionPane.OK_OPTION) {
                final TreeNode result = de.torrino.gimmicks.swing.TreeUtils.findNextNode(tree.getModel(),
                        (TreeNode) tree.getLastSelectedPathComponent(),
                        node -> {
                            if (!(node instanceof AcisTreeNode)) return false;
                            AcisTreeNode anode = (AcisTreeNode) node;
                            if (!(anode.getObject() instanceof Coedge)) return false;

                            Coedge ce = (Coedge) anode.getObject();
                            if (ce.isReversed() != ci.isSelected() ||
                                    ce.getEdge().isReversed() != ei.isSelected()) return false;
                            PCurveElement pe = ce.getParameterCurve();
                            if (pe == null || pe.getSubcurveSelector() != ((Number) ps.getValue()).intValue()) {
                                return false;
                            }

                            if (pe.getSubcurveSelector() == 0) {
                                final ParamSpaceCurve psc = pe.getParamCurve();
                                return (psc != null && psc.isReversed() == pi.isSelected());
                            } else {
                                final CurveEntity psc = pe.getCurve();
                                return (psc != null && psc.getGeometry().isReversed() == pi.isSelected());
                            }
                        }
                );
                // A null result means no node after the selection passed the test, which is
                // reported instead of changing the selection.
                if (result != null) {
                    final TreePath path = de.torrino.gimmicks.swing.TreeUtils.getTreePath(result);
                    tree.setSelectionPath(path);
                    tree.scrollPathToVisible(path);
                } else {
                    JOptionPane.showMessageDialog(this, "No Match Found!");
                }
            }
        });
        popupMenu.add(searchPlanar);


        // Same search as "Search PCurve" without pcurve criteria: coedges match on coedge and edge
        // reversal and on the reversal of the edge curve's geometry, and edges without a curve
        // never match.
        JMenuItem curveProps = new JMenuItem("Search Curve ...");
        curveProps.addActionListener(e -> {
            final Box b = Box.createVerticalBox();
            final JCheckBox ci = new JCheckBox("Coedge inverted");
            final JCheckBox ei = new JCheckBox("Edge inverted");
            final JCheckBox pi = new JCheckBox("Curve inverted");

            b.add(ci);
            b.add(ei);
            b.add(pi);

            int i = JOptionPane.showConfirmDialog(this, b, "Search for Curve with Properties",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (i == JOptionPane.OK_OPTION) {
                final TreeNode result = de.torrino.gimmicks.swing.TreeUtils.findNextNode(tree.getModel(),
                        (TreeNode) tree.getLastSelectedPathComponent(),
                        node -> {
                            if (!(node instanceof AcisTreeNode)) return false;
                            AcisTreeNode anode = (AcisTreeNode) node;
                            if (!(anode.getObject() instanceof Coedge)) return false;

                            Coedge ce = (Coedge) anode.getObject();
                            if (ce.isReversed() != ci.isSelected()) return false;
                            Edge ed = ce.getEdge();
                            if (ed.isReversed() != ei.isSelected()) return false;
                            CurveEntity cu = ed.getCurve();
                            // The "Curve inverted" box is compared against the orientation of the
                            // curve geometry.
                            return (cu != null && cu.getGeometry().isReversed() == pi.isSelected());
                        }
                );
                if (result != null) {
                    final TreePath path = de.torrino.gimmicks.swing.TreeUtils.getTreePath(result);
                    tree.setSelectionPath(path);
                    tree.scrollPathToVisible(path);
                } else {
                    JOptionPane.showMessageDialog(this, "No Match Found!");
                }
            }
        });
        popupMenu.add(curveProps);
        popupMenu.addSeparator();

        // Looks for the next Edge whose isConvex is false. With no selection the search runs from
        // the top without wrapping; otherwise it wraps around from the selected node, and getting
        // the start node back means it is the only such edge, reported as "no more".
        JMenuItem errEdge = new JMenuItem("Goto next edge w/ interval problems");
        errEdge.addActionListener(e -> {
            TreePath currentPath = tree.getSelectionPath();
            final Predicate<TreeNode> nextBroken = node -> {
                if (node instanceof AcisTreeNode) {
                    Object o = ((AcisTreeNode) node).getObject();

                    return o instanceof Edge && !((Edge) o).isConvex();
                }
                return false;
            };

            AcisTreeNode match;
            final TreeNode base;
            if (currentPath == null) {
                base = null;
                match = (AcisTreeNode) de.torrino.gimmicks.swing.TreeUtils.findNextNode(tree.getModel(),
                        null,
                        nextBroken);
            } else {
                base = (TreeNode) currentPath.getLastPathComponent();
                match = (AcisTreeNode) de.torrino.gimmicks.swing.TreeUtils.findNextNodeWrapping(tree.getModel(),
                        base,
                        nextBroken);
            }

            if (match == null) {
                JOptionPane.showMessageDialog(this, "No broken edges found!");
            } else if (match == base) {
                JOptionPane.showMessageDialog(this, "No more broken edges found!");
            } else {
                final TreePath newPath = de.torrino.gimmicks.swing.TreeUtils.getTreePath(match);
                tree.setSelectionPath(newPath);
                tree.scrollPathToVisible(newPath);
            }
        });

        popupMenu.add(errEdge);

        // Finds the next node, wrapping around, whose object equals the selected node's object, so
        // an object reached through several parents can be visited in turn. Getting the node
        // itself back, or nothing, means there is no other occurrence.
        JMenuItem refPath = new JMenuItem("Goto next usage of same object");
        refPath.addActionListener(e -> {
            final TreePath path = tree.getSelectionPath();
            if (path == null) return;
            final Object node = path.getLastPathComponent();
            if (!(node instanceof AcisTreeNode)) return;
            AcisTreeNode anode = (AcisTreeNode) node;
            Object o1 = anode.getObject();

            TreeNode match = de.torrino.gimmicks.swing.TreeUtils.findNextNodeWrapping(tree.getModel(),
                    anode,
                    e1 -> {
                        if (!(e1 instanceof AcisTreeNode)) {
                            return false;
                        }
                        Object o2 = ((AcisTreeNode) e1).getObject();
                        return o1.equals(o2);
                    }
            );

            if (match == node || match == null) {
                JOptionPane.showMessageDialog(this, "No other occurrence found!");
            } else {
                final TreePath newPath = de.torrino.gimmicks.swing.TreeUtils.getTreePath(match);
                tree.setSelectionPath(newPath);
                tree.scrollPathToVisible(newPath);
            }
        });
        popupMenu.add(refPath);
        refPath.setEnabled(false);
        popupMenu.addSeparator();

        // Lists each error's description and stack trace, separated by blank lines, in an
        // application-modal dialog; nodes without errors do nothing, and the item is enabled only
        // when the selected node has errors.
        JMenuItem entityErrors = new JMenuItem("Show errors ...");
        entityErrors.addActionListener(e -> {
            final TreePath path = tree.getSelectionPath();
            if (path == null) return;
            final Object node = path.getLastPathComponent();
            if (!(node instanceof AcisTreeNode)) return;
            AcisTreeNode anode = (AcisTreeNode) node;
            final Collection<Throwable> errors = anode.getErrors();
            if (errors != null) {
                final StringBuilder s = new StringBuilder();
                for (Throwable t : errors) {
                    s.append(Debug.describe(t)).append("\n");
                    s.append(Debug.getStackTrace(t)).append("\n\n");
                }

                JTextArea area = new JTextArea(s.toString());
                final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(this),
                        Dialog.ModalityType.APPLICATION_MODAL);
                d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                d.setTitle("Errors of " + anode);
                d.getContentPane().add(new JScrollPane(area));
                Box bb = Box.createHorizontalBox();
                bb.add(Box.createHorizontalGlue());
                JButton b;
                bb.add(b = new JButton("Close"));
                b.addActionListener(e2 -> d.dispose());
                d.getContentPane().add(bb, BorderLayout.SOUTH);
                d.setSize(800, 600);
                d.setVisible(true);
            }
        });

        entityErrors.setEnabled(false);
        popupMenu.add(entityErrors);


        // Keeps enabled states and labels of the items in step with the tree selection.
        // findNodesFor walks the whole tree on each selection to count nodes with an equal object;
        // for three such nodes with the selected one second in list order, the item reads "Goto
        // next usage of same object (2/3)".
        tree.addTreeSelectionListener(event -> {
            final TreePath tp = event.getPath();
            if (tp != null) {
                Object ln = tp.getLastPathComponent();
                if (ln instanceof AcisTreeNode) {
                    AcisTreeNode node = (AcisTreeNode) ln;

                    Collection<Throwable> errs = node.getErrors();
                    entityErrors.setEnabled(errs != null);

                    final Object o = node.getObject();
                    debugMappingItem.setEnabled(o instanceof Face);

                    final List<AcisTreeNode> nodes = findNodesFor(o);
                    if (nodes.size() > 1) {
                        int index = nodes.indexOf(node);
                        assert index >= 0;
                        refPath.setEnabled(true);
                        refPath.setText(String.format("Goto next usage of same object (%d/%d)", index + 1, nodes.size()));
                    } else {
                        refPath.setEnabled(false);
                        refPath.setText("Goto next usage of same object");
                    }
                    // Returning skips the reset below, which runs only for an empty path or a node
                    // that is not an AcisTreeNode.
                    return;
                }
            }
            debugMappingItem.setEnabled(false);
            entityErrors.setEnabled(false);
            refPath.setEnabled(false);
        });
    }

    /**
     * Opens an inspector for the face's mapping pair, its first element cast to NurbsSurface and
     * its second to Countable, keyed by file name plus face index. Each position the dialog
     * reports is moved by the context of the tree selection at that moment and shown as the view's
     * point marker.
     */
    private void showMappingDialog(Face f) {
        final OrderedPair mapping = f.getFaceMapping();
        // A face without a mapping shows an error and opens nothing; option type -1 is
        // JOptionPane.DEFAULT_OPTION, which shows a single OK button.
        if (mapping == null) {
            JOptionPane.showConfirmDialog(this, "No Mapping Available!", "Error", -1, JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!(mapping.first instanceof TrimmedSurface)) {
            JOptionPane.showConfirmDialog(this, "Not a Concrete NURBS Surface!", "Error", -1, JOptionPane.ERROR_MESSAGE);
        }
        final CurveDiagramPanel.InspectorDialog dlg = new CurveDiagramPanel.InspectorDialog(
                fileName + f.getIndex(),
                String.format("Mapping of Face %d", f.getIndex()),
                this,
                (NurbsSurface) mapping.first,
                (Countable) mapping.second);
        dlg.addPositionListener(pos -> graphicsView.setPoint(pos != null ? getSelectedContext().transformPoint(pos) : null));
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.pack();
        dlg.setVisible(true);
    }


    /**
     * Collects every AcisTreeNode whose object equals o, in the helper's visit order; o must be
     * non-null because equals is called on it.
     */
    private List<AcisTreeNode> findNodesFor(final Object o) {
        final List<AcisTreeNode> rc = new ArrayList<>();
        de.torrino.gimmicks.swing.TreeUtils.forEachNode(tree.getModel(), p -> {
            final TreeNode lcp = (TreeNode) p.getLastPathComponent();
            if (!(lcp instanceof AcisTreeNode)) return;
            final AcisTreeNode tn = (AcisTreeNode) lcp;
            if (o.equals(tn.getObject())) {
                rc.add(tn);
            }
        });
        return rc;
    }

    /**
     * Computes and returns the Selection context, i.e. the context of the selected node.
     *
     * @return the context of the selection; {@linkplain Transform#IDENTITY identity} if there's no selection
     */
    public Transform getSelectedContext() {
        final TreePath path = tree.getSelectionPath();
        if (path != null) {
            return contextOf((AcisTreeNode) path.getLastPathComponent());
        } else {
            return Transform.IDENTITY;
        }
    }

    /**
     * Selects the row under the mouse before showing the menu, so the actions and the enabled
     * states set by the selection listener refer to the clicked node; a click outside every row
     * shows nothing.
     */
    private void showTreePopup(Point point) {
        int selRow = tree.getRowForLocation(point.x, point.y);
        if (selRow >= 0) {
            TreePath treePath = tree.getPathForRow(selRow);
            if (treePath != null) {
                tree.setSelectionPath(treePath);
                popupMenu.show(tree, point.x, point.y);
            }
        }
    }

    /**
     * Needed after each setModel, because the model change recreates the columns and drops
     * renderers set on them.
     */
    private void installCellRenderer(JTable table) {
        table.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
    }


    /**
     * Order matters: errors and written indexes are gathered first because the node constructors
     * read them, indexTree must fill pathsByName before buildPopupMenu reads it, and the model is
     * swapped only once the new tree is complete.
     */
    public void setAcisFile(AcisDocument acisFile) {
        this.acisFile = acisFile;
        List errs = graphicsView.collectErrors(acisFile);
        final Map<Integer, Collection<Throwable>> errMap = new HashMap<>();
        // Each error pair holds an entity and a Throwable; grouping them by entity index lets each
        // EntityNode fetch its list with one lookup.
        for (final OrderedPair err : (List<OrderedPair>) errs) {
            errMap.computeIfAbsent(((Entity) err.first).getIndex(), k -> new LinkedList<>()).add((Throwable) err.second);
        }
        // One error reads "1 error"; zero or several read, for example, "0 errors" or "3 errors".
        int errCount = errs.size();
        errorLabel.setText(errCount == 1 ? "1 error" : errCount + " errors");

        Map<AcisEntity, Integer> indexMap;
        // Writing the document through a CountingWriter records the index each written entity
        // gets, which SubIndexNode labels show. If writing fails the stack trace is printed and
        // every such label falls back to -1.
        final CountingWriter countingWriter = new CountingWriter(acisFile.getVersion());
        try {
            acisFile.write(countingWriter);
            indexMap = countingWriter.getCounts();
        } catch (AcisException e) {
            e.printStackTrace();
            indexMap = Collections.emptyMap();
        }

        final FileNode root = new FileNode(acisFile, errMap, indexMap);
        indexTree(root, acisFile.getVersion());
        tree.setModel(new DefaultTreeModel(root));
        GraphicalViewer.fillSatList(satList, acisFile);
        buildPopupMenu();
    }

    /**
     * Rebuilds both lookup maps from the new tree; every node in it is an AcisTreeNode, so the
     * cast holds. An entity reached on several paths keeps only the last path visited in
     * pathsByIndex, while pathsByName collects every path of every entity with that tag, in visit
     * order.
     */
    private void indexTree(FileNode root, int version) {
        pathsByIndex.clear();
        pathsByName.clear();
        de.torrino.gimmicks.swing.TreeUtils.forEachNodeFrom(new TreePath(root), p -> {
            final Object node = p.getLastPathComponent();
            final Entity entity = ((AcisTreeNode) node).getEntity();
            if (entity != null) {
                pathsByIndex.put(entity.getIndex(), p);

                String name = entity.tagFor(version);
                pathsByName.computeIfAbsent(name, k -> new LinkedList<>())
                        .add(p);
            }
        });
    }

    /**
     * Mouse handling for the main property table: one click on an entity reference selects it in
     * the tree, two clicks open the value's text in a window, and the popup trigger offers copying
     * the cell under the mouse.
     */
    private class TableMouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            int col = table.columnAtPoint(e.getPoint());
            if (col != 1) {
                return;
            }
            int row = table.rowAtPoint(e.getPoint());
            if (row < 0 || row >= table.getModel().getRowCount()) {
                return;
            }
            Object value = table.getValueAt(row, col);
            switch (e.getClickCount()) {
            case 1:
                if (value instanceof AttributeEntry.EntityRef) {
                    int index = ((AttributeEntry.EntityRef) value).getEntityIndex();
                    if (index < 0) {
                        return;
                    }
                    TreePath path = pathsByIndex.get(index);
                    if (path != null) {
                        tree.setSelectionPath(path);
                        tree.scrollPathToVisible(path);
                    }
                }
                break;
            case 2:
                String s = String.valueOf(value);
                final JTextArea area = new JTextArea(s);

                final JDialog d = new JDialog(
                        SwingUtilities.getWindowAncestor(AcisFileDisplayPanel.this),
                        table.getValueAt(row, 0).toString());

                final JRadioButton wrap = new JRadioButton("Wrap");
                wrap.setSelected(false);
                wrap.addChangeListener(e1 -> area.setLineWrap(wrap.isSelected()));

                Box bb = Box.createHorizontalBox();
                bb.add(Box.createHorizontalGlue());

                JButton b;
                bb.add(b = new JButton("Close"));
                b.addActionListener(e1 -> d.dispose());
                bb.setBorder(BorderFactory.createEtchedBorder());


                d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                d.getContentPane().add(wrap, BorderLayout.NORTH);
                d.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
                d.getContentPane().add(bb, BorderLayout.SOUTH);
                d.setSize(800, 600);
                d.setVisible(true);
                break;
            default:
                break;
            }
        }

        /**
         * Finds the cell from raw coordinates: the column through the column model at x, the row
         * as y divided by the row height. With rows 16 pixels high, a press at y = 47 gives row 2.
         * Positions outside the table, and cells holding null, show no menu.
         */
        private void showCellMenu(MouseEvent e) {
            JTable tbl = (JTable) e.getComponent();
            int col = tbl.getColumnModel().getColumnIndexAtX(e.getX());
            int row = e.getY() / tbl.getRowHeight();

            if (row >= tbl.getRowCount() || row < 0 ||
                    col < 0 || col >= tbl.getColumnCount()) {
                return;
            }

            // The value is read from the model, which here is always a PropertyTableModel
            // installed by this panel.
            Object value = ((PropertyTableModel) tbl.getModel()).getValueAt(row, col);
            if (value == null) {
                return;
            }

            JPopupMenu pm = new JPopupMenu();
            JMenuItem cc;
            pm.add(cc = new JMenuItem("Copy Cell Value"));
            // Images go to the clipboard as images, everything else as its toString text.
            cc.addActionListener(e1 -> {
                if (value instanceof Image) {
                    ImageUtils.copyToClipboard((Image) value);
                } else {
                    ImageUtils.copyTextToClipboard(value.toString());
                }
            });

            pm.show(tbl, e.getX(), e.getY());
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showCellMenu(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showCellMenu(e);
            }
        }
    }

    /**
     * Read-only two-column model over a fixed list of entries: column 0 holds the property name
     * and column 1 its value, each read through the entry's get. The rows never change once built,
     * so listeners are neither kept nor notified and callers install a new model instead; EMPTY is
     * shared by several tables.
     */
    private static class PropertyTableModel implements TableModel {
        static final PropertyTableModel EMPTY = new PropertyTableModel();

        private final List<AttributeEntry> rows;

        private PropertyTableModel() {
            this.rows = new AttributeList();
        }

        PropertyTableModel(List<AttributeEntry> rows) {
            this.rows = rows;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
            case 0:
                return "Property";
            case 1:
                return "Value";
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Object.class;
            default:
                return null;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return rows.get(rowIndex).get(columnIndex);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        @Override
        public void addTableModelListener(TableModelListener l) {
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
        }
    }

    /**
     * Node contract of the entity tree. getEntity is null for header, file, attribute and
     * sub-index nodes, getObject gives the object used for display and search, getErrors is null
     * when there are none, and children and getParent derive from getChildNodes and getParentNode.
     */
    private interface AcisTreeNode extends TreeNode {
        Entity getEntity();

        Object getObject();

        AcisTreeNode getParentNode();

        AttributeList propertyAt(int index);

        Iterable<AcisTreeNode> getChildNodes();

        @Override
        default Enumeration<AcisTreeNode> children() {
            return Lists.enumeration(getChildNodes());
        }

        Collection<Throwable> getErrors();

        /**
         * Depth-first search comparing entities by identity, checking this node before its
         * children in order, so the first hit in that order wins; null when nothing matches.
         */
        default TreePath findPathTo(Entity entity) {
            if (getEntity() == entity) {
                return new TreePath(this);
            }

            for (AcisTreeNode node : getChildNodes()) {
                final TreePath path = node.findPathTo(entity);
                if (path != null) {
                    // The child's path starts at the child, so this node is put in front on the
                    // way back up; a match two levels down comes back as this, child, grandchild.
                    return new TreePath(ListLike.copyOf(path.getPath())
                            .insert(0, this).toArray());
                }
            }
            return null;
        }

        @Override
        default TreeNode getParent() {
            return getParentNode();
        }
    }

    /**
     * Leaf that shows the document header's description; it has no entity and no errors.
     */
    private static class HeaderNode implements AcisTreeNode {
        private final FileNode owner;
        private final AcisHeader header;

        private HeaderNode(FileNode owner) {
            this.owner = owner;
            this.header = owner.file.getHeader();
        }

        @Override
        public Collection<Throwable> getErrors() {
            return null;
        }

        @Override
        public Entity getEntity() {
            return null;
        }

        @Override
        public Object getObject() {
            return header;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public FileNode getParentNode() {
            return owner;
        }

        @Override
        public int getIndex(TreeNode node) {
            return 0;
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
        public Iterable<AcisTreeNode> getChildNodes() {
            return Collections.emptyList();
        }

        @Override
        public String toString() {
            return "Header";
        }

        @Override
        public AttributeList propertyAt(int index) {
            return header.describe();
        }

        @Override
        public TreeNode getParent() {
            return getParentNode();
        }
    }

    /**
     * Root of the entity tree. Its children are, in order, the header node, a node for the ASM
     * header attribute when the document has one, and one EntityNode per root entity. Its object
     * is the document itself, and it lists no properties.
     */
    private static class FileNode implements AcisTreeNode {
        private final AcisDocument file;
        private final ArrayList<AcisTreeNode> children = new ArrayList<>();

        FileNode(AcisDocument file, Map<Integer, Collection<Throwable>> errMap, Map<AcisEntity, Integer> entityIndexMap) {
            this.file = file;

            children.add(new HeaderNode(this));

            final AsmHeaderAttrib header = file.getAsmHeader();
            if (header != null) {
                children.add(new EntityNode(this, header, errMap, entityIndexMap));
            }

            for (PatternableEntity entity : file.getRootEntities()) {
                children.add(new EntityNode(this, entity, errMap, entityIndexMap));
            }

            children.trimToSize();
        }

        @Override
        public Collection<Throwable> getErrors() {
            return null;
        }

        @Override
        public Entity getEntity() {
            return null;
        }

        @Override
        public Object getObject() {
            return file;
        }

        @Override
        public AttributeList propertyAt(int index) {
            return new AttributeList();
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return children.size();
        }

        @Override
        public AcisTreeNode getParentNode() {
            return null;
        }

        @Override
        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return true;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        @Override
        public Iterable<AcisTreeNode> getChildNodes() {
            return children;
        }

        @Override
        public String toString() {
            return "ACIS File";
        }

        @Override
        public TreeNode getParent() {
            return getParentNode();
        }
    }

    /**
     * Builds its whole subtree eagerly in the constructor: one EntityNode per child entity, then
     * an AttributeNode for the entity's extra data when there is any.
     */
    private static class EntityNode implements AcisTreeNode {
        private final AcisTreeNode parent;
        final Entity entity;
        final ArrayList<AcisTreeNode> children = new ArrayList<>();
        final Collection<Throwable> errors;

        EntityNode(AcisTreeNode parent, Entity entity, Map<Integer, Collection<Throwable>> errMap, Map<AcisEntity, Integer> entityIndexMap) {
            this.parent = parent;
            this.entity = entity;
            // Stays null when the entity has no recorded errors; the tree renderer and the "Show
            // errors" item both test for exactly this null.
            this.errors = errMap.get(entity.getIndex());

            // Runs before the children are built, since an entity that is its own ancestor would
            // otherwise recurse without end. Only ancestors are checked, by identity, so the same
            // entity may still appear in separate branches.
            checkNoCycle();

            for (Entity child : entity.getChildren()) {
                children.add(new EntityNode(this, child, errMap, entityIndexMap));
            }

            final Described extra = entity.getExtra();
            if (extra != null) {
                children.add(new AttributeNode(this, extra, entityIndexMap));
            }


            children.trimToSize();
        }

        private void checkNoCycle() {
            AcisTreeNode p = parent;
            while (p != null) {
                if (p.getEntity() == entity) {
                    throw new InternalError("Entity already inserted: " + entity);
                }
                p = p.getParentNode();
            }
        }

        @Override
        public Collection<Throwable> getErrors() {
            return errors;
        }

        @Override
        public Entity getEntity() {
            return entity;
        }

        @Override
        public Object getObject() {
            return entity;
        }

        @Override
        public AttributeList propertyAt(int index) {
            return entity.describe(index);
        }

        public AcisTreeNode childAt(int childIndex) {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return children.size();
        }

        @Override
        public AcisTreeNode getParentNode() {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return !children.isEmpty();
        }

        @Override
        public boolean isLeaf() {
            return children.isEmpty();
        }

        @Override
        public Iterable<AcisTreeNode> getChildNodes() {
            return children;
        }

        @Override
        public String toString() {
            return String.format("%d: %s", entity.getIndex(), entity.getTag());
        }

        @Override
        public TreeNode getParent() {
            return getParentNode();
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return childAt(childIndex);
        }
    }

    /**
     * Node for a labelled CurveBearing: its curves become nested AttributeNodes and its surfaces
     * SubIndexNodes, in that order, built recursively in the constructor; it has no entity and no
     * errors.
     */
    private static class AttributeNode implements AcisTreeNode {
        private final AcisTreeNode parent;
        private final String label;
        private final CurveBearing attributes;
        private final ArrayList<AcisTreeNode> children = new ArrayList<>();

        public AttributeNode(AcisTreeNode parent, Described<CurveBearing> e, Map<AcisEntity, Integer> entityIndexMap) {
            this.parent = parent;
            this.label = e.getLabel();
            this.attributes = e.getValue();

            for (Described att : attributes.getCurves()) {
                children.add(new AttributeNode(this, att, entityIndexMap));
            }

            for (Described subIndex : attributes.getSurfaces()) {
                children.add(new SubIndexNode(this, subIndex, entityIndexMap));
            }

            children.trimToSize();
        }

        @Override
        public Collection<Throwable> getErrors() {
            return null;
        }

        @Override
        public Entity getEntity() {
            return null;
        }

        @Override
        public Object getObject() {
            return attributes;
        }

        @Override
        public AcisTreeNode getParentNode() {
            return parent;
        }

        @Override
        public AttributeList propertyAt(int index) {
            return attributes.describe(index);
        }

        @Override
        public Iterable<AcisTreeNode> getChildNodes() {
            return children;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return children.size();
        }

        @Override
        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return !children.isEmpty();
        }

        @Override
        public boolean isLeaf() {
            return children.isEmpty();
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public TreeNode getParent() {
            return getParentNode();
        }
    }

    /**
     * Its label shows the written index of the shown object, or -1 when the object is not an
     * AcisEntity or was not counted.
     */
    private static class SubIndexNode implements AcisTreeNode {
        private final AcisTreeNode parent;
        private final String label;
        private final DescribableNode body;
        private final ArrayList<AcisTreeNode> children = new ArrayList<>();
        private final int index;

        public SubIndexNode(AcisTreeNode parent, Described<DescribableNode> e, Map<AcisEntity, Integer> entityIndexMap) {
            this.parent = parent;
            this.label = e.getLabel();
            this.body = e.getValue();

            // Attributes become AttributeNodes and sub-indexes nested SubIndexNodes, so the two
            // node kinds recurse into each other.
            for (Described att : body.getAttributes()) {
                children.add(new AttributeNode(this, att, entityIndexMap));
            }

            for (Described subIndex : body.getSubIndexes()) {
                children.add(new SubIndexNode(this, subIndex, entityIndexMap));
            }

            children.trimToSize();

            // For example, a body written as entity 7 is labelled with its label followed by "[Sub
            // Index: 7]".
            this.index = body instanceof AcisEntity ? Lists.orDefault(entityIndexMap.get((AcisEntity) body), -1) : -1;
        }

        @Override
        public Collection<Throwable> getErrors() {
            return null;
        }

        @Override
        public Entity getEntity() {
            return null;
        }

        @Override
        public Object getObject() {
            return body;
        }

        @Override
        public AcisTreeNode getParentNode() {
            return parent;
        }

        @Override
        public AttributeList propertyAt(int index) {
            return body.getProperties(index);
        }

        @Override
        public Iterable<AcisTreeNode> getChildNodes() {
            return children;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return children.size();
        }

        @Override
        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return !children.isEmpty();
        }

        @Override
        public boolean isLeaf() {
            return children.isEmpty();
        }

        @Override
        public String toString() {
            return String.format("%s [Sub Index: %d]", label, index);
        }

        @Override
        public TreeNode getParent() {
            return getParentNode();
        }
    }

    /**
     * Node of the point tree; the table beside it shows getProperties of whichever node is
     * selected.
     */
    private interface PropertyNode extends TreeNode {
        List<AttributeEntry> getProperties();
    }

    /**
     * Root with a fixed five children over what a Sink collected: points, raw curves, prepared
     * curves, raw surfaces and prepared surfaces, in that order. Every group is present even when
     * it has no content.
     */
    private static class RootNode implements PropertyNode {
        private final PointGroupNode pointsGroup;
        private final CurveGroupNode rawCurves;
        private final CurveGroupNode preparedCurves;
        private final SurfaceGroupNode rawSurfaces;
        private final SurfaceGroupNode preparedSurfaces;
        private final List<PropertyNode> children;

        public RootNode(Sink sink) {
            this.pointsGroup = new PointGroupNode(this, sink.getPoints());
            this.rawCurves = new CurveGroupNode("Raw Curves", this, sink.getRawCurves());
            this.preparedCurves = new CurveGroupNode("Prepared Curves", this, sink.getPreparedCurves());
            this.rawSurfaces = new SurfaceGroupNode("Raw Surfaces", this, sink.getRawSurfaces());
            this.preparedSurfaces = new SurfaceGroupNode("Prepared Surfaces", this, sink.getPreparedSurfaces());
            this.children =
                    Lists.of(new PropertyNode[]{pointsGroup, rawCurves, preparedCurves, rawSurfaces, preparedSurfaces});
        }

        @Override
        public List<AttributeEntry> getProperties() {
            return Collections.emptyList();
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return children.size();
        }

        @Override
        public TreeNode getParent() {
            return null;
        }

        @Override
        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return true;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        @Override
        public Enumeration<PropertyNode> children() {
            return Lists.enumeration(children);
        }

        @Override
        public String toString() {
            return "*";
        }
    }

    /**
     * Base for leaves of the point tree with a fixed label and parent; having no children, it
     * reports -1 from getIndex for any node.
     */
    private static abstract class AbstractLeafNode implements PropertyNode {
        private final String label;
        private final PropertyNode parentNode;

        AbstractLeafNode(String label, PropertyNode parentNode) {
            this.label = label;
            this.parentNode = parentNode;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public TreeNode getParent() {
            return parentNode;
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

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Creates one child per content item through the factory, passing this group as the child's
     * parent, so the children follow the content's iteration order.
     */
    private static abstract class AbstractGroupNode<N extends PropertyNode> implements PropertyNode {
        private final String label;
        private final RootNode parentNode;
        private final List<N> children;

        public <T> AbstractGroupNode(String label, RootNode parentNode, Collection<T> content, BiFunction<PropertyNode, T, N> factory) {
            this.label = label;
            this.parentNode = parentNode;
            this.children = Lists.transformInto(new ArrayList<>(content.size()), content,
                    item -> factory.apply(AbstractGroupNode.this, item));
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return children.size();
        }

        @Override
        public TreeNode getParent() {
            return parentNode;
        }

        @Override
        public int getIndex(TreeNode node) {
            return children.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return true;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        @Override
        public Enumeration<N> children() {
            return Lists.enumeration(children);
        }

        @Override
        public List<AttributeEntry> getProperties() {
            return Collections.emptyList();
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static class PointGroupNode extends AbstractGroupNode<PointNode> {

        PointGroupNode(RootNode parentNode, Collection<PointElement> content) {
            super("Points", parentNode, content, PointNode::new);
        }
    }

    private static class PointNode extends AbstractLeafNode {
        private final PointElement point;

        public PointNode(PropertyNode parentNode, PointElement point) {
            super(String.format("Point of %s", point.getVertex()), parentNode);
            this.point = point;
        }

        /**
         * Builds a new list on each call from the element's position, vertex and transform.
         */
        @Override
        public List<AttributeEntry> getProperties() {
            final AttributeList rc = new AttributeList();
            rc.addAttribute("Point", point.getPosition());
            rc.addAttribute("Vertex", point.getVertex());
            rc.addAttribute("Color", point.getTransform());
            return rc;
        }
    }

    private static class CurveGroupNode extends AbstractGroupNode<CurveNode> {

        CurveGroupNode(String name, RootNode parentNode, Collection<? extends CurveElement<?>> content) {
            super(name, parentNode, content, CurveNode::new);
        }
    }

    private static class CurveNode extends AbstractLeafNode {
        private final CurveElement<?> curve;

        public CurveNode(PropertyNode parentNode, CurveElement<?> curve) {
            super(String.format("Curve of %s", curve.getCurve()), parentNode);
            this.curve = curve;
        }

        /**
         * Only CurveTrimming data is expanded into degree, knot vector and control points numbered
         * from 0 in the polygon's iteration order; other data is listed just as a parametric
         * curve. A polygon of four points gives rows "Control Point #0" to "Control Point #3".
         */
        @Override
        public List<AttributeEntry> getProperties() {
            final AttributeList rc = new AttributeList();
            Curve3D<?, ?, ?, ?, ?> data = curve.getCurveData();
            if (data instanceof CurveTrimming) {
                CurveTrimming ct = (CurveTrimming) data;
                rc.addAttribute("Type", "NURBS Curve");
                rc.addAttribute("Degree", ct.getDegree());
                rc.addAttribute("Knot Vector", ct.getKnotVector());
                int i = 0;
                @SuppressWarnings("unchecked")
                final ControlPolygon<Coord, ?, ?, ?, ?> cp
                          = (ControlPolygon<Coord, ?, ?, ?, ?>) ct.getControlPolygon();
                for (Coord cpit : cp) {
                    rc.addAttribute("Control Point #" + i++, cpit);
                }
            } else {
                rc.addAttribute("Type", "Parametric Curve");
            }
            return rc;
        }
    }

    private static class SurfaceGroupNode extends AbstractGroupNode<SurfaceNode> {

        SurfaceGroupNode(String name, RootNode parentNode, Collection<? extends SurfaceElement<?>> content) {
            super(name, parentNode, content, SurfaceNode::new);
        }
    }

    private static class SurfaceNode extends AbstractLeafNode {
        private final SurfaceElement<?> surface;

        public SurfaceNode(PropertyNode parentNode, SurfaceElement<?> surface) {
            super(String.format("Surface of %s", surface.getSurface()), parentNode);
            this.surface = surface;
        }

        /**
         * Lists degrees, knot vectors and each control point of the mesh with u outer and v inner,
         * so a 2 by 3 mesh gives rows 0,0 0,1 0,2 1,0 1,1 1,2. Tailoring that is a TrimRegion adds
         * rows for its original and mapped curves.
         */
        @Override
        public List<AttributeEntry> getProperties() {
            final AttributeList rc = new AttributeList();
            ParametricSurface data = surface.getSurfaceData();
            rc.addAttribute("U Degree", data.getUDegree());
            rc.addAttribute("V Degree", data.getVDegree());
            rc.addAttribute("U Knot Vector", data.getUKnotVector());
            rc.addAttribute("V Knot Vector", data.getVKnotVector());
            ControlMesh cm = data.getControlMesh();
            for (int u = 0; u < cm.getPointsU(); u++) {
                for (int v = 0; v < cm.getPointsV(); v++) {
                    rc.addAttribute(String.format("Control Point %d,%d", u, v), cm.getPoint(u, v));
                }
            }
            SurfaceTailoring t = ((NurbsSurface) data.asBase()).getTailoring();
            if (t instanceof TrimRegion) {
                TrimRegion reg = (TrimRegion) t;
                rc.addAttribute("Tailoring (Original)", reg.getCurve());
                rc.addAttribute("Tailoring (mapped)", reg.getAreaCurve());
            }
            return rc;
        }
    }
}
