package unnamed;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A balloon that shows some contents just above a component, in the popup layer of its window.
 */
public class BalloonTip extends JPanel {
    private final JComponent attached;
    private final BalloonStyle style;
    private float opacity = 1f;

    /**
     * Shows the balloon. Nothing is shown while the component is in no window.
     *
     * @param attached    the component the balloon points at
     * @param contents    what the balloon shows
     * @param style       the look of the balloon
     * @param closeButton whether the balloon offers a button that closes it
     */
    public BalloonTip(JComponent attached, JComponent contents, BalloonStyle style, boolean closeButton) {
        // The 4-pixel horizontal gap separates the contents from the close button.
        super(new BorderLayout(4, 0));
        this.attached = attached;
        this.style = style;
        setOpaque(false);
        // Insets the contents by the corner radii, top and bottom by the height, left and right by
        // the width, so they clear the rounded corners.
        setBorder(BorderFactory.createEmptyBorder(style.arcHeight, style.arcWidth, style.arcHeight, style.arcWidth));
        add(contents, BorderLayout.CENTER);
        if (closeButton) {
            final JButton close = new JButton("\u00d7");
            close.setMargin(new java.awt.Insets(0, 2, 0, 2));
            // Clicking the button then takes no keyboard focus away from the rest of the window.
            close.setFocusable(false);
            close.addActionListener(e -> closeBalloon());
            add(close, BorderLayout.EAST);
        }
        // The root pane is null while the component is in no window. The balloon is then built but
        // never added.
        final JRootPane root = SwingUtilities.getRootPane(attached);
        if (root != null) {
            final JLayeredPane layer = root.getLayeredPane();
            // Measured only after the contents and button are added, so the size includes them.
            final Dimension size = getPreferredSize();
            final Point at = SwingUtilities.convertPoint(attached, 0, 0, layer);
            // The right edge is aligned with the component and the balloon sits just above it,
            // clamped at 0. For example, a component at (10, 50), 100 wide, with an 80 by 30
            // balloon, gives (30, 20).
            setBounds(Math.max(0, at.x + attached.getWidth() - size.width), Math.max(0, at.y - size.height),
                    size.width, size.height);
            layer.add(this, JLayeredPane.POPUP_LAYER);
            layer.repaint();
        }
    }

    /**
     * Returns the component the balloon points at.
     */
    public JComponent getAttachedComponent() {
        return attached;
    }

    /**
     * Sets how opaque the balloon is drawn, from 0 (invisible) to 1.
     */
    public void setOpacity(float opacity) {
        // Clamped, so fade steps that overshoot still give 0 or 1.
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        repaint();
    }

    /**
     * Removes the balloon from its window.
     */
    public void closeBalloon() {
        // A second close does nothing, since the parent is null once removed.
        final java.awt.Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            parent.repaint();
        }
    }

    @Override
    public void paint(Graphics g) {
        // Works on a copy so the composite and hint do not leak into the caller's Graphics. The
        // copy is disposed in finally.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(style.fill);
            // One less than the size keeps the right and bottom outline inside the component.
            g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, style.arcWidth * 2, style.arcHeight * 2);
            g2.setColor(style.border);
            g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, style.arcWidth * 2, style.arcHeight * 2);
            // Children are painted through the same composite, so they fade with the balloon.
            super.paint(g2);
        } finally {
            g2.dispose();
        }
    }
}
