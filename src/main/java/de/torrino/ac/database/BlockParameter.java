/*
 * Abstract base for block parameters that adds two flags, one for showing properties and one for
 * chaining actions, to the action-entity state. readShort maps codes 280 and 281 to these flags
 * only while the context matches "AcDbBlockParameter", and otherwise passes the call to the
 * superclass. writeProperties writes both flags as booleans after that subclass marker, and
 * collectProperties reports them under the same codes. copyFrom copies both flags from the source
 * after the superclass copy.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Base class of block parameters.
 */
public abstract class BlockParameter<T extends BlockParameter<T>> extends ActionEntity<T> {
    protected BlockParameter(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget<?> target, final DatabaseSession session) {
        super.copyFrom(target, session);
        BlockParameter other = (BlockParameter) target;
        this.showing = other.showing;
        this.chaining = other.chaining;
    }

    /**
     * showing defaults to true and chaining to false whenever their 280 or 281 group is absent.
     */
    private boolean showing = true;
    private boolean chaining = false;

    public void setShowing(final boolean showing) {
        this.showing = showing;
    }

    public void setChaining(final boolean chaining) {
        this.chaining = chaining;
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockParameter")) {
            switch (code) {
            case 280: // Showing properties (0/1=false/true)
                // Any nonzero short counts as true, so 2 is read the same as 1.
                this.showing = (value != 0);
                return true;

            case 281: // Chaining actions (0/1=false/true)
                this.chaining = (value != 0);
                return true;

            default:
                return false;
            }
        }
        return super.readShort(code, value, context);
    }

    @Override
    protected void writeProperties(final TrackingWriter writer) {
        super.writeProperties(writer);

        // The marker is written after the superclass output and before 280 and 281, giving the
        // subclass context that readShort checks.
        writeOptionalString(writer, "AcDbBlockParameter");

        writer.writeBoolean(280, this.showing);
        writer.writeBoolean(281, this.chaining);
    }

    @Override
    public void collectProperties(final Consumer<Property> consumer) {
        super.collectProperties(consumer);

        // Each property carries its group code (280, 281), tying the reported value to the code it
        // is read and written under.
        consumer.accept(PropertyFactory.create("infBlockParameter#showingProperties", this.showing, 280));
        consumer.accept(PropertyFactory.create("infBlockParameter#chainingActions", this.chaining, 281));
    }
}
