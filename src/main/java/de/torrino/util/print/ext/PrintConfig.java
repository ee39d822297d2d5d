package de.torrino.util.print.ext;

import de.torrino.util.measure.Length;

import unnamed.Paper;

/**
 * The settings of a print: the paper, its margins and the aspect ratio of what is printed.
 */
public interface PrintConfig {

    /** The width of printed lines without a weight of their own, the usual default weight of 0.25 mm. */
    Length DEFAULT_LINE_WIDTH = Length.millimeters(0.25);

    /** The ratio width/height of what is printed. */
    double getAspectRatio();

    /** The paper printed on. */
    Paper getPaper();

    /** Sets the paper printed on. */
    void setPaper(Paper paper);

    /** The left margin. */
    Length getMarginLeft();

    /** The right margin. */
    Length getMarginRight();

    /** The top margin. */
    Length getMarginTop();

    /** The bottom margin. */
    Length getMarginBottom();
}
