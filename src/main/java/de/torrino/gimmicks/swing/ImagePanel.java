/*
 * Panel that paints a fixed image centered at whatever size it gets, preferring the image's own
 * size.
 */
package de.torrino.gimmicks.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel which shows an image centered.
 */
public class ImagePanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final Image image;

  public ImagePanel(final Image image)
  {
    this.image = image;
    // AWT reports -1 for a size not yet known, so the preferred size is clamped to at least 1 by
    // 1.
    setPreferredSize(new Dimension(Math.max(image.getWidth(this), 1), Math.max(image.getHeight(this), 1)));
  }

  @Override
  protected void paintComponent(final Graphics g)
  {
    super.paintComponent(g);
    g.drawImage(image, (getWidth() - image.getWidth(this)) / 2, (getHeight() - image.getHeight(this)) / 2, this);
  }
}
