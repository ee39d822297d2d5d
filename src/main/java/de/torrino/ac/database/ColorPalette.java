/*
 * Maps palette indices to opaque RGB through a PropertyKey table and turns AciColors into cached
 * AWT Colors and swatch icons. fromArgb shares palettes through a cache keyed by the opaque ARGB;
 * BLACK and WHITE are two fixed entries, and forModel chooses between them. toAwtColor calls
 * AciColor.toArgbDefault with this palette, which calls back into indexToRgb. iconFor then caches
 * one rendered icon per resulting Color and label flag. Each static cache is locked on itself.
 */
package de.torrino.ac.database;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.util.ImageUtils;
import unnamed.DefaultMap;

public class ColorPalette implements IndexColorMapper {
    private static final Map<IconKey, Icon> iconCache = new HashMap<>();
    private static final Map<Integer, Color> colorCache = new DefaultMap<>();
    private static final Map<Integer, ColorPalette> paletteCache = new DefaultMap<>();

    private final PropertyKey colorTable;

    private final Color[] colors = new Color[256];
    /**
     * Both call fromArgb during class initialization, so paletteCache must be declared above them.
     */
    private static final ColorPalette BLACK = ColorPalette.fromArgb(0xff000000);
    private static final ColorPalette WHITE = ColorPalette.fromArgb(0xffffffff);

    private final Map<Color, Short> reverseIndex = new HashMap<>();

    private ColorPalette(int fromArgb) {
        this(PropertyKey.ofArgb(fromArgb));
    }

    public ColorPalette(PropertyKey colorTable) {
        this.colorTable = colorTable;
    }

    public static Icon iconFor(AciColor color,
                               ColorPalette palette,
                               boolean withLabel) {
        // A null color gives an unfilled, fully transparent icon; a non-null color needs a
        // non-null palette. Keying by the AWT Color means colors that map to the same ARGB share
        // one icon, whatever palette produced it.
        final Color awtColor = (color != null) ? palette.toAwtColor(color) : null;
        IconKey key = new IconKey(awtColor, withLabel);
        synchronized (iconCache) {
            Icon result = iconCache.get(key);
            if (result == null) {
                result = createIcon(awtColor, withLabel);
                iconCache.put(key, result);
            }
            return result;
        }
    }

    public static Icon createIcon(Color color, boolean withLabel) {
        // Icons are 50x16 with a label and 24x16 without; an arc of 16 on a height of 15 draws a
        // pill shape.
        final int width = withLabel ? 50 : 24;
        final BufferedImage image = new BufferedImage(width, 16, BufferedImage.TYPE_INT_ARGB);
        if (color != null) {
            final Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            g.fillRoundRect(0, 0, width - 1, 15, 16, 16);
            g.setColor(Color.black);
            g.drawRoundRect(0, 0, width - 1, 15, 16, 16);
            if (withLabel) {
                // Picks black text on light fills and white text on dark ones, split at luminance
                // 0.5.
                g.setColor(ImageUtils.luminance(color) > 0.5 ? Color.black : Color.white);
                g.setFont(new Font("SansSerif", Font.PLAIN, 10));
                FontMetrics metrics = g.getFontMetrics();
                String label = String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
                final Rectangle2D bounds = metrics.getStringBounds(label, g);
                // Centers the label by subtracting the text bounds' center from the image center
                // (width/2, 8), e.g. x = 25 - centerX for a labelled icon.
                g.drawString(label,
                        (float) (width/2 - bounds.getCenterX()),
                        (float) (8 - bounds.getCenterY()));
            }
        }
        return new ImageIcon(image);
    }

    public static ColorPalette getBlack() {
        return BLACK;
    }

    public static ColorPalette getWhite() {
        return WHITE;
    }

    public static ColorPalette getDefault() {
        return BLACK;
    }

    /**
     * Returns the palette a model is shown with: paper spaces and layouts on white, every other
     * model on black.
     */
    public static ColorPalette forModel(DocumentModel model) {
        switch (model.getKind()) {
            case Paper:
            case Layout:
                return WHITE;
            default:
                return BLACK;
        }
    }

    public static ColorPalette fromColor(Color color) {
        return fromArgb(color.getRGB());
    }

    public static ColorPalette fromArgb(int argb) {
        // Alpha is dropped from the key, so 0x00ffffff and 0xffffffff share one palette, built
        // from whichever argb was passed first.
        final Integer key = 0xff000000 | (argb & 0x00ffffff);
        ColorPalette result;
        synchronized (paletteCache) {
            result = paletteCache.get(key);
            if (result == null) {
                paletteCache.put(key, result = new ColorPalette(argb));
            }
        }
        return result;
    }

    public Color toAwtColor(AciColor color) {
        // Reference colors resolve to entry 7 of this palette, and NO_COLOR throws from its model.
        // One color cache serves all palettes because a Color depends only on its argb.
        final int argb = color.toArgbDefault(this);
        synchronized (colorCache) {
            Color result = colorCache.get(argb);
            if (result == null) {
                result = new Color(argb, true);
                colorCache.put(argb, result);
            }
            return result;
        }
    }

    @Override
    public int indexToRgb(int index) {
        // Indices outside 1..255, such as 0, 256 or 257, fall back to entry 7.
        if (index < 1 || index > 255) {
            index = 7;
        }
        // The table holds plain RGB; palette entries are opaque.
        return 0xff000000 | colorTable.colorAt(index);
    }

    private static final class IconKey {
        private final Color color;
        private final boolean large;

        private IconKey(Color color, boolean large) {
            this.color = color;
            this.large = large;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final IconKey iconKey = (IconKey) o;
            return large == iconKey.large && Objects.equals(color, iconKey.color);
        }

        @Override
        public int hashCode() {
            return Objects.hash(color, large);
        }
    }
}
