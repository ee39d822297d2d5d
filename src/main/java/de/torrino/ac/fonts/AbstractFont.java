/*
 * Shared layout code for shape-style fonts, where subclasses supply glyph lookup and character
 * metrics. Text is walked code point by code point: each code point becomes a glyph or the
 * fallback glyph, and a pen moves by the glyph's advance scaled by the width factor and spacing
 * factor, plus the spacing offset. The same loop drives the outline bounds and the drawing, while
 * measureText sums the advances and applies the factors once at the end. The fallback glyph and
 * the maximum descent are computed once at size 1.0, cached, and scaled for each call.
 */
package de.torrino.ac.fonts;

import de.torrino.util.CodePointIterator;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;

import unnamed.Bounds3DBuilder;
import unnamed.Bounds3D;
import unnamed.BoundsBuilder;
import unnamed.MutableVector2;
import unnamed.Pair;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Geometries;
import unnamed.Vector2;
import unnamed.Vector2Impl;

/**
 * Provides convenience methods for fonts.
 * Defaults to vertical-agnostic fonts.
 *
 */
public abstract class AbstractFont implements CadFont
{
    /**
     * getFallbackGlyph tries these in order, and the first one the font defines becomes the
     * fallback glyph.
     */
    protected static final char[] fallbackChars = { '?', '_', '$', '\u00b0', '&', '%' };

    /**
     * Fallback glyph at size 1.0, null until getFallbackGlyph first runs.
     */
    private Glyph glyph = null;
    private final String fileName;
    private final String description;

    /**
     * Maximum descent at size 1.0, null until getDescent first runs.
     */
    private Double descent = null;

    public static String fontNameFromPath(String path)
    {
        // Derive filename
        int li = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        // li is the last forward slash or platform separator, or -1 if there is none, so the whole
        // path is kept; for example, fonts/simplex.shx becomes SIMPLEX.
        String name = path.substring(li + 1);
        // Cut off extension
        li = name.lastIndexOf('.');
        // The test li > 0 keeps a name that only starts with a dot, so .shx stays whole and
        // becomes .SHX.
        if (li > 0)
        {
            name = name.substring(0, li);
        }
        return name.toUpperCase();
    }

    protected AbstractFont(String path, String description)
    {
        this.fileName = fontNameFromPath(path);
        this.description = description;
    }

