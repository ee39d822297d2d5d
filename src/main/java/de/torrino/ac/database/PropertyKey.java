package de.torrino.ac.database;

/**
 * A table of the 256 ACI colors as RGB values. Index 7 is drawn white on dark backgrounds and black on light
 * ones; 0 (ByBlock) has no color of its own and is stored as black.
 */
public final class PropertyKey {
    /** Brightness of the five shades of each hue in the range 10 to 249. */
    private static final double[] SHADES = {1.0, 0.65, 0.5, 0.3, 0.15};
    /** The fixed colors 1 to 9 and the grays 250 to 255. */
    private static final int[] FIXED = {0x000000, 0xff0000, 0xffff00, 0x00ff00, 0x00ffff, 0x0000ff, 0xff00ff,
            0xffffff, 0x808080, 0xc0c0c0};
    private static final int[] GRAYS = {0x333333, 0x505050, 0x696969, 0x828282, 0xbebebe, 0xffffff};

    /** The standard table for a black background. */
    public static final PropertyKey COLOR_INDEX = ofArgb(0xff000000);
    /** The table used when no background is known; the same as {@link #COLOR_INDEX}. */
    public static final PropertyKey DEFAULT = COLOR_INDEX;
    /** The table used to resolve stored color keys; the same as {@link #COLOR_INDEX}. */
    public static final PropertyKey COLOR_KEY = COLOR_INDEX;

    private final int[] rgb = new int[256];

    private PropertyKey(final int background) {
        // FIXED fills indices 0 to 9; index 0 stays black and index 7 is replaced below.
        System.arraycopy(FIXED, 0, rgb, 0, FIXED.length);
        for (int index = 10; index < 250; index++) {
            // Each block of ten shares a hue in 15-degree steps: 10 to 19 get 0, 20 to 29 get
            // 15/360, 240 to 249 get 345/360.
            final float hue = ((index / 10) - 1) * 15 / 360f;
            final int variant = index % 10;
            // Even variants are fully saturated, odd ones are the paler tint of the same shade.
            final float saturation = (variant % 2 == 0) ? 1f : 0.5f;
            // Variants 0 and 1 take shade 1.0, 8 and 9 take 0.15; index 13 is shade 0.65 at
            // saturation 0.5.
            final float brightness = (float) SHADES[variant / 2];
            // HSBtoRGB sets the alpha byte, which the mask drops.
            rgb[index] = java.awt.Color.HSBtoRGB(hue, saturation, brightness) & 0xffffff;
        }
        System.arraycopy(GRAYS, 0, rgb, 250, GRAYS.length);
        final int r = (background >> 16) & 0xff, g = (background >> 8) & 0xff, b = background & 0xff;
        // Weighted brightness from 0 to 255; the black default gives 0, so index 7 becomes white.
        rgb[7] = (r * 299 + g * 587 + b * 114) / 1000 < 128 ? 0xffffff : 0x000000;
    }

    /**
     * Returns the table for drawing on a background of the given ARGB color.
     */
    public static PropertyKey ofArgb(final int background) {
        return new PropertyKey(background);
    }

    /**
     * Returns the RGB value (without alpha) of a color index; indices outside 0 to 255 throw.
     */
    public int colorAt(final int index) {
        return rgb[index];
    }

    /**
     * Returns the index from 1 to 255 whose color is closest to the given RGB value.
     */
    public short nearestIndex(final int color) {
        final int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        short best = 1;
        long bestDistance = Long.MAX_VALUE;
        // Starts at 1 so ByBlock is never returned; the strict comparison keeps the lowest index
        // on a tie.
        for (short index = 1; index < 256; index++) {
            final int c = rgb[index];
            final long dr = ((c >> 16) & 0xff) - r, dg = ((c >> 8) & 0xff) - g, db = (c & 0xff) - b;
            final long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = index;
            }
        }
        return best;
    }
}
