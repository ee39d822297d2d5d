package de.torrino.ac.database;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;

import unnamed.DxfBuilders;
import unnamed.DxfValueType;
import unnamed.UInt64Value;
import unnamed.ListListener;
import unnamed.Lists;
import unnamed.ObservableList;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.NamedValue;
import unnamed.RecordListener;
import unnamed.TrackingWriter;

/**
 * An ACDS record: a list of named items belonging to an {@link AcdsSchema}.
 * <div class="ja">
 * ACDSレコード：{@link AcdsSchema} に属する名前付きアイテムのリストです。
 * </div>
 * <p>
 */
public class AcdsRecord extends DbObject {
    /**
     * Null until a schema is given to a constructor or group 90 is read; finishRead reports
     * failure while it stays null, and writeDxf reads its version.
     */
    private AcdsSchema schema;
    /**
     * The list keeps item order for writing; every change goes through the listener added in each
     * constructor, so recordsByName always mirrors it.
     */
    private final ObservableList<NamedValue> records = ObservableList.wrap(new LinkedList<>());
    /**
     * Keyed by item name; if two items share a name, the later one wins here, and removing either
     * drops the key.
     */
    private final Map<String, NamedValue> recordsByName = new HashMap<>();

    /**
     * Creates an object without schema.
     * <div class="ja">
     * スキーマなしオブジェクトを作成します。
     * </div>
     * <p>
     * @param drawing
     *   <div lang="en">the drawing this packet belongs to</div>
     *   <div class="ja">このパケットが属する図面</div>
     */
    @Override
    protected AcdsRecord createEmpty(Drawing drawing) {
        return new AcdsRecord(drawing);
    }

    public AcdsRecord(final Drawing drawing) {
        super(drawing);
        // This listener is repeated in every constructor; a new constructor must register it too,
        // or getRecord and addOrReplace will not see added items.
        records.addListener(new ListListener<NamedValue>() {
            @Override
            public void onAdded(int index, NamedValue entry) {
                recordsByName.put(entry.getName(), entry);
            }

            @Override
            public void onRemoved(int index, NamedValue entry) {
                recordsByName.remove(entry.getName());
            }

            @Override
            public void onReplaced(int index, NamedValue replaced, NamedValue replacement) {
                // Remove before add, so a replacement that keeps the same name ends up mapped to
                // the new item.
                onRemoved(index, replaced);
                onAdded(index, replacement);
            }
        });
    }

    /**
     * Creates a record in the given schema.
     * <div class="ja">
     * 指定されたスキーマのレコードを作成します。
     * </div>
     * <p>
     * @param schema
     *   <div lang="en">the schema in which this record is created.</div>
     *   <div class="ja">このレコードが作成されるスキーマ。</div>
     * @param entries
     *   <div lang="en">the record items to be added to this record.</div>
     *   <div class="ja">このレコードに追加されるエントリーの配列。</div>
     */
    public AcdsRecord(final AcdsSchema schema, final NamedValue... entries) {
        this(schema, Lists.asList(entries));
    }

    /**
     * Creates an object.
     * <div class="ja">
     * アイテムらをレコードにまとめたオブジェクトを作成します。
     * </div>
     * <p>
     * @param schema
     *   <div lang="en">the schema in which this record is created.</div>
     *   <div class="ja">このレコードが作成されるスキーマ。</div>
     * @param entries
     *   <div lang="en">the record items to be added to this record.</div>
     *   <div class="ja">このレコードに追加されるエントリーの列。</div>
     */
    public AcdsRecord(final AcdsSchema schema, final Collection<NamedValue> entries) {
        // The schema must not be null here, since its drawing is read before anything else.
        super(schema.getDrawing());
        // The listener must be in place before addAll below, otherwise the entries would be listed
        // but not findable by name.
        records.addListener(new ListListener<NamedValue>() {
            @Override
            public void onAdded(int index, NamedValue entry) {
                recordsByName.put(entry.getName(), entry);
            }

            @Override
            public void onRemoved(int index, NamedValue entry) {
                recordsByName.remove(entry.getName());
            }

            @Override
            public void onReplaced(int index, NamedValue replaced, NamedValue replacement) {
                onRemoved(index, replaced);
                onAdded(index, replacement);
            }
        });
        this.schema = schema;
        // Entries are added in collection order; with duplicate names only the last one is
        // reachable through getRecord.
        records.addAll(entries);
    }