    @Override
    public String getFileName()
    {
        return fileName;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the Glyph used for character codes without a glyph.
     * Tries the characters in fallbackChars first.
     * @param size the height of the text
     * @return the fallback Glyph scaled to the given size
     */
    @Override
    public Glyph getFallbackGlyph(final double size)
    {
        if (glyph == null)
        {
            for (char c : fallbackChars)
            {
                // When the loop ends, glyph holds the last lookup, which is null only if every
                // fallback character is missing.
                glyph = getGlyph(c, 1.0);
                if (glyph != null)
                {
                    break;
                }
            }
            if (glyph == null)
            {
                // Only if none of the fallback characters exists
                double charWidth = getCharWidth(1.0);
                // A NaN width leaves no metrics, so an empty glyph with zero advance is cached and
                // returned unscaled on this call, while later calls reach the size check at the
                // end.
                if (Double.isNaN(charWidth))
                {
                    // we're clueless
                    glyph = new Glyph()
                    {
                        @Override
                        public float[][][] getOutlinePoints(boolean rotated)
                        {
                            return new float[0][][];
                        }

                        @Override
                        public int getOutlineSize(boolean rotated)
                        {
                            return 0;
                        }

                        @Override
                        public Shape getShape(boolean rotated)
                        {
                            return Shapes.emptyEvenOddShape;
                        }

                        @Override
                        public boolean isRaster()
                        {
                            return false;
                        }

                        @Override
                        public Pair<Vector2> getBounds()
                        {
                            return null;
                        }

                        @Override
                        public Vector2 getAdvance(boolean rotated)
                        {
                            return Vector2.ZERO;
                        }
                    };
                    return glyph;
                }

                // We draw a crossed box as replacement
                double width = 0.8 * charWidth;
                double charHeight = Math.abs(getCharHeight(1.0));
                double height = 0.8 * charHeight;

                GeneralPath p = new GeneralPath();
                Rectangle2D.Double r = new Rectangle2D.Double(0, 0, width, height);
                p.append(r, false);
                p.append(new Line2D.Double(0, 0, width, height), false);
                p.append(new Line2D.Double(width, 0, 0, height), false);

                // The glyph's advance uses the full cell, and its bounds pair comes from the box
                // and cell sizes; with width 0.8 and height 0.96 the pair holds (-0.4, -0.96) and
                // (-0.6, -0.24).
                glyph = new CharGlyph(0x3f, charWidth, charHeight, p, null,
                        Pair.ofSame(
                                new Vector2Impl(-width / 2, -height),
                                new Vector2Impl(-charWidth + width / 2, -charHeight + height)));
            }
        }

        // Only an exact size of 1.0 returns the cached glyph itself, and every other size gets a
        // new ScaledGlyph wrapper.
        return (size == 1.0) ? glyph : new ScaledGlyph(glyph, size);
    }

    @Override
    public Bounds3DBuilder getTextShape(String text, double size, double widthFactor, double charSpacingFactor,
                                          double charSpacingOffset, boolean drawVertical)

    {
        return new Bounds3DBuilder(getTextOutline(text, size, widthFactor, charSpacingFactor, charSpacingOffset, drawVertical));
    }

    @Override
    public BoundsBuilder getTextOutline(String text, double size, double widthFactor, double charSpacingFactor, double charSpacingOffset,
                                        boolean drawVertical)
    {
        BoundsBuilder bounds = new BoundsBuilder();
        if (!text.isEmpty())
        {
            CodePointIterator it = new CodePointIterator(text);
            MutableVector2 position = new MutableVector2();
            int c = it.first();
            while (c != -1)
            {
                // getFallbackGlyph runs for every code point, so the fallback is built on the
                // first character even if it is never needed.
                Glyph glyph = resolveGlyph(c, size, getFallbackGlyph(size));
                Bounds3D glyphBounds = Shapes.clipOf(glyph.getShape(drawVertical));
                // Glyphs whose bounds are invalid add nothing to the box but still move the pen.
                if (glyphBounds.isValid())
                {
                    Point3 from = glyphBounds.getMin();
                    Point3 to = glyphBounds.getMax();
                    bounds.include(position.x + widthFactor * from.getX(), position.y + from.getY());
                    bounds.include(position.x + widthFactor * to.getX(), position.y + to.getY());
                }
                Vector2 advance = glyph.getAdvance(drawVertical);
                // x moves by the advance times widthFactor times charSpacingFactor plus the
                // offset, and y moves by the unscaled advance; for example, advance 1.0,
                // widthFactor 0.8, spacing 1.5 and offset 0.1 move x by 1.3.
                position.advanceBy(widthFactor * charSpacingFactor * advance.getX() + charSpacingOffset,
                        advance.getY());
                c = it.next();
            }
        }
        return bounds;
    }

    @Override
    public void drawText(Sink3D path, Transform transform,
                         String text, double size, double widthFactor, double charSpacingFactor,
                         double charSpacingOffset, boolean drawVertical)
    {
        if (text.isEmpty())
        {
            return;
        }
        CodePointIterator it = new CodePointIterator(text);
        MutableVector2 position = new MutableVector2();

        final Transform scaling = Geometries.scaling(widthFactor, 1, 1);

        int c = it.first();
        while (c != -1)
        {
            Glyph glyph = resolveGlyph(c, size, getFallbackGlyph(size));
            // Each glyph is transformed by the caller's transform, the pen translation and an
            // x-only scaling; the pen position itself already includes widthFactor through the
            // advance.
            Shapes.feedPoints(path,
                              transform.concat(Geometries.translation(position).concat(scaling)),
                              glyph.getShape(drawVertical));
            Vector2 advance = glyph.getAdvance(drawVertical);
            position.advanceBy(widthFactor * charSpacingFactor * advance.getX() + charSpacingOffset,
                    advance.getY());
            c = it.next();
        }
    }

    @Override
    public Vector2 measureText(String text, double size, double widthFactor, double charSpacingFactor,
                               double charSpacingOffset, boolean drawVertical)
    {
        CodePointIterator it = new CodePointIterator(text);
        Vector2 advanceBottomLeft = Vector2.ZERO;
        int c = it.first();
        while (c != -1)
        {
            Glyph glyph = resolveGlyph(c, size, getFallbackGlyph(size));
            advanceBottomLeft = advanceBottomLeft.add(glyph.getAdvance(drawVertical));
            c = it.next();
        }
        // The factors are applied once to the summed advance: y is also multiplied by
        // charSpacingFactor here, unlike the layout loops, and the offset is multiplied by
        // text.length(), which counts UTF-16 units rather than code points.
        if (charSpacingFactor != 1.0 || widthFactor != 1.0 || charSpacingOffset != 0.0)
        {
            advanceBottomLeft = new Vector2Impl(advanceBottomLeft.getX() * charSpacingFactor * widthFactor + charSpacingOffset * text.length(),
                    advanceBottomLeft.getY() * charSpacingFactor);
        }
        return advanceBottomLeft;
    }

    @Override
    public FontType getType()
    {
        return FontType.Shape;
    }

    @Override
    public boolean isFallback()
    {
        return false;
    }

    @Override
    public double getAscent(double size)
    {
        return size;
    }

    @Override
    public double getDescent(double size)
    {
        if (descent == null)
        {
            // Every glyph code is scanned once at size 1.0 and the deepest extent below the
            // baseline is kept; lowest y values of -0.2 and -0.3 give 0.3, and a font with nothing
            // below zero gets 0.
            double maxDescent = 0.0;
            for (int c : getGlyphCodes())
            {
                Glyph glyph = getGlyph(c, 1.0);
                if (glyph == null)
                {
                    continue;
                }
                Rectangle2D rect = glyph.getShape(false).getBounds2D();
                if (-rect.getMinY() > maxDescent)
                {
                    maxDescent = -rect.getMinY();
                }
            }
            descent = maxDescent;
        }
        return size * descent;
    }

    @Override
    public double getBaselineOffset(double size)
    {
        // Negates the sum of char height, ascent and descent; for example, size 2 with char height
        // 2 and cached descent 0.25 gives -2 - 2 - 0.5 = -4.5.
        return -getCharHeight(size) - getAscent(size) - getDescent(size);
    }
}
