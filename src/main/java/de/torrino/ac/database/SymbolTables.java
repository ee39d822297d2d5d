/*
 * Holds the TABLES section of a drawing: one Table for each standard table type (VPORT, LTYPE,
 * LAYER, STYLE, VIEW, UCS, APPID, DIMSTYLE, BLOCK_RECORD), plus tables with any other name. Each
 * table keeps its records in insertion order and indexes them by name. Records reach their table
 * through the visitor methods: visit adds a record to the table matching its class and accepts
 * removes it, while records of unknown tables are grouped by their table name. readSection builds
 * each table from its TableType using the handle seed read from the file, feeds it the header tags
 * and then passes this visitor to the reader. create and finish fill in missing tables and default
 * records, and writeTo emits the standard tables in tableList order followed by the extra tables.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.cad.ModelAccessor;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import unnamed.Countable;
import unnamed.MutableVector2;
import unnamed.SectionReader;
import unnamed.KeywordValue;
import unnamed.ContextMap;
import unnamed.MutablePoint;
import unnamed.Point3D;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.ListLike;
import unnamed.PreparationListener;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * Every table built from a TableType is stored in its typed field by instantiate and is also
 * appended to tableList by getOrCreateBlocks. writeTo, postLoad and onLoaded walk tableList, so
 * they see the tables in the order they were created.
 */
public final class SymbolTables extends Section implements TableRecordVisitor {
  /**
   * Builds the tables for a new drawing. The constructor instantiates every type with its default
   * seed before any default record is added. That order is required because the visit overloads
   * use the typed table fields directly, and those fields stay null until their type has been
   * instantiated.
   */
  static SymbolTables create(Drawing owner) {
    SymbolTables rc = new SymbolTables(owner);
    ModelAccessor.register(owner, "TABLES", rc);
    // Each default step looks its record up first and creates it only when it is missing, so
    // running the same steps again in finish adds nothing twice.
    rc.addDefaultLinetypes();
    rc.ensureDefaultLayer();
    rc.ensureStandardStyle();
    rc.ensureStandardDimStyle();
    // The extra records below are only made for AutoCAD documents. For the DWG file type, only the
    // "ACAD" entry is added.
    if (owner.isAcadVersion()) {
      if (owner.getFileType() != FileType.Dwg) {
        // active Viewport
        ViewportEntity vport = new ViewportEntity("*Active", owner);
        // Stores a fixed handle value on the new record; each default record created in this
        // method is given one this way.
        vport.getObject().setValue(234);
        // Sets a window from (1,1) to (50,50) with 10-unit snap and grid, looking along +Z at the
        // origin, with view height 100 and aspect ratio 1.
        vport.setLowerLeft(new MutablePoint(1, 1));
        vport.setUpperRight(new MutablePoint(50, 50));
        vport.setSnapSpacing(new MutableVector2(10, 10));
        vport.setGridSpacing(new MutableVector2(10, 10));
        vport.setViewDirection(new MutableVector3D(0, 0, 1));
        vport.setViewTarget(new Point3D());
        vport.setViewHeight(100);
        vport.setAspectRatio(1);
        // visit files the record in the VPORT table by its class.
        rc.visit(vport);
      }

      // visit files DictionaryEntry records in the APPID table, so this "ACAD" entry and the two
      // below are added there.
      DictionaryEntry rootDict = new DictionaryEntry("ACAD", owner);
      rootDict.getObject().setValue(18);
      rc.visit(rootDict);

      if (owner.getFileType() != FileType.Dwg) {
        rootDict = new DictionaryEntry("ACAD_PSEXT", owner);
        rootDict.getObject().setValue(158);
        rc.visit(rootDict);

        rootDict = new DictionaryEntry("ACAD_MLEADERVER", owner);
        rootDict.getObject().setValue(357);
        rc.visit(rootDict);
      }
    }
    return rc;
  }

  /**
   * With create set, the constructor instantiates every type in TYPES order with its default seed
   * and registers each table. With create false, every typed field stays null and tableList stays
   * empty until readSection, finish or a table accessor builds them.
   */
  SymbolTables(Drawing owner, boolean create) {
    super(owner, "TABLES");
    if (create) {
      for (Table.TableType<?> tableType : Table.TYPES) {
        Table<?> table = tableType.createTable(this);
        ModelAccessor.register(table);
      }
    }
  }

  SymbolTables(Drawing owner) {
    this(owner, true);
  }

  //----[vports]-----------------------------------------------------------------------------------

  private static final Table.TableType<ViewportEntity> VPORT_TYPE = new Table.TableType<ViewportEntity>("VPORT", 8) {
    @Override
    protected Table<ViewportEntity> instantiate(SymbolTables tables, long seed) {
      return tables.vports = new Table<>(tables.getDocument(), name, seed);
    }
  };
  
  /**
   * Must be set before getVPort, visit, accepts or vportList is called, because they use the field
   * without building the table.
   */
  protected Table<ViewportEntity> vports;

