package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.ByteArrayTag;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.ObjectTag;
import unnamed.ParseContext;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * Superclass for records
 *
 * This class reads all encountered {@link IntValue}, {@link StringValue}, {@link DoubleTag}, {@link ByteArrayTag}
 * and {@link ObjectTag} as records, i.e. a list of {@link Tag} objects.
 *
 * This class also handles {@link ObjectTag} references with "lazy resolve": if a handle does not map to an object immediately,
 * a placeholder is added which is replaced as soon as the handle is resolved.
 *
 */
public abstract class ExtDataEntity<T extends ExtDataEntity<T>> extends DxfObject<T> {
    /**
     * Stays null until the first record is added, and getRecords then returns null too.
     */
    protected List<Tag> records;

    protected ExtDataEntity(Drawing drawing) {
        super(drawing);
    }

// - Copy and Clone Section ----------------------------------------------------

    @Override
    protected void copyFrom(CopyTarget<?> ncn, DatabaseSession is) {
        super.copyFrom(ncn, is);

        final ExtDataEntity<?> other = (ExtDataEntity<?>) ncn;
        // Without source records the list is left as is instead of becoming empty.
        if (other.records != null) {
            records = remapList(other.records, is);
        }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor list) {
        super.collectHandles(list);
        list.addAllReferences(records, getDrawing());
    }

// - Standard DXF Code Section -------------------------------------------------

    /**
     * Adds a record to this object. If it was no entry before, the {@link #records records list}
     * is created.
     *
     * @param record the new record
     */
    protected void addRecord(Tag record) {
        if (records == null) {
            records = new LinkedList<>();
        }
        records.add(record);
    }

    @Override
    public boolean readString(short code, String v, ParseContext in) {
        // Code 100 markers are recorded even when the superclass handled them, so they are written
        // back out with the other records.
        if (super.readString(code, v, in) && code != 100) {
            return true;
        }
        if (isReadable(in)){
            if (Tag.typeOf(code) == Tag.HANDLE){
                Long id = Handle.parseHandle(v);
                // A zero handle is kept as its original string instead of being looked up.
                if (id != 0){
                    final Handle handle = in.lookupHandle(id);
                    if (handle != null) {
                        addRecord(new ObjectTag(code, handle));
                    } else {
                        // The placeholder's position is captured so the resolve callback replaces
                        // exactly this record. This only holds because records are only ever
                        // appended.
                        final int recordNum = (records == null ? 0 : records.size());
                        // If the handle is never resolved, this empty string stays and is written
                        // out as such.
                        addRecord(new StringValue(code, ""));

                        in.whenResolved(id, resolved -> {
                            final Tag old = this.records.set(recordNum, new ObjectTag(code, resolved));
                        });
                    }
                } else {
                    addRecord(new StringValue(code, v));
                }
            } else {
                addRecord(new StringValue(code, v));
            }
        }
        // The tag counts as consumed even when isReadable refuses it, so it is dropped rather than
        // passed on.
        return true;
    }

    @Override
    public boolean readDouble(short code, double v, ParseContext in) {
        if (isReadable(in)) {
            addRecord(new DoubleTag(code, v));
        }
        return true;
    }

    @Override
    public boolean readShort(short code, short v, ParseContext in) {
        if (isReadable(in)) {
            addRecord(Tag.create(code, v));
        }
        return true;
    }

    @Override
    public boolean readInt(short code, int v, ParseContext in) {
        if (isReadable(in)) {
            addRecord(new IntValue(code, v));
        }
        return true;
    }

    @Override
    public boolean readBytes(short code, byte[] v, ParseContext in) {
        if (isReadable(in)) {
            addRecord(new ByteArrayTag(code, v));
        }
        return true;
    }

    /**
     * Returns whether the subsequent tags should be read.
     *
     * @param in the parse context
     * @return whether the subsequent tags should be read
     */
    protected boolean isReadable(ParseContext in) {
        // Subclasses override this to skip tags; the base class keeps everything.
        return true;
    }

    @Override
    public boolean validate(ParseContext in) {
        return super.validate(in);
    }

    /**
     * Writes all the {@link #records} contents to a {@link TrackingWriter}.
     *
     * @param out the writer
     */
    @Override
    public void writeTo(TrackingWriter out) {
        out.beginEntity(this);
        // Records follow the name and ownership in the order they were read; no closing tag is
        // written here.
        out.writeString(0, getDisplayName());
        writeOwnership(out);
        if (records != null) {
            for (Tag record : records) {
                out.writeGroupCode(record);
            }
        }
    }

    /**
     * Retrieve the records, i.e. the data contained in this object.
     *
     * @return the {@link List} of record {@link Tag}s or {@code null}
     */
    public List<Tag> getRecords() {
        // A read-only view, not a copy, so it reflects records added later.
        return records != null ? Collections.unmodifiableList(records) : null;
    }

    @Override
    public void collectProperties(Consumer<Property> list) {
        super.collectProperties(list);

        if (this.records == null) return;
        int i = 0;
        for (Tag record : this.records) {
            final Object r = record.getValue();
            CopyTarget owner = null;
            if (r instanceof Handle) {
                owner = ((Handle) r).getOwner();
            }
            // Records are numbered from 0 in list order.
            list.accept(PropertyFactory.createFormattedGrouped("infXRECORDgroup", new Object[]{i++}, record.getValue(), owner, record.getGroupCode()));
        }
    }
}
