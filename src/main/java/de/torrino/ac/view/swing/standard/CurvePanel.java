/*
 * Draws an ACIS model, and entities chosen from it, in four linked Swing views, and lists the
 * document's entities in a JList. populateList fills the list from the document's written entity
 * text. bindSelection reads the leading negative number of a chosen entry and passes that entity
 * to ViewGrid.showObject, which draws it as a magenta overlay. ViewGrid builds one model graph and
 * point sink per evaluate call and hands them to each ProjectionView as a Snapshot; it also
 * forwards display settings to every view, can share one scale across them and can maximize one
 * view. Each ProjectionView composes its screen transform from centering, a y flip, a fit or fixed
 * scale, an optional arcball rotation, its initial transform and mouse pan and zoom, then paints
 * the model and its overlays.
 */
package de.torrino.ac.view.swing.standard;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import de.torrino.acis.EntityGraphBuilder;
import de.torrino.acis.TextSource;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.acis.AcisExceptionBase;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisUtil;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;

import unnamed.SampleSettings;
import unnamed.ControlMesh;
import unnamed.CurveBase;
import unnamed.ParametricSurface;
import unnamed.Curve3D;
import unnamed.Coord2D;
import unnamed.ArcDrawer;
import unnamed.Axis;
import unnamed.Vector3D;
import unnamed.PlanePointImpl;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector2;
import unnamed.Affine2D;
import unnamed.Transform;
import unnamed.MutableVector2;
import unnamed.MutableVector3D;
import unnamed.MutablePoint;
import unnamed.Point3D;
import unnamed.Quaternion;
import unnamed.Geometries;
import unnamed.Entity;
import unnamed.MappingTarget;
import unnamed.PointCollector;
import unnamed.CurveElement;
import unnamed.Sink;
import unnamed.Option;
import unnamed.PointElement;
import unnamed.SurfaceElement;
import unnamed.DoubleIndexed;
import unnamed.ListLike;
import unnamed.OrderedPair;
import unnamed.Lists;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.RealInterval;
import unnamed.Tolerance;
import unnamed.Angle;
import unnamed.Bounds3DBuilder;
import unnamed.Bounds3D;
import unnamed.Sink3D;
import unnamed.Contour;
import unnamed.PolylineCurve;

public class CurvePanel extends JPanel {
    /**
     * The five marker shapes are built once in the static blocks below, in local units around the
     * origin, and are moved into place per draw with translate or rotate transforms.
     */
    private static final Shape pointMarker;
    private static final Shape arrowHead;
    private static final Shape flippedArrow;
    private static final Shape arrow;

    private static final Shape handle;

    /**
     * The fine tolerance is passed directly to trimmed-curve sampling and to overlay graphs in
     * showObject. The coarse one is used only inside sampleSettings and trimmed-curve sampling.
     */
    private static final Tolerance fineTolerance = Tolerance.relative(1e-3);
    private static final Tolerance coarseTolerance = Tolerance.relative(1e-2);
    /**
     * Shared by every surface section drawn in drawSurfaceMesh, so all views sample surfaces at
     * the same density.
     */
    private static final SampleSettings sampleSettings = new SampleSettings(fineTolerance, coarseTolerance);

    private static final Quaternion identityTransform = new Quaternion();

    /**
     * Translucent colour for the tick marks, labels and crosshair drawn by drawAxes.
     */
    private static final Color highlightColor = new Color(208, 208, 128, 192);

    private static final Font labelFont = new Font("sansserif", Font.PLAIN, 14);

    private static final Stroke thinStroke = new BasicStroke(1);

