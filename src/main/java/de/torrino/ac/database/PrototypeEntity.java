/*
 * Acts as a staging entity that records each parsed tag, in order, as a typed Tag, so the tags can
 * later be replayed onto a concrete entity. Drawing, writing, visiting and classifying all throw,
 * because this object exists only between parsing and resolution. Subclasses intercept the groups
 * they need before falling through to the recording read methods, and they pass the result to
 * copyRecordsTo.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;
import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.Transform;
import unnamed.LongValue;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Sink3D;

abstract class PrototypeEntity<T extends PrototypeEntity<T>> extends Entity<T> {

    /**
     * Keeps the tags in the order they were read, so replay dispatches them in that same order.
     */
    private final List<Tag> recordList = new LinkedList<>();

    public PrototypeEntity(Drawing drawing) {
        super(drawing);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        // Every entity operation on a prototype throws, so a prototype cannot reach rendering,
        // output or visitors by accident.
        throw new UnexpectedGroupException("Called accept() on proto entity!");
    }

    @Override
    public void drawWith(Sink3D renderer, Transform t, CompletionMode completionMode, boolean overwrite) {
        throw new UnexpectedGroupException("Called addBounds() on proto entity!");
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        throw new UnexpectedGroupException("Called needsClassRegister() on proto entity!");
    }

    @Override
    public Category getCategory() {
        throw new UnexpectedGroupException("Called getMissingSeverity() on proto entity!");
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        throw new UnexpectedGroupException("Called getPrivacyLeakFlagsDwg() on proto entity!");
    }

    @Override
    public String getClassName() {
        throw new UnexpectedGroupException("Called getMainAutocadClassName() on proto entity!");
    }

    @Override
    public void writeDxf(TrackingWriter out) {
        throw new UnexpectedGroupException("Called write() on proto entity!");
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext ctx) {
        // Each typed read accepts any group code, records it and returns true, so no tag is
        // rejected at this stage.
        recordList.add(new DoubleTag(groupCode, value));
        return true;
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext ctx) {
        recordList.add(new ShortValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext ctx) {
        recordList.add(new StringValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext ctx) {
        recordList.add(new IntValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readLong(short groupCode, long value, ParseContext ctx) {
        recordList.add(new LongValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] value, ParseContext ctx) {
        recordList.add(new ByteArrayTag(groupCode, value));
        return true;
    }

    /**
     * Consumes the object from the context without recording anything, so nothing from it is
     * replayed.
     */
    public boolean readObject(ParseContext ctx) {
        ctx.consume();
        return true;
    }

    /**
     * The handle is set first, then tags are dispatched in read order. The list is kept, so a
     * second call replays it again.
     */
    void copyRecordsTo(Entity<?> entity, ParseContext ctx) {
        // The handle comes from this prototype, not from a recorded tag.
        entity.getHandle().setValue(getHandle().getValue());

        for (Tag record : recordList) {
            record.dispatch(ctx, entity);
        }
    }
}
