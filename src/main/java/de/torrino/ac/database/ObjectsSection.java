package de.torrino.ac.database;

import de.torrino.ac.db.BlockRotateAction;

import de.torrino.ac.db.BlockRepresentationData;

import de.torrino.ac.db.BlockRefContextData;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.ac.db.DbObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentException;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.measure.LengthUnit;
import unnamed.SectionReader;
import unnamed.EedEntryFactory;
import unnamed.EedEntryList;
import unnamed.EedGroup;
import unnamed.IntValue;
import unnamed.Lists;
import unnamed.ObjectTag;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * This class maps the OBJECTS section.
 */
@SuppressWarnings("unused")
public class ObjectsSection extends Section {
  /**
   * Read once when the class is initialised, so changing the property afterwards has no effect.
   * When set, writeTo uses breadth-first order from the root instead of handle order.
   */
  private static final boolean sortTestOrder = ImageUtils.getBoolean("test.objects.ac.order", false); // do not change in production !!!
  
  /**
   * A reference to the root dictionary. This dictionary is the first entry
   * in the OBJECTS section.
   */
  private Dictionary rootDictionary;
  private final ObservableList<DxfObject<?>> objects;
  private UniqueDictionaryView<DbColor> colorTable;
  private UniqueDictionaryView<Layout> layoutTable;
  private UniqueDictionaryView<TableStyle> tableStyles;
  private UniqueDictionaryView<Material> materials;
  private UniqueDictionaryView visualStyles;
  private UniqueDictionaryView<SectionViewStyle> sectionViewStyles;
  private UniqueDictionaryView<DetailViewStyle> detailViewStyles;
  private UniqueDictionaryView<MLeaderStyle> multiLeaderStyles;
  private Map<String, Scale> scaleLists;

  /**
   * Builds a section whose root dictionary has handle 12 and gives it fixed-handle child
   * dictionaries. Layout and style dictionaries are added later by initLayouts, which expects this
   * root to exist.
   */
  static ObjectsSection createDefault(final Drawing doc) {
    final ObjectsSection result = new ObjectsSection(doc, true);
    final Dictionary rootDict = result.getRootDictionary();

    // add group dictionary
    final Dictionary groupDict = new Dictionary(doc);
    final Handle groupDictHandle = groupDict.getObject();
    // Handles are set explicitly, so a default drawing always gets the same values. The values
    // used across createDefault and initLayouts are all distinct, and a new fixed handle should
    // not reuse any of them.
    groupDictHandle.setValue(13L);

    // add plot style dictionary with default
    final DictionaryWithDefault plotStyleNameDict = new DictionaryWithDefault(doc);
    final Handle plotStyleNameDictHandle = plotStyleNameDict.getObject();
    plotStyleNameDictHandle.setValue(14L);
    
    final PlaceHolder placeHolder = new PlaceHolder(doc);
    final Handle placeHolderObject = placeHolder.getObject();
    placeHolderObject.setValue(15L);

    // add color dictionary
    final Dictionary colorDict = new Dictionary(doc);
    final Handle colorDictHandle = colorDict.getObject();
    colorDictHandle.setValue(107L);

    // add 'material' dictionary with default material
    final Dictionary materialDict = new Dictionary(doc);
    final Handle materialDictHandle = materialDict.getObject();
    materialDictHandle.setValue(106L);
    
    {
      // Each material is stored under its own name, and its owner is pointed back at the material
      // dictionary so both directions of the link agree.
      final Material element = Material.createFirst(doc);
      materialDict.addEntry(element.getName(), element);
      element.setOwnerObject(materialDict);
    }
    
    {
      final Material element = Material.createSecond(doc);
      materialDict.addEntry(element.getName(), element);
      element.setOwnerObject(materialDict);
    }
    
    {
      final Material element = Material.createThird(doc);
      materialDict.addEntry(element.getName(), element);
      element.setOwnerObject(materialDict);
    }
    
    // add plot settings dictionary
    final Dictionary plotSettingsDict = new Dictionary(doc);
    final Handle plotSettingsDictHandle = plotSettingsDict.getObject();
    plotSettingsDictHandle.setValue(25L);

    // add scale list dictionary
    final Dictionary scaleListDict = new Dictionary(doc);
    final Handle scaleListDictHandle = scaleListDict.getObject();
    scaleListDictHandle.setValue(268L);
    // The scale list dictionary is filled here, so the scale list view of a default drawing is not
    // empty.
    Scale.addStandardScales(scaleListDict);
    
    // Each child is both registered in the root under its name and given the root as owner. Name
    // lookups go through the entries, while owner navigation goes through the owner link.
    rootDict.addEntry("ACAD_COLOR", colorDict, false);
    colorDict.setOwnerObject(rootDict);
    rootDict.addEntry("ACAD_PLOTSTYLENAME", plotStyleNameDict, false);
    plotStyleNameDict.setOwnerObject(rootDict);
    rootDict.addEntry("ACAD_GROUP", groupDict, false);
    groupDict.setOwnerObject(rootDict);
    rootDict.addEntry("ACAD_MATERIAL", materialDict, false);
    materialDict.setOwnerObject(rootDict);
    rootDict.addEntry("ACAD_PLOTSETTINGS", plotSettingsDict, false);
    plotSettingsDict.setOwnerObject(rootDict);
    rootDict.addEntry("ACAD_SCALELIST", scaleListDict, false);
    scaleListDict.setOwnerObject(rootDict);
    
    // The same placeholder is the default entry and the "Normal" entry. getPlotStyle reads the
    // default first and falls back to "Normal".
    plotStyleNameDict.setDefaultEntry(placeHolder);
    plotStyleNameDict.addEntry("Normal", placeHolder, false);
    placeHolder.setOwnerObject(plotStyleNameDict);

    return result;
  }