    /**
     * Round-capped stroke with 3-unit dashes and 6-unit gaps, used for curve control polygons so
     * they stand apart from the sampled curve.
     */
    private static final Stroke dashedStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 2, new float[]{3, 6}, 0);

    static final Color selectedColor = java.awt.Color.magenta;
    static final Color edgeColor = java.awt.Color.yellow;
    static final Color innerCurveColor = java.awt.Color.cyan;
    static final Color outerSurfaceColor = java.awt.Color.blue;
    static final Color normalColor = Color.orange.darker();
    static final Color selectedNormalColor = Color.orange.darker().darker();

    /**
     * Turns an element's colour value into ARGB in drawSurface, drawCurve and drawSnapshot
     * whenever colored drawing is on.
     */
    private static final ColorPalette colorMapper = ColorPalette.getBlack();

    /**
     * Each world axis paired with the colour of its direction arrow in the top-left corner of a
     * view: x red, y green, z blue.
     */
    private static final List<OrderedPair<Vector3D, Color>> axisColors = Lists.of(new OrderedPair[]{
            OrderedPair.of(Vector3D.AXIS_X, Color.red),
            OrderedPair.of(Vector3D.AXIS_Y, Color.green),
            OrderedPair.of(Vector3D.AXIS_Z, Color.blue)
    });
    /**
     * Number of evenly spaced parameter samples for curves that are not CurveBase. It is read once
     * at class load from the property acis.pcurve.samples, with 32 passed as the fallback.
     */
    private static final int sampleCount = ImageUtils.intProperty("acis.pcurve.samples", 32);
    /**
     * Negates y so that model y grows upward while Swing screen y grows downward; computeTransform
     * applies it right after centering.
     */
    private static final Transform flipTransform = Geometries.scaling(1, -1, 1);

    static {
        // Closed polygon about 20 units across, with its corner at the origin, so the corner lands
        // on the point after g2.translate in drawSnapshot.
        PathBuilder path = Shapes.newPath();
        path.moveTo(0, 0);
        path.lineTo(0, 16);
        path.lineTo(4, 12);
        path.lineTo(12, 20);
        path.lineTo(20, 12);
        path.lineTo(12, 4);
        path.lineTo(16, 0);
        path.closePath();
        pointMarker = path;
    }

    static {
        // Outer outline of the selected-point handle, built from two straight edges and two
        // quarter arcs through points 16 units from the origin.
        final PathBuilder outer = Shapes.newPath();
        outer.moveTo(0, -16);
        outer.lineTo(0, 16);
        outer.arcTo(16, 0, Angle.QUARTER_TURN.negate());
        outer.lineTo(-16, 0);
        outer.arcTo(0,-16, Angle.QUARTER_TURN);
        outer.closePath();

        // Starts from a 1-unit stroked outline of a radius-16 circle, so the ring is drawn even
        // where the outer path does not cover it.
        Area area = new Area(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(new Ellipse2D.Double(-16, -16, 32, 32)));
        area.add(new Area(outer));
        // Cuts a 4-unit circle out of the centre so the exact selected point stays visible under
        // the filled handle.
        area.subtract(new Area(new Ellipse2D.Double(-2, -2, 4, 4)));
        handle = area;
    }

    static {
        // Shaft from x 0 to 16, 8 units wide, with a head reaching x 24, all pointing along +x.
        // paintComponent rotates it to each projected axis direction.
        PathBuilder path = Shapes.newPath();
        path.moveTo(0, 4);
        path.lineTo(0, -4);
        path.lineTo(16, -4);
        path.lineTo(16, -8);
        path.lineTo(24, 0);
        path.lineTo(16, 8);
        path.lineTo(16, 4);
        path.closePath();
        arrowHead = path;
    }

    static {
        PathBuilder path = Shapes.newPath();
        path.moveTo(0, -8);
        path.lineTo(0, 8);
        path.lineTo(16, 0);
        path.closePath();
        arrow = path;
        // The plain arrow runs from x 0 to its tip at 16. Shifting it by -16 puts the tip on the
        // origin, so a flipped arrow ends at its point instead of starting there.
        flippedArrow = path.createTransformed(AffineTransform.getTranslateInstance(-16, 0));
    }

    /**
     * Absolute (non-relative) 0.01 tolerance that evaluate passes to document.buildModel for the
     * shared model graph.
     */
    private final static Tolerance looseTolerance = new Tolerance(0.01, false);

    /**
     * Draws each surface in turn with the same transform and flags; an empty iterable draws
     * nothing.
     */
    private static void drawSurfaces(Graphics2D g2, Transform t, Iterable<? extends SurfaceElement<?>> surfaces, boolean colored, boolean drawControlPolygon) {
        for(SurfaceElement s : surfaces)
            drawSurface(g2, t, s, colored, drawControlPolygon);
    }

    private static void drawCurves(Graphics2D g2, Transform t, Iterable<? extends CurveElement<?>> curves, boolean colored, boolean drawControlPolygon) {
        for(CurveElement c : curves)
            drawCurve(g2, t, c, colored, drawControlPolygon);
    }

    /**
     * In colored mode the surface's own ARGB colour is set here. Otherwise the caller's colour
     * stands until drawSurfaceMesh replaces it with its fixed palette.
     */
    private static void drawSurface(Graphics2D g2, Transform t, SurfaceElement<?> s, boolean colored, boolean drawControlPolygon) {
        if(colored)
            g2.setColor(new Color(s.getTransform().toArgbDefault(colorMapper), true));
        drawSurfaceMesh(g2, t, s.getSurfaceData(), colored, drawControlPolygon);
    }

    private static void drawSurfaceMesh(Graphics2D g2, Transform t, ParametricSurface<?, ?, ?> domain, boolean colored, boolean drawControlPolygon) {
        // Samples the surface as an 8 by 8 section under the shared sampleSettings. Every polyline
        // drawn below comes from this one section.
        ParametricSurface.SubSurface sub = domain.sectionOf(8, 8, sampleSettings);
        // Uncolored mode uses three fixed colours to tell the parts apart: yellow for u
        // iso-curves, cyan for v iso-curves and blue for the boundary, each drawn with direction
        // arrows.
        if(!colored) {
            g2.setColor(edgeColor);
            for(Object rows : sub.getIsoUCurves().values())
                for(PolylineCurve row : (ListLike<PolylineCurve>) rows)
                    drawPolyline(g2, Lists.transform(row, (Function<Point3, Point3>) t::transformPoint), true);
            g2.setColor(innerCurveColor);
            for(Object columns : sub.getIsoVCurves().values())
                for(PolylineCurve column : (ListLike<PolylineCurve>) columns)
                    drawPolyline(g2, Lists.transform(column, (Function<Point3, Point3>) t::transformPoint), true);
            g2.setColor(outerSurfaceColor);
            for(PolylineCurve outline : sub.getBoundaryCurves())
                drawPolyline(g2, Lists.transform(outline, (Function<Point3, Point3>) t::transformPoint), true);
        } else {
            // Colored mode draws only the flat outlines, in the colour set by the caller, and
            // without arrows.
            for(ListLike flatOutline : sub.getFlatOutlines())
                drawPolyline(g2, Lists.transform(flatOutline, (Function<Point3, Point3>) t::transformPoint), false);
        }
        if(drawControlPolygon) {
            // Works on a copy of the Graphics2D, so the control-mesh colour does not carry over
            // into the caller's later drawing.
            g2 = (Graphics2D) g2.create();
            g2.setColor(colored ? selectedNormalColor : normalColor);
            // The control mesh is transformed as a whole here, so its row and column polylines
            // already hold screen coordinates and go straight to drawPolyline.
            ControlMesh mesh = domain.getSurface().transformed(t);
            for(PolylineCurve row : (ListLike<PolylineCurve>) mesh.getRowViews())
                drawPolyline(g2, row, false);
            for(PolylineCurve column : (ListLike<PolylineCurve>) mesh.getColumnViews())
                drawPolyline(g2, column, false);
        }
    }

    /**
     * Sets the curve's own colour in colored mode, then leaves the sampling choice to
     * drawCurveSegments.
     */
    private static void drawCurve(Graphics2D g2, Transform t, CurveElement<?> c, boolean colored, boolean drawControlPolygon) {
        Curve3D curve = c.getCurveData();
        if(colored)
            g2.setColor(new Color(c.getTransform().toArgbDefault(colorMapper), true));
        drawCurveSegments(g2, t, curve, colored, drawControlPolygon);
    }

    private static void drawCurveSegments(Graphics2D g2, Transform t, Curve3D<?, ?,?,Point3,Vector3D> curve, boolean colored, boolean drawControlPolygon) {
        // CurveBase curves are sampled adaptively by tolerance. Any other curve gets sampleCount
        // points spread evenly over its domain.
        if (curve instanceof CurveBase) {
            drawTrimmedCurve(g2, t, (CurveBase) curve, colored, drawControlPolygon);
        } else {
            RealInterval range = curve.getDomain();
            double low = range.getLowerBound();
            double high = range.getUpperBound();
            // Maps index i linearly from the domain's lower to its upper bound. With 32 samples on
            // [0, 2], i = 0 gives 0, i = 31 gives 2 and i = 10 gives 20/31, about 0.645.
            DoubleIndexed.Accessor samples = DoubleIndexed.of(sampleCount, i -> {
                double t1 = 1.0 * i / (sampleCount - 1);
                return low * (1 - t1) + high * t1;
            });
            drawPolyline(g2, curve.transform(t).sampleAt(samples), true);
        }
    }

    private static void drawTrimmedCurve(Graphics2D g2, Transform t, CurveBase<?, ?,?,Point3,Vector3D> curve, boolean colored, boolean drawControlPolygon) {
        // Direction arrows are drawn only in uncolored mode, where the curve is shown alone rather
        // than as part of a coloured model.
        drawPolyline(g2, curve.transform(t).samplePoints3D(fineTolerance, coarseTolerance), !colored);
        if(drawControlPolygon) {
            g2 = (Graphics2D) g2.create();
            g2.setStroke(dashedStroke);
            // The control points are mapped through the same transform as the curve and drawn
            // dashed on a copied Graphics2D, so the dashed stroke does not reach later drawing.
            drawPolyline(g2, curve.controlPoints().mapCoordinates(t), !colored);
        }
    }

    /**
     * Strokes the points as one open contour and, when asked, adds arrow marks that show the
     * polyline's direction at its ends and middle.
     */
    private static void drawPolyline(Graphics2D g2, Iterable<Point3> points, boolean withArrows) {
        Contour contour = Shapes.polylineOf(points);

        g2.draw(contour);
        if(withArrows) {
            // Arrow placement needs indexed access to the screen x and y, so the points are
            // projected to 2D and copied into a list; z is dropped.
            final ListLike<PlanePoint> vertices = ListLike.copyOf(Lists.map(points, Point3::toPoint2));
            int size = vertices.size();
            if (size > 1) {
                g2 = (Graphics2D) g2.create();
                g2.setStroke(new BasicStroke(1.0f));
                Vector2 dir = vertices.get(size - 2).vectorFrom(vertices.last());
                drawArrow(g2, vertices.last(), dir, false);
                // With only two points, both end arrows use the direction of the single segment.
                if (size == 2) {
                    drawArrow(g2, vertices.first(), dir, true);
                } else {
                    Vector2 dir1 = vertices.first().vectorFrom(vertices.get(1));
                    drawArrow(g2, vertices.first(), dir1, true);
                    // For size 7, mid is 3 and the middle arrow runs from point 2 to point 3.
                    int mid = size / 2;
                    Vector2 dir2 = vertices.get(size - 2 - mid).vectorFrom(vertices.get(size - 1 - mid));
                    drawArrow(g2, vertices.get(size - 1 - mid), dir2, false);
                }
            }
        }
    }

    private static void drawArrow(Graphics2D g2, PlanePoint point, Vector2 dir, boolean flipped) {
        // A zero direction has no angle, so no arrow is drawn for it, for example when two
        // consecutive vertices coincide on screen.
        if(Geometries.equal(dir, Coord2D.ZERO))
            return;
        // Moves the arrow to the point, then rotates it to the direction given by the vector's y
        // and x. A flipped arrow uses the shape whose tip sits on the point.
        g2.draw(Affine2D.translation((Coord2D) point)
                .then(Affine2D.rotation(Angle.of(dir.getY(), dir.getX())))
                .toAwt()
                .createTransformedShape(flipped ? flippedArrow : arrow));
    }

    /**
     * The writer's text length is taken first so that only what writeEntities appends is listed,
     * one entry per '#'-separated part. On AcisExceptionBase the list keeps its old content.
     */
    public static void populateList(JList<String> list, AcisDocument document) {
        TextSource text = AcisUtil.createWriter(document.getVersion(), true);
        try {
            int length = text.getText().length();
            document.writeEntities(text);
            // Each '#'-separated chunk becomes one list entry. bindSelection later reads an
            // entry's leading '-' number as an entity index.
            list.setListData(text.getText().substring(length).split("#"));
            list.setSelectedIndex(-1);
        } catch (AcisExceptionBase e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting an entry shows that entity as an overlay in every view; anything that cannot be
     * resolved clears the overlay instead.
     */
    public static void bindSelection(JList<String> list, ViewGrid viewGrid, ModelAccess modelAccess) {
        list.addListSelectionListener((e) -> {
            // Skips the intermediate events of a selection still being dragged, so the overlay is
            // rebuilt once per final selection.
            if (!e.getValueIsAdjusting()) {
                AcisDocument document = modelAccess.getDocument();
                // Without a document there is nothing to resolve, so any earlier overlay is
                // cleared.
                if (document == null) {
                    viewGrid.showObject(null, null);
                    return;
                }
                int selectedIndex = list.getSelectedIndex();
                // An index of -1, for example after populateList resets the selection, leaves the
                // views unchanged.
                if (selectedIndex < 0)
                    return;
                String text = list.getModel().getElementAt(selectedIndex).trim();
                // An entry such as "-12 body ..." splits into "-12" and the rest. Integer.parseInt
                // gives -12, and negating it looks up entity 12. A first token that is not an
                // integer makes parseInt throw NumberFormatException.
                if (text.startsWith("-")) {
                    String[] parts = text.split(" ", 2);
                    if (parts.length > 0) {
                        Entity object = document.getEntity(-Integer.parseInt(parts[0]));
                        if (object != null)
                            viewGrid.showObject(object, modelAccess.getTransformFor(object));
                        return;
                    }
                }
                // Reached for entries that do not start with '-', so such a selection clears the
                // overlay.
                viewGrid.showObject(null, null);
            }
        });
    }

    /**
     * Supplies the current document and, optionally, a placement transform for each entity shown
     * in the overlay.
     */
    public interface ModelAccess {
        AcisDocument getDocument();

        /**
         * Returning null makes showObject leave the overlay graph and sink untransformed.
         */
        default Transform getTransformFor(Entity s) {
            return null;
        }
    }

    /**
     * Holds four ProjectionViews in a 2x2 grid and fans every display setting out to all of them,
     * so they always show the same model and options.
     */
    static class ViewGrid extends JPanel {
        private final CardLayout cardLayout;
        private final ProjectionView[] views;

        /**
         * The view currently shown alone on the "1" card, or null while the 2x2 grid is showing.
         */
        private ProjectionView maximized;
        private JComponent placeholder = new JPanel();
        /**
         * While true, each evaluate and each switch-on makes all views share the smallest fit
         * scale among them.
         */
        private boolean autoScale;
        private AciColor options;
        /**
         * Set from the document version in evaluate and reused by showObject, so overlay
         * collectors match the last evaluated document.
         */
        private int pointCount;
        private final JPanel gridPanel;
        private final JPanel detailPanel;

        ViewGrid(Consumer<String> statusSink, AciColor initialOptions) {

            cardLayout = new CardLayout();
            setLayout(cardLayout);
            gridPanel = new JPanel(new GridLayout(2, 2));
            detailPanel = new JPanel(new BorderLayout());

            // CardLayout shows one card at a time: "2x2" holds the grid and "1" holds a maximized
            // view. toggleMaximized switches between them.
            add(gridPanel, "2x2");
            add(detailPanel, "1");
            // A null initialOptions falls back to AciColor.DEFAULT_COLOR, and evaluate passes this
            // to applyEntities.
            options = Lists.orDefault(initialOptions, AciColor.DEFAULT_COLOR);
            // The first view uses the identity transform on the x and y axes. The second has no
            // axes and can be rotated by dragging. The last two use fixed quaternion orientations
            // with x,z and y,z axes.
            views = new ProjectionView[]{
                    new ProjectionView(this),
                    new ProjectionView(this, Quaternion.fromAxisAngle(0, 0, 1, 3.9269908169872414).then(Quaternion.fromAxisAngle(1, -1, 0, Math.acos(1 / Math.sqrt(3)))).toAxisAngle(), null, null, true),
                    new ProjectionView(this, new Quaternion(-0.70710678, 0, 0, 0.70710678).toAxisAngle(), Axis.X, Axis.Z),
                    new ProjectionView(this, new Quaternion(-1 / 2.0, -1 / 2.0, -1 / 2.0, 1 / 2.0).toAxisAngle(), Axis.Y, Axis.Z)
            };
            for (ProjectionView view : views) {
                view.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.gray));
                gridPanel.add(view);
                if (statusSink != null) {
                    view.addMouseMotionListener(new MouseMotionListener() {
                        @Override
                        public void mouseDragged(MouseEvent e) {

                        }

                        @Override
                        public void mouseMoved(MouseEvent e) {
                            // computeTransform also updates the view's lastSize and may shift its
                            // viewTransform after a resize, so calling it here has those side
                            // effects too.
                            Transform transform = view.computeTransform(view.getSize());
                            Axis horizontal = view.getHorizontalAxis();
                            Axis vertical = view.getVerticalAxis();
                            // Views without axes, or with nothing to show, report unknown
                            // coordinates.
                            if(transform == null || horizontal == null || vertical == null)
                                statusSink.accept("?=? ?=?");
                            else {
                                Point3D point = new Point3D(e.getX(), e.getY(), 0);
                                Transform inverse = transform.inverse();
                                // The inverse maps the mouse position back into model coordinates;
                                // the two axis components of that point are shown with two
                                // decimals.
                                if(inverse != null)
                                    inverse.transformInPlace(point);
                                statusSink.accept(String.format("%s=%.2f %s=%.2f",
                                        horizontal.toString().toLowerCase(), point.get(horizontal),
                                        vertical.toString().toLowerCase(), point.get(vertical)
                                ));
                            }
                        }
                    });
                    view.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseExited(MouseEvent e) {
                            statusSink.accept("?=? ?=?");
                        }
                    });
                }
            }
        }

        /**
         * Rebuilds the model graph and collected points from the document, gives every view a new
         * snapshot (which also drops any overlay) and returns the entity errors the sink gathered.
         */
        public List<OrderedPair<Entity, Throwable>> evaluate(AcisDocument document) {
            pointCount = document.getVersion();

            EntityGraphBuilder graph = document.buildModel(looseTolerance, AciColor.DEFAULT_COLOR);
            Sink sink = new PointCollector(pointCount, Option.ALL);
            // applyEntities has to fill the sink before the snapshots are built, because each
            // Snapshot reads the sink's tessellation to compute its bounds.
            document.applyEntities(sink, options);

            for (ProjectionView view : views)
                view.setSnapshot(graph, sink);

            // Scales are synced only after all snapshots are in place, since the fit scale depends
            // on each view's bounds.
            if(autoScale)
                syncScales();

            return sink.getErrors();
        }

        /**
         * Takes the smallest fit scale so the model fits in every view. With fit scales 120, 80
         * and 95 for three views, all use 80.
         */
        private void syncScales() {
            double minScale = Double.MAX_VALUE;
            for (ProjectionView view : views)
                minScale = Math.min(minScale, view.getFitScale());

            // A view with no snapshot points reports 0, which makes the minimum 0; in that case
            // the existing fixed scales are left as they are.
            if (minScale != 0) {
                for (ProjectionView view : views)
                    view.setFixedScale(minScale);
            }
        }

        public void setAutoScale(boolean autoScale) {
            // The XOR acts only on a real change. Turning the option off clears each fixed scale,
            // so every view fits itself again.
            if(autoScale ^ this.autoScale) {
                this.autoScale = autoScale;
                if(autoScale)
                    syncScales();
                else
                    for (ProjectionView view : views)
                        view.setFixedScale((Double)null);
            }
        }

        /**
         * Builds an overlay graph and sink for a single entity and hands them to every view. A
         * null or non-MappingTarget entity clears the overlay instead.
         */
        public void showObject(Entity s, Transform transform) {
            if (s instanceof MappingTarget) {
                EntityGraphBuilder graph = new EntityGraphBuilder(fineTolerance);
                Sink sink = new PointCollector(pointCount, Option.ALL);
                // Graph and sink get the same placement, so edges and surfaces of the overlay line
                // up.
                if (transform != null) {
                    graph.setTransform(transform);
                    sink.setTransform(transform);
                }
                ((MappingTarget) s).mapEdge(graph, AciColor.DEFAULT_COLOR, AciColor.DEFAULT_COLOR);
                ((MappingTarget) s).mapSurface(sink, AciColor.DEFAULT_COLOR, AciColor.DEFAULT_COLOR);
                // Each view wraps the same graph and sink in its own Snapshot, since the bounds
                // depend on that view's initial transform.
                for (ProjectionView view : views) {
                    view.setOverlay(graph, sink);
                }
            } else {
                for (ProjectionView view : views)
                    view.clearOverlay();
            }
        }

        public void setMeshVisible(boolean visible) {
            for (ProjectionView view : views)
                view.setMeshVisible(visible);
        }

        public void setCurvesVisible(boolean visible) {
            for (ProjectionView view : views)
                view.setCurvesVisible(visible);
        }

        public void setSurfacesVisible(boolean visible) {
            for (ProjectionView view : views)
                view.setSurfacesVisible(visible);
        }

        public void setPointsVisible(boolean visible) {
            for (ProjectionView view : views)
                view.setPointsVisible(visible);
        }

        public void setGridVisible(boolean visible) {
            for (ProjectionView view : views)
                view.setGridVisible(visible);
        }

        public void setDisplayOptions(Iterables<Option> displayOptions) {
            for (ProjectionView view : views)
                view.setDisplayOptions(displayOptions);
        }

        public void setOutlineVisible(boolean visible) {
            for (ProjectionView view : views)
                view.setOutlineVisible(visible);
        }

        public void setCurve(Curve3D<?, ?,?,Point3,Vector3D> curve) {
            for (ProjectionView view : views)
                view.setCurve(curve);
        }

        public void setSurface(ParametricSurface<?, ?, ?> domain) {
            for (ProjectionView view : views)
                view.setSurface(domain);
        }

        public void resetView() {
            for (ProjectionView view : views)
                view.resetView();
        }

        /**
         * All views are always given the same options, so the first view's set stands for the
         * whole grid.
         */
        public Iterables<Option> getDisplayOptions() {
            return views[0].getDisplayOptions();
        }

        /**
         * Adds the option to, or removes it from, the current shared set and pushes the result to
         * every view.
         */
        public void applyOption(Option option, boolean enable) {
            if(enable)
                setDisplayOptions(getDisplayOptions().with(option));
            else
                setDisplayOptions(getDisplayOptions().without(option));
        }

        public void setSelectedPoint(Point3 point) {
            for (ProjectionView view : views)
                view.setSelectedPoint(point);
        }

        public void setSelectedEntity(Vector3D entity) {
            for (ProjectionView view : views)
                view.setSelectedEntity(entity);
        }

        /**
         * A double-click on the maximized view brings back the grid; a double-click on a grid view
         * maximizes it.
         */
        void toggleMaximized(ProjectionView view) {
            // Removing the view from detailPanel and rebuilding the grid in array order puts every
            // view back in its original cell.
            if(view == maximized) {
                detailPanel.remove(view);
                gridPanel.removeAll();
                for(ProjectionView v : views)
                    gridPanel.add(v);
                maximized = null;
                cardLayout.show(this, "2x2");
            } else {
                // A Swing component has only one parent, so the placeholder takes the maximized
                // view's cell before the view moves to detailPanel.
                gridPanel.removeAll();
                for(ProjectionView v : views)
                    gridPanel.add(v==view ? placeholder : view);
                detailPanel.add(view);
                maximized = view;
                cardLayout.show(this, "1");
            }
        }
    }

    /**
     * One projection of the model. It keeps its own pan, zoom and optional rotation state and
     * repaints from the current snapshot whenever a setting changes.
     */
    static class ProjectionView extends JComponent {
        public static final Color translucentMagenta = new Color(255, 0, 255, 128);
        private Dimension lastSize;
        private Snapshot snapshot;
        private Snapshot overlay;
        private final Transform initialTransform;
        /**
         * Accumulated wheel zoom and pan. It is applied last in computeTransform and reset to
         * identity by resetView.
         */
        private Transform viewTransform = Transform.IDENTITY;
        private final Axis horizontalAxis;
        private final Axis verticalAxis;
        private boolean meshVisible = true;
        private Iterables<Option> displayOptions = Option.NONE;
        private int pointRadius = 8;
        private java.awt.Point mousePosition;
        /**
         * Null means the scale is fitted to the bounds on each paint; a value fixes it, as set by
         * ViewGrid's auto-scale.
         */
        private Double fixedScale;
        private boolean outlineVisible;
        private boolean gridVisible;
        private Point3 selectedPoint;
        private Vector3D selectedEntity;
        private ParametricSurface<?, ?, ?> surfaceData;
        private Curve3D<?, ?, ?, Point3, Vector3D> curveData;
        /**
         * Stays null for views that cannot rotate. Such views ignore rotate drags, and resetView
         * leaves them null.
         */
        private Quaternion rotation;

        private boolean curvesVisible = false;
        private boolean surfacesVisible = false;
        private boolean pointsVisible = false;

        ProjectionView() {
            this(null);
        }

        ProjectionView(ViewGrid grid) {
            this(grid, Transform.IDENTITY, Axis.X, Axis.Y);
        }

        ProjectionView(ViewGrid grid, Transform transform, Axis horizontal, Axis vertical) {
            this(grid, transform, horizontal, vertical, false);
        }

        /**
         * The transform is copied, so later changes to the caller's transform do not move this
         * view.
         */
        ProjectionView(ViewGrid grid, Transform transform, Axis horizontal, Axis vertical, boolean useIdentityRotation) {
            setBackground(Color.black);

            this.initialTransform = transform.copy();
            this.horizontalAxis = horizontal;
            this.verticalAxis = vertical;
            // Only views built with this flag get a rotation, which is what enables arcball
            // dragging in mousePressed.
            if(useIdentityRotation)
                rotation = identityTransform;
            setOpaque(true);
            setBackground(java.awt.Color.white);
            setMinimumSize(new Dimension(200, 200));

            // The crosshair position is tracked only when both axes exist, because drawAxes
            // returns early without them. A repaint happens only when the grid is shown.
            if(horizontal != null && vertical != null) {
                MouseInputAdapter hover = new MouseInputAdapter() {
                    @Override
                    public void mouseExited(MouseEvent e) {
                        mousePosition = null;
                        if (gridVisible)
                            repaint();
                    }

                    @Override
                    public void mouseMoved(MouseEvent e) {
                        mousePosition = e.getPoint();
                        if (gridVisible)
                            repaint();
                    }
                };
                addMouseListener(hover);
                addMouseMotionListener(hover);
            }

            final ViewGrid owner = grid;
            // A single listener handles wheel zoom, right-click reset, pan, rotate and
            // double-click maximize, keeping the current drag's state in its own fields.
            MouseInputAdapter drag = new MouseInputAdapter() {
                private DragMode dragMode;
                private Point dragStart;
                private Quaternion startRotation;
                private MutableVector3D startPoint;

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // Each wheel notch scales by 1.02 about the cursor, and the opposite direction
                    // by 1/1.02. Precise rotation lets fractional notches scale by fractional
                    // powers.
                    double pow = Math.pow(1.02, e.getPreciseWheelRotation());
                    viewTransform = viewTransform.multiply(Transform.scale(pow).aboutPoint(e.getX(), e.getY(), 0));
                    repaint();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A right click restores the default pan, zoom and rotation.
                    if(e.getButton() == MouseEvent.BUTTON3)
                        resetView();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    // Middle drag, or left drag with Shift held, pans. This check comes first, so
                    // Shift always wins over rotating.
                    if(e.getButton() == MouseEvent.BUTTON2 ||
                            ((e.getButton() == MouseEvent.BUTTON1) && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0)) {
                        dragStart = e.getPoint();
                        dragMode = DragMode.Pan;
                    } else if(e.getButton() == MouseEvent.BUTTON1) {
                        // A double-click maximizes or restores even in rotatable views; it does
                        // not start a drag.
                        if(e.getClickCount() == 2) {
                            if(owner != null)
                                owner.toggleMaximized(ProjectionView.this);
                        } else if(rotation != null) {
                            dragStart = e.getPoint();
                            startRotation = rotation;
                            startPoint = mapToSphere(e.getX(), e.getY());
                            dragMode = DragMode.Rotate;
                        }
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    // The final drag step is applied at release, so the last mouse movement is not
                    // lost.
                    if(dragMode != null) {
                        mouseDragged(e);
                        dragMode = null;
                    }
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    if(dragMode == null)
                        return;

                    switch (dragMode) {
                        case Pan: {
                            // dragStart moves to the current point after each step, so every
                            // translation adds only the movement since the previous event.
                            if(dragStart != null)
                                viewTransform = viewTransform.then(Transform.translation(e.getX() - dragStart.x, e.getY() - dragStart.y, 0));
                            dragStart = e.getPoint();
                            repaint();
                        } break;
                        case Rotate: {
                            MutableVector3D current = mapToSphere(e.getX(), e.getY());
                            // Rotation is recomputed from the drag's start point and start
                            // rotation each time, not added up per event, so errors do not build
                            // up during a long drag.
                            rotation = new Quaternion(startPoint, current).then(startRotation);
                            repaint();
                        } break;
                    }
                }
            };
            addMouseListener(drag);
            addMouseMotionListener(drag);
            addMouseWheelListener(drag);
        }

        /**
         * Maps a screen point onto a unit arcball for rotation. The ball's radius is 40% of the
         * smaller side, and its centre is the component's centre with y pointing up.
         */
        protected MutableVector3D mapToSphere(int x, int y) {
            Dimension size = getSize();
            // For a 500x400 view, min is 160. The centre (250,200) maps to (0,0,1), and (410,200)
            // maps to (1,0,0) on the ball's rim.
            double min = Math.min(0.4 * size.width, 0.4 * size.height);
            MutableVector3D point = new MutableVector3D((x - 0.5 * size.width) / min, (0.5 * size.height - y) / min, 0);
            double d = point.x * point.x + point.y * point.y;
            // Points outside the ball are pulled onto its rim with z 0; points inside get z chosen
            // so the vector has length 1.
            if(d > 1)
                point.scale(1 / Math.sqrt(d));
            else
                point.z = Math.sqrt(1 - d);
            return point;
        }

        public Axis getHorizontalAxis() {
            return horizontalAxis;
        }

        public Axis getVerticalAxis() {
            return verticalAxis;
        }

        /**
         * A new snapshot makes any existing overlay out of date, so the overlay is dropped here.
         */
        public void setSnapshot(EntityGraphBuilder graph, Sink sink) {
            this.snapshot = new Snapshot(graph, sink);
            this.overlay = null;
            repaint();
        }

        public void setOverlay(EntityGraphBuilder graph, Sink sink) {
            this.overlay = new Snapshot(graph, sink);
            repaint();
        }

        public void clearOverlay() {
            this.overlay = null;
            repaint();
        }

        public void setMeshVisible(boolean meshVisible) {
            this.meshVisible = meshVisible;
            repaint();
        }

        public void setCurvesVisible(boolean curvesVisible) {
            // XOR is true only when the value changes, so setting the same value does not repaint.
            if(this.curvesVisible ^ curvesVisible) {
                this.curvesVisible = curvesVisible;
                repaint();
            }
        }

        public void setSurfacesVisible(boolean surfacesVisible) {
            if(this.surfacesVisible ^ surfacesVisible) {
                this.surfacesVisible = surfacesVisible;
                repaint();
            }
        }

        public void setPointsVisible(boolean pointsVisible) {
            if(this.pointsVisible != pointsVisible) {
                this.pointsVisible = pointsVisible;
                repaint();
            }
        }

        public void setGridVisible(boolean gridVisible) {
            if(gridVisible ^ this.gridVisible) {
                this.gridVisible = gridVisible;
                repaint();
            }
        }

        public void setOutlineVisible(boolean outlineVisible) {
            if(outlineVisible ^ this.outlineVisible) {
                this.outlineVisible = outlineVisible;
                repaint();
            }
        }

        public Iterables<Option> getDisplayOptions() {
            return displayOptions;
        }

        public void setDisplayOptions(Iterables<Option> displayOptions) {
            this.displayOptions = displayOptions;
            repaint();
        }

        public void resetView() {
            viewTransform = Transform.IDENTITY;
            if(rotation != null)
                rotation = identityTransform;
            repaint();
        }

        public void setSelectedPoint(Point3 selectedPoint) {
            // Compares references, so an equal point passed as a new object still triggers a
            // repaint.
            if(selectedPoint != this.selectedPoint) {
                this.selectedPoint = selectedPoint;
                repaint();
            }
        }

        public void setSelectedEntity(Vector3D selectedEntity) {
            if(selectedEntity != this.selectedEntity) {
                this.selectedEntity = selectedEntity;
                repaint();
            }
        }

        public void setCurve(Curve3D<?, ?, ?, Point3, Vector3D> curveData) {
            if(curveData != this.curveData) {
                this.curveData = curveData;
                repaint();
            }
        }

        public void setSurface(ParametricSurface<?, ?, ?> surfaceData) {
            if(surfaceData != this.surfaceData) {
                this.surfaceData = surfaceData;
                repaint();
            }
        }

        /**
         * Paints black, then draws only when the snapshot has points and a transform can be
         * computed. Otherwise the view stays black.
         */
        @Override
        protected void paintComponent(Graphics graphics) {
            Dimension size = getSize();

            graphics.setColor(java.awt.Color.black);
            graphics.fillRect(0, 0, size.width, size.height);

            if(snapshot != null && snapshot.selectPoints(outlineVisible).hasPoints()) {
                Transform transform = computeTransform(size);
                // computeTransform returns null only without snapshot points, which was already
                // checked above.
                if(transform == null)
                    return;
                Graphics2D g2 = (Graphics2D) graphics;

                g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // A dark blue background marks a view that has been panned, zoomed or rotated away
                // from its default.
                if(!viewTransform.isIdentity() || (rotation != null && !rotation.equals(identityTransform))) {
                    g2.setColor(new Color(0, 0, 16));
                    g2.fillRect(0, 0, size.width, size.height);
                }

                g2.setStroke(new BasicStroke());
                // While an overlay is shown with points visible, the full model is left out, so
                // only the selected entity is drawn.
                if (overlay == null || !pointsVisible)
                    drawSnapshot(g2, transform, snapshot, true);
                if(overlay != null) {
                    g2.setColor(selectedColor);
                    g2.setStroke(new BasicStroke(3));
                    drawSnapshot(g2, transform, overlay, false);
                }

                // The axis direction arrows all start at this fixed screen point, 50 pixels from
                // the top-left corner.
                PlanePointImpl markerPoint = new PlanePointImpl(50, 50);

                g2.setStroke(new BasicStroke());
                for (OrderedPair<Vector3D, Color> entry : axisColors) {
                    Vector2 dir = transform.transformVector(entry.first).toVector2();
                    // An axis whose screen projection has almost zero length points at the viewer
                    // and has no direction to draw, so it is skipped.
                    if(Geometries.withinTolerance(Axis.XY, Vector3D.ZERO, dir, 1E-4))
                        continue;
                    g2.setColor(entry.second);
                    Angle angle = Angle.of(dir.getY(), dir.getX());
                    g2.draw(Geometries.translation2D((Coord2D) markerPoint)
                            .then(Geometries.rotation2D(angle))
                            .toAwt().createTransformedShape(arrowHead));
                }

                if(gridVisible)
                    drawAxes(g2, transform);

                // The handle's hole sits exactly on the transformed point.
                if(selectedPoint != null) {
                    Point3 pt = transform.transformPoint(selectedPoint);
                    g2.setColor(Color.RED);
                    g2.fill(AffineTransform.getTranslateInstance(pt.getX(), pt.getY()).createTransformedShape(handle));
                }

                // Draws the selected direction as an arrow from the view centre. Its length is 2/5
                // of the smaller side, with ellipses sized by how far it leans toward the viewer.
                if(selectedEntity != null) {
                    MutablePoint origin = new MutablePoint(0.5 * getWidth(), 0.5 * getHeight());
                    int arrowLength = Math.min(getWidth(), getHeight()) * 2 / 5;
                    Vector3D dirVec = transform.transformVector(selectedEntity.normalize()).normalize();
                    PlanePoint tip = origin.add(dirVec.toVector2().scaleBy(arrowLength));
                    g2.setColor(Color.YELLOW);
                    // dirVec is normalized, so z lies in [-1, 1] and the tip radius in [2, 10].
                    // With z = 0.5 the radius is 8.
                    double radius = 6 + 4 * dirVec.getZ();
                    int mode;
                    Angle angle;
                    // When the projected arrow is shorter than 2 pixels, the direction points
                    // almost straight at or away from the viewer. The shaft is then left out (mode
                    // 1) and the ellipses are drawn unrotated.
                    if(tip.vectorFrom(origin).length() > 2) {
                        angle = Angle.of(-dirVec.getX(), dirVec.getY());
                        mode = 0;
                    } else {
                        angle = Angle.ZERO;
                        mode = 1;
                    }
                    double abs = Math.abs(dirVec.getZ());
                    Affine2D originTransform = Affine2D.translation((Coord2D) origin).then(Affine2D.rotation(angle));
                    // Each ellipse's height is scaled by |z|, so a direction lying in the screen
                    // plane makes flat ellipses and one facing the viewer makes circles.
                    g2.fill(Shapes.pathOf(new Ellipse2D.Double(-6, -abs * 6, 12, 2 * abs * 6), originTransform));
                    g2.fill(Shapes.pathOf(new Ellipse2D.Double(-radius, -abs * radius, 2 * radius, 2 * abs * radius),
                            Affine2D.translation((Coord2D) tip).then(Affine2D.rotation(angle))));

                    // The shaft is a quad tapering from half-width 6 at the origin to the tip
                    // radius, built across the perpendicular side vector.
                    if(mode == 0) {
                        Vector2 side = new MutableVector2(dirVec.getY(), -dirVec.getX()).normalize();
                        PathBuilder arrowPath = Shapes.newPath();
                        arrowPath.moveTo(origin.add(side.scaleBy(6)));
                        arrowPath.lineTo(origin.subtract(side.scaleBy(6)));
                        arrowPath.lineTo(tip.subtract(side.scaleBy(radius)));
                        arrowPath.lineTo(tip.add(side.scaleBy(radius)));
                        arrowPath.closePath();
                        g2.fill(arrowPath);
                    }

                    // Radius above 6.6 (z above 0.15) marks the tip with a dot. Radius below about
                    // 5.45 (z below about -0.14) puts a cross at the origin. Values between get
                    // neither.
                    if(radius > 1.1 * 6) {
                        g2.setColor(Color.black);
                        g2.fill(new Ellipse2D.Double(tip.getX() - 1, tip.getY() - 1, 2, 2));
                    } else if((radius * 1.1) < 6) {
                        g2.setColor(Color.black);
                        g2.setStroke(new BasicStroke(1.0f));
                        Line2D.Double axisX = new Line2D.Double(-6, 0, 6, 0);
                        Line2D.Double axisY = new Line2D.Double(0, -6 * abs, 0, 6 * abs);
                        g2.draw(Shapes.pathOf(axisX, originTransform));
                        g2.draw(Shapes.pathOf(axisY, originTransform));
                    }
                }

                // The surface and curve set directly on the view are drawn last and uncolored, so
                // they sit on top. Their control nets follow the surfaces and curves visibility
                // flags.
                if (surfaceData != null)
                    drawSurfaceMesh(g2, transform, surfaceData, false, surfacesVisible);

                if(curveData != null) {
                    g2.setColor(selectedColor);
                    drawCurveSegments(g2, transform, curveData, false, curvesVisible);
                }
            }
        }

        /**
         * Draws ticks and labels along the top and left edges for the view's two axes, plus a
         * dashed crosshair at the mouse position. Views without both axes skip all of it.
         */
        private void drawAxes(Graphics2D g2, Transform transform) {
            Axis horizontal = getHorizontalAxis();
            Axis vertical = getVerticalAxis();
            if(horizontal == null || vertical == null)
                return;
            // A null computeTransform result is ruled out, since paintComponent only calls this
            // with a transform in hand.
            Transform inverse = transform.inverse();
            assert inverse != null;

            g2.setColor(highlightColor);
            g2.setStroke(thinStroke);
            g2.setFont(labelFont);

            int width = getWidth();
            int height = getHeight();

            // Inverting two opposite screen corners gives the visible model range on each axis.
            // Bottom-left gives the low values because of the y flip.
            Point3D bottomLeft = new Point3D(0, height - 1, 0);
            Point3D topRight = new Point3D(width - 1, 0, 0);
            inverse.transformInPlace(bottomLeft);
            inverse.transformInPlace(topRight);

            // Compute ticks for the x (horizontal) axis
            double lowX = bottomLeft.get(horizontal);
            double highX = topRight.get(horizontal);
            List<Tick> xTicks = computeTicks(lowX, highX);

            // Compute ticks for the y (vertical) axis
            double lowY = bottomLeft.get(vertical);
            double highY = topRight.get(vertical);
            List<Tick> yTicks = computeTicks(lowY, highY);

            Point3D tickPoint = new Point3D();

            String xFormat = chooseTickFormat(xTicks);

            // Draw the x-axis ticks and labels
            for (Tick tick : xTicks) {
                // Each tick point is reset so that the third axis stays 0 while the two view axes
                // are set.
                tickPoint.set(0, 0, 0);
                tickPoint.set(horizontal, tick.value);
                tickPoint.set(vertical, highY);
                transform.transformInPlace(tickPoint);

                // Major ticks are 16 pixels long and minor ones 8, hanging down from the top edge
                // at the tick's screen x.
                g2.draw(new Line2D.Double(tickPoint.getX(), 0, tickPoint.getX(), tick.major ? 16 : 8));
                if(tick.major) {
                    String label = String.format(xFormat, tick.value);
                    Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(label, g2);
                    // Labels are centred under the tick and start just below the 16-pixel major
                    // tick.
                    g2.drawString(label, (float) (tickPoint.getX() - stringBounds.getCenterX()), (float) (17 - stringBounds.getMinY()));
                }
            }

            String yFormat = chooseTickFormat(yTicks);

            // Draw the y-axis ticks and labels
            for (Tick tick : yTicks) {
                tickPoint.set(0, 0, 0);
                // y ticks are placed from tick values on the vertical axis, and only their screen
                // y is used, along the left edge.
                tickPoint.set(horizontal, highX);
                tickPoint.set(vertical, tick.value);
                transform.transformInPlace(tickPoint);

                g2.draw(new Line2D.Double(0, tickPoint.getY(), tick.major ? 16 : 8, tickPoint.getY()));
                if(tick.major) {
                    String label = String.format(yFormat, tick.value);
                    Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(label, g2);
                    g2.drawString(label, (float) (19 - stringBounds.getMinX()), (float) (tickPoint.getY() - stringBounds.getCenterY()));
                }
            }

            // The crosshair exists only while the mouse is inside the view and is drawn with its
            // own fine dashed stroke.
            if(mousePosition != null) {
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{2, 2}, 0));
                g2.drawLine(mousePosition.x, 0, mousePosition.x, height);
                g2.drawLine(0, mousePosition.y, width, mousePosition.y);
            }
        }

        /**
         * Picks the number of decimals from the major step. With fewer than two ticks the spacing
         * is unknown, so plain %f is used.
         */
        static String chooseTickFormat(List<Tick> ticks) {
            if(ticks.size() < 2)
                return "%f";
            // Consecutive ticks are a fifth of the major step apart, so five times the gap gives
            // that step. A step of 1 gives log 0 and "%.0f"; a step of 0.2 gives floor(-0.70) = -1
            // and "%.1f".
            int i = (int) Math.floor(Math.log10(Math.abs(ticks.get(1).value - ticks.get(0).value)*5.0));
            if(i >= 0)
                return "%.0f";
            return "%." + (-i) + "f";
        }

        /**
         * Produces major ticks at whole multiples of the nice step, four minor ticks between each
         * pair, and minor ticks reaching out to both range ends.
         */
        static List<Tick> computeTicks(double low, double high) {
            double delta = high - low;
            double step = niceStep(delta);
            double firstTick;
            int majorTicks;
            // A reversed range (low above high) starts from the multiple at or above high and
            // counts majors back toward low.
            if (delta < 0) {
                firstTick = Math.ceil(high / step) * step;
                majorTicks = (int) Math.round(Math.floor(low / step) - firstTick / step) + 1;
            } else {
                firstTick = Math.ceil(low / step) * step;
                majorTicks = (int) Math.round(Math.floor(high / step) - firstTick / step) + 1;
            }

            double smallStep = step / 5.0;
            List<Tick> ticks = new ArrayList<>((majorTicks + 2) * 5);
            // Minor ticks below the first major are added downward while they stay above low.
            for (double smallTick = firstTick - smallStep; smallTick > low; smallTick -= smallStep)
                ticks.add(new Tick(smallTick, false));
            // For low 0.3 and high 7.6 the step is 1, so firstTick is 1 and majorTicks is 7. Ticks
            // run 1, 1.2 ... 7.8, with majors at each whole number, after 0.8, 0.6 and 0.4 from
            // the loop above.
            for (int i = 0; i < majorTicks * 5; ++i) {
                ticks.add(new Tick(firstTick + i * smallStep, i % 5 == 0));
            }
            // A closing major tick one step past the counted ones follows, here at 8, then minor
            // ticks upward while they stay below high.
            double lastTick = (firstTick + majorTicks * step);
            ticks.add(new Tick(lastTick, true));
            for (double smallTick = lastTick + smallStep; smallTick < high; smallTick += smallStep)
                ticks.add(new Tick(smallTick, false));
            return ticks;
        }

        /**
         * Rounds a span to 1, 2, 5 or 10 times a power of ten by comparing the fractional part of
         * its log10, and returns a tenth of that.
         */
        private static double niceStep(double delta) {
            double logValue = Math.log10(Math.abs(delta));
            double fractionalLogValue = logValue - Math.floor(logValue);

            double bestMatch = 1;
            double bestLog = -42;
            for(double log : tickSteps) {
                double err = Math.abs(log - fractionalLogValue);
                if(err < bestMatch) {
                    bestMatch = err;
                    bestLog = log;
                }
            }

            // For delta 7.3 the fractional log is 0.863, closest to 1, giving 10^(0-1+1) = 1. For
            // delta 3 it is 0.477, closest to log10(2), giving 0.2.
            return Math.pow(10, Math.floor(logValue) - 1 + bestLog);
        }

        /**
         * log10 of the nice mantissas 1, 2, 5 and 10 that niceStep matches against.
         */
        private static final double[] tickSteps = {0, Math.log10(2), Math.log10(5), 1};

        /**
         * Null switches the view back to fitting its bounds on every paint.
         */
        public void setFixedScale(Double fixedScale) {
            this.fixedScale = fixedScale;
            repaint();
        }

        public double getFitScale() {
            return computeFitScale(getSize());
        }

        /**
         * Scale that fits the snapshot's bounds into the view with a 16-pixel margin on each side.
         * It returns 0 when there is nothing to show.
         */
        private double computeFitScale(Dimension dimension) {
            if(snapshot == null || !snapshot.selectPoints(outlineVisible).hasPoints())
                return 0;
            Vector3D dir = snapshot.selectPoints(outlineVisible).getBounds();
            // For a 432x332 view and bounds extent 4 by 3, both ratios are 100, so one model unit
            // becomes 100 pixels.
            return Math.min((dimension.width-32.0)/dir.getX(), (dimension.height-32.0)/dir.getY());
        }

        /**
         * Builds the model-to-screen transform for the given size. It also records the size and,
         * after a resize, adjusts the pan so the view keeps its centre.
         */
        public Transform computeTransform(Dimension size) {
            if(snapshot == null || !snapshot.selectPoints(outlineVisible).hasPoints()) {
                return null;
            } else {
                // Recentring applies only to a panned or zoomed view with a fitted scale, because
                // the fit scale changes with the size.
                if(lastSize != null && !lastSize.equals(size)) {
                    // Resized -> Align center to old center
                    if(!viewTransform.isIdentity() && fixedScale == null) {
                        final Transform oldTransform = Geometries.translation(0.5 * size.width, 0.5 * size.height, 0)
                                .then(CurvePanel.flipTransform)
                                .then(Geometries.uniformScale(Lists.orDefault(fixedScale, computeFitScale(size)))).multiply(viewTransform);
                        Transform lastTransform = Geometries.translation(0.5 * lastSize.width, 0.5 * lastSize.height, 0)
                                .then(CurvePanel.flipTransform)
                                .then(Geometries.uniformScale(Lists.orDefault(fixedScale, computeFitScale(lastSize)))).multiply(viewTransform)
                                .inverse();
                        assert lastTransform != null;
                        MutablePoint inLast = new MutablePoint(0.5 * lastSize.getWidth(), 0.5 * lastSize.getHeight());
                        viewTransform = Transform.translation(new Point3D(
                                new MutablePoint(
                                        0.5 * size.getWidth(), 0.5 * size.getHeight()
                                ).add(oldTransform.transformPoint(lastTransform.transformPoint2D((PlanePoint) inLast)).toVector2())))
                                .then(viewTransform);
                    }
                }
                // The size is stored on every call, so the next call can detect a resize.
                lastSize = size;
                double scale = Lists.orDefault(fixedScale, computeFitScale(size));

                // Built in this order: centre on the view, flip y, scale, optional arcball
                // rotation, the snapshot's bounds rotation, then the view's initial transform and
                // finally pan and zoom.
                return Geometries.translation(0.5 * size.width, 0.5 * size.height, 0)
                        .then(CurvePanel.flipTransform)
                        .then(Geometries.uniformScale(scale))
                        .then(rotation != null ? rotation.toAxisAngle() : Transform.IDENTITY)
                        .then(Geometries.rotation(snapshot.selectPoints(outlineVisible).getRotation()))
                        .then(initialTransform)
                        .multiply(viewTransform);
            }
        }

        /**
         * Draws the edge mesh, then any points, curves and surfaces enabled in displayOptions.
         * colored picks each element's own colour over the current one.
         */
        private void drawSnapshot(Graphics2D g2, Transform transform, Snapshot snap, boolean colored) {
            if(meshVisible) {
                // All graph vertices are transformed once into a screen array, which the edges
                // then index.
                Point3[] points = snap.model.getElements();
                Point3[] screen = new Point3[points.length];
                for(int i = points.length-1; i >= 0; --i)
                    screen[i] = transform.transformPoint(points[i]);

                EntityGraphBuilder.Edge[] edges = snap.model.getEdges();

                // A graph made of one edge with one vertex is drawn as a single translucent
                // marker. The method returns early, so displayOptions are skipped for it.
                if(edges.length == 1 && edges[0].getVertexCount() == 1) {
                    Point3 point = screen[edges[0].getVertices()[0]];

                    g2 = (Graphics2D) g2.create();
                    g2.translate(point.getX(), point.getY());
                    g2.setColor(translucentMagenta);
                    g2.fill(pointMarker);
                    g2.dispose();
                    return;
                }

                // Each edge is a chain of vertex indices; consecutive pairs are joined with lines
                // at whole-pixel coordinates.
                for(EntityGraphBuilder.Edge e : edges) {
                    if(colored)
                        g2.setColor(new Color(e.getKind().toArgbDefault(colorMapper), true));
                    int[] indices = e.getVertices();
                    for(int i = 1; i < indices.length; ++i) {
                        Point3 a = screen[indices[i-1]];
                        Point3 b = screen[indices[i]];
                        g2.drawLine((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
                    }
                }
            }

            // Each point gets its own Graphics2D copy, so the translate and colour do not carry
            // over to the next point.
            if(displayOptions.contains(Option.Points))
                for(PointElement vertex : snap.results.getPoints()) {
                    Point3 position = transform.transformPoint(vertex.getPosition());

                    Graphics2D g = (Graphics2D) g2.create();
                    g.translate(position.getX(), position.getY());
                    if(colored)
                        g.setColor(new Color(vertex.getTransform().toArgbDefault(colorMapper), true));
                    g.fill(pointMarker);
                    g.dispose();
                }
            // The curves and surfaces visibility flags decide only whether control polygons and
            // nets are drawn, not whether the elements themselves are.
            if(displayOptions.contains(Option.RawCurves))
                drawCurves(g2, transform, snap.results.getRawCurves(), colored, curvesVisible);
            if(displayOptions.contains(Option.PreparedCurves))
                drawCurves(g2, transform, snap.results.getPreparedCurves(), colored, curvesVisible);
            if(displayOptions.contains(Option.RawSurfaces))
                drawSurfaces(g2, transform, snap.results.getRawSurfaces(), colored, surfacesVisible);
            if(displayOptions.contains(Option.PreparedSurfaces))
                drawSurfaces(g2, transform, snap.results.getPreparedSurfaces(), colored, surfacesVisible);
        }

        /**
         * A tick position in model units, and whether it gets a long mark and a label.
         */
        private static class Tick {
            double value;
            boolean major;

            public Tick(double value, boolean major) {
                this.value = value;
                this.major = major;
            }
        }

        private enum DragMode {Pan, Rotate}

        /**
         * Pairs a graph and sink with bounds in this view's initial-transform space, used to fit
         * and rotate the view.
         */
        private final class Snapshot {
            private final EntityGraphBuilder model;
            private final Sink results;
            private final Sink3D screenPoints;
            private final Sink3D clippedPoints;

            public Snapshot(EntityGraphBuilder graph, Sink sink) {
                screenPoints = new Bounds3DBuilder();
                model = graph;
                results = sink;
                // The bounds start from the graph vertices mapped through this view's initial
                // transform.
                for(Point3 point : graph.getElements())
                    screenPoints.add(initialTransform.transformPoint(point));

                // clippedPoints is built from screenPoints before the full tessellation is added
                // below, so it covers the vertices but not everything tessellateAll adds.
                clippedPoints = new Bounds3DBuilder(screenPoints);

                // screenPoints also takes every tessellated region, while clippedPoints takes only
                // the default-option tessellation.
                screenPoints.add(ArcDrawer.transformRegion(sink.tessellateAll(), initialTransform));
                clippedPoints.add(ArcDrawer.transformRegion(sink.tessellate(Option.DEFAULT), initialTransform));
            }

            /**
             * Called with outlineVisible. The smaller clipped bounds are used when the flag is set
             * and they hold points; otherwise the full bounds are used.
             */
            public Bounds3D selectPoints(boolean colored) {
                return colored && clippedPoints.hasPoints() ? clippedPoints : screenPoints;
            }
        }
    }
}
