/*
 * Keeps the groups of an entity type the reader does not model, so they can be written back. Each
 * read method lets the base class take its groups first and stores any other group as a tag, in
 * arrival order. writeTo replays those tags after the entity header, and register files the object
 * with the drawing's ACDS data.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.ParseContext;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * This entity holds DXF groups not directly supported by AC.
 * It is added to the drawing's ACDS data.
 */
public class UnknownEntity extends DbObject
{
    public UnknownEntity(Drawing d, String dxf) {
        super(d);
        // The DXF name also serves as the type name.
        name = dxf;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    protected CopyTarget createEmpty(final Drawing drawing) {
        // The copy gets its own list but shares the tag objects.
        final UnknownEntity copy = new UnknownEntity(drawing, name);
        copy.records.addAll(records);
        return copy;
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
        writer.beginEntity(this);
        for(Tag t : records) {
            writer.writeGroupCode(t);
        }
    }

    @Override
    public boolean readDouble(final short groupCode, final double value,
                                      final ParseContext parser) {
        // Every group is reported as consumed; one the base class rejects is kept as a tag, and
        // the other read methods follow the same rule.
        if(!super.readDouble(groupCode, value, parser)) {
            records.add(new DoubleTag(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean readShort(final short groupCode, final short value,
                                     final ParseContext parser) {
        if(!super.readShort(groupCode, value, parser)) {
            // Short values go through Tag.create rather than a fixed tag class.
            records.add(Tag.create(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean readInt(final short groupCode, final int value,
                                   final ParseContext parser) {
        if(!super.readInt(groupCode, value, parser)) {
            records.add(new IntValue(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean readLong(final short groupCode, final long value,
                                    final ParseContext parser) {
        if(!super.readLong(groupCode, value, parser)) {
            records.add(new LongValue(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean readString(final short groupCode, final String value,
                                      final ParseContext parser) {
        if(!super.readString(groupCode, value, parser)) {
            records.add(new StringValue(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean readBytes(final short groupCode, final byte[] value,
                                     final ParseContext parser) {
        if(!super.readBytes(groupCode, value, parser)) {
            records.add(new ByteArrayTag(groupCode, value));
        }
        return true;
    }

    @Override
    public void register() {
        final DictionaryTable objects = getDrawing().getAcdsData();
        // Requires the drawing to have ACDS data.
        assert objects != null;
        objects.addExtra(this);
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.everything;
    }

    private final String name;
    /**
     * Tags in the order read, which writeTo and copies keep.
     */
    private final List<Tag> records = new LinkedList<>();
}