  /**
   * Adds layouts and the default style dictionaries.
   */
  void initLayouts() {
    final Drawing doc = getDocument();
    final Dictionary rootDict = getRootDictionary();

    // add table to look-up model's and paper space's layouts
    final Dictionary layoutTabs = new Dictionary(doc);
    final Handle layoutTabsHandle = layoutTabs.getObject();
    layoutTabsHandle.setValue(26L);
    rootDict.addEntry("ACAD_LAYOUT", layoutTabs, false);
    layoutTabs.setOwnerObject(rootDict);
    
    {
      final BlockTableRecord modelSpace = doc.findBlockRecord("*Model_Space");
      if (modelSpace != null) {
        // createModelLayout may hand back an existing "Model" layout. In that case the tab order
        // and handle of that existing layout are overwritten here.
        final Layout modelSpaceBlockLayout = createModelLayout(modelSpace);
        modelSpaceBlockLayout.setTabOrder(0);
        final Handle modelSpaceBlockLayoutHandle = modelSpaceBlockLayout.getObject();
        modelSpaceBlockLayoutHandle.setValue(34L);
      }

      final BlockTableRecord paperSpace = doc.findBlockRecord("*Paper_Space");
      if (paperSpace != null) {
        // addLayout computes a tab order of its own. It is replaced here so the paper space layout
        // always gets tab 1.
        final Layout paperSpaceBlockLayout = addLayout("Layout1", paperSpace);
        paperSpaceBlockLayout.setTabOrder(1);
        final Handle paperSpaceBlockLayoutHandle = paperSpaceBlockLayout.getObject();
        paperSpaceBlockLayoutHandle.setValue(211L);
      }
    }
    
    {
      final Dictionary mleaderStyle = new Dictionary(doc);
      final Handle mleaderStyleHandle = mleaderStyle.getObject();
      mleaderStyleHandle.setValue(301L);
      final MLeaderStyle style = MLeaderStyle.createDefault(doc);
      final Handle styleHandle = style.getObject();
      styleHandle.setValue(302L);
      mleaderStyle.addEntry("Standard", style);
      style.setOwnerObject(mleaderStyle);
      final EedEntryList styleData = style.getOrCreateXData();
      // The style carries an ACAD_MLEADERVER xdata group holding the short value 2.
      styleData.add(new EedGroup("ACAD_MLEADERVER", EedEntryFactory.shortEntry(2)));

      rootDict.addEntry("ACAD_MLEADERSTYLE", mleaderStyle, false);
      mleaderStyle.setOwnerObject(rootDict);
    }

    {
      final Dictionary mlineStyle = new Dictionary(doc);
      final Handle mlineStyleHandle = mlineStyle.getObject();
      mlineStyleHandle.setValue(23L);

      final MLineStyle temp = new MLineStyle(doc);
      final Handle tempHandle = temp.getObject();
      tempHandle.setValue(24L);
      rootDict.addEntry("ACAD_MLINESTYLE", mlineStyle, false);
      mlineStyle.setOwnerObject(rootDict);

      temp.setName("Standard");
      temp.addElement(new MLineStyle.MLineStyleElement(doc, 0.5));
      temp.addElement(new MLineStyle.MLineStyleElement(doc, -0.5));

      mlineStyle.addEntry("Standard", temp, false);
      temp.setOwnerObject(mlineStyle);
    }
    
    final Dictionary tabMap = new Dictionary(doc);
    final Handle tabMapHandle = tabMap.getObject();
    tabMapHandle.setValue(126L);
    // This table style object is also referenced by the recompose data below.
    final TableStyle temp = TableStyle.createDefault(doc);
    tabMap.addEntry("Standard", temp);
    temp.setOwnerObject(tabMap);
    rootDict.addEntry("ACAD_TABLESTYLE", tabMap, false);
    tabMap.setOwnerObject(rootDict);

    {
      // The 330 tag points at the table style, so the breadth-first ordering also reaches the
      // style through this object's handle tags.
      final Camera recomposeData = new Camera(doc, new IntValue((short)90, 1), new ObjectTag((short)330, temp));
      final Handle handle = recomposeData.getObject();
      handle.setValue(861L);
      recomposeData.setDuplicateAction(DimDuplicateAction.KeepExisting);
      rootDict.addEntry("ACDB_RECOMPOSE_DATA", recomposeData);
      recomposeData.setOwnerObject(rootDict);
    }
  }

  /**
   * Creates a section
   */
  ObjectsSection(final Drawing doc, final boolean createRoot) {
    super(doc, "OBJECTS");
    this.objects = new ObservableList<>(doc);
    if (createRoot) {
      rootDictionary = new Dictionary(doc);
      rootDictionary.markModified();
      final Handle rootDictionaryHandle = rootDictionary.getObject();
      rootDictionaryHandle.setValue(12L);
    } else {
      rootDictionary = null;
    }
  }

  /**
   * Defines that the specified object shall be the root dictionary.
   *
   * @param rootDictionary the object to use as root dictionary.
   */
  public void setRootDictionary(final DxfObject<?> rootDictionary) {
    if ((this.rootDictionary == null) && (rootDictionary instanceof Dictionary)) {
      this.rootDictionary = (Dictionary) rootDictionary;
      this.rootDictionary.markModified();
    }
  }

  @Override
  void readSection(final SectionReader parser) throws DocumentException {
    parser.readSection(this);
    if (rootDictionary == null) {
      this.rootDictionary = new Dictionary(getDocument());
      final Handle rootDictionaryHandle = this.rootDictionary.getObject();
      rootDictionaryHandle.setValue(12L);
      this.rootDictionary.markModified();
    }
  }
  
