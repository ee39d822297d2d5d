package de.torrino.ac.view.standard;

/**
 * How a view draws line weights.
 */
public enum LineWeightStyle {
    /** Each line is drawn with its own weight. */
    Default,
    /** Every line is drawn one pixel wide. */
    Thin
}
