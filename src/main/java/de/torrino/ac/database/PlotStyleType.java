package de.torrino.ac.database;

/**
 * Kind of the plot style of new objects, header variable {@code $CEPSNTYPE}; the ordinal is the
 * stored value.
 */
public enum PlotStyleType
{
    /** By layer. */
    ByLayer,
    /** By block. */
    ByBlock,
    /** By dictionary default. */
    ByDictionaryDefault,
    /** By object id. */
    ByObjectId
}