  @Override
  public void postLoad(PreparationListener callback) {
    super.postLoad(callback);
    for (final DxfObject<?> dxfObject : getObjects()) {
      dxfObject.collectChildren(callback);
    }
  }

  @Override
  public void writeTo(final TrackingWriter writer) {
    writeHeader(writer);
    
    final Iterable<DxfObject<?>> iterable;
    if (sortTestOrder) {
      iterable = collectObjectsInOrder();
    } else {
      // The root dictionary sorts before everything regardless of its handle value. All other
      // objects are compared by handle.
      iterable = getObjectsSorted((Comparator<DxfObject<?>>) (DxfObject<?> o1, DxfObject<?> o2) -> {
        if (o1 == rootDictionary) {
          return (o2 == rootDictionary) ? 0 : -1;
        }
        if (o2 == rootDictionary) {
          return 1;
        }
        return DbObject.BY_HANDLE.compare(o1, o2);
      });
    }
    
    for (final DxfObject<?> object : iterable) {
      object.writeTo(writer);
    }
    writeEnd(writer);
  }

  @Override
  void finish() {
    super.finish();
    final ParseContext context = new ParseContext(getDocument());
    rootDictionary.apply(context);
    for (final DxfObject<?> object : objects) {
      object.apply(context);
    }
  }

  /**
   * Returns the root dictionary. The root dictionary shall
   * normally have a handle value of 0xc (12). It contains all other
   * dictionaries.
   *
   * @return the root dictionary. Should never return {@code null}
   */
  public Dictionary getRootDictionary() {
    return rootDictionary;
  }

  /**
   * Returns a dictionary by its name.
   * @param name the name
   * @return the dictionary or {@code null} if there is no
   * dictionary of that name
   */
  public Dictionary getDictionary(final String name) {
    return getObject(name, Dictionary.class);
  }

  /**
   * Returns a dictionary by its name. Creates a new one if there is none.
   * @param name the name
   * @return the dictionary
   */
  public Dictionary getOrCreateDictionary(final String name) {
    Dictionary result = getDictionary(name);
    if (result == null) {
      if ("ACAD_PLOTSTYLENAME".equals(name)) {
        final DictionaryWithDefault tmp = new DictionaryWithDefault(getDocument());
        final PlaceHolder placeHolder = new PlaceHolder(getDocument());
        tmp.setDefaultObject(placeHolder.getObject());
        tmp.addEntry("Normal", placeHolder);
        result = tmp;
        rootDictionary.addEntry(name, result);
      } else {
        result = new Dictionary(getDocument());
        rootDictionary.addEntry(name, result);
      }
    }
    return result;
  }
  
  /**
   * Returns the object of the default plot style.
   *
   * @return the default plot style or {@code null} if no default style exists.
   */
  public DxfObject<?> getPlotStyle() {
    final Dictionary objectDict = getOrCreateDictionary("ACAD_PLOTSTYLENAME");
    final DictionaryWithDefault asDict = objectDict.getAs(DictionaryWithDefault.class);
    if (asDict != null) {
      final Handle defaultObject = asDict.getDefaultObject();
      if (defaultObject != null) {
        return defaultObject.getObject(DxfObject.class);
      }
    }
    return objectDict.getEntryObject("Normal", DxfObject.class);
  }

  /**
   * Returns the standard multi leader style.
   * @return the "Standard" multi leader style
   * or {@code null} if no such style exists.
   */
  public MLeaderStyle getStandardMLeaderStyle() {
    return getMultiLeaderStyles().getByName("Standard");
  }

  /**
   * Returns the standard multi leader style or makes one.
   * @return the "Standard" multi leader style
   * or a new one.
   */
  public MLeaderStyle getOrCreateStandardMLeaderStyle() {
    MLeaderStyle result = getStandardMLeaderStyle();
    if (result == null) {
      result = MLeaderStyle.createDefault(getDocument());
      final NamedCollection<MLeaderStyle> dictionary = getMultiLeaderStyles();
      dictionary.add(result);
    }
    return result;
  }

  /**
   * Returns the color table.
   *
   * @return the color table. Never returns {@code null}
   */
  public NamedCollection<DbColor> getColorTable() {
    if (colorTable == null) {
      final Dictionary colorDict = getOrCreateDictionary("ACAD_COLOR");
      colorTable = new UniqueDictionaryView<>(colorDict, DbColor.class);
    }
    return colorTable;
  }

  /**
   * Returns the layout tabs.
   *
   * @return the layout tabs. Never returns {@code null}
   */
  public NamedCollection<Layout> getLayoutTable() {
    if (layoutTable == null) {
      final Dictionary layoutDict = getOrCreateDictionary("ACAD_LAYOUT");
      layoutTable = new UniqueDictionaryView<>(layoutDict, Layout.class);
    }
    return layoutTable;
  }

  /**
   * Adds a new layout and returns it.
   *
   * @param layoutName the name of the new layout
   * @param blockRecord the referenced block record. If the block does not exist,
   *          it has to be created first.
   * @return the created layout
   */
  public Layout addLayout(final String layoutName, final BlockTableRecord blockRecord) {
    final Layout result = new Layout(layoutName, getDocument(), blockRecord);
    final NamedCollection<Layout> layoutTable = getLayoutTable();
    final int lastTabOrder = Lists.reduce(layoutTable, -1, (acc, e) -> Math.max(acc, e.getTabOrder()));
    int tabOrder = lastTabOrder + 1;
    result.setTabOrder(tabOrder);
    layoutTable.add(result);
    return result;
  }

  /**
   * Returns the table styles.
   *
   * @return the table styles. Never returns {@code null}
   */
  public NamedCollection<TableStyle> getTableStyles() {
    // Lazy and cached. The first call may create ACAD_TABLESTYLE.
    if (tableStyles == null) {
      final Dictionary dictionary = getOrCreateDictionary("ACAD_TABLESTYLE");
      tableStyles = new UniqueDictionaryView<>(dictionary, TableStyle.class);
    }
    return tableStyles;
  }

