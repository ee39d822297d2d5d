package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

/**
 * This class implements the SEQEND entity (an end marker).
 */
public class SeqEnd extends Entity<SeqEnd> {
    /**
     * A SEQEND only closes a sequence of preceding entities, so it carries no data fields of its
     * own.
     */
    public SeqEnd(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected SeqEnd createEmpty(Drawing drawing) {
        return new SeqEnd(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion owner) {
        // Returns false for every owner version.
        return false;
    }

    @Override
    public boolean isSentinel() {
        return true;
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S s) {
        // Conversion only logs a debug message and never calls the visitor, so converting visitors
        // never receive a SEQEND.
        Debug.debug("OOPS. Trying to convert SEQEND!");
    }

    @Override
    public String getClassName() {
        return "";
    }

// - Output --------------------------------------------------------------------

    /**
     * Writes out the object to a {@link TrackingWriter}.
     * All the data are written out including the "entity"
     * part.
     *
     * @param writer the writer
     */
    @Override
    public void writeTo(TrackingWriter writer) {
        // The entity header and the generic data are the whole output; there are no
        // SEQEND-specific group codes.
        writeEntity(writer, true);
        writeData(writer);
    }

    /**
     * An SEQEND is drawn as nothing.
     *
     * @param sink      the 3D drawing sink
     * @param transform the "outward" transform
     * @param level     the completion mode
     * @param printing  the printing flag
     */
    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode level, boolean printing) {
        // Nothing
    }

    @Override
    public String getDxfName() {
        return "SEQEND";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

// - Weighting ---------------------------------------------------------------

    /**
     * Return the weight-class for iteration
     *
     * @return the weight class of this object - {@link Category#Venial}.
     */
    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }
}
