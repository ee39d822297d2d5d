package unnamed;

import de.torrino.ac.database.AcdsRecord;
import de.torrino.ac.database.AcdsSchema;
import de.torrino.ac.database.BlockTable;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.DxfClassEntry;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.DxfObject;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.EntityResolver;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.SymbolTableRecordBase;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.database.UnknownEntity;
import de.torrino.cad.Document;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.ReadException;
import de.torrino.i18n.Messages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Reads a whole DXF file (text or binary) group by group and fills the sections of a drawing.
 * One group read can be pushed back, so it is returned again by the next read.
 */
public class DxfFileReader extends DxfReader implements SectionReader
{
    private final Drawing drawing;
    private final Document progress;
    private final ParseContext context;
    /** Values of the handle groups read, checked against the drawing at the end. */
    private final Set<Long> referencedHandles = new HashSet<>();

    /**
     * current is the last group read, and with pushedBack set it is handed out once more. There is
     * only one slot: pushing back twice before a read still returns that one group once.
     */
    private Tag current;
    private boolean pushedBack;
    private boolean atEnd;
    private String sectionName;

    /**
     * Opens the stream; ZIP, gzip and binary input are detected on the way.
     *
     * @param source   the DXF data
     * @param fileSize the size of the data in bytes, or -1 if unknown
     * @param drawing  the drawing read into
     * @param progress receives the part of the file read so far
     */
    public DxfFileReader(InputStream source, long fileSize, Drawing drawing, Document progress)
    {
        super(source, fileSize, drawing.getLocation(), true);
        this.drawing = drawing;
        this.progress = progress;
        this.context = new ParseContext(drawing);
    }

    /**
     * Reads the next group, or returns the pushed back one again.
     */
    @Override
    public Tag readTag()
    {
        // A pushed back group was already handled when first read, so the section name, the end
        // marker and the progress are not handled a second time.
        if (pushedBack)
        {
            pushedBack = false;
            return current;
        }
        current = super.readTag();
        if (current.getGroupCode() == 0)
        {
            final String marker = current.getValueString();
            if ("SECTION".equals(marker))
            {
                // Clearing the name makes the first group 2 after SECTION the name of the new
                // section.
                sectionName = null;
            }
            else if ("EOF".equals(marker))
            {
                // Nothing follows the end marker, so the stream is done with. The work the
                // objects left for a complete drawing runs now.
                atEnd = true;
                close();
                context.runDeferred();
            }
            // Progress is reported only at group 0 and only when the length is known. For example,
            // 512 of 1024 bytes read gives 0.5, and min keeps the value at 1.0 at most.
            if (getLength() > 0)
            {
                progress.setProgress(Math.min(1.0, (double) getPosition() / getLength()));
            }
        }
        else if (current.getGroupCode() == 2 && sectionName == null)
        {
            // Later group 2 values inside the section do not change the name, since it is no
            // longer null.
            sectionName = current.getValueString();
        }
        return current;
    }

    /** Reads the next group, or takes back the pushed back one. */
    @Override
    public void next()
    {
        readTag();
    }

    /** Makes the group read last the next one read again. */
    public void pushBack()
    {
        pushedBack = true;
    }

    /** Returns the value of the current group. */
    public Object getValue()
    {
        return current.getValue();
    }

    /** Returns the value of the current group as it was read. */
    public String getCurrentValue()
    {
        return current.getValueString();
    }

    /** Returns the value of the current group as a count. */
    public int getCount()
    {
        // The current group must hold a number; a wider value is cut down to int.
        return ((Number) current.getValue()).intValue();
    }

    /** Returns the parse context the groups of a record are handed on with. */
    public ParseContext getRecordData()
    {
        return context;
    }

    @Override
    public ParseContext getContext()
    {
        return context;
    }

    @Override
    public String getSectionName()
    {
        return sectionName;
    }

    @Override
    public void skipTag()
    {
        readTag();
    }

    /** Uses the string conversions of the given version from now on. */
    public void setVersion(DocumentVersion version)
    {
        applyOptions(version);
    }

    /**
     * Tells whether the file is still being read in order; that stops at its end marker.
     */
    public boolean isSequential()
    {
        // Turns false once the EOF group has been read, and stays false.
        return !atEnd;
    }

