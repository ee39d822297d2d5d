package unnamed;

/**
 * Reads the group tags of a DXF section one after the other.
 */
public interface TagReader {

    /** Returns the name of the section being read. */
    String getSectionName();

    /** Returns the parse context of the drawing being read. */
    ParseContext getContext();

    /** Reads the next tag and makes it the current one. */
    Tag readTag();

    /** Moves past the next tag without building it; it becomes the current tag. */
    void skipTag();

    /** Returns the group code of the current tag. */
    short getGroupCode();

    /** Returns the value of the current tag as text. */
    String getString();

    /** Returns the line number in the file after the current tag. */
    int getLineNumber();
}
