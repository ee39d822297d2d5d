/*
 * Swing component that plots a side view of a SpatialViewport: an eye at the right edge, the
 * viewing cone and extent lines, the model rendered through a view transform, and four draggable
 * handles. updateLayout derives a pixel scale from the back clip distance and asks each handle to
 * recompute its point; it runs on resize, on show, on model change and on every model property
 * change. A mouse press activates the first handle containing the point, drags forward pixel
 * deltas to it, and release deactivates it. A boolean selects the left or the top axis mapping.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.ac.model.standard.spatial.GraphicsTarget;
import de.torrino.ac.view.standard.spatial.SpatialChangeListener;
import de.torrino.ac.view.standard.spatial.SpatialViewport;
import de.torrino.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import unnamed.Geometries;
import unnamed.HintApplier;
import unnamed.Matrix3x3;
import unnamed.Transform;

/**
 * Side view of the projection, showing the eye, the model extent and draggable
 * manipulators for reference distance, model center and clip distances.
 */
public class ProjectionView extends JComponent implements SpatialChangeListener, MouseListener, MouseMotionListener, PropertyChangeListener {

    /** The viewport model */
    SpatialViewport model;

    /** The scale factor for the plot */
    double scale;

    /** What back clip distance might be forced? */
    Double backClipOverride;

    /** Left view (otherwise top view)? */
    private final boolean leftView;

    /**
     * Last mouse position seen during a drag; each drag event sends the delta from it and then
     * moves it to the new position.
     */
    private Point dragPoint;

