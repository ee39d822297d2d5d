/*
 * Holds named DataValue entries in insertion order and reads and writes them as a group-code block
 * between DATAMAP_BEGIN and DATAMAP_END markers. During parsing, each key under code 300 creates a
 * fresh value, stores it and pushes it onto the reader stack, so parsing continues inside that
 * value. The end marker under code 309 pops this map. writeTo repeats the same layout and emits
 * each key followed by its value's own output.
 */
package unnamed;

import de.torrino.ac.database.Copyable;
import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.DatabaseSession;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A data map.
 *
 */
public class DataMap implements Copyable<DataMap>, ReaderHandler
{
    private int version;

    private String dataName = "CUSTOMDATA";

    private final Map<String, DataValue> entries;

    /**
     * Creates a new instance.
     */
    public DataMap()
    {
        // A LinkedHashMap keeps the entries in the order they were read or put, and writeTo emits
        // them in that order.
        this.entries = new LinkedHashMap<>();
    }

    /**
     * Creates a new instance as a copy of the supplied one.
     *
     * @param x the instance to copy
     * @param session the database session the new instance will be part of
     */
    protected DataMap(final DataMap x, final DatabaseSession session)
    {
        this.version = x.version;
        this.dataName = x.dataName;
        // Each value is rebuilt for the target session, so the copy does not share DataValue
        // objects with the source.
        this.entries = new LinkedHashMap<>(x.entries.size());
        for (Map.Entry<String, DataValue> entry : x.entries.entrySet())
            this.entries.put(entry.getKey(), new DataValue(entry.getValue(), session));
    }

    @Override
    public DataMap copy(final DatabaseSession session)
    {
        return new DataMap(this, session);
    }

    /**
     * Returns the live map, so changes made through it show up in writeTo and in later copies.
     */
    public Map<String, DataValue> getEntries()
    {
        return this.entries;
    }

    @Override
    public boolean readObject(final ParseContext context)
    {
        return true;
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context)
    {
        switch (code)
        {
            // The count read here is not stored; writeTo computes it again from the map size.
            case 90:
                // number of entries
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context)
    {
        switch (code)
        {
            case 309:
                if ("DATAMAP_END".equals(value))
                {
                    ReaderStacks.popReader(context);
                    return true;
                }
                return false;
            case 300:
                final DataValue dataValue = new DataValue("DATAMAP_VALUE");
                // A duplicate key replaces the earlier value but keeps its original position in
                // the map.
                this.entries.put(value, dataValue);
                // Pushing the new value onto the reader stack makes the codes after the key go to
                // it and not to this map.
                ReaderStacks.pushReader(context, dataValue);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context)
    {
        return false;
    }

    @Override
    public void collectChildren(final PreparationListener listener)
    {
        // do nothing
    }

    @Override
    public void writeTo(final TrackingWriter t)
    {
        t.writeString(1, "DATAMAP_BEGIN");

        // For example, a map with three entries writes code 90 with value 3, followed by three key
        // and value pairs.
        t.writeInt(90, this.entries.size());

        for (Map.Entry<String, DataValue> entry : this.entries.entrySet())
        {
            t.writeString(300, entry.getKey());
            // DATAMAP_VALUE
            entry.getValue().writeTo(t);
        }
        t.writeString(309, "DATAMAP_END");
    }

    @Override
    public void readChild(final ParseContext context, final ReaderHandler child)
    {
        // nothing needed here
    }
}