  /**
   * Returns the material dictionary.
   *
   * @return the material dictionary. Never returns {@code null}
   */
  public NamedCollection<Material> getMaterials() {
    // Lazy and cached. The first call may create ACAD_MATERIAL.
    if (materials == null) {
      final Dictionary dictionary = getOrCreateDictionary("ACAD_MATERIAL");
      materials = new UniqueDictionaryView<>(dictionary, Material.class);
    }
    return materials;
  }

  /**
   * Returns the visual style dictionary.
   *
   * @return the visual style dictionary. Never returns {@code null}
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public NamedCollection<VisualStyle> getVisualStyles() {
    // Lazy and cached. The first call may create ACAD_VISUALSTYLE.
    if (visualStyles == null) {
      final Dictionary dictionary = getOrCreateDictionary("ACAD_VISUALSTYLE");
      visualStyles = new UniqueDictionaryView(dictionary, VisualStyle.class);
    }
    return visualStyles;
  }

  /**
   * Returns the section view styles.
   *
   * @return the section view styles. Never returns {@code null}
   */
  public NamedCollection<SectionViewStyle> getSectionViewStyles() {
    // Lazy and cached. The first call may create ACAD_SECTIONVIEWSTYLE.
    if (sectionViewStyles == null) {
      final Dictionary dictionary = getOrCreateDictionary("ACAD_SECTIONVIEWSTYLE");
      sectionViewStyles = new UniqueDictionaryView<>(dictionary, SectionViewStyle.class);
    }
    return sectionViewStyles;
  }

  /**
   * Returns the detail view style dictionary.
   * @return the detail view style dictionary. Never returns {@code null}
   */
  public NamedCollection<DetailViewStyle> getDetailViewStyles() {
    // Lazy and cached. The first call may create ACAD_DETAILVIEWSTYLE.
    if (detailViewStyles == null) {
      final Dictionary dictionary = getOrCreateDictionary("ACAD_DETAILVIEWSTYLE");
      detailViewStyles = new UniqueDictionaryView<>(dictionary, DetailViewStyle.class);
    }
    return detailViewStyles;
  }

  /**
   * Returns the multi leader styles.
   *
   * @return the multi leader styles. Never returns {@code null}
   */
  public NamedCollection<MLeaderStyle> getMultiLeaderStyles() {
    // Lazy and cached. The first call may create ACAD_MLEADERSTYLE.
    if (multiLeaderStyles == null) {
      final Dictionary dictionary = getOrCreateDictionary("ACAD_MLEADERSTYLE");
      multiLeaderStyles = new UniqueDictionaryView<>(dictionary, MLeaderStyle.class);
    }
    return multiLeaderStyles;
  }

  /**
   * Returns the section manager.
   * @return the section manager. Returns {@code null} if the section manager can not be found.
   */
  public SectionManager getSectionManager() {
    // Only looks the manager up and never creates it.
    return getRootDictionary().getEntryObject("ACAD_SECTION_MANAGER", SectionManager.class);
  }

  /**
   * Returns the section manager. Creates a new one if necessary.
   * @return the section manager. Never returns {@code null}
   */
  public SectionManager getOrCreateSectionManager() {
    SectionManager result = getSectionManager();
    if (result == null) {
      result = new SectionManager(getDocument());
      getRootDictionary().addEntry("ACAD_SECTION_MANAGER", result);
    }
    return result;
  }

  /**
   * Returns the list of scales, skipping {@code null} values.
   *
   * @return the scale list. Never returns {@code null}
   */
  public Collection<Scale> getScaleValues() {
    // values() can hold null for entries that do not resolve to a Scale, so those are filtered
    // out.
    return Lists.filter(getScaleLists().values(), (Predicate<Scale>) Objects::nonNull);
  }

