/*
 * Draws a loop mapping model in its two-dimensional parameter domain and wraps it in an inspector
 * dialog. The panel computes data bounds, fits them to the component through a view transform
 * built only when needed, and paints layers in a fixed order: background, domain edges, former
 * boundary, singularities, loops, crossings, boundary contours and highlights. Mouse input pans,
 * zooms or resets that transform, and reports the cursor position in model coordinates to
 * registered point listeners. The dialog builds a new model and panel whenever the stage,
 * orientation, predefinition flag or accuracy changes. It then refills a branch list and a
 * boundary tree from the panel and forwards selections and hover positions to position listeners
 * as surface points. Setting viewTransform to null is the shared signal that the fit must be
 * recomputed the next time it is needed.
 */
package de.torrino.ac.view.swing;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.acis.AcisRuntimeException;

import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.Tristate;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.BoundingBox;
import unnamed.BoundsBuilder;
import unnamed.CollectionUtil;
import unnamed.Contour;
import unnamed.Coord;
import unnamed.Vector2;
import unnamed.ParametricSurface;
import unnamed.Tolerance;
import unnamed.ListLike;
import unnamed.RealInterval;
import unnamed.KnotVector;
import unnamed.Lists;
import unnamed.BranchLoop;
import unnamed.LoopMappingTestData;
import unnamed.MapCurveProvider;
import unnamed.MappedPoint;
import unnamed.LoopMapping;
import unnamed.NurbsSurface;
import unnamed.Point3D;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.Singularity;
import unnamed.TreeItem;
import unnamed.TrimPoint;
import unnamed.WindingRule;

/**
 * A diagram of a loop mapping model in its parameter domain.
 */
public class CurveDiagramPanel<P extends Coord, MP extends MappedPoint, D extends Coord> extends JComponent {

