package de.torrino.util.print.ext;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.awt.Rectangle;

import unnamed.Paper;

/**
 * Helpers for {@link Paper}.
 */
public final class PaperUtil {

    /** The unit of print areas: 1/1200 inch. */
    private static final LengthUnit DOTS = new LengthUnit(LengthUnit.INCH.scaled(1. / 1200), "1/1200 inch", "dots");

    private PaperUtil() {
    }

    /** The area inside the paper's margins, in 1/1200 inch from the paper's top left corner. */
    public static Rectangle getPrintArea(Paper paper) {
        // Each edge is rounded on its own: a 210 mm width is 210 × 1200 / 25.4 = 9921.26, so 9921
        // dots. Width and height are the rounded paper size minus the rounded margins.
        int left = dots(paper.getMarginLeft());
        int top = dots(paper.getMarginTop());
        return new Rectangle(left, top,
                dots(paper.getWidth()) - left - dots(paper.getMarginRight()),
                dots(paper.getHeight()) - top - dots(paper.getMarginBottom()));
    }

    private static int dots(Length length) {
        // One dot is 25.4 / 1200 mm, about 0.0212 mm.
        return (int) Math.round(length.valueIn(DOTS));
    }
}
