/*
 * Roots a model tree at a drawing: it names itself by the drawing's file name and supplies the
 * drawing's default layer as its record, which descendants reach through their parent chains.
 */
package de.torrino.ac.model.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawParams;

import java.util.Collection;

import unnamed.Lists;

/**
 * A tree node representing a whole drawing.
 */
public class ContainerNode extends ModelTreeNode {
    private final Drawing owner;

    public ContainerNode(Drawing owner, ModelTreeNode... children) {
        this(owner, Lists.asList(children));
    }

    public ContainerNode(Drawing owner, Collection<? extends ModelTreeNode> children) {
        super(children);
        this.owner = owner;
    }

    @Override
    public DrawParams<?> getDocument() {
        // Without a document, the inherited getFormat passes the parent's color through unchanged
        // and getLayout returns null.
        return null;
    }

    @Override
    public Drawing getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return owner.getFileName();
    }

    @Override
    public DbRecord getValue() {
        return owner.getDefaultLayer();
    }

}
