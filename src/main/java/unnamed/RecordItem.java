package unnamed;

import de.torrino.ac.database.Preparable;

/**
 * A named value of an ACDS record: written as group 2 (name), group 280 (value type) and the value group.
 */
public class RecordItem {
    private final String name;
    private final Valued<?> value;

    public RecordItem(final String name, final Valued<?> value) {
        this.name = name;
        this.value = value;
    }

    /** Returns the item name. */
    public String getName() {
        return name;
    }

    /** Returns the item value. */
    public Valued<?> getValue() {
        return value;
    }

    /** Reports a value that is itself an object to write. */
    public void write(final PreparationListener listener) {
        if (value.getValue() instanceof Preparable) {
            listener.preparing((Preparable) value.getValue());
        }
    }

    /** Writes the name, the value type and the value. */
    public void writeDxf(final TrackingWriter writer) {
        writer.writeString(2, name);
        writer.writeShort(280, value.getCore().ordinal());
        final Object v = value.getValue();
        if (v instanceof Boolean) {
            writer.writeBoolean(290, (Boolean) v);
        } else if (v instanceof Byte || v instanceof Short) {
            writer.writeShort(70, ((Number) v).intValue());
        } else if (v instanceof Integer) {
            writer.writeInt(90, (Integer) v);
        } else if (v instanceof Long) {
            writer.writeInt64(160, (Long) v);
        } else if (v instanceof Number) {
            writer.writeDouble(40, ((Number) v).doubleValue());
        } else if (v instanceof byte[]) {
            writer.writeBytes(310, (byte[]) v);
        } else {
            writer.writeString(1, String.valueOf(v));
        }
    }
}
