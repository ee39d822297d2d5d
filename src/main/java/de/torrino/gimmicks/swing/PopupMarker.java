package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * Paints the small triangle in the lower right corner of a button which tells that it opens a
 * popup menu.
 */
public final class PopupMarker
{
  /** Length of the triangle's legs in pixels. */
  private static final int SIZE = 5;

  private PopupMarker()
  {
  }

  /**
   * Paint the marker.
   *
   * @param g          graphics of the button
   * @param background background color of the button, the marker is drawn in contrast to it
   * @param size       size of the button
   */
  public static void paint(final Graphics2D g, final Color background, final Dimension size)
  {
    // The triangle's right angle sits 2 pixels inside the corner. For a 40x20 button it is at (38,
    // 18), and the legs reach x 33 and y 13.
    final int x = size.width - 2;
    final int y = size.height - 2;
    final Polygon triangle = new Polygon(new int[]{x, x, x - SIZE}, new int[]{y - SIZE, y, y}, 3);
    // A channel sum below 3 * 128 = 384 counts as dark and gets a white marker. A null background
    // gets black.
    final boolean dark = background != null
                         && background.getRed() + background.getGreen() + background.getBlue() < 3 * 128;
    g.setColor(dark ? Color.white : Color.black);
    g.fill(triangle);
  }
}
