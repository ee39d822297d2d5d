package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.Drawing;
import unnamed.Tag;

/**
 * A run of tags read from a drawing, kept with that drawing so handles among them can be
 * resolved.
 */
public class TagList {

    private final Drawing drawing;
    private final List<Tag> tags;

    /**
     * Creates a list.
     * @param drawing the drawing the tags come from
     * @param tags the tags in order
     */
    public TagList(Drawing drawing, List<Tag> tags) {
        this.drawing = drawing;
        // The list is copied, so later changes to the caller's list do not reach this one. A null
        // list throws a NullPointerException here.
        this.tags = new ArrayList<>(tags);
    }

    /** Returns the number of tags. */
    public int size() {
        return tags.size();
    }

    /** Returns the tag at the index. */
    public Tag get(int index) {
        // Throws IndexOutOfBoundsException unless 0 <= index < size().
        return tags.get(index);
    }

    /** Returns the drawing the tags come from. */
    public Drawing getDrawing() {
        return drawing;
    }
}
