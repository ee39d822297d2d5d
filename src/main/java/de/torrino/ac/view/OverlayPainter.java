package de.torrino.ac.view;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An {@link OverlayPainter} draws on top of existing graphics contents.
 *
 */
public interface OverlayPainter {
    /**
     * Paints the content of this {@link OverlayPainter} onto {@code g}.
     *
     * @param g      where to paint on
     * @param total  dimensions of {@code g}
     * @param repaint repaint flag
     */
    void paintOverlay(Graphics g, Dimension total, boolean repaint);
}