    /**
     * Creates a copy of another object. Dependend objects are mapped, if possible (see {@link DatabaseSession#mapHandle(Handle)}.
     * <div class="ja">
     * 別のオブジェクトのコピーを作成します。オブジェクトにアクセス可能であればマッピングされます (see {@link DatabaseSession#mapHandle(Handle)} をご覧ください).
     * </div>
     * <p>
     * @param r
     *   <div lang="en">the record to be copied</div>
     *   <div class="ja">コピーされるレコード</div>
     * @param session
     *   <div lang="en">the session which copies all objects.</div>
     *   <div class="ja">すべてのオブジェクトをコピーするセッション。</div>
     */
    public AcdsRecord(final AcdsRecord r, final DatabaseSession session) {
        super(session.getDrawing());
        records.addListener(new ListListener<NamedValue>() {
            @Override
            public void onAdded(int index, NamedValue entry) {
                recordsByName.put(entry.getName(), entry);
            }

            @Override
            public void onRemoved(int index, NamedValue entry) {
                recordsByName.remove(entry.getName());
            }

            @Override
            public void onReplaced(int index, NamedValue replaced, NamedValue replacement) {
                onRemoved(index, replaced);
                onAdded(index, replacement);
            }
        });
        // Copying needs the target drawing's ACDS dictionary; without one the target drawing
        // cannot hold ACDS records, so the copy fails with InvalidVersionException.
        final DictionaryTable dt = session.getDrawing().getAcdsData();
        if (dt == null) {
            throw new InvalidVersionException("err!ForbiddenVersion");
        }
        final AcdsSchema originalSchema = r.getSchema();
        // try to find the schema
        schema = dt.getSchemaByName(originalSchema.getName());
        if (schema == null) {
            // create a copy of the schema
            schema = new AcdsSchema(originalSchema, session);
            dt.addSchema(schema);
        }
        ListIterator<NamedValue> it = r.records.listIterator();
        NamedValue current;
        while (it.hasNext()) {
            current = it.next();
            // UInt64 values are taken as handles into the source drawing; values that match no
            // object there are copied unchanged.
            if (current.getValue().getCore() == DxfValueType.UInt64) {
                final long value = (long)current.getValue().getValue();
                final Handle toResolve = r.getDrawing().getObject(value);
                if (toResolve != null) {
                    final Handle mapped = session.mapHandle(toResolve);
                    if (mapped != null) {
                        // When the session already has a mapping, the value is rewritten to the
                        // mapped handle right away.
                        current = new NamedValue(current.getName(), new UInt64Value(mapped.getValue()));
                    }
                    else {
                        // The index is taken before the unmapped item is added below; since the
                        // copy adds one item per source item in order, the same index is valid in
                        // both lists, e.g. the third item gives index 2 in both.
                        final int index = it.nextIndex()-1;
                        final String name = current.getName();
                        // The item is first added with its source value, then replaced at the
                        // saved index once the session resolves the handle; the replacement also
                        // updates recordsByName through the listener.
                        session.copyReference(toResolve, DatabaseSession.CreateMode.DontCreate, (h, settable) -> {
                            NamedValue resolved = records.set(
                                    index,
                                    new NamedValue(name, new UInt64Value(settable.getValue())));
                        });
                    }
                }
            }
            records.add(current);
        }
    }

    @Override
    public String getTypeName() {
        return "ACDSRECORD";
    }