    /**
     * Returns the handles that groups of the file named but the drawing does not hold.
     */
    public Collection<Long> getUnresolvedHandles()
    {
        // This is meaningful once the whole file has been read. Handle 0 is never recorded, and
        // each handle appears once because they are kept in a set.
        final List<Long> unresolved = new ArrayList<>();
        for (final Long handle : referencedHandles)
        {
            if (drawing.getObject(handle) == null)
            {
                unresolved.add(handle);
            }
        }
        return unresolved;
    }

    @Override
    public int remaining()
    {
        // Peeks at the next group without using it up: 0 when it starts a new record or marker, 1
        // while groups of the current record remain.
        return groupCode() == 0 ? 0 : 1;
    }

    @Override
    public short groupCode()
    {
        // Reading and then pushing back leaves the group to be read again, so repeated calls see
        // the same code.
        final short code = readTag().getGroupCode();
        pushBack();
        return code;
    }

    @Override
    public short readShort()
    {
        // Uses up the group, whose value must be numeric.
        return ((Number) readTag().getValue()).shortValue();
    }

    @Override
    public void readEntities(EntitiesSection section)
    {
        readEntityList(drawing.getEntityRegistry(), section::add, "ENDSEC");
    }

    /**
     * Reads the blocks: each BLOCK entity takes the entities up to its ENDBLK.
     */
    @Override
    public void readTable(BlockTable blocks)
    {
        while (nextRecord("ENDSEC") != null)
        {
            // nextRecord left the group 0 pushed back, so current holds it and its value is the
            // type.
            final Entity<?> block = readEntity(blocks.getResolver(), current.getValueString());
            blocks.add(block);
            // The block's own entities are not limited to BLOCK as the table's are.
            readEntityList(drawing.getEntityRegistry(), ((de.torrino.ac.database.EntityOwner) block)::add, "ENDBLK");
            // The ENDBLK record carries nothing the block needs.
            readEntity(drawing.getEntityRegistry(), "ENDBLK");
        }
        // Leaves ENDSEC for the caller to read.
        pushBack();
    }

    @Override
    public void readSection(DxfClassTable classes)
    {
        // Unlike the block and entity loops, this loop uses up ENDSEC and does not push it back.
        while (nextRecord("ENDSEC") != null)
        {
            final DxfClassEntry entry = new DxfClassEntry(drawing);
            readRecord(entry);
            classes.add(entry);
        }
    }

    /**
     * Reads the objects; the first one is the root dictionary.
     */
    @Override
    public void readSection(de.torrino.ac.database.ObjectsSection objects)
    {
        boolean first = true;
        String type;
        while ((type = nextRecord("ENDSEC")) != null)
        {
            final DxfObject<?> object = drawing.getEntityRegistry().createPropertyHolder(drawing, type);
            readRecord(object);
            objects.addObject(object);
            if (first)
            {
                // Only the first object read becomes the root; an empty section sets none.
                objects.setRootDictionary(object);
                first = false;
            }
        }
    }

    /**
     * Reads the schemas and records of the ACDSDATA section, starting with the current group.
     */
    @Override
    public void finish(DictionaryTable table)
    {
        // The first group 0 of the section was already read. Pushing it back lets nextRecord see
        // it as a record start.
        pushBack();
        String type;
        while ((type = nextRecord("ENDSEC")) != null)
        {
            final DbObject item = drawing.getEntityRegistry().createProperty(drawing, type);
            readRecord(item);
            if (item instanceof AcdsSchema)
            {
                table.addSchema((AcdsSchema) item);
            }
            else if (item instanceof AcdsRecord)
            {
                table.addRecord((AcdsRecord) item);
            }
            else
            {
                // Anything that is neither schema nor record must be an UnknownEntity, or the cast
                // fails.
                table.addExtra((UnknownEntity) item);
            }
        }
    }

    /**
     * Reads the records of a table up to its ENDTAB; each record joins the table.
     */
    public void dispatch(SymbolTables tables)
    {
        String type;
        while ((type = nextRecord("ENDTAB")) != null)
        {
            final SymbolTableRecordBase<?> record = drawing.getEntityRegistry().createSetting(drawing, type);
            // The record takes the context before its groups are dispatched to it.
            record.readRecord(context);
            readRecord(record);
            record.accept(tables);
        }
        // Groups of the ENDTAB record are not kept.
        pushBack();
        // The pushed back ENDTAB group is read again and the groups after it are skipped up to the
        // next group 0, which stays pushed back.
        readRecord(null);
    }