    /**
     * Radius in pixels of the circle through the corners of the 10-pixel vertex and crossing
     * squares: 5·√2 ≈ 7.07. Half-disc side markers and selection circles use it.
     */
    private static final double markerRadius = Math.sqrt(2.0) * 5.0;
    private static final Color backgroundColor = new Color(0xf0f0f8);
    private static final Color fillColor = Color.WHITE;
    private static final Color formerFillColor = new Color(0xf8f0f8);
    /**
     * Stroke widths are in pixels because every shape is mapped to view space before it is
     * stroked, so lines keep their width at any zoom.
     */
    private static final Stroke thinStroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f);
    private static final Stroke highlightStroke = new BasicStroke(9, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f);
    /**
     * A dash pattern of 1 on and 6 off, with round caps, draws a dotted line; domain edges use it
     * when knot markers are shown.
     */
    private static final Stroke dashedStroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
            new float[] { 1.0f, 6.0f }, 0.0f);
    private static final Stroke outlineStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f);
    private static final Stroke markerStroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f);
    /**
     * Tiled hatch used to fill the boundary region; it is set up once in the static block below.
     */
    private static final Paint boundaryPaint;
    static {
        // A new ARGB image starts fully transparent, so only the single blue diagonal is painted.
        // Tiling it at 8×8 gives diagonal hatching through which the layers beneath stay visible.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.BLUE);
        graphics.drawLine(0, 0, 8, 8);
        graphics.dispose();
        boundaryPaint = new TexturePaint(image, new Rectangle(0, 0, 8, 8));
    }

    /** Empty tree root used when there is no boundary. */
    private static final TreeNode emptyRoot = new DefaultMutableTreeNode();


    /** The model to draw. */
    private final LoopMapping<P,MP,D> model;

    /** Flag telling, if markers should be drawn at the knot vector start and end markers. */
    private final boolean showXMarkers, showYMarkers;

    /** Flag telling, if the domain is unbounded in the given direction. */
    private final boolean xUnbounded, yUnbounded;

    /** The bounds of the displayed data. */
    private BoundingBox grid;
    /**
     * Set to true only once bounds have been computed for a stage other than Initial; until then
     * buildGrid runs again on every paint.
     */
    private boolean gridBuilt;

    /** Transforms from data to view coordinates. */
    private AffineTransform viewTransform;

    /** Selected node. */
    private LoopMapping.Node selectedEdge;

    /** Highlighted point. */
    private Point2D highlightPoint;

    /** Highlighted curve. */
    private Contour highlightCurve;

    /** Registered point position listeners. */
    private final List<PointListener> listeners = new CopyOnWriteArrayList<>();

    /** Enabled display options. */
    private final Iterables<DisplayOption> options = DisplayOption.allSet;

    /**
     * Switches for the three overlay layers that paintComponent tests through options.contains.
     */
    public enum DisplayOption implements BitFlag {
        ShowLoops,
        ShowCrossings,
        ShowBoundary;

        public static final Iterables<DisplayOption> emptySet = Iterables.Empty.of(DisplayOption.class);
        public static final Iterables<DisplayOption> allSet = Iterables.allSet(DisplayOption.values());

        /**
         * The ordinal is already set when this initializer runs, because Enum's constructor
         * completes before the fields of an enum constant are initialized.
         */
        private final BitFlag delegate = BitFlags.forBit(ordinal());


        /**
         * All three BitMask operations delegate to the flag built from this constant's ordinal.
         */
        @Override
        public boolean isSetIn(BitMask toc) {
            return delegate.isSetIn(toc);
        }

        @Override
        public BitMask setIn(BitMask or) {
            return delegate.setIn(or);
        }

        @Override
        public BitMask clearIn(BitMask and) {
            return delegate.clearIn(and);
        }
    }


    /**
     * formerBoundary may be null. The knot-vector marker and unboundedness flags are read once
     * here, and the domain must not change their answers later because the fields are final.
     */
    public CurveDiagramPanel(LoopMapping<P,MP,D> model, Shape formerBoundary) {
        this.model  = model;
        this.formerBoundary = formerBoundary;

        // The titled border shows the model's stage; paintComponent clips to the content area, so
        // the drawing does not cover this border.
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), model.getStage().toString()));

        ParametricSurface domain = model.getDomain();
        KnotVector uKnots = domain.getUKnots();
        KnotVector vKnots = domain.getVKnots();
        showXMarkers = uKnots.hasMarkers();
        showYMarkers = vKnots.hasMarkers();
        xUnbounded = uKnots.isUnbounded();
        yUnbounded = vKnots.isUnbounded();

        // The first attempt at bounds; for an Initial stage model it is repeated on every paint.
        buildGrid();

        setMinimumSize(new Dimension(256, 256));
        setPreferredSize(new Dimension(1024, 1024));

        // Component listeners
        addComponentListener(new ComponentAdapter() {
            // A resize drops the cached fit, which also discards any pan and zoom the user
            // applied.
            @Override
            public void componentResized(ComponentEvent e) {
                viewTransform = null;
                repaint();
            }
        });

        // Mouse listeners
        MouseInputAdapter mouseHandler = new MouseInputAdapter() {
            // Pointer position at the last middle-button press or drag step; null when no
            // middle-button drag is in progress.
            private Point start;

            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering and moving both report the model-space point under the cursor. This can
                // create the view transform before the first paint.
                notifyListeners(toModelPoint(e.getPoint()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // A null point tells listeners the pointer has left the panel.
                notifyListeners((TrimPoint) null);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                notifyListeners(toModelPoint(e.getPoint()));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Only the middle button starts a pan; its position is the anchor for the first
                // drag step.
                if (e.getButton() == MouseEvent.BUTTON2)
                    start = e.getPoint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Release applies any remaining movement since the last drag event, then ends the
                // drag.
                if (e.getButton() == MouseEvent.BUTTON2)
                    pan(e.getPoint());
                start = null;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Drags are checked through the extended modifier mask, because getButton is not
                // reliable for motion events.
                if ((e.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) != 0)
                    pan(e.getPoint());
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Right click returns to the fitted view by discarding the cached transform.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    viewTransform = null;
                    repaint();
                }
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch scales by 1.0625 raised to the rotation: +1 gives 1.0625, −1
                // gives about 0.941, and 0 is skipped. Nothing happens before a transform exists.
                Point point = e.getPoint();
                double scale = Math.pow(1.0625, e.getPreciseWheelRotation());
                if (scale != 1.0 && viewTransform != null) {
                    // Translate, scale and translate back fix the pixel under the cursor: with the
                    // cursor at (100,50) and scale 2, pixel (110,50) goes to (120,50).
                    // preConcatenate applies this in pixel space after the existing transform.
                    final AffineTransform transform = new AffineTransform();
                    transform.translate(point.x, point.y);
                    transform.scale(scale, scale);
                    transform.translate(-point.x, -point.y);
                    viewTransform.preConcatenate(transform);
                    repaint();
                }
            }

            // Adds the pixel delta since the previous step: a start of (10,10) and a move to
            // (15,12) shifts the view by (5,2). Resetting start to the current point makes each
            // later step add only its own movement; with no start, only the position is recorded.
            private void pan(Point to) {
                if (start != null && viewTransform != null) {
                    viewTransform.preConcatenate(AffineTransform.getTranslateInstance(to.x - start.x, to.y - start.y));
                    repaint();
                }
                start = to;
            }
        };
        // The same adapter serves as mouse, motion and wheel listener because MouseInputAdapter
        // implements all three interfaces, so it shares the drag anchor.
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseWheelListener(mouseHandler);
    }

    /**
     * Grows the bounds from the model's own bounds with the corners of the former boundary's
     * bounding box. Where markers are shown, it also adds the knot range widened by the marker
     * offset on each side.
     */
    private void buildGrid() {
        if (!gridBuilt) {
            final BoundsBuilder boundsBuilder = new BoundsBuilder(model.getBounds());
            if (formerBoundary != null) {
                final Rectangle2D former = formerBoundary.getBounds2D();
                boundsBuilder.addPoint(former.getMinX(), former.getMinY());
                boundsBuilder.addPoint(former.getMaxX(), former.getMaxY());
            }
            // Set before the marker points are added; the order does not matter because the flag
            // only controls whether later paints rebuild.
            gridBuilt = model.getStage() != LoopMapping.Stage.Initial;
            if (showXMarkers) {
                KnotVector uKnots = model.getDomain().getUKnots();
                // Uses the current minimum y, so these points widen only the x range: with first
                // knot 0, last knot 1 and offset 0.1, x spans at least −0.1 to 1.1.
                boundsBuilder.addPoint(uKnots.getFirst() - uKnots.getMarkerOffset(), boundsBuilder.getMin().getY());
                boundsBuilder.addPoint(uKnots.getLast() + uKnots.getMarkerOffset(), boundsBuilder.getMin().getY());
            }
            if (showYMarkers) {
                KnotVector vKnots = model.getDomain().getVKnots();
                // Same for v, using the current minimum x so only the y range widens.
                boundsBuilder.addPoint(boundsBuilder.getMin().getX(), vKnots.getFirst() - vKnots.getMarkerOffset());
                boundsBuilder.addPoint(boundsBuilder.getMin().getX(), vKnots.getLast() + vKnots.getMarkerOffset());
            }
            grid = boundsBuilder;
            // New bounds need a new fit. During the Initial stage this runs on each paint and
            // therefore undoes any pan or zoom.
            viewTransform = null;
        }

    }

    public LoopMapping<P,MP,D> getModel() {
        return model;
    }

    /**
     * Original loops come first and patched loops after them; the dialog's branch list is filled
     * in this order.
     */
    public ListLike<BranchLoop<LoopMapping.Branch>> getLoops() {
        return ListLike.copyOf(Lists.concat(model.getOriginalLoops(), model.getPatchedLoops()));
    }

    public ListLike<Contour> getBoundary() {
        return model.getBoundaryContours();
    }

    /**
     * Builds the fit transform from the grid only when needed and caches it. Pan and zoom change
     * the cached instance in place, and a resize, a right click, an anisotropy change or buildGrid
     * clears it. The last argument is the negation of anisotropic.
     */
    private AffineTransform getViewTransform() {
        if (viewTransform == null) {
            viewTransform = de.torrino.util.swing.SwingUtils.getFitTransform(
                    grid.toRectangle2D(), this, 8.0, true, !anisotropic);
        }
        return viewTransform;
    }

    //////////////////////////////////////////////////////
    // Drawing features
    //////////////////////////////////////////////////////
    private boolean showPoints = true;
    /**
     * When true and a former boundary exists, that boundary is filled in a pale tint under the
     * model layers.
     */
    private boolean showFormerBoundary = true;
    private boolean anisotropic;
    /**
     * Optional outline from an earlier state. It is included in the grid bounds and is never
     * modified here.
     */
    private final Shape formerBoundary;

    /**
     * Repaints only when the value actually changes.
     */
    public void setShowPoints(boolean showPoints) {
        if (showPoints != this.showPoints) {
            this.showPoints = showPoints;
            repaint();
        }
    }

    public void setShowFormerBoundary(boolean showFormerBoundary) {
        if (showFormerBoundary != this.showFormerBoundary) {
            this.showFormerBoundary = showFormerBoundary;
            repaint();
        }
    }

    /**
     * Unlike the other setters, this one also drops the cached transform, because the fit depends
     * on the flag.
     */
    public void setAnisotropic(boolean anisotropic) {
        if (anisotropic != this.anisotropic) {
            this.anisotropic = anisotropic;
            viewTransform = null;
            repaint();
        }
    }

    /**
     * Stores the node and repaints. Null clears the selection; the selection is used for vertex
     * fill, ticks, crossings, singularity outlines and the default marked point.
     */
    public void setSelectedEdge(LoopMapping.Node selectedEdge) {
        this.selectedEdge = selectedEdge;
        repaint();
    }

    /**
     * A non-null point takes precedence over the selected node's trim point when the cross marker
     * is placed.
     */
    public void setHighlightPoint(Point2D highlightPoint) {
        this.highlightPoint = highlightPoint;
        repaint();
    }

    public void setHighlightCurve(Contour highlightCurve) {
        this.highlightCurve = highlightCurve;
        repaint();
    }

    /**
     * Maps a pixel to model space through the inverse of the current view transform, creating that
     * transform first if needed. A singular transform becomes an unchecked exception.
     */
    private TrimPoint toModelPoint(Point point) {
        try {
            return TrimPoint.fromPoint2D(getViewTransform().createInverse().transform(point, null));
        } catch (NoninvertibleTransformException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Only Initial stage models, which never set gridBuilt, rebuild their bounds here before
        // the transform is used.
        if (!gridBuilt) {
            buildGrid();
        }
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Everything below is confined to the rectangle returned by getContentBounds, which keeps
        // the titled border free.
        Rectangle clipRegion = de.torrino.util.swing.SwingUtils.getContentBounds(this);
        g2.clip(clipRegion);

        final AffineTransform t = getViewTransform();
        final AffineTransform it;
        try {
            it = t.createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new RuntimeException(e);
        }

        // The visible pixel corners mapped back to model space; they give line extents in
        // directions that are unbounded or have markers, so those lines reach the view edges.
        Point2D worldTopLeft = it.transform(new Point2D.Double(0, 0), null);
        Point2D worldBottomRight = it.transform(new Point2D.Double(getWidth() - 1, getHeight() - 1), null);

        RealInterval uInterval = model.getDomain().getUInterval();
        RealInterval vInterval = model.getDomain().getVInterval();
        final double minX, minY, maxX, maxY;
        // Otherwise the horizontal lines stop at the u interval, and the vertical lines below stop
        // at the v interval.
        if (xUnbounded || showXMarkers) {
            minX = worldTopLeft.getX();
            maxX = worldBottomRight.getX();
        } else {
            minX = uInterval.getMin();
            maxX = uInterval.getMax();
        }
        if (yUnbounded || showYMarkers) {
            minY = worldTopLeft.getY();
            maxY = worldBottomRight.getY();
        } else {
            minY = vInterval.getMin();
            maxY = vInterval.getMax();
        }

        g2.setColor(backgroundColor);
        g2.fill(clipRegion);

        // The corners of the domain rectangle in pixels. min and abs are needed because the
        // transform may flip an axis, so v1 need not be the top-left corner.
        final Point2D v1 = t.transform(new Point2D.Double(uInterval.getMin(), vInterval.getMin()), null);
        final Point2D v2 = t.transform(new Point2D.Double(uInterval.getMax(), vInterval.getMax()), null);
        final Rectangle2D modelRegion = new Rectangle2D.Double(
                Math.min(v1.getX(), v2.getX()), Math.min(v1.getY(), v2.getY()),
                Math.abs(v2.getX() - v1.getX()), Math.abs(v2.getY() - v1.getY()));

        // The domain is filled white. An unbounded direction extends the fill across the whole
        // clip: both unbounded fills everything, x unbounded gives a horizontal band, y unbounded
        // gives a vertical band, and neither gives just the domain rectangle.
        g2.setColor(fillColor);
        if (xUnbounded) {
            if (yUnbounded) {
                g2.fill(clipRegion);
            } else {
                g2.fill(new Rectangle2D.Double(
                        clipRegion.getMinX(), modelRegion.getMinY(),
                        clipRegion.getWidth(), modelRegion.getHeight()));
            }
        } else {
            if (yUnbounded) {
                g2.fill(new Rectangle2D.Double(
                        modelRegion.getMinX(), clipRegion.getMinY(),
                        modelRegion.getWidth(), clipRegion.getHeight()));
            } else {
                g2.fill(modelRegion);
            }
        }
        g2.setColor(Color.BLACK);

        // Vertical lines at u min and u max, dotted when markers are shown. Markers add a second
        // pair placed margin() outside each edge.
        if (!xUnbounded) {
            g2.setStroke(showXMarkers ? dashedStroke : thinStroke);
            drawLine(g2, t, uInterval.getMin(), minY, uInterval.getMin(), maxY);
            drawLine(g2, t, uInterval.getMax(), minY, uInterval.getMax(), maxY);
            if (showXMarkers) {
                double offset = uInterval.margin();
                drawLine(g2, t, uInterval.getMin() - offset, minY, uInterval.getMin() - offset, maxY);
                drawLine(g2, t, uInterval.getMax() + offset, minY, uInterval.getMax() + offset, maxY);
            }
        }
        // The same for the horizontal v edges.
        if (!yUnbounded) {
            g2.setStroke(showYMarkers ? dashedStroke : thinStroke);
            drawLine(g2, t, minX, vInterval.getMin(), maxX, vInterval.getMin());
            drawLine(g2, t, minX, vInterval.getMax(), maxX, vInterval.getMax());
            if (showYMarkers) {
                double offset = vInterval.margin();
                drawLine(g2, t, minX, vInterval.getMin() - offset, maxX, vInterval.getMin() - offset);
                drawLine(g2, t, minX, vInterval.getMax() + offset, maxX, vInterval.getMax() + offset);
            }
        }

        // Filled after the domain lines, so the pale tint covers them where the two overlap.
        if (showFormerBoundary && formerBoundary != null) {
            g2.setColor(formerFillColor);
            g2.fill(t.createTransformedShape(formerBoundary));
        }

        g2.setColor(Color.MAGENTA);
        g2.setStroke(thinStroke);
        // Each singularity is drawn as a line from the min corner to the max corner of its u and v
        // intervals; an interval that is a single value gives a line along one axis.
        for (Singularity singularity : model.getDomain().getSingularities()) {
            final RealInterval iu = singularity.getIntervalU();
            final RealInterval iv = singularity.getIntervalV();
            final Point2D.Double p1 = new Point2D.Double(iu.getMin(), iv.getMin());
            final Point2D.Double p2 = new Point2D.Double(iu.getMax(), iv.getMax());
            Shape shape = t.createTransformedShape(new Line2D.Double(p1, p2));
            g2.draw(shape);
            // For the selected singularity, the outline of a 9-pixel stroke around the line is
            // drawn with a 1-pixel stroke, which gives a hollow band around it.
            if (selectedEdge != null && selectedEdge.isSelectable() && selectedEdge.getSingularity() == singularity) {
                final Graphics2D gg = (Graphics2D) g2.create();
                gg.setStroke(outlineStroke);
                gg.draw(highlightStroke.createStrokedShape(shape));
            }
        }
        // Loops, crossing outlines and boundary outlines from here on use the 1-pixel stroke.
        g2.setStroke(outlineStroke);

        // Original loops are drawn in blue and patched loops in dark red; drawLoop may override
        // the color for some vertices.
        if (options.contains(DisplayOption.ShowLoops)) {
            g2.setColor(Color.BLUE);
            for (BranchLoop<LoopMapping.Branch> loop : model.getOriginalLoops()) {
                drawLoop(g2, loop);
            }
            g2.setColor(Color.RED.darker());
            for (BranchLoop<LoopMapping.Branch> loop : model.getPatchedLoops()) {
                drawLoop(g2, loop);
            }
        }
        if (options.contains(DisplayOption.ShowCrossings)) {
            // Crossings on the selected node are cyan and all others orange. Border crossings get
            // a half-disc on their side; interior crossings get a 10-pixel square centred on the
            // point.
            for (LoopMapping.Crossing crossing : model.getCrossings()) {
                g2.setColor(crossing.getNode() == selectedEdge ? Color.CYAN : Color.ORANGE);
                final Point2D point = t.transform(crossing.getPoint().toPoint2D(), null);
                if (crossing.isBorderCrossing()) {
                    g2.fill(createSideArc(crossing.getSide(), TrimPoint.fromPoint2D(point)));
                } else {
                    g2.fill(new Rectangle2D.Double(
                            point.getX() - 5.0, point.getY() - 5.0,
                            10.0, 10.0));
                }
            }
        }

        // The contours are joined into one even-odd path, so a contour inside another leaves a
        // hole in the hatching. The same contours are then outlined in blue with a circle at each
        // vertex.
        if (options.contains(DisplayOption.ShowBoundary)) {
            final ListLike<Contour> boundary = model.getBoundaryContours();
            final PathBuilder builder = Shapes.builder(WindingRule.EvenOdd);
            for (Contour contour : boundary) {
                builder.append(contour, false);
            }
            g2.setPaint(boundaryPaint);
            g2.fill(t.createTransformedShape(builder));

            g2.setColor(Color.BLUE);
            for (Contour contour : boundary) {
                g2.draw(t.createTransformedShape(contour));
                for (Point2D point : contour) {
                    drawVertex(g2, t, TrimPoint.fromPoint2D(point), false);
                }
            }
        }

        // An explicit highlight point wins; otherwise the selected node's trim point is used; if
        // neither exists, no cross is drawn.
        Point2D markedPoint = highlightPoint != null ? highlightPoint
                : selectedEdge != null ? selectedEdge.getTrimPoint().toPoint2D()
                : null;
        // Half-transparent (alpha 128) magenta X with arms reaching 16 pixels from the point along
        // each axis.
        if (markedPoint != null) {
            g2.setColor(new Color(Color.MAGENTA.getRed(), Color.MAGENTA.getGreen(), Color.MAGENTA.getBlue(), 128));
            g2.setStroke(markerStroke);
            final Point2D p = t.transform(markedPoint, null);
            g2.draw(new Line2D.Double(p.getX() - 16, p.getY() - 16, p.getX() + 16, p.getY() + 16));
            g2.draw(new Line2D.Double(p.getX() + 16, p.getY() - 16, p.getX() - 16, p.getY() + 16));
        }

        // The highlighted contour is stroked with the same translucent 5-pixel marker style.
        if (highlightCurve != null) {
            g2.setColor(new Color(Color.MAGENTA.getRed(), Color.MAGENTA.getGreen(), Color.MAGENTA.getBlue(), 128));
            g2.setStroke(markerStroke);
            Shape curve = t.createTransformedShape(highlightCurve);
            g2.draw(curve);
        }
    }

    private static void drawSegment(Graphics2D g, AffineTransform t, TrimPoint from, TrimPoint to) {
        drawLine(g, t, from.getX(), from.getY(), to.getX(), to.getY());
    }

    /**
     * The line is mapped to pixels before it is stroked, so the stroke width stays independent of
     * the zoom.
     */
    private static void drawLine(Graphics2D g, AffineTransform t, double x1, double y1, double x2, double y2) {
        g.draw(t.createTransformedShape(new Line2D.Double(x1, y1, x2, y2)));
    }

    /**
     * Draws one loop by walking its branches. Each node is connected to the node visited before
     * it, starting from the start branch's node. Where markers are shown, the whole loop is
     * repeated at the marker offsets.
     */
    private void drawLoop(Graphics2D g2, BranchLoop<LoopMapping.Branch> loop) {
        // the loop is repeated at the marker offsets
        ListLike<Vector2> offsets;
        // Markers on both axes give a 3×3 grid of nine copies; markers on one axis give three; no
        // markers give one. With xOffset 1 and yOffset 0.5, the copies sit at every combination of
        // −1, 0, 1 and −0.5, 0, 0.5.
        if (showXMarkers) {
            double xOffset = model.getDomain().getUKnots().getMarkerOffset();
            if (showYMarkers) {
                final double yOffset = model.getDomain().getVKnots().getMarkerOffset();
                offsets = ListLike.of(
                        Vector2.of(-xOffset, -yOffset), Vector2.of(0, -yOffset), Vector2.of(xOffset, -yOffset),
                        Vector2.of(-xOffset, 0), Vector2.ZERO, Vector2.of(xOffset, 0),
                        Vector2.of(-xOffset, yOffset), Vector2.of(0, yOffset), Vector2.of(xOffset, yOffset));
            } else {
                offsets = ListLike.of(
                        Vector2.of(-xOffset, 0), Vector2.ZERO, Vector2.of(xOffset, 0));
            }
        } else {
            if (showYMarkers) {
                final double yOffset = model.getDomain().getVKnots().getMarkerOffset();
                offsets = ListLike.of(
                        Vector2.of(0, -yOffset), Vector2.ZERO, Vector2.of(0, yOffset));
            } else {
                offsets = ListLike.singleton(Vector2.ZERO);
            }
        }
        for (Vector2 offset : offsets) {
            // A clone is needed because concatenate changes the transform, and the cached view
            // transform must stay unshifted. The offset is in model units, before the view
            // mapping.
            AffineTransform t = (AffineTransform) getViewTransform().clone();
            t.concatenate(AffineTransform.getTranslateInstance(offset.getX(), offset.getY()));
            LoopMapping.Node first = loop.getStartBranch().getNode();
            for (LoopMapping.Node node : loop.getBranches().map(LoopMapping.Branch::getNode)) {
                switch (node.getKind()) {
                    case Normal:
                    case Predefined:
                    case Patched:
                        final Color saveColor = g2.getColor();
                        // Predefined vertices are dark green and patched vertices dark orange; the
                        // loop color is restored right after each vertex.
                        if (node.getKind() == LoopMapping.NodeKind.Predefined) {
                            g2.setColor(Color.GREEN.darker());
                        } else if (node.getKind() == LoopMapping.NodeKind.Patched) {
                            g2.setColor(Color.ORANGE.darker());
                        }
                        // Only the copy at zero offset can show the node as selected, so the
                        // filled vertex appears once.
                        drawVertex(g2, t, node.getPoint(), offset.isZero() && node == selectedEdge);
                        g2.setColor(saveColor);
                        // From a point-like predecessor the segment starts at that point. From a
                        // Border or Singularity predecessor it starts at the predecessor's pointOn
                        // for the current point, within the model tolerance.
                        switch (first.getKind()) {
                            case Normal:
                            case Predefined:
                                drawSegment(g2, t, first.getPoint(), node.getPoint());
                                break;
                            case Border:
                            case Singularity:
                                drawSegment(g2, t, first.pointOn(node.getPoint(), model.getTolerance()), node.getPoint());
                                break;
                        }
                        break;
                    case Border:
                        // A border node gets a tick. It is joined to its predecessor only when
                        // that predecessor is Normal, ending at this node's pointOn for the
                        // predecessor's point.
                        drawBorderTick(g2, t, node.getPoint(), node.getSide(), offset.isZero() && node == selectedEdge);
                        switch (first.getKind()) {
                            case Normal:
                                drawSegment(g2, t, first.getPoint(), node.pointOn(first.getPoint(), model.getTolerance()));
                        }
                        break;
                    // Singularity nodes get no marker of their own, only the incoming segment from
                    // a Normal predecessor.
                    case Singularity:
                        switch (first.getKind()) {
                            case Normal:
                                drawSegment(g2, t, first.getPoint(), node.pointOn(first.getPoint(), model.getTolerance()));
                        }
                        break;
                }
                // The current node becomes the start of the next segment.
                first = node;
            }
        }
    }

    /**
     * Draws an X in a box that lies on one side of the point: for West the box spans x to x+5 and
     * y±5 pixels; for South it spans y−5 to y. A null side gives a full 10-pixel X and, when the
     * node is selected, a full circle instead of a half-disc.
     */
    private static void drawBorderTick(Graphics2D g2, AffineTransform t, TrimPoint modelPoint, LoopMapping.Side side, boolean selected) {
        final Point2D point = t.transform(modelPoint.toPoint2D(), null);
        double x1 = side == LoopMapping.Side.West ? point.getX() : point.getX() - 5.0;
        double x2 = side == LoopMapping.Side.East ? point.getX() : point.getX() + 5.0;
        double y1 = side == LoopMapping.Side.South ? point.getY() : point.getY() + 5.0;
        double y2 = side == LoopMapping.Side.North ? point.getY() : point.getY() - 5.0;
        g2.draw(new Line2D.Double(x1, y1, x2, y2));
        g2.draw(new Line2D.Double(x1, y2, x2, y1));
        if (selected) {
            if (side == null)
                g2.draw(new Ellipse2D.Double(point.getX() - markerRadius, point.getY() - markerRadius,
                        2 * markerRadius, 2 * markerRadius));
            else
                g2.draw(createSideArc(side, TrimPoint.fromPoint2D(point)));
        }
    }

    /**
     * A half-disc of radius markerRadius closed by its chord. Arc2D angles run counterclockwise
     * from three o'clock on screen, so South covers the upper half, East the right, North the
     * lower and West the left. A null side throws NullPointerException from the switch itself.
     */
    private static Arc2D createSideArc(LoopMapping.Side side, TrimPoint point) {
        double start;
        switch (side) {
            case South: start = 0; break;
            case East:  start = 270; break;
            case North: start = 180; break;
            case West:  start = 90; break;
            default:
                throw new AcisRuntimeException("Noooooooooooo!");
        }
        return new Arc2D.Double(point.getX() - markerRadius, point.getY() - markerRadius,
                2 * markerRadius, 2 * markerRadius, start, 180, Arc2D.CHORD);
    }

    /**
     * Selected vertices are filled. Other vertices are outlined only while showPoints is on, and
     * are invisible otherwise.
     */
    private void drawVertex(Graphics2D g2, AffineTransform t, TrimPoint modelPoint, boolean selected) {
        final Point2D point = t.transform(modelPoint.toPoint2D(), null);
        Ellipse2D.Double circle = new Ellipse2D.Double(
                point.getX() - 5.0, point.getY() - 5.0,
                10.0, 10.0);
        if (selected) {
            g2.fill(circle);
        } else if (showPoints) {
            g2.draw(circle);
        }
    }

    //////////////////////////////////////////////////////
    // Listener infrastructure
    //////////////////////////////////////////////////////

    public void addListener(PointListener listener) {
        // The copy-on-write list lets listeners add or remove themselves during notification; each
        // notification iterates a snapshot.
        listeners.add(listener);
    }

    public void removeListener(PointListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(TrimPoint point) {
        listeners.forEach(l -> l.onPointChanged(point));
    }

    /**
     * Receives the model-space point under the cursor, or null when the pointer leaves the panel.
     */
    public interface PointListener {
        void onPointChanged(TrimPoint point);
    }

    //////////////////////////////////////////////////////
    // InspectorDialog implementation
    //////////////////////////////////////////////////////

    private static class StageButton extends JRadioButton {

        /**
         * The stage that this radio button rebuilds the view for.
         */
        private final LoopMapping.Stage stage;

        public StageButton(LoopMapping.Stage stage) {
            super(stage.toString());
            this.stage = stage;
        }

        public LoopMapping.Stage getStage() {
            return stage;
        }
    }

    /**
     * A control window around a CurveDiagramPanel. It builds a new model for each choice of stage
     * and options, and as the panel's point listener it turns hover positions into surface points
     * for position listeners.
     */
    public static class InspectorDialog extends JDialog implements PointListener {
        private final String title;
        private final NurbsSurface<?,?,?> analysis;
        private final Iterable<? extends Iterable<? extends MapCurveProvider>> inputCurves;
        /**
         * Relative tolerance passed to each new model; it starts at the spinner's initial value
         * and is replaced whenever the spinner changes.
         */
        private Tolerance accuracy = Tolerance.of(1E-3);

        private final ListLike<StageButton> stageButtons;
        private final JCheckBox ccwBox;
        private final JCheckBox predefBox;
        private final JCheckBox pointsBox;
        private final JCheckBox anisotropBox;
        private final JCheckBox formerBoundaryBox;
        private final JSpinner accuracySpinner;
        private final DefaultListModel<LoopMapping.Branch> mappedModel;
        private final JTabbedPane tabs;
        private final JTree boundaryTree;
        private final JLabel coordinateLabel;
        private final JList<LoopMapping.Branch> mappedList;
        /**
         * The current panel; each rebuild replaces it, and it is null only during construction
         * before the first rebuild.
         */
        private CurveDiagramPanel<?,?,?> view = null;
        private final Shape formerBoundary;

        /**
         * Surface point of the last list or tree choice. It is sent again when the pointer leaves
         * the panel, when the pointer is outside the surface's coverage, and when the window is
         * activated.
         */
        private Point3D selection;

        //////////////////////////////////////////////////////
        // Listener infrastructure
        //////////////////////////////////////////////////////
        private final List<PositionListener> positionListeners = new CopyOnWriteArrayList<>();

        public InspectorDialog(String title,
                               String dialogTitle, JComponent parent,
                               NurbsSurface<?, ?, ?> analysis,
                               Iterable<? extends Iterable<? extends MapCurveProvider>> inputCurves) {
            // Convenience constructor with no former boundary, which leaves that checkbox cleared
            // and disabled.
            this(title, dialogTitle, parent, analysis, inputCurves, null);
        }

        public InspectorDialog(String title,
                               String dialogTitle, JComponent parent,
                               NurbsSurface<?, ?, ?> analysis,
                               Iterable<? extends Iterable<? extends MapCurveProvider>> inputCurves,
                               Shape formerBoundary) {
            // The owner is the window that contains parent; a null parent gives a dialog without
            // an owner.
            super(parent != null ? SwingUtilities.getWindowAncestor(parent) : null, dialogTitle);
            this.title = title;
            this.formerBoundary = formerBoundary;
            getContentPane().setLayout(new BorderLayout());

            this.analysis = analysis;
            this.inputCurves = inputCurves;

            // CCW starts checked exactly when the analysis surface is not trimmed.
            ccwBox = new JCheckBox("CCW", !analysis.isTrimmed());
            predefBox = new JCheckBox("Use predef.", true);
            pointsBox = new JCheckBox("Show Points", true);
            anisotropBox = new JCheckBox("Anisotrop", false);
            formerBoundaryBox = new JCheckBox("Former Boundary", formerBoundary != null);
            if (formerBoundary == null)
                formerBoundaryBox.setEnabled(false);
            // Accepted accuracy ranges from 1e-7 to 0.1, changing in steps of 0.001.
            accuracySpinner = new JSpinner(new SpinnerNumberModel(accuracy.getValue(), 1.0E-7, 0.1, 0.001));

            Box highBox = Box.createVerticalBox();
            getContentPane().add(highBox, BorderLayout.EAST);

            Box vertBox = Box.createVerticalBox();
            vertBox.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(), "Stages"));
            highBox.add(vertBox);
            ButtonGroup group = new ButtonGroup();
            // One radio button per stage, sorted by comparing their stages. Pressing a button
            // rebuilds the view for that stage only.
            stageButtons = LoopMapping.Stage.ALL.map(StageButton::new).sorted(Comparator.comparing(StageButton::getStage));
            stageButtons.forEach(button -> {
                vertBox.add(button);
                group.add(button);
                button.addActionListener(e -> rebuildView(button.getStage()));
            });

            // Selecting the first button here means the refreshStage call at the end of the
            // constructor builds that stage.
            stageButtons.get(0).setSelected(true);

            // CCW and predefinition are model constructor arguments, so changing them needs a full
            // rebuild. The three display boxes below only change the current panel.
            ccwBox.addItemListener(e -> refreshStage());
            predefBox.addItemListener(e -> refreshStage());
            pointsBox.addItemListener(e -> {
                if (view != null)
                    view.setShowPoints(pointsBox.isSelected());
            });
            anisotropBox.addItemListener(e -> {
                if (view != null)
                    view.setAnisotropic(anisotropBox.isSelected());
            });
            formerBoundaryBox.addItemListener(e -> {
                if (view != null)
                    view.setShowFormerBoundary(formerBoundaryBox.isSelected());
            });
            // A new accuracy also requires a new model.
            accuracySpinner.addChangeListener(e -> {
                accuracy = Tolerance.of(((Number)accuracySpinner.getValue()).doubleValue());
                refreshStage();
            });

            highBox.add(ccwBox);
            highBox.add(predefBox);
            highBox.add(pointsBox);
            highBox.add(anisotropBox);
            highBox.add(formerBoundaryBox);
            Box box = Box.createHorizontalBox();
            box.add(new JLabel("Accuracy (rel.)"));
            box.add(accuracySpinner);
            highBox.add(box);

            tabs = new JTabbedPane();
            highBox.add(tabs);

            mappedModel = new DefaultListModel<>();
            mappedList = new JList<>(mappedModel);
            mappedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            mappedList.addListSelectionListener(e -> updateFromMapped());
            tabs.addTab("Mapped", new JScrollPane(mappedList));

            boundaryTree = new JTree(emptyRoot);
            boundaryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            tabs.addTab("Boundary", new JScrollPane(boundaryTree));
            // The Boundary tab stays disabled until a rebuilt model has at least one boundary
            // contour.
            tabs.setEnabledAt(1, false);
            // Returning to the Mapped tab clears the boundary highlights and applies the list
            // selection again; switching to Boundary applies the tree selection.
            tabs.addChangeListener(e -> {
                switch (tabs.getSelectedIndex()) {
                    case 0:
                        if (view != null) {
                            view.setHighlightPoint((Point2D)null);
                            view.setHighlightCurve((Contour)null);
                        }
                        updateFromMapped();
                        break;
                    case 1:
                        updateFromBoundary();
                        break;
                }
            });
            boundaryTree.addTreeSelectionListener(e -> updateFromBoundary());

            JPanel labelPanel = new JPanel(new BorderLayout());
            getContentPane().add(labelPanel, BorderLayout.SOUTH);
            // Shows the hovered model coordinates, or ?,? when the pointer is outside the panel.
            coordinateLabel = new JLabel("?,?");
            coordinateLabel.setBorder(BorderFactory.createEtchedBorder());
            labelPanel.add(coordinateLabel, BorderLayout.CENTER);
            JButton storeButton = new JButton("Store as Test...");
            labelPanel.add(storeButton, BorderLayout.EAST);
            storeButton.addActionListener(e -> storeAsTest());

            // Closing clears the selection and sends null to position listeners; activation sends
            // the current selection again so listeners match this dialog.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    setSelection(null);
                }

                @Override
                public void windowActivated(WindowEvent e) {
                    setSelection(selection);
                }

                @Override
                public void windowGainedFocus(WindowEvent e) {
                    setSelection(selection);
                }
            });

            // Builds the first model and panel for the selected stage.
            refreshStage();
        }

        public void addPositionListener(PositionListener listener) {
            positionListeners.add(listener);
        }

        private void notifyPositionListeners(Point3D point) {
            positionListeners.forEach(l -> l.updatePosition(point));
        }

        /**
         * Every selection change goes through here, so position listeners see it at once.
         */
        private void setSelection(Point3D point) {
            this.selection = point;
            this.notifyPositionListeners(point);
        }

        /**
         * Does nothing before a view exists. It captures the current model's domain, loops,
         * tolerance, boundary and flags as test data, then sets the stage it had read once more.
         */
        private void storeAsTest() {
            if (view == null)
                return;
            LoopMapping<?,?,?> model = view.getModel();
            LoopMapping.Stage stage = model.getStage();
            LoopMappingTestData testData = new LoopMappingTestData(title,
                    model.getDomain(), model.getLoops(), 0, model.getTolerance(),
                    model.getBoundary(), model.isCounterClockwise(), model.isPredefined());
            model.setStage(stage, true);
            String packageName = null;
            File dir = new File(".");
            for (String part : "ac-base/ac-basic/test".split("/")) {
                dir = new File(dir, part);
                if (!dir.isDirectory()) {
                    dir = dir.getParentFile();
                    break;
                }
                if (packageName == null) {
                    if ("test".equals(part))
                        packageName = "";
                } else if (packageName.isEmpty())
                    packageName = part;
                else
                    packageName += "." + part;
            }
            if (packageName == null || packageName.isEmpty())
                packageName = null;
            // The first callback receives the name of an existing test using the same data and
            // maps Yes to On, No to Off, and Cancel or close to Undefined. The second offers an
            // editable description and returns null when the user does not confirm. I/O failures
            // are shown in an error dialog.
            try {
                testData.generateTest(
                        new File("ac-base/ac-basic/test"), "de.torrino.geom.nurbs",
                        s -> {
                            switch (JOptionPane.showConfirmDialog(this, new Object[]{
                                    String.format("Data is already used by test %s.", s),
                                    "Overwrite?"
                            }, "Test Already Used", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                                case JOptionPane.YES_OPTION:
                                    return Tristate.On;
                                case JOptionPane.NO_OPTION:
                                    return Tristate.Off;
                            }
                            return Tristate.Undefined;
                        },
                        defaultDescription -> {
                            JTextArea input = new JTextArea(defaultDescription, 12, 80);
                            input.setBorder(BorderFactory.createTitledBorder(
                                    BorderFactory.createEtchedBorder(), "Description"));
                            if (JOptionPane.showConfirmDialog(this, input,
                                    "Start Test Creation", JOptionPane.OK_CANCEL_OPTION)
                                    != JOptionPane.OK_OPTION)
                                return null;
                            return input.getText();
                        });
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "I/O Error: " + e.getMessage(),
                        "I/O Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Selects the chosen branch's node in the panel and looks up the domain node at its trim
         * point as the new selection; without a chosen branch or view, the selection becomes null.
         */
        private void updateFromMapped() {
            if (view != null) {
                LoopMapping.Branch branch = mappedList.getSelectedValue();
                if (branch != null) {
                    view.setSelectedEdge(branch.getNode());
                    assert view != null;
                    selection = view.getModel().getDomain().findNodeAt(branch.getNode().getTrimPoint());
                } else {
                    selection = null;
                }
            } else {
                selection = null;
            }
            setSelection(selection);
        }

        /**
         * Clears both highlights, then highlights the chosen contour (and clears the selection) or
         * the chosen point (and selects the domain node at its coordinates). The root has no user
         * object; it and any other value leave the selection as it was.
         */
        private void updateFromBoundary() {
            if (view == null) {
                selection = null;
            } else {
                TreePath path = boundaryTree.getSelectionPath();
                if (path != null) {
                    TreeItem item = (TreeItem) ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
                    view.setHighlightPoint((Point2D) null);
                    view.setHighlightCurve((Contour) null);
                    if (item == null) { /* do nothing */ }
                    else if (item.getValue() instanceof Contour) {
                        view.setHighlightCurve((Contour)item.getValue());
                        selection = null;
                    } else if (item.getValue() instanceof Point2D) {
                        Point2D point = (Point2D) item.getValue();
                        view.setHighlightPoint(point);
                        selection = view.getModel().getDomain().findNode(point.getX(), point.getY());
                    }
                } else {
                    selection = null;
                }
            }
            setSelection(selection);
        }

        /**
         * Rebuilds for the checked stage button, or for the first button if none is checked.
         */
        private void refreshStage() {
            rebuildView(CollectionUtil.firstOrDefault(stageButtons.filter(AbstractButton::isSelected), stageButtons.first()).getStage());
        }

        /**
         * Detaches and removes the old panel, then builds a new model with the current checkbox
         * and accuracy settings and a new panel for it. Finally it refreshes the tree, tab state
         * and branch list from that panel.
         */
        private void rebuildView(LoopMapping.Stage newStage) {
            if (view != null) {
                view.removeListener(this);
                getContentPane().remove(view);
            }
            LoopMapping<?,?,?> model = new LoopMapping<>(analysis, inputCurves,
                    0, ccwBox.isSelected(), accuracy, predefBox.isSelected());
            // The stage must be set before the panel is built, because the panel's title and grid
            // are taken from the model in its constructor.
            model.setStage(newStage, true);
            view = new CurveDiagramPanel<>(model, formerBoundary);
            view.setShowPoints(pointsBox.isSelected());
            view.setAnisotropic(anisotropBox.isSelected());
            getContentPane().add(view, BorderLayout.CENTER);
            view.addListener(this);

            // An empty boundary installs the shared empty root and disables the Boundary tab
            // again.
            TreeNode root = buildTreeRoot();
            if (root == null) {
                boundaryTree.setModel(new DefaultTreeModel(emptyRoot));
                tabs.setEnabledAt(1, false);
            } else {
                boundaryTree.setModel(new DefaultTreeModel(root));
                tabs.setEnabledAt(1, true);
            }

            mappedModel.clear();
            ListLike<BranchLoop<LoopMapping.Branch>> loops = view.getLoops();
            // The list holds every branch of every loop in getLoops order: originals first, then
            // patched.
            loops.forEach(l -> l.forEach(mappedModel::addElement));

            // Needed because a component was added to the content pane, which only takes effect
            // after relayout.
            revalidate();
        }

        /**
         * Locale.US keeps the decimal point a dot: (0.5, 0.25) shows as 0.500000,0.250000. Points
         * inside the analysis surface's coverage are sent as surface points; anything else,
         * including null, falls back to the selection.
         */
        @Override
        public void onPointChanged(TrimPoint point) {
            if (point == null) {
                coordinateLabel.setText("?,?");
                notifyPositionListeners(selection);
            } else {
                coordinateLabel.setText(String.format(Locale.US, "%.6f,%.6f", point.getX(), point.getY()));
                if (analysis.covers(point))
                    notifyPositionListeners(analysis.toSurfacePoint(point));
                else
                    notifyPositionListeners(selection);
            }
        }

        /**
         * Returns null when there is no boundary or it is empty. Otherwise it builds a root
         * without a user object, one Poly node per contour holding that contour, and one leaf per
         * vertex holding its point, labelled like 3: 0.250000,1.000000.
         */
        private TreeNode buildTreeRoot() {
            assert view != null;
            ListLike<Contour> boundary = view.getBoundary();
            if (boundary == null || boundary.isEmpty())
                return null;
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            int polyIndex = 0;
            for (Contour contour : boundary) {
                DefaultMutableTreeNode contourNode = new DefaultMutableTreeNode(
                        TreeItem.of("Poly " + polyIndex++, contour));
                root.add(contourNode);
                for (int i = 0; i < contour.pointCount(); i += 1) {
                    final DefaultMutableTreeNode pointNode = new DefaultMutableTreeNode(
                            TreeItem.of(String.format(Locale.US, "%d: %.6f,%.6f", i, contour.getPoint(i).getX(), contour.getPoint(i).getY()), contour.getPoint(i)),
                            false);
                    contourNode.add(pointNode);
                }
            }
            return root;
        }
    }

    /**
     * Receives surface points, or null when the selection is cleared.
     */
    public interface PositionListener {
        void updatePosition(Point3D position);
    }
}