  /**
   * Returns the AutoCAD scales dictionary. The result of this method is a modifiable view on the
   * ACAD_SCALELIST dictionary.
   *
   * @return the AutoCAD scales dictionary. Never returns {@code null}
   */
  public Map<String, Scale> getScaleLists() {
    // Raw map view written straight through to the ACAD_SCALELIST dictionary. Keys must be String
    // and values Scale, otherwise a ClassCastException is thrown; null keys or values throw a
    // NullPointerException.
    if (scaleLists == null) {
      final Dictionary scaleList = getOrCreateDictionary("ACAD_SCALELIST");
      scaleLists = new Map() {

        /**
         * How many mappings?
         * @return the number of mappings
         */
        @Override
        public int size() {
          return scaleList.entryCount();
        }

        /**
         * No mappings?
         * @return {@code true} if no mappings are contained
         */
        @Override
        public boolean isEmpty() {
          return scaleList.isEmpty();
        }

        /**
         * Is scale named as specified in scale list?
         * @param key the key; a non-{@code null} string
         * @return {@code true} if such a scale exists
         */
        @Override
        public boolean containsKey(Object key) {
          Objects.requireNonNull(key);
          return scaleList.containsEntry((String) key);
        }

        /**
         * Does scale list contain that scale value?
         * @param value the non-{@code null} value
         * @return {@code true} if scale list contains that scale
         */
        @Override
        public boolean containsValue(Object value) {
          Objects.requireNonNull(value);
          final Dictionary.Entry entry = scaleList.findEntry((DbObject<?>) value);
          return entry != null;
        }

        /**
         * Strongly typed adapter to bridge.
         * @param key the key; a non-{@code null} string
         * @return the Scale value; maybe {@code null} if no such scale exists.
         */
        public Scale getScale(Object key) {
          Objects.requireNonNull(key);
          return scaleList.getEntryObject((String) key, Scale.class, LookupOption.resolveProxy);
        }

        /**
         * Strongly typed adapter to bridge.
         * @param key a non-{@code null} string
         * @param value a non-{@code null} scale object
         * @return the old mapping for this key; maybe {@code null} if no such mapping existed.
         */
        public Scale putScale(String key, Scale value) {
          Objects.requireNonNull(key);
          Objects.requireNonNull(value);
          // The previous mapping is read before the entry is written, so the old value can be
          // returned.
          final Scale result = getScale(key);
          scaleList.addEntry(key, value, true);
          return result;
        }

        /**
         * Deletes a scale by its name
         * @param key the key; a non-{@code null} string
         * @return the scale object, that has been removed. Maybe {@code null} if no such scale existed in the first place.
         */
        public Scale removeScale(Object key) {
          Objects.requireNonNull(key);
          // Removal yields the entry's handle. It is resolved afterwards, and the result is null
          // when there was no such entry.
          final Handle handle = scaleList.removeEntry((String) key);
          return Handle.findObjectIn(handle, Scale.class, LookupOption.resolveProxy);
        }

        /**
         * Bulk set or update scales
         * @param m non-{@code null} map containing string keys and scale objects
         */
        @Override
        public void putAll(final Map m) {
          for (final Object _me : m.entrySet()) {
            final Map.Entry me = (Map.Entry) _me;
            Scale s = (Scale) me.getValue();
            putScale((String) me.getKey(), s);
          }
        }


        /**
         * Clear the scale list
         */
        @Override
        public void clear() {
          scaleList.clearEntries();
        }

        /**
         * Which scale names do we have?
         * @return a view on all scale names
         */
        @Override
        public Set<String> keySet() {
          return scaleList.entryNames();
        }

        /**
         * Which scales do we have?
         * @return a view on all scale values
         */
        @Override
        public Collection<Scale> values() {
          // Entries whose object does not resolve to a Scale can show up here as null.
          return Lists.map(Lists.toList(scaleList.toEntryArray()), d -> d.getObject(Scale.class, LookupOption.resolveProxy));
        }

        /**
         * Which entries do we have?
         * @return a set view on the map's entries
         */
        @Override
        public Set<Map.Entry<String, Scale>> entrySet() {
          // Entries are ordered by name in a TreeSet. Entries are read-only: setValue always
          // throws.
          return Lists.mapInto(new TreeSet(Map.Entry.comparingByKey()), scaleList.toEntryArray(),
                               (Function<Dictionary.Entry, ScaleListEntry>) (d) -> new ScaleListEntry(this, d));
        }

        /**
         * Delegation to {@link #removeScale}, see there
         * @param key a non-{@code null} string
         * @return the scale object, that has been removed. Maybe {@code null} if no such scale existed in the first place.
         */
        @Override
        public Object remove(final Object key) {
          return removeScale(key);
        }

        /**
         * Delegation to {@link #putScale}, see there
         * @param key a non-{@code null} string
         * @param value a non-{@code null} scale object
         * @return the old mapping for this key; maybe {@code null} if no such mapping existed.
         */
        @Override
        public Object put(final Object key, final Object value) {
          return putScale((String) key, (Scale) value);
        }

        /**
         * Delegation to {@link #getScale}, see there
         * @param key the key; a non-{@code null} string
         * @return the Scale value; maybe {@code null} if no such scale exists.
         */
        @Override
        public Object get(final Object key) {
          return getScale(key);
        }
      };
    }
    return scaleLists;
  }

  /**
   * Returns the raster image variables object.
   *
   * @return the raster image variables object
   */
  public RasterVariables getImageVars() {
    // Lookup in the root dictionary only; nothing is created.
    return getObject("ACAD_IMAGE_VARS", RasterVariables.class);
  }

  /**
   * Returns the plot settings of the named page setup in ACAD_PLOTSETTINGS.
   *
   * @param name the name of the page setup
   * @return the plot settings or {@code null} if there is no such page setup
   */
  public PlotSettings findPlotSettings(final String name) {
    final Dictionary dictionary = getDictionary("ACAD_PLOTSETTINGS");
    final NamedPlotSettings entry = dictionary != null ? dictionary.getEntryObject(name, NamedPlotSettings.class) : null;
    return entry != null ? entry.getPlotData() : null;
  }

  /**
   * Returns the wipeout variables object.
   *
   * @return the wipeout variables object
   */
  public WipeoutVariables getWipeoutVars() {
    return getObject("ACAD_WIPEOUT_VARS", WipeoutVariables.class);
  }

  /**
   * Returns the variable dictionary.
   *
   * @return the variable dictionary or {@code null} if no such object exists.
   */
  public Dictionary getVariableDictionary() {
    // Lookup in the root dictionary only; the result is null if the entry is missing or is not a
    // Dictionary.
    return getObject("AcDbVariableDictionary", Dictionary.class);
  }

  /**
   * Returns the variable with the specified name
   *
   * @param variableName the variable name. Must be a non-{@code null} string
   * @return the variable or {@code null} if the variable can't be found.
   */
  public DictionaryVariable getVariable(final String variableName) {
    final Dictionary variableDictionary = getVariableDictionary();
    if (variableDictionary != null) {
      return variableDictionary.getEntryObject(variableName, DictionaryVariable.class);
    } else {
      return null;
    }
  }

  /**
   * Unlike getColorTable, this never creates ACAD_COLOR. It returns null when the dictionary or
   * the named color is absent.
   */
  public DbColor getColor(final String colorName) {
    final Dictionary colorDictionary = getDictionary("ACAD_COLOR");
    if (colorDictionary != null) {
      return colorDictionary.getEntryObject(colorName, DbColor.class);
    } else {
      return null;
    }
  }

