package de.torrino.ac.database;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;

import unnamed.BooleanValue;
import unnamed.Int8Value;
import unnamed.DxfBuilders;
import unnamed.DxfValueType;
import unnamed.ListListener;
import unnamed.ObservableList;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.Record;
import unnamed.RecordEntry;
import unnamed.RecordListener;
import unnamed.TrackingWriter;

/**
 * A database schema: a name and a list of items which can be present in packets using
 * {@link AcdsRecord}s which use this schema.
 * <div class="ja">
 * データベースのスキーマです。名前とスキーマを使うアイテムをパケットに持つことができるアイテムのリストを持ちます。
 * </div>
 * <p>
 */
public class AcdsSchema extends DbObject {
    /**
     * The ACDS version.
     * <div class="ja">
     * ACDSバージョン。
     * </div>
     * <p>
     */
    private int version = Integer.MIN_VALUE;

    /**
     * The name of the schema
     * <div class="ja">スキーマの名前</div>
     * <p>
     */
    private String name;

    /**
     * The list of possible records for this schema. Mapped in {@link #definitionsByName}
     * <div class="ja">
     * このスキーマに可能なレコードのリスト。 {@link #definitionsByName} にマッピングされています。
     * </div>
     * <p>
     */
    private final ObservableList<RecordEntry> definitions = ObservableList.wrap(new LinkedList<>());

    /**
     * The map from names to the record, initialised by {@link #definitions}.
     * <div class="ja">
     * レコードとレコードの名前のマップ、 {@link #definitions} で初期化されています。
     * </div>
     * <p>
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private final Map<String, RecordEntry> definitionsByName = new HashMap<>();

    /**
     * The list of records of this schema which take place in the file
     * <div class="ja">
     * このスキーマのレコード一覧
     * </div>
     * <p>
     */
    private final List<Record> records = new LinkedList<>();

    /**
     * Creates an empty schema.
     * <div class="ja">空のスキーマを作成します。</div>
     * <p>
     * @param d
     *   <div lang="en">the drawing this schema belongs to</div>
     *   <div class="ja">このスキーマが属する図面</div>
     */
    @Override
    protected AcdsSchema createEmpty(Drawing drawing) {
        return new AcdsSchema(drawing);
    }

    public AcdsSchema(Drawing d) {
        super(d);
        // Records written for this schema in the file; they come from anonymous 101 groups and are
        // written after the definitions.
        definitions.addListener(new ListListener<RecordEntry>() {
            @Override
            public void onAdded(int index, RecordEntry entry) {
                String name = entry.getName();
                // Definition names must be unique; with assertions off, a duplicate name silently
                // replaces the map entry while both stay in the list.
                assert !definitionsByName.containsKey(name);
                definitionsByName.put(name, entry);
            }

            @Override
            public void onRemoved(int index, RecordEntry entry) {
                definitionsByName.remove(entry.getName());
            }

            @Override
            public void onReplaced(int index, RecordEntry replaced, RecordEntry replacement) {
                // Remove first, so replacing a definition with one of the same name does not trip
                // the uniqueness assertion in onAdded.
                onRemoved(index, replaced);
                onAdded(index, replacement);
            }
        });
    }

    /**
     * Creates a schema with the given version and name.
     * <div class="ja">
     * 指定されたバージョンと名前のスキーマを構築します。
     * </div>
     * <p>
     * @param d
     *   <div lang="en">the drawing which owns this schema.</div>
     *   <div class="ja">このスキーマがあるDWG図面。</div>
     * @param version
     *   <div lang="en">the version.</div>
     *   <div class="ja">バージョン。</div>
     * @param name
     *   <div lang="en">the schema name.</div>
     *   <div class="ja">スキーマの名前。</div>
     */
    AcdsSchema(Drawing d, int version, String name) {
        super(d);
        definitions.addListener(new ListListener<RecordEntry>() {
            @Override
            public void onAdded(int index, RecordEntry entry) {
                String name = entry.getName();
                assert !definitionsByName.containsKey(name);
                definitionsByName.put(name, entry);
            }

            @Override
            public void onRemoved(int index, RecordEntry entry) {
                definitionsByName.remove(entry.getName());
            }

            @Override
            public void onReplaced(int index, RecordEntry replaced, RecordEntry replacement) {
                onRemoved(index, replaced);
                onAdded(index, replacement);
            }
        });
        this.version = version;
        this.name = name;
    }