    /**
     * The order matters: handles are painted in this order and hit tests take the first match, so
     * the reference handle wins where handles overlap.
     */
    private final Manipulator[] manipulators = {
            new ReferenceDistanceManipulator(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), referenceShape),
            new ModelCenterManipulator(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), centerShape),
            new FrontClipManipulator(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), frontClipShape),
            new BackClipManipulator(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), backClipShape),
    };

    private Manipulator activeManipulator;
    /**
     * Passed to model.renderTo; onVisibilityChanged sets it to 32 when visible and 0 otherwise.
     */
    private int offset = 0;

    /**
     * Constructor
     *
     * @param b left view?
     */
    public ProjectionView(boolean b) {
        // Initialize instance

        leftView = b;

        // Set ProjectionView properties

        setMinimumSize(new Dimension(100,100));
        setOpaque(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayout();
                repaint();
            }
            @Override
            public void componentShown(ComponentEvent e) {
                updateLayout();
                repaint();
            }
        });
    }

    final void updateLayout() {
        // Returns before touching scale, so no handle is updated while an override is set.
        if (backClipOverride != null) return;
        if (model != null && model.getBackClipDistance() != 0) {
            // Puts getBackClipDistance at 85% of the plot width left of the eye. For example, plot width
            // 200 and getBackClipDistance 100 give scale 1.7, putting that distance at x = 200 - 170 = 30.
            scale = 0.85 * getPlotWidth() / model.getBackClipDistance();
        } else {
            // With no model or a zero back clip distance, scale stays 0; isEditable then fails and
            // only the plain eye is painted.
            scale = 0;
        }

        for (Manipulator m: manipulators) {
            m.update();
        }
    }

    final double getBackClipDistance() {
        // Falls back to the live model value, so a model must be set.
        return backClipOverride != null ? backClipOverride.doubleValue() :
                        model.getBackClipDistance();
    }

    public void setModel(SpatialViewport model) {
        if (this.model != null) {
            // Listeners move from the old model to the new one, so events from a replaced viewport
            // no longer reach this view.
            this.model.getChangeSupport().removePropertyChangeListener(this);
            this.model.removeListener(this);
        }

        if (model != null) {
            model.addListener(this);
            model.getChangeSupport().addPropertyChangeListener(this);
        }

        this.model = model;
        // The field is set before updateLayout because scale and every handle position are
        // computed from it.
        updateLayout();
        repaint();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every property event first recomputes scale and handles, then each handle filters the
        // event by property name.
        updateLayout();
        for (Manipulator m: manipulators) {
            m.propertyChange(evt);
        }
        repaint();
    }

    final int getPlotWidth() {
        // Reserves 4 px on the left plus 16 px on the right for the eye, whose left edge sits at x
        // = getPlotWidth(); a 220 px wide view gives 200.
        return getWidth() - 4 - 16;
    }

    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        g2.setBackground(getBackground());
        g2.clearRect(0, 0, getWidth(), getHeight());

        // (*) Draw icon

        g2.setStroke(thickStroke);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // (*) Draw big eye

        final int u = getHeight() / 2;    // center of eye
        final int w = getPlotWidth();
        // The eye's apex is 16 px right of the plot edge; its arc spans 135 to 225 degrees of a 32
        // px circle starting at x = w.
        final int h = w + 16;

        g2.drawArc(w, u - 16, 32, 32, 135, 90);
        g2.drawLine(h, u, w, u + 16);

        {

            // (*) Draw vertical text (90 deg counterclock wise)

            Graphics2D g1 = (Graphics2D) g2.create();
            g1.setFont(new Font("SansSerif", Font.BOLD, 16));
            final String label = Messages.getString(leftView ? "pmcLeft" : "pmcTop");
            final FontMetrics fm = g1.getFontMetrics();
            g1.rotate(-Math.PI / 2);
            // After the -90 degree rotation, negative x runs down the screen, so the label reads
            // bottom to top, ends 4 px below the top edge and sits 4 px in from the left edge.
            g1.drawString(label, -fm.stringWidth(label) - 4, 4 + fm.getMaxAscent());
            g1.dispose();

        }

        if (isEditable()) {

            {

                // The model is rendered first, so the eye, cone and handles are drawn over it.
                paintFrustum(g2);   // render the model

                // (*) Draw big eye

                g2.setColor(Color.white);
                // Filling the eye white hides rendered geometry behind it before its outline is
                // redrawn.
                g2.fill(new Arc2D.Double(w, u - 16, 32, 32, 135, 90, Arc2D.PIE));

                g2.setColor(getForeground());
                g2.drawArc(w, u - 16, 32, 32, 135, 90);
                g2.drawLine(h, u, w, u + 16);
                g2.drawLine(h, u, w, u - 16);

                // and inner eye
                GeneralPath path = new GeneralPath();
                // alpha is asin(sqrt(0.4375)) in degrees, about 41.4 and truncated to 41; two
                // opposite arcs of that half-angle enclose the pupil.
                final int alpha = (int) Math.toDegrees(Math.asin(Math.sqrt(0.5 * 0.875)));
                path.append(new Arc2D.Double(w, u - 16, 32, 32, 180 - alpha, 2 * alpha, Arc2D.OPEN), false);
                path.append(new Arc2D.Double(w - 24, u - 16, 32, 32, 360 - alpha, 2 * alpha, Arc2D.OPEN), true);
                path.closePath();
                g2.fill(path);
            }

            {
                // In the left view, lengths across the axis are scaled by model.getScaleFactor();
                // the top view uses 1.
                final double m = leftView ? model.getScaleFactor() : 1;

                // A cone from the eye with half-angle getViewAngle()/2 in radians, cut 4 px from top
                // and bottom. For example, half height 100, m 1 and maxZoom pi/2 give a horizontal
                // run of 96 px.
                if (model.isFitToView()) {
                    // (*) Visibility cone

                    g2.draw(new Line2D.Double(
                            w, u,
                            w - (u - 4) / m / Math.tan(model.getViewAngle() / 2), 4));
                    g2.draw(new Line2D.Double(
                            w, u,
                            w - (u - 4) / m / Math.tan(model.getViewAngle() / 2), 2 * u - 4));

                    // Once the cone is drawn, the extent lines below switch to dots; without a
                    // cone they keep the thick stroke.
                    g2.setStroke(dotStroke);
                }

                // (*) Lines indicating model extent

                final double z  = 0.5 * m * scale * model.setScale(model.getReferenceDistance());
                g2.draw(new Line2D.Double(w, u + z, 0, u + z));
                g2.draw(new Line2D.Double(w, u - z, 0, u - z));
            }

            // (*) Draw manipulators: clipping markers etc
            for (Manipulator m: manipulators) {
                m.paint(g2);
            }

        } else {

            // (*) Display is disabled, draw the plain eye

            g2.setColor(getForeground());
            g2.drawArc(w, u - 16, 32, 32, 135, 90);
            g2.drawLine(h, u, w, u + 16);

        }
    }

    private boolean isEditable() {
        // Handles and mouse editing need a model, a nonzero scale and an enabled model.
        return model != null && scale != 0 && model.isEnabled();
    }

    static final BasicStroke thickStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
    static final BasicStroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0.2f, new float[] { 3, 3 }, 0.0f);
    static final BasicStroke dotStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0.2f, new float[] { 1, 2 }, 0.0f);

    private static final Shape frontClipShape;
    private static final Shape backClipShape;
    private static final Shape referenceShape;
    private static final Shape centerShape;

    static {
        Messages.addBundle("de.torrino.ac.view.swing.standard.spatial.ViewSwingSpatialResourceBundle");
        {
            // Handle shapes are centred on the origin within a 16 px box; fillShape, drawShape and
            // contains translate them to each handle's point.
            GeneralPath shape = new GeneralPath();
            shape.moveTo(8, 8);
            shape.lineTo(8, -8);
            shape.lineTo(-8, 0);
            shape.closePath();
            frontClipShape = shape;
        }
        {
            GeneralPath shape = new GeneralPath();
            shape.moveTo(-8, -8);
            shape.lineTo(-8, 8);
            shape.lineTo(8, 0);
            shape.closePath();
            backClipShape = shape;
        }
        {
            GeneralPath shape = new GeneralPath();
            shape.moveTo(0, -8);
            shape.lineTo(-8, 0);
            shape.lineTo(0, 8);
            shape.lineTo(8, 0);
            shape.closePath();
            referenceShape = shape;
        }
        centerShape = new Ellipse2D.Double(-8, -8, 16, 16);
    }

    private void paintFrustum(Graphics2D g) {
        // Draws on a copy with antialiasing off and a zero-width stroke, so the caller's graphics
        // settings are kept.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setStroke(new BasicStroke(0));
        Transform t = getViewTransform();
        model.renderTo(new GraphicsTarget(g2, HintApplier.NONE), t, offset);
        g2.dispose();
    }

    /**
     * Return the transformation for view-atoms and models from model coordinates
     * to view coordinates.
     *
     * @return the transformation
     */
    final Transform getViewTransform() {

        // Composes, in code order, the model's view transform, the axis matrix and the Geometries
        // converter for getBackClipDistance(); the final translation moves the origin to the eye
        // at plot width, half height.
        Transform m = model.getViewTransform();

        m = getAxisMatrix().multiply(m);

        m = Geometries.elToEbConverter(getBackClipDistance()).concat(m);

        return Geometries.translation(getPlotWidth(), getHeight() / 2, 0).concat(m);

    }

    final Matrix3x3 getAxisMatrix() {
        // Equal to scale unless a back clip override differs from getBackClipDistance.
        final double f = scale * model.getBackClipDistance() / getBackClipDistance();

        // The top and left views differ only in which model axes map to which screen axes and with
        // what sign; f is the only scale.
        return leftView ?
                new Matrix3x3(0, 0, f, 0, -f, 0, f, 0, 0) :
                new Matrix3x3(0, 0, f, -f, 0, 0, 0, f, 0);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (activeManipulator != null) {
            // dragPoint is set whenever a handle is active, because mousePressed sets both
            // together.
            activeManipulator.drag(e.getX() - dragPoint.x, e.getY() - dragPoint.y);
            dragPoint = e.getPoint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (isEditable()) {
            Point p = e.getPoint();
            // The first handle under the cursor supplies the cursor and the tooltip; with none, or
            // when not editable, the defaults are restored.
            for (Manipulator m: manipulators) {
                if (m.contains(p)) {
                    setCursor(m.getCursor());
                    setToolTipText(m.getToolTipText());
                    return;
                }
            }
        }
        setCursor(Cursor.getDefaultCursor());
        setToolTipText(null);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (isEditable()) {
            Point p = e.getPoint();
            for (Manipulator m: manipulators) {
                if (m.contains(p)) {
                    // setActive(true) lets the back clip handle freeze its distance before any
                    // drag arrives.
                    activeManipulator = m;
                    activeManipulator.setActive(true);
                    dragPoint = e.getPoint();
                    repaint();
                    return;
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (isEditable()) {
            // Applies the movement between the last drag event and the release point before
            // deactivating the handle.
            mouseDragged(e);

            dragPoint = null;

            if (activeManipulator != null) {
                // Deactivation calls model.reset(); for the back clip handle it also clears the
                // override and relayouts.
                activeManipulator.setActive(false);
                activeManipulator = null;
            }

            repaint();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (isEditable()) {
            // A self-made Model.Moved event makes the handle listening for that name recompute its
            // point; the other handles ignore it.
            offset = visible ? 32 : 0;
            PropertyChangeEvent evt = new PropertyChangeEvent(this, "Model.Moved", Boolean.FALSE, Boolean.TRUE);
            for (Manipulator m: manipulators) {
                m.propertyChange(evt);
            }
            // Schedules a repaint within 500 ms.
            repaint(500);
        }
    }

    /**
     * Contract shared by the four handles: the view calls update on layout, paint while painting,
     * contains for hit tests, and drag with pixel deltas while active.
     */
    private interface Manipulator extends PropertyChangeListener {

        /**
         * Paint the manipulator.
         *
         * @param g the current graphics object
         */
        void paint(Graphics2D g);


        boolean contains(Point p);

        void drag(int dx, int dy);

        Cursor getCursor();

        /** Recompute the position */
        void update();

        /** "Acquire" for dragging */
        void setActive(boolean b);

        /** computes tooltip text */
        String getToolTipText();
    }

    /**
     * Inner class, so handles reach the view's model; subclasses call view.super(...) to bind to
     * their view. point is the handle's screen anchor and is null when hidden.
     */
    abstract class AbstractManipulator implements Manipulator {
        private final Cursor cursor;
        protected final Shape shape;

        protected AbstractManipulator(Cursor c, Shape shape) {
            cursor = c;
            this.shape = shape;
        }

        protected boolean isActive() {
            return active;
        }

        protected Point point;

        @Override
        public void setActive(boolean b) {
            active = b;
            if (!b) {
                model.reset();
            }
        }

        @Override
        public Cursor getCursor() {
            return cursor;
        }

        @Override
        public boolean contains(Point p) {
            // Tests in shape-local coordinates by shifting p by the anchor, so a shape spanning
            // -8..8 matches within 8 px either way.
            return model != null && point != null &&
                    shape.contains(p.x - point.x, p.y - point.y);
        }

        /**
         * Fill the shape in the current g color but at "point" !
         *
         * @param g the current graphics object
         */
        protected void fillShape(Graphics2D g) {
            if (point != null) {
                final GeneralPath shape = new GeneralPath();
                shape.append(this.shape.getPathIterator(AffineTransform.getTranslateInstance(point.x, point.y)), false);
                g.fill(shape);
            }
        }

        /**
         * Draw the shape in the current g color but at "point" !
         *
         * @param g the current graphics object
         */
        protected void drawShape(Graphics2D g) {
            if (point != null) {
                final GeneralPath shape = new GeneralPath();
                shape.append(this.shape.getPathIterator(AffineTransform.getTranslateInstance(point.x, point.y)), false);
                g.draw(shape);
            }
        }

        private boolean active;
    }
}
