package de.torrino.ac.database;

/**
 * Plot style mode of new drawings, header variable {@code $PSTYLEMODE}.
 */
public enum PlotStyleMode
{
    /** Plot styles depend on colors. */
    ColorDependent,
    /** Plot styles are named. */
    Named
}
