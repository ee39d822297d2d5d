package de.torrino.ac.database;

import java.util.Set;

/**
 * A font that can tell which characters it provides.
 */
public interface FontProvider {

    /** Returns the codes of all characters the font has a glyph for. */
    Set<Integer> getCharacters();
}
