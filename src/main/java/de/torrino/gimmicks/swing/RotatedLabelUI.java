/*
 * Paints a label turned by a quarter turn, counterclockwise when rotatedUpward is set and
 * clockwise otherwise. The size methods swap the width and height that BasicLabelUI computes and
 * add 6 pixels along the new long axis. paint first lays out text and icon in an unrotated frame
 * with the component's width and height swapped, storing the results in the two reused bounds
 * fields, then paints them through a rotated copy of the Graphics.
 */
package de.torrino.gimmicks.swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.View;

/**
 * A label UI that rotates the text by 90 degrees, clock- or counterclockwise
 */
public class RotatedLabelUI extends BasicLabelUI
{
    private final boolean rotatedUpward;
    
    /**
     * Filled by layoutLabel on every paint, before paint reads them; they hold coordinates in the
     * rotated frame.
     */
    private final Rectangle iconBounds  = new Rectangle();
    private final Rectangle textBounds  = new Rectangle();

    /**
     * @param rotatedUpward <em>true</em>, if rotated counterclockwise
     *                        (standard)
     */
    public RotatedLabelUI(final boolean rotatedUpward)
    {
        super();
        this.rotatedUpward = rotatedUpward;
    }

    @Override
    public int getBaseline(JComponent c, int width, int height)
    {
        return super.getBaseline(c, width, height);
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        final Dimension prefSize = super.getPreferredSize(c);

        // Example: an unrotated preferred size of 80x16 becomes 16x86, with the extra 6 pixels
        // along the text direction.
        return new Dimension(prefSize.height + 0, prefSize.width + 6);
    }

    @Override
    public Dimension getMinimumSize(JComponent c)
    {
        final Dimension minSize = super.getMinimumSize(c);

        return new Dimension(minSize.height + 0, minSize.width + 6);
    }

    @Override
    public Dimension getMaximumSize(JComponent c)
    {
        final Dimension maxSize = super.getMaximumSize(c);

        return new Dimension(maxSize.height + 0, maxSize.width + 6);
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        final JLabel label = (JLabel) c;
        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

        // Without icon and text there is nothing to lay out or paint.
        if ((icon == null) && (text == null))
        {
            return;
        }

        final FontMetrics fm = label.getFontMetrics(label.getFont());
        // Height and width are passed swapped, because the text runs along the component's height.
        final String layoutText =
            layoutLabel(label, fm, c.getHeight(), c.getWidth());

        final Graphics2D g2 = (Graphics2D) g.create();

        final int cw = c.getWidth() / 2;
        final int ch = c.getHeight() / 2;

        // Example for a 20x100 label: cw=10 and ch=50, so the rotated origin lands at device point
        // (0,97) going upward, or at (20,3) going downward, which leaves a 3-pixel margin at the
        // start of the text.
        g2.translate(cw, ch);
        if (rotatedUpward)
        {
            g2.rotate(-Math.PI / 2);
        }
        else
        {
            g2.rotate(Math.PI / 2);
        }
        g2.translate(-ch + 3, -cw);

        if (icon != null)
        {
            icon.paintIcon(c, g2, iconBounds.x, iconBounds.y);
        }

        if (text != null)
        {
            // HTML labels are rendered by their stored View into textBounds instead of drawing a
            // string.
            final View v = (View) c.getClientProperty(BasicHTML.propertyKey);

            if (v != null)
            {
                v.paint(g2, textBounds);
            }
            else
            {
                int textX = textBounds.x;
                // drawString expects a baseline, so the ascent is added to the top of the text
                // bounds.
                int textY = textBounds.y + fm.getAscent();

                if (label.isEnabled())
                {
                    paintEnabledText(label, g2, layoutText, textX, textY);
                }
                else
                {
                    paintDisabledText(label, g2, layoutText, textX, textY);
                }
            }
        }
    }

    private String layoutLabel(JLabel label,
                               FontMetrics fm,
                               final int width,
                               final int height)
    {
        // The label's insets are applied unchanged to the rotated frame.
        Insets insets = label.getInsets(null);
        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();
        Rectangle viewR = new Rectangle();

        viewR.x = insets.left;
        viewR.y = insets.top;
        viewR.width = width - (insets.left + insets.right);
        viewR.height = height - (insets.top + insets.bottom);

        // Both rectangles are reset because layoutCL fills them in place, and earlier paints leave
        // values in them.
        iconBounds.x = iconBounds.y = iconBounds.width = iconBounds.height = 0;
        textBounds.x = textBounds.y = textBounds.width = textBounds.height = 0;

        return layoutCL(label, fm, text, icon, viewR, iconBounds, textBounds);
    }
}
