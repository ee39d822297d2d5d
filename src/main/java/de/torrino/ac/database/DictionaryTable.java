/*
 * Holds the ACDSDATA section of a drawing: the header version and flags, a list of schemas, and
 * the records and unrecognised entities read for it. The schema list is observable, and its
 * listener keeps two lookup maps, one by schema version and one by name, in step with every add,
 * removal and replacement. Records whose schema is named AcDb3DSolid_ASM_Data are indexed lazily
 * by the handle their AcDbDs::ID resolves to. getSolidRecord and setSolidData build that index on
 * demand, and addRecord drops it so the next lookup rebuilds it.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.ByteArrayProperty;
import unnamed.DxfValueType;
import unnamed.ListListener;
import unnamed.NamedValue;
import unnamed.ObservableList;
import unnamed.SectionReader;
import unnamed.UInt64Value;
import unnamed.Valued;

public class DictionaryTable extends Section {
    public static final DocumentVersion DATA_TYPE = DocumentVersion.V2013_2017;

    // 70/71 - version/flags
    private short version;
    private short flags;

    // these cannot be null. Also, make sure the respective maps are updated
    // when changes happen.
    private final ObservableList<AcdsSchema> schemas = ObservableList.wrap(new LinkedList<>());
    /**
     * Keyed by getVersion, which getSchema treats as the schema ID. If two schemas share a version
     * or name, the later add overwrites the entry, and removing either one drops the key.
     */
    private final Map<Integer, AcdsSchema> schemasById = new HashMap<>();
    private final Map<String, AcdsSchema> schemasByName = new HashMap<>();

    private final List<AcdsRecord> records;

    private final List<UnknownEntity> extras;

    /**
     * Null means the index is not built yet; buildSolidIndex fills it from records and invalidate
     * resets it to null.
     */
    private Map<Handle, AcdsRecord> solidRecords;

    DictionaryTable(Drawing drawing) {
        super(drawing, "ACDSDATA");
        @SuppressWarnings("Convert2Diamond") // In this case, Java 9 is required
        ListListener<AcdsSchema> listener = new ListListener<AcdsSchema>() {
            @Override
            public void onAdded(int index, AcdsSchema item) {
                schemasById.put(item.getVersion(), item);
                schemasByName.put(item.getName(), item);
            }

            @Override
            public void onRemoved(int index, AcdsSchema item) {
                schemasById.remove(item.getVersion());
                schemasByName.remove(item.getName());
            }

            @Override
            public void onReplaced(int index, AcdsSchema oldItem, AcdsSchema newItem) {
                // Removal runs first, so when the old and new schema share a name or version, the
                // new schema's entries are the ones left in the maps.
                onRemoved(index, oldItem);
                onAdded(index, newItem);
            }
        };
        schemas.addListener(listener);

        records = new LinkedList<>();
        extras = new LinkedList<>();

        solidRecords = null;
    }

    @Override
    void readSection(SectionReader reader) throws DocumentException {
        while (reader.remaining() != 0) {
            switch (reader.groupCode()) {
                case 70:
                    version = reader.readShort();
                    break;
                case 71:
                    flags = reader.readShort();
                    break;
                default:
                    Debug.debug("Unexpected group in ACDSDATA header: %0!", reader);
            }
        }
        reader.skip();
        reader.finish(this);
    }

    /**
     * Returns null when no solid record resolves to this handle.
     */
    public AcdsRecord getSolidRecord(Handle handle) {
        if (solidRecords == null) {
            buildSolidIndex();
            assert solidRecords != null;
        }

        return solidRecords.get(handle);
    }

    /* Schemata */

    public void addSchema(AcdsSchema sfm) {
        // A negative version means none is assigned yet. The schema then gets one more than the
        // highest version present, e.g. existing versions 0 and 3 give 4, and an empty list gives
        // 0.
        if (sfm.getVersion() < 0) {
            int maxVersion = -1;
            for (AcdsSchema s : schemas) {
                maxVersion = Math.max(s.getVersion(), maxVersion);
            }
            sfm.setVersion(maxVersion + 1);
        }

        // Adding through the observable list fires onAdded, which registers the schema in both
        // maps.
        schemas.add(sfm);
    }

    /**
     * Returns the schema with the given ID.
     *
     * @param schemaId the schema ID
     * @return the schema
     */
    public AcdsSchema getSchema(int schemaId) {
        // Unlike getSchemaByName, an unknown ID throws instead of returning null.
        AcdsSchema schema = schemasById.get(schemaId);

        if (schema == null) {
            throw new UnexpectedGroupException("Unknown schema: " + schemaId);
        }

        return schema;
    }

    /**
     * Returns the schema with the given name.
     *
     * @param name the name
     * @return the schema, or {@code null} if there is none
     */
    public AcdsSchema getSchemaByName(String name) {
        return schemasByName.get(name);
    }

    /* Records */

    public void addRecord(AcdsRecord rcd) {
        records.add(rcd);
        // The new record may be a solid record, so the handle index is dropped and rebuilt on next
        // use.
        invalidate();
    }

    public void addExtra(UnknownEntity e) {
        // Extras are kept only in this list and do not touch the solid index.
        extras.add(e);
    }

    /* Factory */

    static DictionaryTable create(Drawing dwg) {
        DictionaryTable that = new DictionaryTable(dwg);

        AcdsSchema.registerDefaults(that);

        return that;
    }

    private void buildSolidIndex() {
        if (solidRecords != null) {
            return;
        }

        solidRecords = new HashMap<>();

        // Without this schema the index stays empty, so every lookup yields null.
        AcdsSchema solidSchema = getSchemaByName("AcDb3DSolid_ASM_Data");

        if (solidSchema != null) {
            Drawing drawing = getDocument();

            for (AcdsRecord rcd : records) {
                if (rcd.getSchema() == solidSchema) {
                    NamedValue id = rcd.getRecord("AcDbDs::ID");

                    if (id != null) {
                        Valued value = id.getValue();
                        // Only UInt64 IDs are used. The ID is resolved through the drawing, and
                        // records whose ID maps to no handle are skipped. If two records resolve
                        // to the same handle, the later one in the list wins.
                        if (value.getCore() == DxfValueType.UInt64) {
                            Handle handle = drawing.getObject((Long) value.getValue());
                            if (handle != null) {
                                solidRecords.put(handle, rcd);
                            }
                        }
                    }
                }
            }
        }
    }

    void invalidate() {
        solidRecords = null;
    }

    public void setSolidData(Handle handle, byte[] data) {
        // The index is built first and then kept current by hand below, rather than invalidated.
        buildSolidIndex();

        AcdsSchema solidSchema = getSchemaByName("AcDb3DSolid_ASM_Data");
        // Precondition: a schema with this name must already be registered, or the lookup below
        // yields null.
        assert solidSchema != null;

        AcdsRecord solidRecord = solidRecords.get(handle);

        if (solidRecord == null) {
            solidRecord = new AcdsRecord(
                solidSchema,
                new NamedValue("AcDbDs::ID", new UInt64Value(handle.getValue())),
                new NamedValue("ASM_Data", new ByteArrayProperty(data))
            );
            records.add(solidRecord);
            solidRecords.put(handle, solidRecord);
        } else {
            // An existing record keeps its ID entry; only its ASM_Data value is added or replaced.
            solidRecord.addOrReplace(new NamedValue("ASM_Data", new ByteArrayProperty(data)));
        }
    }
}
