/*
 * Records every typed group value it is handed, in arrival order, so that an embedded object can
 * be written back out as it was read. Each read method reports the value as accepted whether or
 * not it is stored. When the drawing is read for viewing, nothing is stored and writeTo only
 * warns. apply is passed straight to the nested reader.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.debug.Debug;

import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

public class EmbeddedObjectBuffer implements DimStyleModifier, ReaderNode {
    /**
     * Null in view-only mode, otherwise a LinkedList whose insertion order is the order writeTo
     * emits.
     */
    private final List<Tag> entries;
    private final DbObject<?> nestedReader;

    public EmbeddedObjectBuffer(final DrawingOptions.ReadMode mode,  final DbObject<?> nestedReader) {
        // entries are only kept when they may have to be written again
        this.entries = mode == DrawingOptions.ReadMode.ReadForViewing ? null : new LinkedList<>();
        this.nestedReader = nestedReader;
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext source) {
        // Returning true marks the value as consumed even when it is dropped in view-only mode.
        if (entries != null) entries.add(new DoubleTag(groupCode, value));
        return true;
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext source) {
        if (entries != null) entries.add(new ShortValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext source) {
        if (entries != null) entries.add(new IntValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readLong(short groupCode, long value, ParseContext source) {
        if (entries != null) entries.add(new LongValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext source) {
        if (entries != null) entries.add(new StringValue(groupCode, value));
        return true;
    }

    @Override
    public boolean readBytes(final short groupCode, final byte[] bytes, final ParseContext source) {
        if (entries != null) entries.add(new ByteArrayTag(groupCode, bytes));
        return true;
    }

    /**
     * Accepts the object marker without recording anything for it.
     */
    @Override
    public boolean readObject(ParseContext source) {
        return true;
    }

    /**
     * Reports no children to the preparer.
     */
    @Override
    public void collectChildren(final PreparationListener preparer) {
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
        if (entries == null) {
            Debug.warn("Writing embedded object not read due to read state!");
            return;
        }

        // Only formats at least as new as V2018_2023 get output. Older versions log an error and
        // nothing is written, not even the begin marker.
        if (writer.getVersion().isAtLeast(DocumentVersion.V2018_2023)) {
            writer.beginEntity(AbstractDbObject.embeddedMarker);
            for (Tag tag: entries) {
                // Tags go out in the order they were read, directly after the embedded marker.
                writer.writeGroupCode(tag);
            }
        } else {
            Debug.error("Embedded objects cannot be written to %0!", writer.getVersion());
        }

    }

    @Override
    public DimStyleModifier apply(final ParseContext source) {
        // The nested reader decides the result; this buffer adds nothing of its own.
        return nestedReader.apply(source);
    }
}