    /**
     * Creates a schema with the same name as another schema.
     * <div class="ja">
     * 別のスキーマと同じ名前のスキーマを作成します。
     * </div>
     * <p>
     * @param s
     *   <div lang="en">the schema to copy the name from.</div>
     *   <div class="ja">名前がコピーされるもとになるスキーマ。</div>
     * @param session
     *   <div lang="en">the session in which this copy is created.</div>
     *   <div class="ja">このコピーが生成されるセッション。</div>
     */
    AcdsSchema(AcdsSchema s, DatabaseSession session) {
        super(session.getDrawing());
        definitions.addListener(new ListListener<RecordEntry>() {
            @Override
            public void onAdded(int index, RecordEntry entry) {
                String name = entry.getName();
                assert !definitionsByName.containsKey(name);
                definitionsByName.put(name, entry);
            }

            @Override
            public void onRemoved(int index, RecordEntry entry) {
                definitionsByName.remove(entry.getName());
            }

            @Override
            public void onReplaced(int index, RecordEntry replaced, RecordEntry replacement) {
                onRemoved(index, replaced);
                onAdded(index, replacement);
            }
        });
        // Only the name is copied: version stays Integer.MIN_VALUE and there are no definitions or
        // records until set.
        this.name = s.name;
    }

    /**
     * Adds a record definition to this schema. Definitions must have different names.
     * <div class="ja">
     * このスキーマにレコード定義を追加します。レコード定義は異なる名前を持つ必要があります。
     * </div>
     * <p>
     * @param re
     *   <div lang="en">the record definition to be added.</div>
     *   <div class="ja">追加するレコード定義。</div>
     */
    void addDefinition(RecordEntry re) {
        // Names must differ from all present definitions; the listener asserts this.
        definitions.add(re);
    }

    /**
     * Adds a {@link Record} to this schema.
     * <div class="ja">
     * スキーマに {@link Record} を追加します。
     * </div>
     * <p>
     * @param r
     *   <div lang="en">the record to add.</div>
     *   <div class="ja">追加されるレコード。</div>
     */
    void addRecord(Record r) {
        records.add(r);
    }

    @Override
    public String getTypeName() {
        return "ACDSSCHEMA";
    }