    /**
     * Returns the item with the given name.
     * <div class="ja">
     * 指定された名前のアイテムを返します。
     * </div>
     * <p>
     * @param name
     *   <div lang="en">the name.</div>
     *   <div class="ja">名前。</div>
     * @return
     *   <div lang="en">the item with the given name, or <code>null</code> if the item is not found.</div>
     *   <div class="ja">指定された名前のアイテム、またはアイテムが見つからない場合は <code>null</code> 。</div>
     */
    public NamedValue getRecord(final String name) {
        return recordsByName.get(name);
    }

    public AcdsSchema getSchema() {
        return schema;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
        for (NamedValue item: records) {
            item.prepare(listener);
        }
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        // Group 90 carries the schema version, and readInt looks up the schema by that number, so
        // records must be written after their schema has a version.
        final int version = schema.getVersion();
        writer.writeInt(90, version);
        for (NamedValue item: records) {
            item.write(writer);
        }
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext context) {
        // After a group 2 name, a builder is kept in the context, and all following groups go to
        // it until the next name starts a new one.
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        if (rl != null) {
            return rl.readDouble(groupCode, value, context);
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        if (rl != null) {
            return rl.readShort(groupCode, value, context);
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        if (rl != null) {
            return rl.readInt(groupCode, value, context);
        }
        switch (groupCode) {
            case 90:
                final Drawing d = context.getDrawing();
                final DictionaryTable dt = d.getAcdsData();
                // Reading a record assumes the drawing already has its ACDS dictionary.
                assert dt != null;
                // The schema is looked up by version number, not by name; if no schema has that
                // number, schema stays null and finishRead returns false.
                schema = dt.getSchema(value);
                return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readLong(final short groupCode, final long value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        if (rl != null) {
            return rl.readLong(groupCode, value, context);
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        // Unlike the other read methods, a string the builder refuses falls through, so a new
        // group 2 can start the next named item.
        if (rl != null && rl.readString(groupCode, value, context)) {
            return true;
        }
        switch (groupCode) {
            case 2:
                // Each group 2 replaces the builder in the context; the finished item is added to
                // records as a NamedValue.
                context.setAttribute("RECORD_READ_DATA", DxfBuilders.buildNamedCodeGroup(value,
                        item -> records.add(new NamedValue(item.getName(), item.getValue()))));
                return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readBytes(short groupCode, byte[] value, ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        if (rl != null) {
            return rl.readBytes(groupCode, value, context);
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean validate(final ParseContext context) {
        // The last item still open is finished here, because no later group 2 will close it.
        final RecordListener rl = (RecordListener) context.getAttribute("RECORD_READ_DATA");
        if (rl != null) {
            rl.validate(context);
        }
        if (schema == null) {
            return false;
        }
        return super.validate(context);
    }

    @Override
    public void register() {
        final DictionaryTable dt = getDrawing().getAcdsData();
        assert dt != null;
        dt.addRecord(this);
    }

    /**
     * Adds the item. If another element of the same name exists, it's replaced.
     * <div class="ja">
     * アイテムを追加します。同じ名前の要素が存在する場合は、置き換えられます。
     * </div>
     * <p>
     * @param entry
     *   <div lang="en">the record entry to be added.</div>
     *   <div class="ja">追加されるレコードエントリー。</div>
     */
    void addOrReplace(final NamedValue entry) {
        // The lookup goes by name, so a new item replaces an existing one in place and keeps its
        // position in the list.
        NamedValue existing = recordsByName.get(entry.getName());
        if (existing == null) {
            records.add(entry);
        }
        else {
            int i = records.indexOf(existing);
            // The index can be below zero only if the map and list disagree; the item is then
            // added at the end.
            if (i >= 0) {
                records.set(i, entry);
            }
            else {
                records.add(entry);
            }
        }
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.OBJECT;
    }
}