  /**
   * Returns the DxfObject of the given class type that is assigned to the specified name.
   *
   * @param name  the name of the object to return
   * @param clazz the class instance of the of the object to return
   * @param <T>  the class type
   * @return the object or {@code null} if no such label exists or
   *         the result object is not of the (sub-)class specified.
   */
  public <T extends DbObject<?>> T getObject(final String name, final Class<T> clazz) {
    return getObject(name, clazz, LookupOption.ANY);
  }

  /**
   * Returns the DxfObject of the given class type that is assigned to the specified name.
   *
   * @param name  the name of the object to return
   * @param clazz the class instance of the of the object to return
   * @param options the load options to use
   * @param <T>  the class type
   * @return the object or {@code null} if no such label exists or
   *         the result object is not of the (sub-)class specified.
   */
  public <T extends DbObject<?>> T getObject(final String name, final Class<T> clazz, final Iterables<LookupOption> options) {
    return rootDictionary.getEntryObject(name, clazz, options);
  }

  /**
   * Reactivation of the objects not yet active; an active dictionary has already activated its
   * entries.
   * @param callbacks a collection of callbacks
   */
  @Override
  void onLoaded(final Collection<Runnable> callbacks) {
    super.onLoaded(callbacks);
    for (final DxfObject<?> object : getObjects()) {
      if (!object.isActive()) {
        object.activate();
      }
    }
    rootDictionary.assignOwners(true);
  }

  /**
   * Activates only a newly added object, and only once the document is deferred-ready. Objects
   * added earlier are activated by onLoaded.
   */
  void initObject(final DxfObject<?> object) {
    if (objects.addIfAbsent(object) && getDocument().isDeferredReady()) {
      object.activate();
    }
  }

  /**
   * Unlike initObject, this adds without a presence check.
   */
  public void addObject(final DxfObject<?> object) {
    objects.add(object);
  }

  public void removeObject(final DxfObject<?> object) {
    objects.removeItem(object);
  }

  /**
   * Accepts a visitor. This visitor gets called on all objects
   * that have been collected in this section.
   *
   * @param visitor the visitor to accept
   */
  public void accept(final DbVisitor visitor) {
    rootDictionary.accept(visitor);
    for (final DxfObject<?> object : objects) {
      object.accept(visitor);
    }
  }

  /**
   * Returns a list of all currently known objects.
   *
   * @return the list
   */
  public List<DxfObject<?>>getObjects() {
    return Collections.unmodifiableList(collectObjects());
  }

  private List<DxfObject<?>> collectObjects() {
    // Keeps first-seen order and drops objects reached more than once.
    final Set<DxfObject<?>> temp = new LinkedHashSet<>();
    ObjectsSection.this.accept(new ReferenceMarkingVisitor() {
      @Override
      protected void onObjectMarked(final DxfObject<?> object) {
        temp.add(object);
      }
    });

    return new ArrayList<>(temp);
  }

  /**
   * Returns a sorted list of all currently known objects.
   *
   * @param objectComparator the comparator defining the order
   * @return the list
   */
  public List<DxfObject<?>>getObjectsSorted(Comparator<? super DxfObject<?>> objectComparator) {
    final List<DxfObject<?>> result = collectObjects();
    result.sort(objectComparator);
    return Collections.unmodifiableList(result);
  }

