/*
 * Turns mouse wheel events into zoom steps on a view and holds back full view updates while the
 * wheel keeps turning. Each accepted event zooms by a factor chosen from its modifier keys, raised
 * to the wheel rotation, around the mouse point or the view center. The first event of a burst
 * sets the view to animating and starts a thread. That thread waits until timeoutMs has passed
 * since the last event, then ends animating and renders the view anew with geometry.
 */
package de.torrino.ac.view.standard;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Perform zooming of a view, according to mouse wheel events
 *
 */
public class WheelZoomer implements MouseWheelListener {

    /**
     * Equals 2^(1/12), about 1.059, so twelve plain wheel steps change the zoom by a factor of
     * two.
     */
    private static final double ZOOM_STEP = Math.pow(2, 0.25 / 3.0);

    private final ViewPanel view;
    private final boolean zoomAtMouse;
    private boolean enabled = true;

    /** Time after the last wheel event before the view is updated again */
    private long timeoutMs  = 800;
    private long lastWheelTime;
    private Thread scrollThread;
    private int direction = -1;
    /**
     * Keyed by the exact extended modifier mask; the null key holds the factor for plain events.
     */
    private final Map<Integer, Double> modifierFactors = new HashMap<>();

    public WheelZoomer(final ViewPanel view) {
        this(view, true);
    }

    public WheelZoomer(final ViewPanel view, final boolean zoomAtMouse) {
        this.view = view;
        this.zoomAtMouse = zoomAtMouse;
        modifierFactors.put(null, ZOOM_STEP);
        // Per wheel step, Ctrl gives 2^(1/3), Shift 2^(1/48), Alt+Ctrl 2^(4/3), and Alt+Shift
        // 2^(1/192).
        modifierFactors.put(MouseEvent.CTRL_DOWN_MASK, Math.pow(ZOOM_STEP, 4.0));
        modifierFactors.put(MouseEvent.SHIFT_DOWN_MASK, Math.pow(ZOOM_STEP, 0.25));
        modifierFactors.put(MouseEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK, Math.pow(ZOOM_STEP, 16.0));
        modifierFactors.put(MouseEvent.ALT_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK, Math.pow(ZOOM_STEP, 0.0625));
    }

    /**
     * Calculates the effective zooming factor for the given event, considering its modifier keys
     *
     * @param e the mouse event
     * @return the zoom factor for one wheel step
     */
    private double factorFor(final MouseEvent e) {
        final Integer modifiers = e.getModifiersEx();
        Double d = modifierFactors.get(modifiers);
        // Reached from mouseWheelMoved only for mask 0, because any other unlisted mask is
        // rejected there first.
        if (d == null) {
            d = modifierFactors.get(null);
        }
        return d;
    }


    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        if (enabled) {
            // Events with a modifier mask that has no listed factor are ignored here.
            if (e.getModifiersEx() != 0 && !modifierFactors.containsKey(e.getModifiersEx())) {
                return;
            }
            if (timeoutMs > 0) {
                synchronized(this) {
                    // Only one waiting thread exists per burst; later events inside the burst just
                    // move lastWheelTime forward.
                    if (scrollThread == null) {
                        scrollThread = new Thread(()-> {
                            long delay = timeoutMs;
                            while(true) {
                                try {
                                    Thread.sleep(delay);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                final long elapsed = System.currentTimeMillis() - lastWheelTime;
                                if (elapsed >= timeoutMs) {
                                    synchronized (view) {
                                        view.setAnimating(false);
                                        view.updateView(true);
                                        scrollThread = null;
                                    }
                                    break;
                                }
                                // Sleeps only the remaining time: with timeoutMs 800 and the last
                                // event 300 ms ago, it sleeps 500 ms more.
                                delay = timeoutMs - elapsed;
                            }
                        });
                        view.setAnimating(true);
                        scrollThread.start();
                    }
                    lastWheelTime = System.currentTimeMillis();
                }
            }
            if (zoomAtMouse) {
                // With direction -1 and a plain wheel rotation of 2, the factor is 2^(-2/12),
                // about 0.891.
                view.zoomAtPoint(Math.pow(factorFor(e), direction * e.getWheelRotation()), e.getPoint(), false);
            } else {
                view.zoomAtPoint(Math.pow(factorFor(e), direction * e.getWheelRotation()), new Point(view.getViewSize().width / 2, view.getViewSize().height / 2), false);
            }
        }
    }

    /**
     * Sets the zoom direction of the wheel.
     *
     * @param inverted true or false
     */
    public void setInverted(boolean inverted) {
        // Inverting flips the exponent's sign, so the same wheel turn gives the reciprocal factor.
        direction = inverted ? 1 : -1;
    }
}
