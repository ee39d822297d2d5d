/*
 * Factories that build RecordListener objects for parsing groups of coded values into records,
 * plus helpers that build ready-made integer and string records. The anonymous-group listener
 * waits for an opening code 95 integer or code 1 string, creates the matching record, gives it to
 * the caller's builder and then forwards every later value to that record's listener. The named
 * variants either configure a RecordEntry up front or defer to ProxyGroupHandler.
 */
package unnamed;

import de.torrino.i18n.LocalizedException;
import de.torrino.ac.database.AcdsSchema;

import java.util.function.Consumer;

public class DxfBuilders {
    /**
     * The builder runs before createListener, so the entry is fully configured when its listener
     * is made.
     */
    public static RecordListener buildNamedGroup(String groupCode, Consumer<RecordEntry> builder) {
        RecordEntry record = new RecordEntry(groupCode);
        builder.accept(record);
        return record.createListener();
    }

    public static RecordListener buildAnonymousGroup(Consumer<Record> builder) {
        return new RecordListener() {
            // Null until the first accepted group opens a record; from then on it receives every
            // call, so only that first group is interpreted by this listener itself.
            private RecordListener delegate;

            @Override
            public boolean readDouble(short code, double value, ParseContext context) {
                if (delegate != null)
                    return delegate.readDouble(code, value, context);

                // None of the double values are allowed
                throw new LocalizedException("err!UnexpectedGroup", code);
            }

            @Override
            public boolean readShort(short code, short value, ParseContext context) {
                // Unlike the other value types, a short at top level is refused by returning false
                // rather than throwing, leaving the decision to the caller.
                if (delegate != null)
                    return delegate.readShort(code, value, context);

                // Not allowed on top level
                return false;
            }

            @Override
            public boolean readInt(short code, int value, ParseContext context) {
                if (delegate != null)
                    return delegate.readInt(code, value, context);

                // For example, code 95 with value 3 creates IntRecord(3), hands it to the builder
                // and routes all following groups to its listener.
                if (code == 95) {
                    // Create new integer group
                    final IntRecord record = new IntRecord(value);
                    builder.accept(record);
                    delegate = record.buildListener();
                    return true;
                }
                // Unexpected code
                throw new LocalizedException("err!UnexpectedGroup", code);
            }

            @Override
            public boolean readLong(short code, long value, ParseContext context) {
                if (delegate != null)
                    return delegate.readLong(code, value, context);

                // None of the long values are allowed
                throw new LocalizedException("err!UnexpectedGroup", code);
            }

            @Override
            public boolean readString(short code, String value, ParseContext context) {
                if (delegate != null)
                    return delegate.readString(code, value, context);

                // Code 1 starts a named string record whose constructor receives the string value;
                // any other string code before a record exists is an error.
                if (code == 1) {
                    // Create new named string group
                    final NamedStringRecord record = new NamedStringRecord(value);
                    builder.accept(record);
                    delegate = record.buildListener();
                    return true;
                }
                // Unexpected code
                throw new LocalizedException("err!UnexpectedGroup", code);
            }

            @Override
            public boolean readBytes(short code, byte[] value, ParseContext context) {
                if (delegate != null)
                    return delegate.readBytes(code, value, context);

                // No byte records allowed on top level
                throw new LocalizedException("err!UnexpectedGroup", code);
            }

            @Override
            public boolean validate(ParseContext context) {
                // Always reports valid, even when no group was ever opened; the delegate's own
                // validate is not consulted.
                return true;
            }
        };
    }

    public static RecordListener buildNamedCodeGroup(String groupCode, Consumer<NamedValue> builder) {
        // No record is created here; ProxyGroupHandler waits for a code 280 short before building
        // an adapter around this builder.
        return new ProxyGroupHandler(builder, groupCode);
    }

    /**
     * Builds a standalone integer record with name, schema and value accessor already set.
     */
    public static Record createIntGroup(int value, String namedItem, AcdsSchema schema, Valued<?> valued) {
        // Built directly without a builder callback, with name, style and accessor set before the
        // record is returned.
        final IntRecord record = new IntRecord(value);
        record.setName(namedItem);
        record.setStyle(schema);
        record.setAccessor(valued);
        return record;
    }

    public static Record createStringGroup(String groupCode, String value, AcdsSchema schema, Valued<?> valued) {
        // The groupCode argument goes to the constructor, and the value argument is set as the
        // record's name.
        final NamedStringRecord record = new NamedStringRecord(groupCode);
        record.setName(value);
        record.setStyle(schema);
        record.setAccessor(valued);
        return record;
    }
}