    /**
     * Reads the entities up to the end marker, which stays pushed back. Vertices and the sequence
     * end that follow a polyline go to that polyline.
     */
    private void readEntityList(EntityResolver resolver, Consumer<Entity<?>> target, String end)
    {
        // The polyline whose vertices are being read, or null while no sequence is open.
        Polyline<?, ?, ?> owner = null;
        String type;
        while ((type = nextRecord(end)) != null)
        {
            // While a polyline is open, its resolver creates the following entities, so vertex
            // types can be found.
            final Entity<?> entity = readEntity(owner != null ? owner.getResolver() : resolver, type);
            if (owner != null)
            {
                // Entities the polyline accepts join it, not the target. The first one it refuses
                // ends the sequence; if that one is the sequence end it is dropped, otherwise it
                // is handled as a normal entity.
                if (owner.acceptEntity(entity))
                {
                    continue;
                }
                owner = null;
                if (entity.isSentinel())
                {
                    continue;
                }
            }
            target.accept(entity);
            // A polyline right after another one opens a new sequence.
            if (entity instanceof Polyline)
            {
                owner = (Polyline<?, ?, ?>) entity;
            }
        }
        // The end marker stays for the caller, which reads it as the next record.
        pushBack();
    }

    /**
     * Creates the entity of the type and reads its groups. A reader standing in for several kinds
     * of entity gives the entity of the kind it read.
     */
    private Entity<?> readEntity(EntityResolver resolver, String type)
    {
        final Entity<?> entity = resolver.findEntity(drawing, type);
        entity.readEntityHeader(context);
        readRecord(entity);
        // The object returned may differ from the one created, so callers use the result.
        return entity.resolve(context, false);
    }

    /**
     * Reads the next group, which must start a record, and returns the record's type; at the end
     * marker it returns null.
     */
    private String nextRecord(String end)
    {
        final Tag tag = readTag();
        if (tag.getGroupCode() != 0)
        {
            // Every record must begin with group 0; anything else is a syntax error at the current
            // line.
            throw new ReadException("err!Read", Messages.getString("err!Syntax"), getLineNumber());
        }
        final String type = tag.getValueString();
        // The end marker is used up here; callers that need it again push it back themselves.
        if (end.equals(type))
        {
            return null;
        }
        pushBack();
        return type;
    }

    /**
     * Reads the group 0 that starts a record and hands the groups after it to the object (none to
     * a null object), up to the next group 0, which stays pushed back; then lets the object check
     * itself.
     */
    private void readRecord(CopyTarget<?> target)
    {
        final RecordListener listener = new RecordListener()
        {
            @Override
            public boolean readShort(short code, short value, ParseContext ctx)
            {
                return target.readShort(code, value, ctx);
            }

            @Override
            public boolean readInt(short code, int value, ParseContext ctx)
            {
                return target.readInt(code, value, ctx);
            }

            @Override
            public boolean readLong(short code, long value, ParseContext ctx)
            {
                return target.readLong(code, value, ctx);
            }

            @Override
            public boolean readDouble(short code, double value, ParseContext ctx)
            {
                return target.readDouble(code, value, ctx);
            }

            @Override
            public boolean readString(short code, String value, ParseContext ctx)
            {
                // Only handle groups are parsed. 0 stands for no handle here, so handle 0 is never
                // recorded.
                final long handle = isHandleGroup(code) ? Handle.parseHandleStrict(value) : 0L;
                if (handle != 0L)
                {
                    referencedHandles.add(handle);
                }
                return target.readString(code, value, ctx);
            }

            @Override
            public boolean readBytes(short code, byte[] value, ParseContext ctx)
            {
                return target.readBytes(code, value, ctx);
            }
        };
        // Uses up the group 0 that starts the record.
        readTag();
        // The context learns of the new record before any of its groups are handed on.
        context.nextRecord();
        // Groups are read up to the next group 0 even for a null target, so the stream always
        // stops at a record boundary.
        for (Tag tag = readTag(); tag.getGroupCode() != 0; tag = readTag())
        {
            if (target != null)
            {
                tag.dispatch(context, listener);
            }
        }
        pushBack();
        if (target != null)
        {
            // The object checks itself only after all of its groups have been read.
            target.validate(context);
        }
    }

    /**
     * Tells whether a group holds a pointer to another object: codes 320 to 369, 390 to 399,
     * 480, 481 and 1005.
     */
    static boolean isHandleGroup(short code)
    {
        // For example, 330 and 1005 count as handle groups, while 370 and 1004 do not.
        return (code >= 320 && code <= 369) || (code >= 390 && code <= 399) || code == 480 || code == 481 || code == 1005;
    }
}