  /**
   * Returns a list of all currently known objects.
   * The list is sorted in the order as obtained by a breadth-first traversal of all objects.
   * Root Dictionary provides the entry point.
   *
   * @return the list
   */
  private List<DxfObject<?>> collectObjectsInOrder() {
    final LinkedList<DxfObject<?>> queue = new LinkedList<>();
    queue.add(getRootDictionary());
    final List<DxfObject<?>> nonCoveredByTheAbove = new LinkedList<>();
    for (final DxfObject<?> object : objects) {
      final DbObject<?> owner = object.getOwner();
      final boolean hasNonObjectOwner = (owner != null) && !(owner instanceof DxfObject<?>);
      if (hasNonObjectOwner) {
        nonCoveredByTheAbove.add(object);
      }
    }
    queue.addAll(nonCoveredByTheAbove);
    // Deduplication is by handle value rather than identity, and enqueue expects every handle
    // value to be a Long.
    final Set<Long> seen = Lists.mapInto(new HashSet<>(), queue, o -> o.getObject().getValue());
    final LinkedList<DxfObject<?>> result = new LinkedList<>();
    final DbVisitor visitor = new DbVisitor() {
      private void enqueue(final DxfObject<?> o) {
        final Handle objectHandle = o.getObject();
        final Long objectValue = (Long) objectHandle.getValue();
        if (!seen.contains(objectValue)) {
          seen.add(objectValue);
          queue.add(o);
        }
      }
      private void enqueueHandle(final Handle h) {
        final DxfObject<?> o = Handle.findObject(h, DxfObject.class);
        if (o != null) {
          enqueue(o);
        }
      }
      // The dictionary entries are queued before the default object.
      @Override
      public void visit(final DictionaryWithDefault objects) {
        visit((Dictionary) objects);
        enqueueHandle(objects.getDefaultObject());
      }

      @Override
      public void visit(final Dictionary objects) {
        for (final Dictionary.Entry entry : objects.toEntryArray()) {
          enqueueHandle(entry.getHandleObject());
        }
      }

      // Types with empty visits add no references of their own. They enter the order only when
      // reached through a dictionary, a handle tag or an extension dictionary.
      @Override
      public void visit(final PlaceHolder placeHolder) {
      }

      @Override
      public void visit(final CellStyleMap cellStyleMap) {
      }

      @Override
      public void visit(final DataTable dataTable) {
      }

      @Override
      public void visit(final DbColor dbColor) {
      }

      @Override
      public void visit(final DetailViewStyle detailViewStyle) {
      }

      @Override
      public void visit(final DictionaryVariable dictionaryVariable) {
      }

      @Override
      public void visit(final DimAssoc dimAssoc) {
      }

      @Override
      public void visit(final DynamicBlockPurgePreventer dynamicBlockPurgePreventer) {
      }

      @Override
      public void visit(final Geometry geometry) {
        for (final Geometry.GeometryNode node : geometry.getNodes()) {
          enqueueHandle(node.getExpression());
        }
      }

      @Override
      public void visit(final BlockAlignmentGrip blockAlignmentGrip) {
      }

      @Override
      public void visit(final BlockAlignmentParameter blockAlignmentParameter) {
      }

      @Override
      public void visit(final BlockArrayAction blockArrayAction) {
      }

      @Override
      public void visit(final BlockBasepointParameter blockBasepointParameter) {
      }

      @Override
      public void visit(final BlockFlipAction blockFlipAction) {
      }

      @Override
      public void visit(final BlockFlipGrip blockFlipGrip) {
      }

      @Override
      public void visit(final BlockFlipParameter blockFlipParameter) {
      }

      @Override
      public void visit(final BlockGripExpr blockGripExpr) {
      }

      @Override
      public void visit(final BlockHorizontalConstraintParameter blockHorizontalConstraintParameter) {
      }

      @Override
      public void visit(final BlockLinearGrip blockLinearGrip) {
      }

      @Override
      public void visit(final BlockLinearParameter blockLinearParameter) {
      }

      @Override
      public void visit(final BlockLookupAction blockLookupAction) {
      }

      @Override
      public void visit(final BlockLookupGrip blockLookupGrip) {
      }

      @Override
      public void visit(final BlockLookupParameter blockLookupParameter) {
      }

      @Override
      public void visit(final BlockMoveAction blockMoveAction) {
      }

      @Override
      public void visit(final BlockPointParameter blockPointParameter) {
      }

      @Override
      public void visit(final BlockPolarGrip blockPolarGrip) {
      }

      @Override
      public void visit(final BlockPolarParameter blockPolarParameter) {
      }

      @Override
      public void visit(final BlockPolarStretchAction blockPolarStretchAction) {
      }

      @Override
      public void visit(final BlockPropertiesTable blockPropertiesTable) {
      }

      @Override
      public void visit(final BlockPropertiesTableGrip blockPropertiesTableGrip) {
      }

      @Override
      public void visit(final BlockRadialConstraintParameter blockRadialConstraintParameter) {
      }

      @Override
      public void visit(final BlockRepresentationData chord) {
      }

      @Override
      public void visit(final BlockScaleAction blockScaleAction) {
      }

      @Override
      public void visit(final BlockStretchAction blockStretchAction) {
      }

      @Override
      public void visit(final BlockRotateAction gamma) {
      }

      @Override
      public void visit(final BlockRotationGrip blockRotationGrip) {
      }

      @Override
      public void visit(final BlockRotationParameter blockRotationParameter) {
      }

      @Override
      public void visit(final BlockUserParameter blockUserParameter) {
      }

      @Override
      public void visit(final BlockVisibilityGrip blockVisibilityGrip) {
      }

      @Override
      public void visit(final BlockVisibilityParameter blockVisibilityParameter) {
      }

      @Override
      public void visit(final BlockVerticalConstraintParameter blockVerticalConstraintParameter) {
      }

      @Override
      public void visit(final BlockXYGrip blockXYGrip) {
      }

      @Override
      public void visit(final Field field) {
      }

      // Fields are queued as objects directly rather than through handles.
      @Override
      public void visit(final FieldList fieldList) {
        for (Field field : fieldList.getFields()) {
          enqueue(field);
        }
      }

      @Override
      public void visit(final Group group) {
      }

      @Override
      public void visit(final IdBuffer idBuffer) {
      }

      @Override
      public void visit(final ImageRef imageRef) {
      }

      @Override
      public void visit(final Table table) {
      }

      @Override
      public void visit(final LayerIndex layerIndex) {
      }

      @Override
      public void visit(final Layout layout) {
      }

      @Override
      public void visit(final Material material) {
      }

      @Override
      public void visit(final MLeaderStyle mLeaderStyle) {
      }

      @Override
      public void visit(final MLineStyle mLineStyle) {
      }

      @Override
      public void visit(final NamedPlotSettings namedPlotSettings) {
      }

      @Override
      public void visit(final AcProxyObject acProxyObject) {
        for (final Handle ref : acProxyObject.getData().getReferences()) {
          enqueueHandle(ref);
        }
      }

      @Override
      public void visit(final RasterVariables rasterVariables) {
      }

      @Override
      public void visit(final Scale scale) {
      }

      @Override
      public void visit(final SectionManager sectionManager) {
      }

      @Override
      public void visit(final SectionSettings sectionSettings) {
      }

      @Override
      public void visit(final SectionViewStyle sectionViewStyle) {
      }

      @Override
      public void visit(final SortentsTable sortentsTable) {
      }

      @Override
      public void visit(final SpatialFilter spatialFilter) {
      }

      @Override
      public void visit(final SunObject sunObject) {
      }

      @Override
      public void visit(final TableContent tableContent) {
      }

      @Override
      public void visit(final TableGeometry tableGeometry) {
        for (TableGeometry.Cell cell : tableGeometry.getCells().allCells()) {
          enqueueHandle(cell.getTextStyle());
        }
      }

      @Override
      public void visit(final TableStyle tableStyle) {
      }

      // Every handle tag is resolved against the document and queued.
      @Override
      public void visit(final Camera acRecomposeData) {
        for (final Tag t : acRecomposeData.getTags()) {
          if (t.getType() == Tag.HANDLE) {
            enqueueHandle(t.resolveHandle(acRecomposeData.getDocument()));
          }
        }
      }

      @Override
      public void visit(final VisualStyle visualStyle) {
      }

      @Override
      public void visit(final WipeoutVariables wipeoutVariables) {
      }

      @Override
      public void visit(final BlockRefContextData circle) {
      }

      @Override
      public void visit(final FcfObjectContextData fcfObjectContextData) {
      }

      @Override
      public void visit(final HatchScaleContextDataClass hatchScaleContextDataClass) {
      }

      @Override
      public void visit(final HatchViewContextDataClass hatchViewContextDataClass) {
      }

      @Override
      public void visit(final MTextAttributeObjectContextDataClass mTextAttributeObjectContextDataClass) {
      }

      @Override
      public void visit(final MTextObjectContextDataClass mTextObjectContextDataClass) {
      }

      @Override
      public void visit(final LeaderObjectContextData leaderObjectContextData) {
      }

      @Override
      public void visit(final MLeaderObjectContext mLeaderObjectContext) {
      }

      @Override
      public void visit(final TextObjectContextData textObjectContextData) {
      }

      @Override
      public void visit(final AlignedDimensionContextData alignedDimensionContext) {
      }

      @Override
      public void visit(final ContextKey contextKey) {
      }

      @Override
      public void visit(final DiametricDimensionContextData diametricDimensionContext) {
      }

      @Override
      public void visit(final OrdinateDimensionContextData ordinateDimensionContextData) {
      }

      @Override
      public void visit(final RadialDimensionObjectContext radialDimensionObjectContext) {
      }

      @Override
      public void visit(final WritableEntity<?> writableEntity) {
      }
    };
    while (!queue.isEmpty()) {
      final DxfObject<?> element = queue.removeFirst();
      result.add(element);
      element.accept(visitor);
      // An object's extension dictionary goes to the end of the queue, after everything already
      // waiting.
      final Dictionary xDictionary = element.getEffectiveXDictionary();
      if (xDictionary != null) {
        queue.add(xDictionary);
      }
    }
    return result;
  }

