package de.torrino.ac.view.swing.standard;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.acis.AcisDocument;
import de.torrino.util.Iterables;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

import unnamed.RealInterval;
import unnamed.Curve3D;
import unnamed.ParametricSurface;
import unnamed.Entity;
import unnamed.NurbsCurve;
import unnamed.Option;
import unnamed.OrderedPair;
import unnamed.Point3;
import unnamed.PointCollector;
import unnamed.SampleSettings;
import unnamed.TrimPoint;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.PointElement;

/**
 * A view of ACIS geometry for inspecting a document: the selected surface as a mesh of iso lines,
 * the selected curve, a point and a vector, drawn in a parallel projection that the mouse turns.
 */
public final class GraphicalViewer {
    /** Color of the iso lines along u. */
    public static final Color SURFACE_U_COLOR = new Color(0xc04040);
    /** Color of the iso lines along v. */
    public static final Color SURFACE_V_COLOR = new Color(0x40a040);
    /** Color of the surface boundary. */
    public static final Color SURFACE_BOUNDARY_COLOR = new Color(0x4040c0);
    /** Color of the selected curve. */
    public static final Color CURVE_COLOR = new Color(0xc000c0);

    /** Number of iso lines in each direction and of samples along each. */
    private static final int ISO_LINES = 8, ISO_SAMPLES = 32;

    /**
     * Not instantiable; only static helpers and nested types are used.
     */
    private GraphicalViewer() {
    }

    /** The owner of a panel: the document shown and the placement of its entities. */
    public interface ViewHost {
        /** Returns the document shown, or null. */
        AcisDocument getAcisFile();

        /** Returns the transformation of the body that holds the entity, or null. */
        Transform resolveContext(Entity entity);
    }

    /** Connects the panel to its host, and the list's selection to the panel's status line. */
    public static void bind(JList<String> satList, GraphicalPanel panel, ViewHost host) {
        panel.host = host;
        satList.addListSelectionListener(e -> {
            // Intermediate events while the selection is still adjusting, and a cleared selection,
            // are ignored.
            if (!e.getValueIsAdjusting() && satList.getSelectedValue() != null) {
                panel.status.accept(satList.getSelectedValue());
            }
        });
    }

    /** Fills the list with one line per entity of the document, at the entity's index. */
    public static void fillSatList(JList<String> satList, AcisDocument document) {
        final DefaultListModel<String> model = new DefaultListModel<>();
        for (int i = 0; i < document.getEntityCount(); i++) {
            final Entity entity = document.getEntity(i);
            // A null entity still gets a line, "$i " with an empty tag, so list positions stay
            // equal to entity indexes.
            model.addElement(String.format("$%d %s", i, entity != null ? entity.tagFor(document.getVersion()) : ""));
        }
        satList.setModel(model);
    }

    /** The drawing area. */
    public static final class GraphicalPanel extends JComponent {
        private final Consumer<String> status;
        private final Color background;
        private ViewHost host;
        private ParametricSurface<?, ?, ?> domain;
        private Curve3D<?, ?, ?, Point3, Vector3D> curve;
        private Point3 point;
        private Vector3D vector;
        private Iterables<Option> options = Iterables.of(Option.Points);
        /**
         * oldWireframe starts true, so surfaces are drawn as lines until switched.
         */
        private boolean oldWireframe = true, drawSelectionOnly, showControlPolygons, showControlMeshes,
                sameScale, showAxes, usePreparedBounds;
        private double yaw, pitch;
        private double scale, centerX, centerY, centerZ;
        /**
         * Starts true so the first paint fits the view to the selection.
         */
        private boolean needsFit = true;
        /**
         * collectedFile and collectedOptions record what documentPoints was built from, so paints
         * can skip collecting again.
         */
        private AcisDocument collectedFile;
        private Iterables<Option> collectedOptions;
        private final List<Point3> documentPoints = new ArrayList<>();

