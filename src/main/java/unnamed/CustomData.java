/*
 * Holds an index, an expected name and a data map, and reads and writes them as group codes. While
 * parsing, code 91 sets the index and code 301 is checked against the expected name. The
 * DATAMAP_BEGIN marker under code 1 pushes the owned data map onto the reader stack, so the
 * entries that follow go to it. When readChild is called with that map, this handler pops a reader
 * too. writeTo emits the index, the name and then the map's own output.
 */
package unnamed;

import de.torrino.ac.database.Copyable;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.util.debug.Debug;

/**
 * Custom data with a name and a data map.
 */
public class CustomData implements Copyable<CustomData>, ReaderHandler
{
    private int index;

    /** name */
    private final String dataName;

    private final DataMap dataMap;

    public CustomData()
    {
        // This default name is what a code 301 value is compared against when no name is given.
        this("CUSTOMDATA");
    }

    public CustomData(final String dataName)
    {
        this.dataName = dataName;

        this.dataMap = new DataMap();
    }

    protected CustomData(final CustomData w, final DatabaseSession session)
    {
        this.index = w.index;
        // Index and name are copied as they are, while the data map is copied into the session, so
        // the two instances do not share entries.
        this.dataName = w.dataName;

        this.dataMap = w.dataMap.copy(session);
    }

    @Override
    public CustomData copy(final DatabaseSession session)
    {
        return new CustomData(this, session);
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
            case 91:
                this.index = value;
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
            case 1:
                if ("DATAMAP_BEGIN".equals(value))
                {
                    ReaderStacks.pushReader(context, this.dataMap);
                    return true;
                }
                return false;
            case 301:
                // A mismatched name is only logged. The value is still consumed and the stored
                // name is kept, so writeTo emits the expected name, not the one read.
                if (!this.dataName.equals(value))
                {
                    Debug.debug("Custom data name is not as expected: %0", value);
                }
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
        this.dataMap.collectChildren(listener);
    }

    @Override
    public void writeTo(final TrackingWriter t)
    {
        t.writeInt(91, this.index);

        t.writeString(301, this.dataName);

        this.dataMap.writeTo(t);
    }

    @Override
    public void readChild(final ParseContext context, final ReaderHandler child)
    {
        // Only the owned map triggers the pop; any other child leaves the reader stack unchanged.
        if (child == this.dataMap) ReaderStacks.popReader(context);
    }

    public void setIndex(final int index)
    {
        this.index = index;
    }

    public DataMap getDataMap()
    {
        return this.dataMap;
    }
}