    public String getName() {
        return name;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
        for (RecordEntry re: this.definitions) {
            re.prepare(listener);
        }
        for (Record r: this.records) {
            r.prepare(listener);
        }
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        // Group 90 comes first so that readers can look up the schema by version, as
        // AcdsRecord.readInt does.
        writer.writeInt(90, this.version);
        writer.writeString(1, this.name);
        for (RecordEntry re: this.definitions) {
            re.write(writer);
        }
        for (Record r: this.records) {
            r.write(writer);
        }
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("SCHEMA_READ_DATA");
        // An open named or anonymous group gets each value first; only values it refuses are
        // handled or rejected here.
        if (rl != null && rl.readDouble(groupCode, value, context)) {
            return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("SCHEMA_READ_DATA");
        if (rl != null && rl.readShort(groupCode, value, context)) {
            return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("SCHEMA_READ_DATA");
        // Group 90 is only taken as the version when no open builder accepts it.
        if (rl != null && rl.readInt(groupCode, value, context)) {
            return true;
        }
        switch (groupCode) {
            case 90:
                this.version = value;
                return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readLong(final short groupCode, final long value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("SCHEMA_READ_DATA");
        if (rl != null && rl.readLong(groupCode, value, context)) {
            return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("SCHEMA_READ_DATA");
        if (rl != null && rl.readString(groupCode, value, context)) {
            return true;
        }
        switch (groupCode) {
            case 1:
                this.name = value;
                return true;
            case 2:
                // Each group 2 starts a new named definition builder; the finished definition is
                // added through definitions::add, so its name must be new in this schema.
                context.setAttribute("SCHEMA_READ_DATA", DxfBuilders.buildNamedGroup(value, this.definitions::add));
                return true;
            // Group 101 opens an anonymous group that must be an ACDSRECORD; anything else fails
            // the read.
            case 101:
                // check whether anonymous group is ACDSRECORD
                if (!"ACDSRECORD".equals(value)) {
                    throw new UnexpectedGroupException(String.format("No ACDSRECORD for group 101 in %s!", this));
                }
                // The builder replaces any named group still open; each finished record is
                // appended to records.
                context.setAttribute("SCHEMA_READ_DATA", DxfBuilders.buildAnonymousGroup(records::add));
                return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    @Override
    public boolean readBytes(short groupCode, byte[] value, ParseContext context) {
        final RecordListener rl = (RecordListener) context.getAttribute("SCHEMA_READ_DATA");
        if (rl != null && rl.readBytes(groupCode, value, context)) {
            return true;
        }
        throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", groupCode));
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void register() {
        final DictionaryTable dt = getDrawing().getAcdsData();
        // Registration assumes the drawing already has its ACDS dictionary.
        assert dt != null;
        dt.addSchema(this);
    }

    /**
     * Registers the default schemas with their definitions in the given dictionary.
     * <div class="ja">
     * 既定のスキーマとその定義を指定された辞書に登録します。
     * </div>
     * <p>
     * @param dictionary
     *   <div lang="en">the dictionary where the schemas will be put to.</div>
     *   <div class="ja">ACDSデータのための辞書。</div>
     */
    static void registerDefaults(DictionaryTable dictionary) {
        final Drawing d = dictionary.getDocument();
        // The version numbers 0 to 4 are the keys AcdsRecord uses to find these schemas when
        // reading group 90, so each must stay unique within the dictionary.
        final AcdsSchema asm3Dsolid = new AcdsSchema(d, 0, "AcDb3DSolid_ASM_Data");
        dictionary.addSchema(asm3Dsolid);
        final AcdsSchema treatedAsObject = new AcdsSchema(d, 1, "AcDbDs::TreatedAsObjectDataSchema");
        dictionary.addSchema(treatedAsObject);
        final AcdsSchema legacy = new AcdsSchema(d, 2, "AcDbDs::LegacySchema");
        dictionary.addSchema(legacy);
        final AcdsSchema indexed = new AcdsSchema(d, 3, "AcDbDs::IndexedSchema");
        dictionary.addSchema(indexed);
        final AcdsSchema attrib = new AcdsSchema(d, 4, "AcDbDs::HandleAttributeSchema");
        // All five schemas are registered before any definitions are added, because the
        // definitions below refer to the other schemas.
        dictionary.addSchema(attrib);

        asm3Dsolid.addRecord(DxfBuilders.createIntGroup(
                0, "AcDbDs::TreatedAsObjectData", treatedAsObject, new BooleanValue(true)));
        asm3Dsolid.addRecord(DxfBuilders.createIntGroup(
                0, "AcDbDs::Legacy", legacy, new BooleanValue(true)));
        asm3Dsolid.addRecord(DxfBuilders.createStringGroup(
                "AcDbDs::ID", "AcDbDs::Indexable", indexed, new BooleanValue(true)));
        // The ID definition is tied to the handle attribute schema with a byte value of 1, unlike the
        // boolean values above.
        asm3Dsolid.addRecord(DxfBuilders.createStringGroup(
                "AcDbDs::ID", "AcDbDs::HandleAttribute", attrib, new Int8Value((byte)1)));
        asm3Dsolid.addDefinition(new RecordEntry("AcDbDs::ID", DxfValueType.UInt64, 8));
        asm3Dsolid.addDefinition(new RecordEntry("ASM_Data", DxfValueType.ByteArray, 0));
        treatedAsObject.addDefinition(new RecordEntry("AcDbDs::TreatedAsObjectData", DxfValueType.Boolean, 0));
        legacy.addDefinition(new RecordEntry("AcDbDs::Legacy", DxfValueType.Boolean, 0));
        indexed.addDefinition(new RecordEntry("AcDbDs::Indexable", DxfValueType.Boolean, 0));
        attrib.addDefinition(new RecordEntry("AcDbDs::HandleAttribute", DxfValueType.UInt8, 1, 1));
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
