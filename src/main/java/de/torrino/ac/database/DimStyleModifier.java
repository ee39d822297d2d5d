package de.torrino.ac.database;

import unnamed.ReaderNode;
import unnamed.ParseContext;

/**
 * Modifier which can be applied within a parse context.
 *
 */
public interface DimStyleModifier extends ReaderNode
{
    /**
     * Applies the modification.
     *
     * @param ctx the context for applying the modifier
     * @return the resulting modifier
     */
    DimStyleModifier apply(ParseContext ctx);
}
