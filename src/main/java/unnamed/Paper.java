package unnamed;

import de.torrino.util.measure.Length;

/**
 * A sheet of paper: its size and the margins which are not printed on.
 */
public interface Paper {
    /**
     * Get the name of a standard format.
     *
     * @return name, or {@code null} for a paper of custom size
     */
    String getName();

    Length getWidth();

    Length getHeight();

    /**
     * Margins belong to the sides of the sheet as it lies, so turning it to landscape moves each
     * one to another side.
     */
    Length getMarginLeft();

    Length getMarginRight();

    Length getMarginTop();

    Length getMarginBottom();
}