  /**
   * An existing "Model" layout is returned unchanged. Otherwise a new one is built with modern
   * layout flags, screen plot type and scale-to-fit.
   */
  Layout createModelLayout(final BlockTableRecord blockRecord) {
    resolve(blockRecord);
    final Drawing doc = getDocument();
    final Layout activeModelLayout = getLayoutTable().getByName("Model");
    if (activeModelLayout != null) {
      return activeModelLayout;
    }
    final Layout result = new Layout("Model", doc, blockRecord);
    final PlotSettings pageOptions = result.getSettings();
    pageOptions.setLayoutFlags(PlotSettings.PlotLayoutFlags.MODERN_FLAGS);
    // The layout is pointed at the record found as "*Active", replacing the one passed to the
    // constructor.
    final BlockTableRecord activeBlockRecord = doc.findBlockRecord("*Active");
    result.setBlockRecord(activeBlockRecord);
    pageOptions.setPlotType(PlotSettings.PlotType.Screen);
    pageOptions.setStandardScaleType(PlotSettings.StandardScaleType.ScaleToFit);
    final LengthUnit u = PlotSettings.UNIT;
    // Unit systems other than Imperial and Metric keep the layout's own page settings. Margins and
    // sizes are in PlotSettings.UNIT.
    switch (doc.getEffectiveSettings().getUnits()) {
      case Imperial: {
        pageOptions.setPaperSize("ANSI_A_(8.50_x_11.00_Inches)");
        pageOptions.setLeftMargin(u.of(6.34999990463256));
        pageOptions.setBottomMargin(u.of(19.04999923706055));
        pageOptions.setRightMargin(u.of(6.350006103515625));
        pageOptions.setTopMargin(u.of(19.04998779296875));
        pageOptions.setPaperWidth(u.of(215.8999938964844));
        pageOptions.setPaperHeight(u.of(279.3999938964844));
        // The scale value is the reciprocal of drawing units: 1 / 2.584895464708373 ≈
        // 0.3868628398.
        pageOptions.setDrawingUnits(2.584895464708373);
        pageOptions.setScaleValue(0.3868628397755418);
        break;
      }
      case Metric: {
        pageOptions.setPaperSize("ISO_A4_(210.00_x_297.00_MM)");
        pageOptions.setLeftMargin(u.of(7.5));
        pageOptions.setBottomMargin(u.of(20.0));
        pageOptions.setRightMargin(u.of(7.5));
        pageOptions.setTopMargin(u.of(20.0));
        pageOptions.setPaperWidth(u.of(210.0));
        pageOptions.setPaperHeight(u.of(297.0));
        pageOptions.setPlotOriginX(u.of(11.54999923706054));
        pageOptions.setPlotOriginY(u.of(-13.65000009536743));
        // The scale value is again the reciprocal: 1 / 8.704084754739808 ≈ 0.1148885872.
        pageOptions.setDrawingUnits(8.704084754739808);
        pageOptions.setScaleValue(0.1148885871608098);
        break;
      }
    }
    // ACAD_PSEXT xdata holding four strings and a short 0 is attached before the layout is added
    // to the table.
    final EedGroup psext = new EedGroup("ACAD_PSEXT");
    psext.add(EedEntryFactory.stringEntry("None"));
    psext.add(EedEntryFactory.stringEntry("None"));
    psext.add(EedEntryFactory.stringEntry("Not applicable"));
    psext.add(EedEntryFactory.stringEntry("The layout will not be plotted unless a new plotter configuration name is selected."));
    psext.add(EedEntryFactory.shortEntry(0));
    final EedEntryList resultEedData = result.getOrCreateXData();
    resultEedData.add(psext);
    final NamedCollection<Layout> layoutTable = getLayoutTable();
    layoutTable.add(result);
    return result;
  }
}
