package de.torrino.ac.db.context;

import unnamed.StringValue;
import unnamed.Tag;

/**
 * The tags that open and close the context data block of a multileader (groups 300 and 301).
 */
public final class ContextTag {
    /** Opens the context data block. */
    public static final Tag START = new StringValue((short) 300, "CONTEXT_DATA{");
    /** Closes the context data block. */
    public static final Tag END = new StringValue((short) 301, "}");

    /**
     * No instances; the class only holds the two shared tag constants.
     */
    private ContextTag() {
    }
}