        /** Creates the panel; the status line gets the model coordinates under the mouse. */
        public GraphicalPanel(Consumer<String> status, AciColor background) {
            this.status = status;
            this.background = ColorPalette.getDefault().toAwtColor(background);
            final MouseAdapter mouse = new MouseAdapter() {
                private Point last;

                @Override
                public void mousePressed(MouseEvent e) {
                    last = e.getPoint();
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    if (last != null) {
                        // 0.01 radians per pixel: a 100 pixel drag turns the view by 1 radian,
                        // about 57 degrees.
                        yaw += (e.getX() - last.x) * 0.01;
                        pitch += (e.getY() - last.y) * 0.01;
                        // last moves on, so each event adds only the movement since the previous
                        // one.
                        last = e.getPoint();
                        repaint();
                    }
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    // Coordinates are shown only while the view is unturned, when screen axes
                    // match model x and y; scale > 0 avoids dividing by zero before the first fit.
                    if (scale > 0 && yaw == 0 && pitch == 0) {
                        // Screen y grows downward, hence the subtraction; with width 400, x 300
                        // and scale 2, x is centerX + 50.
                        status.accept(String.format("x=%.4f y=%.4f", centerX + (e.getX() - getWidth() / 2.0) / scale,
                                centerY - (e.getY() - getHeight() / 2.0) / scale));
                    }
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
        }

        /** Shows the surface, or none. */
        public void setDomain(ParametricSurface<?, ?, ?> domain) {
            this.domain = domain;
            refit();
        }

        /** Shows the curve, or none. */
        public void setCurve(Curve3D<?, ?, ?, Point3, Vector3D> curve) {
            this.curve = curve;
            refit();
        }

        /** Marks the point, or none. */
        public void setPoint(Point3 point) {
            this.point = point;
            repaint();
        }

        /** Draws the vector from the origin, or none. */
        public void setVector(Vector3D vector) {
            this.vector = vector;
            repaint();
        }

        /** Chooses whether the document's geometry of the kind is drawn behind the selection. */
        public void setOption(Option option, boolean on) {
            options = options.with(option, on);
            repaint();
        }

        /** Chooses iso lines (true) or their sample points (false) for surfaces. */
        public void setOldWireframe(boolean oldWireframe) {
            this.oldWireframe = oldWireframe;
            repaint();
        }

        /** Chooses whether only the selection is drawn, without the document behind it. */
        public void setDrawSelectionOnly(boolean drawSelectionOnly) {
            this.drawSelectionOnly = drawSelectionOnly;
            repaint();
        }

        /** Chooses whether the control polygon of a curve is drawn. */
        public void setShowControlPolygons(boolean show) {
            this.showControlPolygons = show;
            repaint();
        }

        /** Chooses whether the control mesh of a surface is drawn. */
        public void setShowControlMeshes(boolean show) {
            this.showControlMeshes = show;
            repaint();
        }

        /** Chooses whether the scale stays the same when the selection changes. */
        public void setSameScale(boolean sameScale) {
            // No repaint; the choice takes effect on the next selection change.
            this.sameScale = sameScale;
        }

        /** Chooses whether the coordinate axes are drawn at the origin. */
        public void setShowAxes(boolean showAxes) {
            this.showAxes = showAxes;
            repaint();
        }

        /** Chooses whether the view is fitted to the sampled geometry (true) or to its control points. */
        public void setUsePreparedBounds(boolean usePreparedBounds) {
            this.usePreparedBounds = usePreparedBounds;
            refit();
        }

        /** Drops the turning of the view and fits it to the selection again. */
        public void resetTransforms() {
            yaw = 0;
            pitch = 0;
            needsFit = true;
            repaint();
        }

        /** Maps the document's entities and returns the errors met, with their entities. */
        public List<OrderedPair<Entity, Throwable>> collectErrors(AcisDocument document) {
            // Uses Option.ALL, not the panel's options, so errors of every kind are collected.
            final PointCollector sink = new PointCollector(ISO_SAMPLES, Option.ALL);
            document.applyEntities(sink, AciColor.DEFAULT_COLOR);
            return sink.getErrors();
        }

        /** Fits the view to the selection on the next paint, unless the scale is kept. */
        private void refit() {
            // The scale is kept only when sameScale is set and a scale already exists, so the
            // first fit always happens.
            needsFit = !(sameScale && scale > 0);
            repaint();
        }

        /** Centers the selection and scales it to the size of the panel. */
        private void fit() {
            needsFit = false;
            final List<Point3> points = new ArrayList<>();
            if (usePreparedBounds) {
                isoLines().forEach(points::addAll);
                points.addAll(curvePoints());
            } else {
                points.addAll(meshPoints());
                points.addAll(polygonPoints());
            }
            // An empty selection leaves the previous center and scale unchanged.
            if (!points.isEmpty()) {
                double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX, maxX = -minX, maxY = maxX, maxZ = maxX;
                for (Point3 p : points) {
                    minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
                    minY = Math.min(minY, p.getY()); maxY = Math.max(maxY, p.getY());
                    minZ = Math.min(minZ, p.getZ()); maxZ = Math.max(maxZ, p.getZ());
                }
                centerX = (minX + maxX) / 2;
                centerY = (minY + maxY) / 2;
                centerZ = (minZ + maxZ) / 2;
                // The size is the bounding box diagonal; a 3 by 4 by 0 box gives 5. The 1e-9 floor
                // avoids dividing by zero for a single point.
                final double size = Math.max(Math.hypot(maxX - minX, Math.hypot(maxY - minY, maxZ - minZ)), 1e-9);
                // Leaves a 10% margin; at 400 by 300 pixels and size 5, scale is 0.9 * 300 / 5 =
                // 54. The floor of 1 keeps scale positive before layout.
                scale = 0.9 * Math.max(1, Math.min(getWidth(), getHeight())) / size;
            }
        }

        /** Returns the iso lines of the surface, the boundary lines first and last in each direction. */
        private List<List<Point3>> isoLines() {
            final List<List<Point3>> lines = new ArrayList<>();
            if (domain == null) {
                return lines;
            }
            final RealInterval u = domain.getUDomain(), v = domain.getVDomain();
            // An unbounded domain cannot be split into fractions, so no lines are drawn.
            if (u.isUnbounded() || v.isUnbounded()) {
                return lines;
            }
            // Gives ISO_LINES + 1 = 9 lines per direction of 33 samples; i = 0 and i = ISO_LINES
            // are the boundaries.
            for (int i = 0; i <= ISO_LINES; i++) {
                final List<Point3> uLine = new ArrayList<>(), vLine = new ArrayList<>();
                for (int j = 0; j <= ISO_SAMPLES; j++) {
                    uLine.add(domain.toPoint3(new TrimPoint(u.getMin() + u.length() * i / ISO_LINES, v.getMin() + v.length() * j / ISO_SAMPLES)));
                    vLine.add(domain.toPoint3(new TrimPoint(u.getMin() + u.length() * j / ISO_SAMPLES, v.getMin() + v.length() * i / ISO_LINES)));
                }
                // Lines are added in u, v pairs, so even indexes are u lines and odd indexes are v
                // lines.
                lines.add(uLine);
                lines.add(vLine);
            }
            return lines;
        }

        private List<Point3> curvePoints() {
            return curve == null ? List.of() : curve.sampleStandardPoints(SampleSettings.DEFAULT).asUnmodifiableList();
        }

        private List<Point3> meshPoints() {
            final List<Point3> points = new ArrayList<>();
            if (domain != null) {
                for (Object p : domain.getControlMesh().getPoints()) {
                    points.add(toPoint(domain, p));
                }
            }
            return points;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Point3 toPoint(ParametricSurface domain, Object point) {
            return domain.getAccess().toEuclideanPoint((unnamed.Coord) point);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private List<Point3> polygonPoints() {
            final List<Point3> points = new ArrayList<>();
            if (curve instanceof NurbsCurve) {
                final NurbsCurve nurbs = (NurbsCurve) curve;
                for (Object p : nurbs.getControlPoints()) {
                    points.add((Point3) nurbs.getBasis().toPointElement((unnamed.Coord) p));
                }
            }
            return points;
        }

        /** Returns the screen position of the model point in the turned parallel projection. */
        private Point2D project(Point3 p) {
            // Turns about the fit center, so the selection stays in the middle while dragging.
            final double x = p.getX() - centerX, y = p.getY() - centerY, z = p.getZ() - centerZ;
            // Yaw turns about the z axis, then pitch tilts; depth is dropped, giving a parallel
            // projection.
            final double x1 = x * Math.cos(yaw) - y * Math.sin(yaw);
            final double y1 = x * Math.sin(yaw) + y * Math.cos(yaw);
            final double y2 = y1 * Math.cos(pitch) - z * Math.sin(pitch);
            return new Point2D.Double(getWidth() / 2.0 + scale * x1, getHeight() / 2.0 - scale * y2);
        }

        private void drawLine(Graphics2D g, List<Point3> points) {
            final Path2D path = new Path2D.Double();
            for (Point3 p : points) {
                final Point2D s = project(p);
                // The first point starts the path; an empty list draws nothing.
                if (path.getCurrentPoint() == null) path.moveTo(s.getX(), s.getY()); else path.lineTo(s.getX(), s.getY());
            }
            g.draw(path);
        }

        private void drawDots(Graphics2D g, List<Point3> points) {
            for (Point3 p : points) {
                final Point2D s = project(p);
                // A 3 by 3 pixel square centered on the point.
                g.fillRect((int) s.getX() - 1, (int) s.getY() - 1, 3, 3);
            }
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // Works on a copy so the hint and stroke changes do not reach the caller's Graphics;
            // it is disposed at the end.
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(background);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Fitting happens here because it needs the panel's current size.
            if (needsFit) {
                fit();
            }
            if (!drawSelectionOnly && host != null && host.getAcisFile() != null) {
                // The document's points are collected again only when the document or the options change.
                if (host.getAcisFile() != collectedFile || !options.equals(collectedOptions)) {
                    final PointCollector sink = new PointCollector(ISO_SAMPLES, options);
                    host.getAcisFile().applyEntities(sink, AciColor.DEFAULT_COLOR);
                    documentPoints.clear();
                    for (PointElement vertex : sink.getPoints()) documentPoints.add(vertex.getPosition());
                    collectedFile = host.getAcisFile();
                    collectedOptions = options;
                }
                g.setColor(Color.GRAY);
                drawDots(g, documentPoints);
            }
            final List<List<Point3>> lines = isoLines();
            for (int i = 0; i < lines.size(); i++) {
                // The first and last u, v pairs are the boundaries; with 18 lines these are
                // indexes 0, 1, 16 and 17.
                final boolean boundary = i < 2 || i >= lines.size() - 2;
                g.setColor(boundary ? SURFACE_BOUNDARY_COLOR : i % 2 == 0 ? SURFACE_U_COLOR : SURFACE_V_COLOR);
                if (oldWireframe) drawLine(g, lines.get(i)); else drawDots(g, lines.get(i));
            }
            if (showControlMeshes) {
                g.setColor(Color.LIGHT_GRAY);
                drawDots(g, meshPoints());
            }
            g.setColor(CURVE_COLOR);
            drawLine(g, curvePoints());
            if (showControlPolygons) {
                g.setColor(Color.LIGHT_GRAY);
                drawLine(g, polygonPoints());
            }
            final Point3 origin = Point3.of(0, 0, 0);
            if (showAxes) {
                final Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
                // Keeps the axes 50 pixels long at any zoom by converting to model units.
                final double length = 50 / Math.max(scale, 1e-9);
                for (int axis = 0; axis < 3; axis++) {
                    g.setColor(colors[axis]);
                    g.draw(new Line2D.Double(project(origin), project(Point3.of(axis == 0 ? length : 0, axis == 1 ? length : 0, axis == 2 ? length : 0))));
                }
            }
            // The thick stroke is set last, so it applies only to the point marker and the vector.
            g.setStroke(new BasicStroke(2));
            g.setColor(Color.ORANGE);
            if (point != null) {
                final Point2D s = project(point);
                g.draw(new Line2D.Double(s.getX() - 6, s.getY() - 6, s.getX() + 6, s.getY() + 6));
                g.draw(new Line2D.Double(s.getX() - 6, s.getY() + 6, s.getX() + 6, s.getY() - 6));
            }
            if (vector != null) {
                // The vector starts at the model origin, not at the marked point.
                g.draw(new Line2D.Double(project(origin), project(Point3.of(vector.getX(), vector.getY(), vector.getZ()))));
            }
            g.dispose();
        }
    }
}