  /**
   * Builds the table only while the field is null. An existing table is returned unchanged
   * whatever seed is passed, and a seed of 0 falls back to the type's default seed.
   */
  public Table<ViewportEntity> vportTable(long seed) {
    if (this.vports == null) {
      this.vports = VPORT_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.vports;
  }

  public ViewportEntity getVPort(String name) {
    return this.vports.getEntry(name);
  }

  /**
   * The drawing's name clash policy settles the name first, with finish passed on to it, and
   * finishRead runs after that. Unlike addLayer, this method makes no visit call itself.
   */
  public ViewportEntity addVPort(String name, boolean finish) {
    Drawing master = getDocument();
    ViewportEntity rc = new ViewportEntity(name, master);
    master.getNameClashPolicy().resolveClash(rc, finish);
    rc.finishRead();
    return rc;
  }

  /**
   * Returns the existing record, or else builds a new one, logs it and calls finishRead on it; no
   * visit call is made here.
   */
  public ViewportEntity requireVPort(String name) {
    ViewportEntity rc = getVPort(name);
    if (rc == null) {
      Debug.message("Requiring new VPORT '%0'", name);
      rc = new ViewportEntity(name, getDocument());
      rc.finishRead();
    }
    return rc;
  }

  //----[ltypes]-----------------------------------------------------------------------------------

  private static final Table.TableType<TextStyle> LTYPE_TYPE = new Table.TableType<TextStyle>("LTYPE", 5) {
    @Override
    protected Table<TextStyle> instantiate(SymbolTables tables, long seed) {
      return tables.ltypes = new Table<>(tables.getDocument(), name, seed);
    }
  };

  protected Table<TextStyle> ltypes;

  public Table<TextStyle> ltypeTable(long seed) {
    if (this.ltypes == null) {
      this.ltypes = LTYPE_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.ltypes;
  }

  /**
   * A null name becomes the mixed-case "Continuous". Any other name is upper-cased before the
   * lookup, so "dashed" is looked up as "DASHED".
   */
  public TextStyle getLType(String name) {
    // a missing name means the continuous line type
    return ltypes.getEntry(name == null ? "Continuous" : name.toUpperCase());
  }

  /**
   * A flags value of 0 means a new record is left with no preset handle value.
   */
  public TextStyle requireLType(String name) {
    return requireLTypeWithFlags(name, 0);
  }

  /**
   * Looks the name up exactly as given, with no upper-casing, unlike getLType. A missing record is
   * created, receives flags as its handle value when flags is non-zero, and then runs finishRead.
   * addDefaultLinetypes uses this to give each default line type a fixed handle.
   */
  private TextStyle requireLTypeWithFlags(String name, long flags) {
    TextStyle rc = ltypes.getEntry(name);
    if (rc == null) {
      Debug.message("Requiring new LTYPE '%0'", name);
      rc = new TextStyle(name, getDocument());
      if (flags != 0) {
        rc.getObject().setValue(flags);
      }
      rc.finishRead();
    }
    return rc;
  }

  //----[layers]-----------------------------------------------------------------------------------

  private static final Table.TableType<DbRecord> LAYER_TYPE = new Table.TableType<DbRecord>("LAYER", 2) {
    @Override
    protected Table<DbRecord> instantiate(SymbolTables tables, long seed) {
      return tables.layers = new Table<>(tables.getDocument(), name, seed);
    }
  };
  
  protected Table<DbRecord> layers;

  public Table<DbRecord> layerTable(long seed) {
    if (this.layers == null) {
      this.layers = LAYER_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.layers;
  }

  /**
   * A null name returns null without touching the table.
   */
  public DbRecord getLayer(String name) {
    return name != null ? layers.getEntry(name) : null;
  }

  /**
   * The name clash is resolved first, then visit puts the record into the LAYER table, so the
   * record is already listed when finishRead runs.
   */
  public DbRecord addLayer(String name) {
    Drawing owner = getDocument();
    DbRecord record = new DbRecord(name, owner);
    owner.getNameClashPolicy().resolveClash(record);
    visit(record);
    record.finishRead();
    return record;
  }

  /**
   * Unlike getLayer, this passes a null name straight to the table lookup.
   */
  public DbRecord requireLayer(String name) {
    DbRecord rc = layers.getEntry(name);
    if (rc == null) {
      Debug.message("Requiring new LAYER '%0'", name);
      rc = new DbRecord(name, getDocument());
      rc.finishRead();
    }
    return rc;
  }

  //----[styles]-----------------------------------------------------------------------------------

  private static final Table.TableType<TextStyleRecord> STYLE_TYPE = new Table.TableType<TextStyleRecord>("STYLE", 3) {
    @Override
    protected Table<TextStyleRecord> instantiate(SymbolTables tables, long seed) {
      return tables.styles = new Table<>(tables.getDocument(), name, seed);
    }
  };
  
  protected Table<TextStyleRecord> styles;

  public Table<TextStyleRecord> styleTable(long seed) {
    if (this.styles == null) {
      this.styles = STYLE_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.styles;
  }

  public TextStyleRecord getStyle(String name) {
    return styles.getEntry(name);
  }

  /**
   * The name clash policy settles the name before finishRead; no visit call is made here.
   */
  public TextStyleRecord addStyle(String name) {
    Drawing owner = getDocument();
    TextStyleRecord rc = new TextStyleRecord(name, owner);
    owner.getNameClashPolicy().resolveClash(rc);
    rc.finishRead();
    return rc;
  }

  /**
   * A missing style is cloned from "Standard" into the drawing's cache and renamed, so it starts
   * with Standard's settings. If there is no Standard style, it starts from a fresh record. In
   * both cases finishRead runs last.
   */
  public TextStyleRecord requireStyle(String name) {
    TextStyleRecord style = styles.getEntry(name);
    if (style == null) {
      Debug.message("Requiring new STYLE '%0'", name);
      TextStyleRecord standard = getStyle("Standard");
      if (standard != null) {
        // base the new style on the Standard style
        style = standard.cloneInto(getDocument().getCache());
        style.rename(name);
      } else {
        style = new TextStyleRecord(name, getDocument());
      }
      style.finishRead();
    }
    return style;
  }

  //----[views]------------------------------------------------------------------------------------
  
  private static final Table.TableType<ViewRecord> VIEW_TYPE = new Table.TableType<ViewRecord>("VIEW", 6) {
    @Override
    protected Table<ViewRecord> instantiate(SymbolTables tables, long seed) {
      return tables.views = new Table<>(tables.getDocument(), name, seed);
    }
  };
  
  protected Table<ViewRecord> views;

  public Table<ViewRecord> viewTable(long seed) {
    if (this.views == null) {
      this.views = VIEW_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.views;
  }

  public ViewRecord getView(String name) {
    return views.getEntry(name);
  }

  public ViewRecord requireView(String name) {
    ViewRecord record = getView(name);
    if (record == null) {
      Debug.message("Requiring new VIEW '%0'", name);
      record = new ViewRecord(name, getDocument());
      record.finishRead();
    }
    return record;
  }

  //----[UCS]--------------------------------------------------------------------------------------
  
  private static final Table.TableType<UcsRecord> UCS_TYPE = new Table.TableType<UcsRecord>("UCS", 7) {
    @Override
    protected Table<UcsRecord> instantiate(SymbolTables tables, long seed) {
      return tables.ucsTable = new Table<>(tables.getDocument(), name, seed);
    }
  };

  /**
   * Shares its name with the ucsTable(long) accessor; Java keeps fields and methods apart, so both
   * compile.
   */
  protected Table<UcsRecord> ucsTable;

  public Table<UcsRecord> ucsTable(long seed) {
    if (this.ucsTable == null) {
      this.ucsTable = UCS_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.ucsTable;
  }

  public UcsRecord getUcs(String name) {
    return ucsTable.getEntry(name);
  }

  /**
   * The name clash policy settles the name before finishRead; no visit call is made here.
   */
  public UcsRecord addUcs(String name) {
    Drawing owner = getDocument();
    UcsRecord rc = new UcsRecord(name, owner);
    owner.getNameClashPolicy().resolveClash(rc);
    rc.finishRead();
    return rc;
  }

  //----[AppId]------------------------------------------------------------------------------------
  
  private static final Table.TableType<DictionaryEntry> APPID_TYPE = new Table.TableType<DictionaryEntry>("APPID", 9) {
    @Override
    protected Table<DictionaryEntry> instantiate(SymbolTables tables, long seed) {
      return tables.appIds = new Table<>(tables.getDocument(), name, seed);
    }
  };
  protected Table<DictionaryEntry> appIds;

  public Table<DictionaryEntry> appIdTable(long seed) {
    if (this.appIds == null) {
      this.appIds = APPID_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.appIds;
  }

  public DictionaryEntry getAppId(String name) {
    return appIds.getEntry(name);
  }

  /**
   * A missing record is created with flags as its handle value when flags is non-zero, then
   * finishRead runs.
   */
  public DictionaryEntry requireAppId(String name, long flags) {
    DictionaryEntry rc = getAppId(name);
    if (rc == null) {
      Debug.message("Requiring new APPID '%0'", name);
      rc = new DictionaryEntry(name, getDocument());
      if (flags != 0) {
        rc.getObject().setValue(flags);
      }
      rc.finishRead();
    }
    return rc;
  }

  //----[dimSyles]---------------------------------------------------------------------------------
  
  public static final Table.TableType<DimStyle> DIMSTYLE_TYPE = new Table.TableType<DimStyle>("DIMSTYLE", 10) {
    @Override
    protected Table<DimStyle> instantiate(SymbolTables tables, long seed) {
      return tables.dimStyles = new Table<>(tables.getDocument(), name, seed);
    }
  };
  protected Table<DimStyle> dimStyles;

  public Table<DimStyle> dimStyleTable(long seed) {
    if (this.dimStyles == null) {
      this.dimStyles = DIMSTYLE_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.dimStyles;
  }

  public DimStyle getDimStyle(String name) {
    return dimStyles.getEntry(name);
  }

  /**
   * Returns the dimension style with the name, creating it if it is missing. A new style gets the
   * given handle value unless it is 0.
   */
  public DimStyle getDimStyle(String name, long handle) {
    DimStyle rc = getDimStyle(name);
    if (rc == null) {
      rc = new DimStyle(name, getDocument());
      if (handle != 0) {
        rc.getObject().setValue(handle);
      }
      // Adds the new style with addEntry directly, without finishRead, so it is in the table when
      // returned.
      dimStyles.addEntry(rc);
    }
    return rc;
  }

  /**
   * Returns the existing style, or else builds one, logs it and calls finishRead on it.
   */
  public DimStyle requireDimStyle(String name) {
    DimStyle rc = getDimStyle(name);
    if (rc == null) {
      Debug.message("Requiring new DIMSTYLE '%0'", name);
      rc = new DimStyle(name, getDocument());
      rc.finishRead();
    }
    return rc;
  }

  //----[blockRecords]-----------------------------------------------------------------------------
  
  private static final Table.TableType<BlockTableRecord> BLOCK_RECORD_TYPE = new Table.TableType<BlockTableRecord>("BLOCK_RECORD", 1, DocumentVersion.R13) {
    @Override
    protected Table<BlockTableRecord> instantiate(SymbolTables tables, long seed) {
      return tables.blockRecords = new Table<>(tables.getDocument(), name, seed);
    }
  };
  
  protected Table<BlockTableRecord> blockRecords;

  /**
   * For a document older than R13 this only logs a debug message and still builds the table.
   */
  public Table<BlockTableRecord> blockRecordTable(long seed) {
    if (this.blockRecords == null) {
      if (!getDocument().getVersion().isR13OrLater()) {
        Debug.debug("Creating BLOCK_RECORDS table for version %0!", getDocument().getVersion());
      }
      this.blockRecords = BLOCK_RECORD_TYPE.getOrCreateBlocks(this, seed);
    }
    return this.blockRecords;
  }

  /**
   * Needs the BLOCK_RECORD table to exist already. The assert only checks this when assertions are
   * enabled. A non-zero flags value becomes the record's handle value.
   */
  BlockTableRecord createBlockRecord(String name, long flags) {
    assert this.blockRecords != null;
    BlockTableRecord rc = new BlockTableRecord(name, getDocument());
    if (flags != 0) {
      rc.getObject().setValue(flags);
    }
    blockRecords.addEntry(rc);
    return rc;
  }

  //-----------------------------------------------------------------------------------------------
  
  public static class Table<T extends SymbolTableRecordBase> extends AbstractDbObject implements CollectionListener<T>, Iterable<T> {

    /**
     * Describes one standard table: the name written after group code 2, the handle seed used when
     * no other seed is given, and the oldest document version that has the table. Subclasses only
     * supply instantiate, which must also store the table in its SymbolTables field.
     */
    public static abstract class TableType<T extends SymbolTableRecordBase> {
      protected final DocumentVersion minimumVersion;
      protected final String name;
      protected final long handleSeed;

      TableType(String name, long handleSeed, DocumentVersion minimumVersion) {
        this.name = name;
        this.handleSeed = handleSeed;
        this.minimumVersion = minimumVersion;
      }
      
      /**
       * Every type except BLOCK_RECORD uses this constructor, with PREHISTORIC as its minimum
       * version.
       */
      TableType(String name, long handleSeed) {
        this(name, handleSeed, DocumentVersion.PREHISTORIC);
      }

      /**
       * Builds the table with the type's own default seed, by way of getOrCreateBlocks.
       */
      private Table<T> createTable(SymbolTables tables) {
        return getOrCreateBlocks(tables, handleSeed);
      }

      /**
       * Always instantiates a new table and appends it to tableList; callers that want to reuse a
       * table check the typed field first. A seed of 0 means the type's default, so LAYER with
       * seed 0 gets handle value 2.
       */
      protected final Table<T> getOrCreateBlocks(SymbolTables tables, long seed) {
        Table<T> rc = instantiate(tables, seed != 0 ? seed : handleSeed);
        tables.tableList.add(rc);
        return rc;
      }

      protected abstract Table<T> instantiate(SymbolTables tables, long handleSeed);

      public String getName() {
        return name;
      }

      public DocumentVersion getVersion() {
        return minimumVersion;
      }
      
      /**
       * Example: BLOCK_RECORD is supported for R13 and later, and every other type is supported
       * from PREHISTORIC on.
       */
      public boolean isSupported(DocumentVersion version) {
        return version.isAtLeast(minimumVersion);
      }
      
    }

    /**
     * Fixed order of the standard tables. The constructor and finish create tables in this order,
     * and tableList, which writeTo follows, grows in it. Its nine types match tableList's initial
     * capacity of 9.
     */
    final static ListLike<TableType<?>> TYPES = ListLike.of(new TableType<?>[] {
      VPORT_TYPE,
      LTYPE_TYPE,
      LAYER_TYPE,
      STYLE_TYPE,
      VIEW_TYPE,
      UCS_TYPE,
      APPID_TYPE,
      DIMSTYLE_TYPE,
      BLOCK_RECORD_TYPE
    });

    public static final ContextMap<String, TableType<?>> TYPES_BY_NAME;
    
    static {
      // LinkedHashMap keeps the TYPES order. Type names are distinct, so each type appears once.
      Map<String, TableType<?>> map = new LinkedHashMap<>();
      for (TableType<?> type : TYPES) {
        map.put(type.getName(), type);
      }
      // Keys are stored as type names; lookups upper-case the given key, and a null key finds
      // nothing.
      TYPES_BY_NAME = ContextMap.of(map);
    }
    
    /**
     * Not final because copyFrom overwrites it with the source table's name.
     */
    private String tableName;
    /**
     * Maps each name to every entry with that name, so duplicates can coexist. A key is dropped
     * once its list is empty. addEntry, removeEntry and nameListener keep this index in step with
     * objects.
     */
    private final ListenableMap<List<T>> entriesByName = new ListenableMap<>();
    /**
     * The entries in insertion order. This table listens to the list itself, so adding, removing
     * or replacing an entry updates that entry's owner handle.
     */
    private final ObservableList<T> objects;
    /** The extension dictionary of the table, or {@code null}. */
    private Dictionary extensionDictionary;

    /**
     * Stays null until group 340/71 tags are read, handleList is called or copyFrom copies a list.
     * writeTo emits it only for DIMSTYLE.
     */
    private List<Handle> handles = null;

    /**
     * A seed of 0 leaves the handle value unset. Listening to its own list from the start means
     * every entry added later gets this table as its owner.
     */
    Table(Drawing master, String name, long seed) {
      super(master);
      this.tableName = name;
      this.objects = new ObservableList<>(master);
      if (seed != 0) {
        getObject().setValue(seed);
      }
      this.objects.addListener(this);
    }

    /**
     * Copies the name, the handle list and every entry through the session. Each handle gets a
     * slot holding null, which the session fills when it resolves the shared copy. The
     * finishCloning callback then drops slots that are still null, so handles with no copy leave
     * the list.
     */
    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
      super.copyFrom(source, session);
      Table<T> other = (Table<T>)source;
      tableName = other.tableName;
      if (other.handles != null) {
        handles = new ArrayList<>(other.handles.size());
        for (Handle handle : other.handles) {
          // The index is captured before the null is added, so each copy callback writes into its
          // own handle's slot whatever order the callbacks run in.
          int index = handles.size();
          handles.add(null);
          session.copyReference(handle, DatabaseSession.CreateMode.SharedCreate, (original, copy) -> handles.set(index, copy));
          session.finishCloning(getObject(), (owner, ownerCopy, subSession) -> {
            Iterator<Handle> it = handles.iterator();
            while (it.hasNext()) {
              if (it.next() == null) {
                it.remove();
              }
            }
          });
        }
      }
      // Clones are added with addEntry, which indexes them by name and makes this table their
      // owner.
      for (T item : other.objects) {
        addEntry((T)item.cloneInto(session));
      }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
      super.collectHandles(visitor);
      visitor.addAllHandles(handles);
      objects.forEach(visitor::addObject);
    }

    /**
     * Returns the first table in the target drawing's listTables with an exactly equal name, or
     * null.
     */
    public Table<T> findInDocument(Drawing master) {
      for (Table<?> table : master.getTables().listTables()) {
        if (table.getTableName().equals(this.tableName)) {
          return (Table<T>)table;
        }
      }
      return null;
    }

    /**
     * A new empty table with the same name and the same handle value as the seed.
     */
    protected Table<T> copyFor(Drawing master) {
      return new Table<>(master, tableName, getObject().getValue());
    }
    
    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
      return false;
    }

    /**
     * True if at least one entry is indexed under the name.
     */
    public boolean containsName(String name) {
      return entriesByName.hasKey(name);
    }

    /**
     * Indexes the entry under its current name. Adding the same object twice is ignored, but a
     * different object with the same name is stored beside it. Adding to objects fires
     * onItemAdded, which sets the owner, and the rename listener keeps the index current.
     */
    void addEntry(T entry) {
      List<T> entries = entriesByName.getValue(entry.getEntryName());
      if (entries == null) {
        entries = new LinkedList<>();
        entriesByName.put(entry.getEntryName(), entries);
      } else {
        if (entries.contains(entry)) {
          return;
        }
      }
      entries.add(entry);
      objects.add(entry);
      entry.getChangeSupport().addPropertyChangeListener("ac.namedObject.name", nameListener);
    }

    /**
     * Looks the entry up under its current name and returns false when it is not listed there. On
     * success the entry leaves both the index and objects, loses its owner and stops reporting
     * renames.
     */
    boolean removeEntry(T entry) {
      List<T> entries = entriesByName.getValue(entry.getEntryName());
      if (entries != null) {
        if (entries.remove(entry)) {
          if (entries.isEmpty()) {
            entriesByName.removeEntry(entry.getEntryName());
          }
          objects.removeItem(entry);
          entry.setOwnerHandle((Handle)null);
          entry.getChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameListener);
          return true;
        }
      }
      return false;
    }

    /**
     * Looks up the exact name through ListenableMap.getLast on the entry lists.
     */
    public T getEntry(String name) {
      return ListenableMap.getLast(entriesByName, name);
    }
    
    /**
     * A read-only view of the live item list, so it reflects later additions and removals.
     */
    public List<T> entries() {
      return Collections.unmodifiableList(objects.items);
    }

    @Override
    public Iterator<T> iterator() {
      return objects.items.iterator();
    }

    public int size() {
      return objects.items.size();
    }

    /**
     * Creates an empty list on first use; callers add handles to the list returned.
     */
    public List<Handle> handleList() {
      if (handles == null) {
        handles = new LinkedList<>();
      }
      return handles;
    }

    public ListenableMap<List<T>> entriesView() {
      return new ListenableMap<>(this.entriesByName);
    }

    @Override
    public void collectChildren(PreparationListener plistener) {
      super.collectChildren(plistener);
      if (isUsed()) {
        for (T item : objects) {
          item.collectChildren(plistener);
        }
      }
    }

    /**
     * Writes the handle, the extension dictionary and the owner of this table.
     */
    private void writeFlags(TrackingWriter target) {
      target.writeString(5, getHandleName());
      if (getExtensionDictionary() != null) {
        target.writeString(102, "{ACAD_XDICTIONARY");
        target.writeHandleRef(360, getExtensionDictionary().getHandle());
        target.writeString(102, "}");
      }
      if (getOwnerHandle() != null) {
        target.writeObjectHandle(330, getOwnerHandle());
      }
    }

    @Override
    public void writeTo(TrackingWriter target) {
      if (isUsed()) {
        boolean classy = getDocument().isAcadVersion();
        // Example: an empty UCS table is written with count 0 in an AutoCAD document, but left out
        // entirely otherwise.
        if (size() > 0 || classy) {
          target.beginEntity(this);
          target.writeString(0, "TABLE");
          target.writeString(2, tableName);
          if (classy) {
            writeFlags(target);
            writeOptionalString(target, "AcDbSymbolTable");
            target.writeInt(70, size());
            // From version 2000 on, DIMSTYLE also writes group 71 with the handle count, followed
            // by each handle under group 340.
            if ("DIMSTYLE".equals(this.tableName) && getDxfVersion().isAtLeast(DocumentVersion.V2000)) {
              writeOptionalString(target, "AcDbDimStyleTable");
              if (handles != null) {
                target.writeInt(71, handles.size());
                for (Handle handle : handles) {
                  target.writeHandle(340, handle);
                }
              } else {
                // With no handle list, the count is still written as 0.
                target.writeInt(71, 0);
              }
            }
          } else {
            target.writeInt(70, size());
          }
          for (T item : objects) {
            item.writeTo(target);
          }
          target.writeGroupCode(endTabRecord);
        }
      }
    }

    /**
     * A table whose name matches no standard type always counts as used. Example: a BLOCK_RECORD
     * table in a DXF version before R13 returns false, so it is neither written nor traversed.
     */
    private boolean isUsed() {
      TableType<?> type = Table.TYPES_BY_NAME.get(tableName != null ? tableName.toUpperCase() : null);
      if (type == null) {
        return true;
      }
      return getDxfVersion().isAtLeast(type.getVersion());
    }

    @Override
    public String getTypeName() {
      return "TABLE";
    }

    @Override
    public String getClassName() {
      return "AcDbSymbolTable";
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext context) {
      return super.readDouble(groupCode, value, context);
    }

    /**
     * A group 340 value is parsed as a handle. A non-zero handle is recorded as a reference, and
     * the context's callback appends the resolved Handle to the list, which is created if needed.
     */
    @Override
    public boolean readString(short groupCode, String value, ParseContext context) {
      switch(groupCode) {
        case 340:
          Long l = Handle.parseHandle(value);
          if (l != 0) {
            context.addReference(l);
            if (handles == null) {
              handles = new LinkedList<>();
            }
            context.addHandle(l, handle -> handles.add(handle));
          }
          return true;
        default:
          return super.readString(groupCode, value, context);
      }
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext context) {
      switch (groupCode) {
        case 70:
          // the entry count is not needed
          return true;
        case 71:
          if (value > 0) {
            handles = new ArrayList<>(value);
          }
          return true;
        default:
          return super.readShort(groupCode, value, context);
      }
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext context) {
      return super.readInt(groupCode, value, context);
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext context) {
      return super.readBytes(groupCode, data, context);
    }

    /**
     * Validates every entry, ignores their results and always returns true.
     */
    @Override
    public boolean validate(ParseContext context) {
      for (T item : objects) {
        item.validate(context);
      }
      return true;
    }

    public String getTableName() {
      return tableName;
    }

    @Override
    protected SymbolTables.Table<T> copyTo(DatabaseSession session, Drawing master) {
      Table<?> found = null;
      for (Table<?> table : master.getTables().listTables()) {
        if (table.getTableName().equals(tableName)) {
          found = table;
          break;
        }
      }
      if (found == null) {
        if (master.getTables().extraTables == null) {
          master.getTables().extraTables = new LinkedList<>();
        }
        for (Table<?> table : master.getTables().extraTableList()) {
          if (table.getTableName().equals(tableName)) {
            found = table;
          }
        }
      }
      if (found != null) {
        for (T item : objects) {
          item.copyTo(session, master);
        }
      } else {
        master.getTables().extraTableList().add((Table<SymbolTableRecord>)(Object)cloneInto(session));
      }
      return session.lookup(this);
    }

    @Override
    public void collectProperties(Consumer consumer) {
      super.collectProperties(consumer);
      // Exposes the table name as a property tied to group code 2.
      consumer.accept(PropertyFactory.create("infTableName", tableName, new int[] {2}));
    }

    @Override
    protected void onActivate() {
      super.onActivate();
      // re-attach and update the owner handle of all items
      objects.detach();
      objects.addListener(this);
      Handle ownerHandle = getObject();
      for (T item : objects) {
        item.setOwnerHandle(ownerHandle);
      }
    }

    @Override
    protected void onDeactivate() {
      objects.removeListener(this);
      for (T item : objects) {
        item.setOwnerHandle((Handle)null);
      }
      objects.attach();
      super.onDeactivate();
    }

    @Override
    public void onItemAdded(ObservableCollection<? extends T> collection, T item) {
      item.setOwnerHandle(getObject());
    }

    @Override
    public void onItemRemoved(ObservableCollection<? extends T> collection, T item) {
      item.setOwnerHandle((Handle)null);
    }

    @Override
    public void onItemReplaced(ObservableCollection<? extends T> collection, T oldItem, T newItem) {
      oldItem.setOwnerHandle((Handle)null);
      newItem.setOwnerHandle(getObject());
    }

    public void addListener(CollectionListener<? super T> listener) {
      objects.addListener(listener);
    }

    /**
     * Returns the extension dictionary of the table, creating it, owned by the table and
     * registered with the drawing, if there is none. A new one gets the handle value unless it is
     * 0.
     */
    public Dictionary createExtensionDictionary(long handle) {
      // Builds the dictionary only once. Later calls return it and ignore the handle argument.
      if (extensionDictionary == null) {
        extensionDictionary = new Dictionary(getDocument(), true);
        if (handle != 0) {
          extensionDictionary.getObject().setValue(handle);
        }
        extensionDictionary.setOwnerHandle(getObject());
        ModelAccessor.register(extensionDictionary);
      }
      return extensionDictionary;
    }

    /**
     * Tells the listener of every entry added, removed or replaced; it is filed under its owner.
     */
    public void addListener(TableListener<? super T> listener) {
      // The wrapper reports the listener's owner as its key, which lets removeListener(owner) find
      // it again.
      objects.addListener(new CollectionListener<T>() {
        @Override
        public void onItemAdded(ObservableCollection<? extends T> list, T item) {
          listener.entryAdded(Table.this, item);
        }

        @Override
        public void onItemRemoved(ObservableCollection<? extends T> list, T item) {
          listener.entryRemoved(Table.this, item);
        }

        @Override
        public void onItemReplaced(ObservableCollection<? extends T> list, T oldItem, T newItem) {
          listener.entryReplaced(Table.this, oldItem, newItem);
        }

        @Override
        public Object getKey() {
          return listener.getOwner();
        }
      });
    }

    /**
     * Removes all listeners filed under the owner.
     */
    public void removeListener(Object owner) {
      objects.removeListenersFor(owner);
    }

    /**
     * Uses the list's contains, so equals decides a match.
     */
    public boolean containsObject(Object object) {
      return objects.getItems().contains(object);
    }
    
    @Override
    public Object getKey() {
      return this;
    }

    // keeps the name index up to date when an entry is renamed
    private final PropertyChangeListener nameListener = evt -> {
      List<T> names1 = entriesByName.getValue((String)evt.getOldValue());
      if (names1 != null) {
        T ch = null;
        for (Iterator<T> it = names1.listIterator(); it.hasNext(); ) {
          T h = it.next();
          if (h == evt.getSource()) {
            it.remove();
            ch = h;
            break;
          }
        }
        if (ch != null) {
          if (names1.isEmpty()) {
            entriesByName.removeEntry((String)evt.getOldValue());
          }
          names1 = entriesByName.getValue((String)evt.getNewValue());
          if (names1 == null) {
            names1 = new LinkedList<>();
            entriesByName.put((String)evt.getNewValue(), names1);
          }
          names1.add(ch);
        }
      }
    };

    
    @Override
    public String toString() {
      return String.format("TABLE %s", this.tableName);
    }
    
    @Override
    public Category getCategory() {
      return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
      return getDependencies().with(EntityType.Name);
    }

    /**
     * Calls init on every entry with the given drawing.
     */
    void initAll(Drawing master) {
      for (T item : objects) {
        item.init(master);
      }
    }

    @Override
    protected AbstractDbObject createEmpty(Drawing master) {
      return copyFor(master);
    }

    @Override
    public AbstractDbObject createEntity(Drawing master) {
      return findInDocument(master);
    }

  }

  /**
   * Returns a snapshot array of the layers; the empty array only supplies the element type.
   */
  public DbRecord[] getLayers() {
    return this.layers.entries().toArray(EMPTY_LAYERS);
  }

  public TextStyle[] getLTypes() {
    return this.ltypes.entries().toArray(EMPTY_LTYPES);
  }

  public ViewRecord[] getViews() {
    return this.views.entries().toArray(EMPTY_VIEWS);
  }

  /**
   * Returns null when the drawing has no BLOCK_RECORD table.
   */
  public BlockTableRecord getBlockRecord(String name) {
    return blockRecords != null ? blockRecords.getEntry(name) : null;
  }

  /**
   * Returns a new ListenableMap built from the layer name index.
   */
  public ListenableMap<List<DbRecord>> layerList() {
    return this.layers.entriesView();
  }

  public ListenableMap<List<ViewportEntity>> vportList() {
    return this.vports.entriesView();
  }

  public ListenableMap<List<TextStyleRecord>> styleList() {
    return this.styles.entriesView();
  }
  
  /**
   * The group 0 "ENDTAB" tag that closes each written table.
   */
  private static final Tag endTabRecord = new KeywordValue((short)0, "ENDTAB");

  private static final DimStyle[] EMPTY_BLOCKS = new DimStyle[0];
  private static final TextStyleRecord[] EMPTY_STYLES = new TextStyleRecord[0];
  private static final DbRecord[] EMPTY_LAYERS = new DbRecord[0];
  private static final TextStyle[] EMPTY_LTYPES = new TextStyle[0];
  private static final ViewRecord[] EMPTY_VIEWS = new ViewRecord[0];
  private static final ViewportEntity[] EMPTY_VPORTS = new ViewportEntity[0];
  private static final UcsRecord[] EMPTY_UCS = new UcsRecord[0];
  private static final DictionaryEntry[] EMPTY_APPIDS = new DictionaryEntry[0];
  private static final BlockTableRecord[] EMPTY_BLOCK_RECORDS = new BlockTableRecord[0];

  /**
   * Standard tables in creation order; the initial capacity of 9 matches the number of types.
   */
  protected final List<Table<?>> tableList = new ArrayList<>(9);
  /**
   * Null until the first record of an unknown table is visited, or until copyTo from another
   * drawing needs it.
   */
  protected Collection<Table<SymbolTableRecord>> extraTables;

  @Override
  void readSection(SectionReader source) throws DocumentException {
    for(;;) {
      source.next();
      String id = source.getStringValue();
      if (source.getGroupCode() == 0 && "TABLE".equals(id)) {
        source.next();
        String tableName = source.getStringValue();
        // The table name must come with group 2; any other group code throws.
        if (source.getGroupCode() != 2) {
          throw new DocumentException("err!UnexpectedGroup", source.getGroupCode());
        }
        Table<?> table = null;
        // A name that matches no standard type gives a null type, so no table is built and the
        // header tags go nowhere.
        Table.TableType<?> tableType = Table.TYPES_BY_NAME.get(tableName != null ? tableName.toUpperCase() : null);
        source.next();
        // A group 5 handle of 0 gives the default seed, and any other value becomes the seed.
        // Without group 5, the tag is pushed back so the header loop reads it.
        if (source.getGroupCode() == 5) {
          if (tableType != null) {
            long seed = Handle.parseHandleStrict(source.getCurrentValue());
            if (seed == 0) {
              table = tableType.createTable(this);
            } else {
              table = tableType.getOrCreateBlocks(this, seed);
            }
          }
        } else {
          if (tableType != null) {
            table = tableType.createTable(this);
            source.pushBack();
          }
        }
        // Reads header tags up to the next group 0. A group 70 tag with a positive count is
        // skipped and reading goes on. Any other group 70 tag ends the header. Other non-zero
        // groups go to the table, and a group 0 is pushed back for the records.
        for(;;) {
          Tag tag = source.readTag();
          if (source.getGroupCode() == 70) {
            if (source.getCount() > 0) {
              continue;
            }
          } else if (source.getGroupCode() != 0) {
            if (table != null) {
              tag.dispatch(source.getRecordData(), table);
            }
            continue;
          } else {
            source.pushBack();
          }
          break;
        }
        // Passes this visitor to the reader for the records that follow, so each record reaches
        // its table through a visit overload.
        source.dispatch(this);
      } else
      if ("ENDSEC".equals(id)) {
        break;
      } else {
        throw new DocumentException("err!UnexpectedGroup", source.getGroupCode());
      }
    }
  }

  /**
   * Layer "0" is given handle value 0x10 and added through visit, without finishRead.
   */
  DbRecord ensureDefaultLayer() {
    // layer "0" always has to exist
    DbRecord rc = getLayer("0");
    if (rc == null) {
      rc = new DbRecord("0", getDocument());
      rc.getObject().setValue(0x10);
      visit(rc);
    }
    return rc;
  }
  
  /**
   * Each flags value becomes a handle value on a newly created record; records that already exist
   * are left unchanged.
   */
  void addDefaultLinetypes() {
    // ByBlock and ByLayer are only added for AutoCAD versions
    if (getDocument().isAcadVersion()) {
      requireLTypeWithFlags("ByBlock", 0x14);
      requireLTypeWithFlags("ByLayer", 0x15);
      requireLTypeWithFlags("Continuous", 0x16);
    } else {
      requireLTypeWithFlags("Continuous", 0x16);
    }
  }

  /**
   * The new style takes its font name from the effective settings. It is validated with a fresh
   * ParseContext instead of going through finishRead.
   */
  private void ensureStandardStyle() {
    // provide the Standard text style if it is missing
    if (getStyle("Standard") == null) {
      TextStyleRecord standard = new TextStyleRecord("Standard", getDocument());
      standard.getObject().setValue(0x11);
      standard.setFontName(getDocument().getEffectiveSettings().getDefaultShxName());
      visit(standard);
      standard.validate(new ParseContext(getDocument()));
    }
  }

  /**
   * The new style gets handle value 0x1b0 and is added through visit before finishRead.
   */
  private void ensureStandardDimStyle() {
    // provide the STANDARD dimension style if it is missing
    if (getDimStyle("STANDARD") == null) {
      DimStyle standard = new DimStyle("STANDARD", getDocument());
      standard.getObject().setValue(0x1b0);
      visit(standard);
      standard.finishRead();
    }
  }

  @Override
  void finish() {
    super.finish();
    DocumentVersion version = getDocument().getVersion();

    // The set of names present, collected from tableList; extra tables are not included.
    Set<String> known = Lists.collectInto(new HashSet<>(), tableList, Table::getTableName);
    for (Table.TableType<?> type : Table.TYPES) {
      if (type.isSupported(version) && !known.contains(type.getName())) {
        type.createTable(this);
      }
    }

    addDefaultLinetypes();
    ensureDefaultLayer();
    ensureStandardStyle();
  }

  /**
   * Lets the record call back with this object, so the overload matching the record's class is
   * chosen.
   */
  public void accept(SymbolTableRecordBase<?> visitable) {
    visitable.accept(this);
  }

  public int layerCount() {
    return layers.size();
  }

  @Override
  public void visit(ViewportEntity h) {
    vports.addEntry(h);
  }

  @Override
  public void visit(TextStyle dlt) {
    ltypes.addEntry(dlt);
  }

  @Override
  public void visit(DbRecord h) {
    layers.addEntry(h);
  }

  @Override
  public void visit(TextStyleRecord ts) {
    styles.addEntry(ts);
  }

  @Override
  public void visit(ViewRecord vr) {
    views.addEntry(vr);
  }

  @Override
  public void visit(UcsRecord u) {
    ucsTable.addEntry(u);
  }

  @Override
  public void visit(DictionaryEntry m) {
    appIds.addEntry(m);
  }

  @Override
  public void visit(DimStyle bo) {
    dimStyles.addEntry(bo);
  }

  @Override
  public void visit(BlockTableRecord br) {
    if (blockRecords == null) {
      if (!getDocument().getVersion().isR13OrLater()) {
        throw new UnexpectedGroupException("No BLOCK_RECORDs for this version!");
      }
      BLOCK_RECORD_TYPE.createTable(this);
    }
    blockRecords.addEntry(br);
  }

  @Override
  public void visit(SymbolTableRecord e) {
    String name = e.getTableName();
    Table<SymbolTableRecord> found = null;
    if (extraTables != null) {
      for (Table<SymbolTableRecord> table : extraTables) {
        if (table.getTableName().equals(name)) {
          found = table;
          break;
        }
      }
    } else {
      extraTables = new LinkedList<>();
    }
    if (found == null) {
      found = new Table<>(getDocument(), name, 0);
      extraTables.add(found);
    }
    found.addEntry(e);
  }

  @Override
  public boolean accepts(ViewportEntity h) {
    return vports.removeEntry(h);
  }

  @Override
  public boolean accepts(TextStyle dlt) {
    return ltypes.removeEntry(dlt);
  }

  @Override
  public boolean accepts(DbRecord h) {
    return layers.removeEntry(h);
  }

  @Override
  public boolean accepts(TextStyleRecord ts) {
    return styles.removeEntry(ts);
  }

  @Override
  public boolean accepts(ViewRecord vr) {
    return views.removeEntry(vr);
  }

  @Override
  public boolean accepts(UcsRecord u) {
    return ucsTable.removeEntry(u);
  }

  @Override
  public boolean accepts(DictionaryEntry m) {
    return appIds.removeEntry(m);
  }

  @Override
  public boolean accepts(DimStyle bo) {
    return dimStyles.removeEntry(bo);
  }

  @Override
  public boolean accepts(BlockTableRecord br) {
    if (blockRecords == null) {
      throw new UnexpectedGroupException("No BLOCK_RECORDs!");
    }
    return blockRecords.removeEntry(br);
  }

  @Override
  public boolean accepts(SymbolTableRecord e) {
    if (extraTables != null) {
      String name = e.getTableName();
      for (Table<SymbolTableRecord> table : extraTables) {
        if (table.getTableName().equals(name)) {
          return table.removeEntry(e);
        }
      }
    }
    return false;
  }

  /**
   * Each of these getters returns the field as it is, which is null if that table was never built.
   */
  public Table<ViewportEntity> vportsTable() {
    return vports;
  }

  public Table<TextStyle> ltypesTable() {
    return ltypes;
  }

  public Table<DbRecord> layersTable() {
    return layers;
  }

  public Table<TextStyleRecord> stylesTable() {
    return styles;
  }

  public Table<ViewRecord> viewsTable() {
    return views;
  }

  public Table<UcsRecord> ucsTableGetter() {
    return ucsTable;
  }

  public Table<DictionaryEntry> appIdsTable() {
    return appIds;
  }

  public Table<DimStyle> dimStylesTable() {
    return dimStyles;
  }

  public Table<BlockTableRecord> blockRecordsTable() {
    return blockRecords;
  }

  /**
   * Stays null until the first extra record or extra table is added.
   */
  public Collection<Table<SymbolTableRecord>> extraTableList() {
    return extraTables;
  }

  @Override
  public void postLoad(PreparationListener plistener) {
    for (Table<?> table : tableList) {
      table.collectChildren(plistener);
    }
    if (extraTables != null) {
      for (Table<?> table : extraTables) {
        table.collectChildren(plistener);
      }
    }
  }

  @Override
  public void writeTo(TrackingWriter target) {
    super.writeHeader(target);
    for (Table<?> table : tableList) {
      table.writeTo(target);
    }
    if (extraTables != null) {
      for (Table<?> table : extraTables) {
        table.writeTo(target);
      }
    }
    writeEnd(target);
  }

  @Override
  void onLoaded(Collection<Runnable> readCompletionList) {
    super.onLoaded(readCompletionList);
    for (Table<?> table : tableList) {
      table.activate();
    }
    if (extraTables != null) {
      for (Table<?> table : extraTables) {
        table.activate();
      }
    }
    
  }

  /**
   * Returns a new list on each call, standard tables first and then extras; changing it leaves the
   * section unchanged.
   */
  public Collection<Table<?>> listTables() {
    List<Table<?>> tables = new LinkedList<>(tableList);
    if (extraTables != null) {
      tables.addAll(extraTables);
    }
    return tables;
  }

  /**
   * Initialises the entries of the standard tables only; extra tables are not included.
   */
  public void writeBlockData(Drawing master) {
    for (Table<?> table : tableList) {
      table.initAll(master);
    }
  }

  //----[lookups by name used by the drawing]------------------------------------------------------

  /** Returns the layer with the name, or null. */
  public DbRecord findLayer(String name) {
    return getLayer(name);
  }

  /** Returns the layer with the name, creating it if it is missing. */
  public DbRecord lookupLayer(String name) {
    return requireLayer(name);
  }

  /** Returns the line type with the name, or null. */
  public TextStyle findLineType(String name) {
    return getLType(name);
  }

  /** Returns the line type with the name, creating it if it is missing. */
  public TextStyle getLineType(String name) {
    return requireLType(name);
  }

  /** Returns the text style with the name, or null. */
  public TextStyleRecord findTextStyle(String name) {
    return getStyle(name);
  }

  /** Returns the text style with the name, or null. */
  public TextStyleRecord getTextStyle(String name) {
    return getStyle(name);
  }

  /** Returns the text style with the name, creating it if it is missing. */
  public TextStyleRecord lookupTextStyle(String name) {
    return requireStyle(name);
  }

  /** Returns the viewport table record with the name, or null. */
  public ViewportEntity findViewport(String name) {
    return getVPort(name);
  }

  /** Returns the viewport table record with the name, or null; a missing one is logged if asked. */
  public ViewportEntity lookupViewport(String name, boolean reportError) {
    // Returns null whether or not it warns; reportError only controls the log message.
    ViewportEntity rc = getVPort(name);
    if (rc == null && reportError) {
      Debug.warn("Missing VPORT '%0'", name);
    }
    return rc;
  }

  /** Returns the layers, listed when first asked for. */
  public LazyValue<List<Layer>> getLayerList() {
    return () -> Lists.asList(layers);
  }

  /** Returns the viewport table records, listed when first asked for. */
  public LazyValue<List<ViewportEntity>> getViewportList() {
    return () -> Lists.asList(vports);
  }

  /** Returns the text styles, listed when first asked for. */
  public LazyValue<List<TextStyleRecord>> getTextStyleList() {
    return () -> Lists.asList(styles);
  }

  /** Returns the view with the name, or null. */
  public ViewRecord findView(String name) {
    return getView(name);
  }

  /** Returns the UCS with the name, or null. */
  public UcsRecord findUcs(String name) {
    return getUcs(name);
  }

  /** Returns the registered application with the name, or null. */
  public DictionaryEntry findRegApp(String name) {
    return getAppId(name);
  }

  /** Returns the registered application with the name, or null. */
  public DictionaryEntry getRegApp(String name) {
    return getAppId(name);
  }

  /** Returns the dimension style with the name, or null. */
  public DimStyle findDimStyle(String name) {
    return getDimStyle(name);
  }

  /** Returns the block record with the name, or null. */
  public BlockTableRecord findBlockRecord(String name) {
    return getBlockRecord(name);
  }

  /** Returns the number of tables. */
  public int getTableCount() {
    // Counts the extra tables too, building the full list on each call.
    return listTables().size();
  }

  /** Sets the handle of the VPORT table, creating the table if needed. */
  public void setViewportTableHandle(long handle) {
    // A missing table is built with this handle as its seed, and an existing one has its handle
    // value overwritten. Example: a handle of 0 builds the table with seed 8 and then sets its
    // value to 0.
    vportTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the LTYPE table, creating the table if needed. */
  public void setLineTypeTableHandle(long handle) {
    ltypeTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the LAYER table, creating the table if needed. */
  public void setLayerTableHandle(long handle) {
    layerTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the STYLE table, creating the table if needed. */
  public void setTextStyleTableHandle(long handle) {
    styleTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the VIEW table, creating the table if needed. */
  public void setViewTableHandle(long handle) {
    viewTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the UCS table, creating the table if needed. */
  public void setUcsTableHandle(long handle) {
    ucsTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the APPID table, creating the table if needed. */
  public void setAppIdTableHandle(long handle) {
    appIdTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the DIMSTYLE table, creating the table if needed. */
  public void setDimStyleTableHandle(long handle) {
    dimStyleTable(handle).getObject().setValue(handle);
  }

  /** Sets the handle of the BLOCK_RECORD table, creating the table if needed. */
  public void setBlockRecordTableHandle(long handle) {
    blockRecordTable(handle).getObject().setValue(handle);
  }

  /** Returns the LTYPE table, creating it if needed. */
  public Table<TextStyle> getLineTypes() {
    // Passing 0 makes a newly built table use the type's default seed.
    return ltypeTable(0);
  }

  /** Returns the LTYPE table, creating it if needed. */
  public Table<TextStyle> getLineTypeTable() {
    return ltypeTable(0);
  }

  /** Returns the LAYER table, creating it if needed. */
  public Table<DbRecord> getLayerTable() {
    return layerTable(0);
  }

  /** Returns the STYLE table, creating it if needed. */
  public Table<TextStyleRecord> getTextStyles() {
    return styleTable(0);
  }

  /** Returns the VIEW table, creating it if needed. */
  public Table<ViewRecord> getViewTable() {
    return viewTable(0);
  }

  /** Returns the UCS table, creating it if needed. */
  public Table<UcsRecord> getUcsTable() {
    return ucsTable(0);
  }

  /** Returns the APPID table, creating it if needed. */
  public Table<DictionaryEntry> getAppIds() {
    return appIdTable(0);
  }

  /** Returns the DIMSTYLE table, creating it if needed. */
  public Table<DimStyle> getDimStyles() {
    return dimStyleTable(0);
  }
}
