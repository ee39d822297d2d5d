package de.torrino.ac.view;

import java.awt.Dimension;
import java.awt.Font;

/**
 * Interface for the reduction policy.
 *
 */
public interface ReductionPolicy {
    /**
     * Default size.
     */
    Dimension DEFAULT_SIZE = new Dimension(50, 50);

    /**
     * Default font.
     */
    Font DEFAULT_FONT = new Font("TimesRoman", Font.BOLD, 14);

    /**
     * Reduction modes.
     */
    enum LineWeightMode {
        /**
         * Declaration order defines ordinal() and compareTo() for these modes.
         */
        NO_REDUCE,
        STATICALLY_REDUCED,
        DYNAMICALLY_REDUCED }

}
