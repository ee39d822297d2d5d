package de.torrino.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws an image into another one, scaled to fit while keeping its aspect ratio, and centered.
 */
public class ImageScaler {

    /**
     * Scales the source into the target.
     *
     * @param source          the image to draw; it must be loaded completely
     * @param target          the image to draw into
     * @param blankBackground whether to fill the target with white first
     */
    public ImageScaler(Image source, BufferedImage target, boolean blankBackground) {
        // With no observer a size is -1 while the image is still loading; then only the background
        // is drawn.
        int w = source.getWidth(null);
        int h = source.getHeight(null);
        Graphics2D g = target.createGraphics();
        try {
            if (blankBackground) {
                g.setColor(Color.white);
                g.fillRect(0, 0, target.getWidth(), target.getHeight());
            }
            if (w > 0 && h > 0) {
                // The smaller factor makes both sides fit: 200x100 into a 100x100 target gives
                // 0.5, drawn 100x50 at y 25.
                double scale = Math.min((double) target.getWidth() / w, (double) target.getHeight() / h);
                int sw = (int) Math.round(w * scale);
                int sh = (int) Math.round(h * scale);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(source, (target.getWidth() - sw) / 2, (target.getHeight() - sh) / 2, sw, sh, ImageUtils.OBSERVER);
            }
        } finally {
            // Released in finally, so the graphics is freed even when drawing throws.
            g.dispose();
        }
    }
}
