/*
 * Holds one CAD drawing database as a set of sections (header, classes, symbol tables, blocks,
 * entities, objects, ACDSDATA, thumbnail). It is built either empty through the create methods and
 * their InitPhase flags, or by parsing a DXF stream section by section. Every section passes
 * through registerSection and storeSection, which fill the matching field; once runDeferredTasks
 * has set deferredReady, a newly stored section also runs its pending tasks at once. Objects live
 * in a handle-sorted map, where registerObject settles clashes according to the loading flag, and
 * nextHandle, taken from the header's $HANDSEED, supplies fresh values. Around this core sit
 * lookups into tables and objects, font and shape-font caches, external references shared through
 * the root drawing, repair runs and load warnings collected while reading.
 */
package de.torrino.cad;

import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.BlockSection;
import de.torrino.ac.database.DxfClassEntry;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.ByteEncoding;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.RasterVariables;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.DbSetup;
import de.torrino.ac.database.ObjectFactory;
import de.torrino.ac.database.ClashRenamer;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.DictionaryVariable;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DxfObject;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.EntityFactory;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.FileType;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.Geometry;
import de.torrino.ac.database.Group;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.HeaderVariables;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.LazyValue;
import de.torrino.ac.database.ListenableMap;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.MLineStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.NameClashResolver;
import de.torrino.ac.database.SectionManager;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.NamedCollection;
import de.torrino.ac.database.ObjectContainer;
import de.torrino.ac.database.Ole2Frame;
import de.torrino.ac.database.ObjectListener;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.database.WipeoutVariables;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.ac.database.DictionaryEntry;
import de.torrino.ac.database.Scale;
import de.torrino.ac.database.Section;
import de.torrino.ac.database.CloneContext;
import de.torrino.ac.database.SortentsTable;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.SymbolTableRecordBase;
import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.database.ThumbnailImage;
import de.torrino.ac.database.NamedPlotSettings;
import de.torrino.ac.database.UcsRecord;
import de.torrino.ac.database.ViewRecord;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportEntity;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.database.Camera;
import de.torrino.ac.fonts.CadFont;
import de.torrino.ac.fonts.FontListener;
import de.torrino.ac.fonts.FontSpec;
import de.torrino.ac.fonts.SubstitutedFont;
import de.torrino.ac.fonts.FontResolver;
import de.torrino.ac.fonts.FontSettings;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FilePath;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.Locator;
import de.torrino.util.io.SerialExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import unnamed.AtomicCounter;
import unnamed.ComposableFunction;
import unnamed.Counter;
import unnamed.DatabaseContext;
import unnamed.MergedProperties;
import de.torrino.ac.database.DimensionUnit;
import unnamed.DxfReader;
import unnamed.DxfFileReader;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.PlainCounter;
import unnamed.Ref;
import unnamed.ListLike;
import unnamed.ShortValue;
import unnamed.ShxFont;
import unnamed.TaskLifecycle;
import unnamed.TaskScheduler;
import unnamed.ViewParameters;
import unnamed.ViewState;

/**
 * The drawing is its own listener in three roles: ObjectListener callbacks attach and detach
 * objects added to its containers, TaskLifecycle callbacks count background tasks so deferred work
 * runs when the count returns to zero, and ImageLoadListener lets it unhook itself from image
 * loaders. Log output is forwarded to the owning Document, or to a NullLogger when there is none.
 */
public class Drawing
extends Document.ForwardingLogger
implements TaskLifecycle, ImageLoadListener, ObjectListener<CopyTarget<?>>
{
    public static final String RELEASE_DATE = ModuleVersion.getReleaseDate();

    private static final Viewport[] NO_VIEWPORTS = new Viewport[0];

    /**
     * Read-only MIME type strings under which DXF content may arrive, filled in the static block
     * below; DWG_MIME_TYPES holds the matching list for DWG content.
     */
    public static final List<String> DXF_MIME_TYPES;

    public static final List<String> DWG_MIME_TYPES;

    /**
     * Decides how readSections treats a group-0 record that is neither SECTION nor EOF: when true
     * the reader counts and skips groups until the next SECTION, when false it stops with a syntax
     * ReadException. Read once at class load through ImageUtils.getBoolean, false by default.
     */
    private static final boolean SKIP_BAD_DATA;

    /** Default drawing used for checking entity support without a specific drawing. */
    static final Drawing TEMPLATE_DRAWING;

    /**
     * Function form of Handle::getObject, mapping a handle to the object it belongs to.
     */
    private static final ComposableFunction<CopyTarget<?>, Handle> HANDLE_TO_OBJECT;

    /**
     * Splitters used by candidateNames to break a path at backslashes and at forward slashes; the
     * backslash pattern needs the doubled escape because a single backslash is a regex escape
     * character.
     */
    private static final Pattern BACKSLASH_PATTERN;
    private static final Pattern SLASH_PATTERN;

    /**
     * Static fields are assigned in textual order, so TEMPLATE_DRAWING is built by the regular
     * constructor after both message bundles are registered and before HANDLE_TO_OBJECT and the
     * two patterns exist; the constructor path in this class does not touch those three.
     */
    static
    {
        Messages.addResourceBundle("de.torrino.cad.AcResourceBundle");
        Messages.addResourceBundle("de.torrino.ac.db.AcDrawingResourceBundle");
        DXF_MIME_TYPES = Lists.asList(new String[]{"drawing/dxf",
            "image/dxf", "application/autocad.dxf", "application/autocad_dxf",
            "application/dxf", "image/vnd.dxf", "text/dxf", "application/x-dxf", "image/x-dxf"});
        DWG_MIME_TYPES = Lists.asList(new String[]{"drawing/dwg",
            "application/autocad.dwf", "application/x-autocad", "image/vnd.dwg",
            "image/dwg", "application/dwg", "application/acad", "application/x-acad",
            "application/x-dwg", "image/x-dwg", "application/autocad_dwg"});
        SKIP_BAD_DATA = ImageUtils.getBoolean("dxf.skipData.oos.items", false);
        // The template is an extended-version drawing with handling on, no owner (so its log goes
        // to a NullLogger) and every InitPhase, built with the default loader settings;
        // isSupportedType checks entity types against it.
        TEMPLATE_DRAWING = create(true, true, null, LoaderSettings.DEFAULT_INSTANCE);
        HANDLE_TO_OBJECT = Handle::getObject;
        BACKSLASH_PATTERN = Pattern.compile("\\\\");
        SLASH_PATTERN = Pattern.compile("/");
    }

    /**
     * Only maps the flag to a version: true gives DocumentVersion.EXTENDED, false gives
     * DocumentVersion.DEFAULT; every other argument is passed through unchanged.
     */
    public static Drawing create(boolean extendedVersion, boolean handling, Document owner, DrawingOptions settings)
    {
        return create(extendedVersion ? DocumentVersion.EXTENDED : DocumentVersion.DEFAULT, handling, owner, settings);
    }

    public static Drawing create(DocumentVersion dwgVersion, boolean handling, Document owner, DrawingOptions settings)
    {
        return create(null, dwgVersion, handling, owner, settings);
    }

    /**
     * Passes every InitPhase, so the constructor also runs the deferred section tasks and leaves
     * the loading state before returning; such a drawing must not be ACDS_DATA or later, or the
     * constructor throws.
     */
    public static Drawing create(Drawing parent, DocumentVersion dwgVersion, boolean handling, Document owner, DrawingOptions settings)
    {
        return new Drawing(parent, dwgVersion, handling, owner, settings, InitPhase.ALL_VALUES);
    }

    /**
     * Unlike create, handling is always requested and the caller's InitPhase flags decide what
     * gets prebuilt. After construction the location is attached and the name clash policy
     * switches from STRICT to a ClashRenamer, which then settles later block and record name
     * collisions.
     */
    public static Drawing createAt(Drawing parent, LocationInfo location, DocumentVersion targetVersion, Document owner, DrawingOptions ls, Iterables<InitPhase> initFlags)
    {
        final Drawing ret = new Drawing(parent, targetVersion, true, owner, ls, initFlags);
        ret.setLocation(location);
        ret.setNameClashPolicy(new ClashRenamer());
        return ret;
    }

    /**
     * Derives the file type from the flags: an empty flag set gives FileType.Dwg, any non-empty
     * set gives FileType.Unknown.
     */
    protected Drawing(Drawing parent, DocumentVersion dwgVersion, boolean handling, Document owner, DrawingOptions ls, Iterables<InitPhase> initFlags)
    {
        this(parent, dwgVersion, handling, owner, ls, initFlags, initFlags.isEmpty() ? FileType.Dwg : FileType.Unknown);
    }

    /**
     * Builds the sections in a fixed order: header, then classes and objects for R13 or later,
     * symbol tables, blocks, entities, the objects registration, layouts, ACDSDATA where the
     * version has it, and finally layer states. Each InitPhase flag chooses between the factory's
     * create method, which fills a section with initial content, and its new method, which leaves
     * it empty. Only with every flag set are the deferred tasks run here; otherwise deferredReady
     * stays false until runDeferredTasks is reached another way, for example through the bridge's
     * finish.
     */
    public Drawing(Drawing parent, DocumentVersion dwgVersion, boolean handling, Document owner, DrawingOptions ls, Iterables<InitPhase> initFlags, FileType fileType)
    {
        super(owner == null ? new Document.NullLogger() : owner);
        // Full initialisation is refused for ACDS_DATA-era versions, so such drawings can only be
        // made with partial flags, where the deferred tasks are not run by this constructor.
        if (initFlags.containsAll(InitPhase.ALL_VALUES) && dwgVersion.isAtLeast(DocumentVersion.ACDS_DATA))
        {
            throw new IllegalArgumentException("Cannot create file of version " + dwgVersion + "!");
        }
        // Stores the root instead of the given parent, so parentDrawing is either null or a
        // drawing without a parent; xref lookups then reach the top in one step.
        this.parentDrawing = parent == null ? null : parent.getRoot();
        this.fileType = fileType;
        // The listener support comes from the settings' formatter wrapping this drawing and is
        // what getListeners hands out.
        this.listenerSupport = ls.getFormatter().wrap(this);
        applyLoadMode(ls);
        // STRICT is the starting policy; createAt replaces it after construction.
        this.nameClashPolicy = NameClashResolver.STRICT;
        this.settings = ls;

        // The header comes first because getVersion reads it, and addLayerStates and later version
        // checks depend on getVersion.
        this.registerSection(this.header = ObjectFactory.adapter.createHeader(this, dwgVersion, ls));
        // R13 and later drawings always use handles whatever the caller passed, so a false
        // argument still ends up as 1 in $HANDLING for those versions.
        handling |= dwgVersion.isR13OrLater();
        // The variable is only overwritten when the new header already carries a $HANDLING tag;
        // without it the header keeps none, and isHandlingEnabled then falls back to
        // isExtendedVersion.
        if (this.header.getTag("$HANDLING") != null)
        {
            ObjectFactory.adapter.putHeaderVar(this.header, "$HANDLING", new ShortValue((short) 70,  handling ? (short) 1 : (short) 0));
        }
        if (dwgVersion.isR13OrLater())
        {
            if (initFlags.contains(InitPhase.InitClasses))
            {
                this.registerSection(this.classes = ObjectFactory.adapter.createClassTable(this));
            }
            else
            {
                this.registerSection(this.classes = ObjectFactory.adapter.newClassTable(this));
            }
            if (initFlags.contains(InitPhase.InitObjects))
            {
                this.objects = ObjectFactory.adapter.createObjectsSection(this);
            }
            else
            {
                this.objects = ObjectFactory.adapter.newObjectsSection(this);
            }
        }
        if (initFlags.contains(InitPhase.InitTables))
        {
            this.tables = ObjectFactory.adapter.createSymbolTables(this);
        }
        else
        {
            this.tables = ObjectFactory.adapter.newSymbolTables(this);
        }
        // The block section is always created empty; InitBlocks only sets the section's flag
        // through the factory afterwards.
        this.registerSection(this.blocks = ObjectFactory.adapter.newBlockSection(this));
        if (initFlags.contains(InitPhase.InitBlocks))
        {
            ObjectFactory.adapter.setBlockSectionFlag(this.blocks, true);
        }
        this.registerSection(this.entities = ObjectFactory.adapter.createEntitiesSection(this));
        // Objects exist only for R13 or later; the section is registered here, after blocks and
        // entities, although it was created before the symbol tables.
        if (this.objects != null)
        {
            this.registerSection(this.objects);
        }
        if (dwgVersion.isR13OrLater())
        {
            if (initFlags.contains(InitPhase.InitObjects))
            {
                // InitObjects together with an R13-or-later version means the create branch above
                // ran, so objects cannot be null here.
                assert this.objects != null;
                ObjectFactory.adapter.initLayouts(this.objects);
            }
        }
        // Only reachable with partial flags, since full initialisation of these versions was
        // rejected at the top.
        if (dwgVersion.isAtLeast(DocumentVersion.ACDS_DATA))
        {
            this.registerSection(this.acdsData = ObjectFactory.adapter.createDictionaryTable(this));
        }
        // An empty flag set, the FileType.Dwg case, skips the layer states entirely.
        if (!initFlags.isEmpty())
        {
            this.addLayerStates(initFlags);
        }
        // Forgets any handle renumbering done while the prebuilt content was registered, so
        // reportRenumbered only warns about later changes.
        this.renumberedHandles.clear();
        if (initFlags.containsAll(InitPhase.ALL_VALUES))
        {
            this.runDeferredTasks();
        }
    }

    /**
     * Acts only for R13 or later with both tables and objects prebuilt: gives the layer table an
     * extension dictionary under a fixed handle, puts an empty ACAD_LAYERSTATES dictionary with
     * its own fixed handle into it, and sets a fixed plot style handle on layer 0. Other flag
     * combinations leave the layer table as the factory made it.
     */
    private void addLayerStates(Iterables<InitPhase> initFlags)
    {
        if (this.getVersion().isR13OrLater())
        {
            if (initFlags.containsAll(new InitPhase[]{InitPhase.InitTables, InitPhase.InitObjects}))
            {
                final Dictionary select = this.tables.getLayerTable().createExtensionDictionary(511L);
                final Dictionary states = new Dictionary(this, false);
                ObjectFactory.adapter.setHandleValue(states.getHandle(), 512L, true);
                select.addEntry("ACAD_LAYERSTATES", states);
                this.getDefaultLayer().setPlotStyleHandle(316L);
            }
        }
    }

    /**
     * Turns the read mode into two booleans: ReadForWriting sets readForWriting only,
     * ReadForLiveEditing sets both, and any other mode leaves both false.
     */
    private void applyLoadMode(DrawingOptions ls)
    {
        boolean modify = false;
        boolean init = false;
        switch (ls.getReadMode())
        {
            case ReadForWriting:
                modify = true;
                init = false;
                break;
            case ReadForLiveEditing:
                modify = true;
                init = true;
                break;
        }
        this.readForWriting = modify;
        this.liveEditing = init;
    }

    /**
     * The stream length comes from the location when there is one, or -1 when the size is unknown.
     */
    public Drawing(InputStream source, Document owner, LocationInfo location, DrawingOptions settings) throws ReadException
    {
        this(source, location != null ? location.length() : -1L, owner, location, settings);
    }

    public Drawing(InputStream source, long fileSize, Document owner, LocationInfo location, DrawingOptions settings) throws ReadException
    {
        this(null, source, fileSize, owner, location, settings);
    }

    /**
     * Reads a DXF stream into a new drawing. loading is set before reading, so handle clashes keep
     * the values read from the file, and NO_CLASH holds while sections are read; afterwards STRICT
     * takes over and autoRepair runs the configured strategies. readSections ends through
     * finishRead, which runs the deferred tasks and clears loading again.
     */
    public Drawing(Drawing parent, InputStream source, long fileSize, Document owner, LocationInfo location, DrawingOptions settings) throws ReadException
    {
        super(owner == null ? new Document.NullLogger() : owner);
        this.loading = true;
        this.parentDrawing = parent == null ? null : parent.getRoot();
        this.listenerSupport = settings.getFormatter().wrap(this);
        this.fileType = FileType.Dxf;
        applyLoadMode(settings);
        this.nameClashPolicy = NameClashResolver.NO_CLASH;
        this.settings = settings;
        this.location = location;

        this.dxfReader = new DxfFileReader(source, fileSize, this, this);
        readSections();
        this.nameClashPolicy = NameClashResolver.STRICT;

        this.autoRepair();
    }

    /**
     * Because the constructors store the root of any parent, one step suffices: a drawing with a
     * parent returns that parent, any other returns itself.
     */
    public Drawing getRoot()
    {
        return this.parentDrawing == null ? this : this.parentDrawing;
    }

    /**
     * Runs the settings' repair strategies, if any, and logs how many issues were fixed, which
     * repair reports as the Y value of its Offset: 0 gives the nothing message, 1 the single-issue
     * message, and any other count, say 7, the plural message with that count.
     */
    public void autoRepair()
    {
        final Iterables<RepairStrategy> tasks = this.settings.getObjects();
        if (!tasks.isEmpty())
        {
            final Offset number = this.repair(tasks, new SubProgressLogger(this, 1.0, 1.0));

            switch (number.getY())
            {
                case 0:
                    this.logFormat("msgAutoRepairedNothing");
                    break;
                case 1:
                    this.logKey("msgAutoRepaired1Issue");
                    break;
                default:
                    this.logFormat("msgAutoRepairedIssues", number.getY());
                    break;
            }
        }
    }

    /**
     * Repairs with a filter that accepts every issue.
     */
    public Offset repair(Iterables<RepairStrategy> tasks, final Document handler)
    {
        return repair(tasks, handler, issue -> true);
    }

    /**
     * Tasks run in RepairStrategy.ORDER, not in flag order. Each gets an equal slice of the progress
     * range. For example, with three tasks the slices are 0–1/3, 1/3–2/3 and 2/3–1. Results add
     * up. An empty set returns NONE without touching the handler.
     */
    public Offset repair(Iterables<RepairStrategy> tasks, final Document handler, Predicate<String> issueFilter)
    {
        final List<RepairStrategy> stage = tasks.toSortedList(RepairStrategy.ORDER);
        if (stage.isEmpty())
        {
            return Offset.ORIGIN;
        }
        int idx = 0;
        final double fraction = 1.0 / stage.size();
        Offset result = Offset.ORIGIN;
        for (final RepairStrategy task : stage)
        {
            final SubProgressLogger progress = new SubProgressLogger(handler, idx * fraction, (idx + 1) * fraction);
            ++idx;
            // Each task's Offset is added to the running total that starts at ORIGIN, so two tasks
            // reporting Y 2 and Y 3 give a total with Y 5.
            result = result.plus(task.repair(this, progress, issueFilter));
        }
        return result;
    }

    /**
     * Creates the CloneContext on first use; synchronized so concurrent first calls share one
     * instance.
     */
    public synchronized DatabaseSession getCache()
    {
        if (this.cache == null)
        {
            this.cache = new CloneContext(this);
        }

        return this.cache;
    }

    /**
     * Called from the finally block of readSections, so it runs whether reading succeeded or
     * threw. It warns with the number of handles the reader could not resolve and, with debug
     * messages on, lists them in ascending order, one lowercase hex value per line after four
     * spaces, left-aligned in 16 columns; 4096 prints as 1000.
     */
    private void reportUnresolvedHandles()
    {
        // Copies into a fresh list so sorting leaves the reader's own collection untouched.
        final List<Long> unresolved = new ArrayList<>(this.dxfReader.getUnresolvedHandles());
        if (!unresolved.isEmpty())
        {
            this.warnFormat("warnUnresolvedHandles", unresolved.size());
            if (Debug.isMessageEnabled())
            {
                Collections.sort(unresolved);
                final StringBuilder s = new StringBuilder();
                s.append("Unresolved Handles:\n");
                for (final Long handle : unresolved)
                {
                    s.append(String.format("    %-16x\n", handle));
                }
                Debug.message(s.toString());
            }
        }
    }

    @Override
    public Document subLogger(String name)
    {
        return this.getDelegate().subLogger(name);
    }

    public FileType getFileType()
    {
        return this.fileType;
    }

    public NameClashResolver getNameClashPolicy()
    {
        return this.nameClashPolicy;
    }

    public void setNameClashPolicy(NameClashResolver onNameClash)
    {
        this.nameClashPolicy = onNameClash;
    }

    /**
     * The section's own name picks the field it is stored in.
     */
    private void registerSection(Section section)
    {
        this.storeSection(section.getName(), section);
    }

    /**
     * Sets the field named by the section and, once deferredReady is true, at once runs the tasks
     * the factory collects for this section, first queued first run. Before that point nothing
     * runs here; runDeferredTasks gathers the tasks of all sections later in bulk. Unknown names
     * set no field but still get their tasks run when ready.
     */
    void storeSection(String name, Section section)
    {
        switch (name)
        {
            case "HEADER":
                this.header = (HeaderVariables) section;
                break;
            case "CLASSES":
                this.classes = (DxfClassTable) section;
                break;
            case "TABLES":
                this.tables = (SymbolTables) section;
                break;
            case "BLOCKS":
                this.blocks = (BlockSection) section;
                break;
            case "ENTITIES":
                this.entities = (EntitiesSection) section;
                break;
            case "OBJECTS":
                this.objects = (ObjectsSection) section;
                break;
            case "THUMBNAILIMAGE":
                this.thumbnail = (ThumbnailImage) section;
                break;
            case "ACDSDATA":
                this.acdsData = (DictionaryTable) section;
                break;
        }
        if (this.deferredReady)
        {
            final LinkedList<Runnable> tasks = new LinkedList<>();
            ObjectFactory.adapter.onSectionLoaded(section, tasks);
            while (!tasks.isEmpty())
            {
                tasks.removeFirst().run();
            }
        }
    }

    /**
     * Cancels the scheduler tasks marked with this drawing and notes in the debug log how many
     * were removed; nothing is logged when none were.
     */
    public void releaseBackgroundTasks()
    {
        final int count = this.getEffectiveSettings().getScheduler().removeByMark(this);
        if (count > 0)
        {
            Debug.message("Removed %0 background tasks for drawing %1.", count, this.getFileName());
        }
    }

    /**
     * Returns the present sections in a fixed order, header first and thumbnail last, skipping
     * null ones; runDeferredTasks processes sections in this order. The capacity of 8 matches the
     * number of section fields.
     */
    public List<Section> getSections()
    {
        final List<Section> ret = new ArrayList<>(8);
        if (this.header != null)
        {
            ret.add(this.header);
        }
        if (this.classes != null)
        {
            ret.add(this.classes);
        }
        if (this.tables != null)
        {
            ret.add(this.tables);
        }
        if (this.blocks != null)
        {
            ret.add(this.blocks);
        }
        if (this.entities != null)
        {
            ret.add(this.entities);
        }
        if (this.objects != null)
        {
            ret.add(this.objects);
        }
        if (this.acdsData != null)
        {
            ret.add(this.acdsData);
        }
        if (this.thumbnail != null)
        {
            ret.add(this.thumbnail);
        }
        return ret;
    }

    /**
     * Parses the DXF stream group by group up to the EOF record. A SECTION record is followed by a
     * group 2 name that picks the section type; the factory reads it, then it is registered and
     * finished. The variable version acts as a skip flag: 0 while the structure is valid, 1 after
     * a bad group-0 record when SKIP_BAD_DATA allows going on, until the next SECTION resets it.
     * The very first group may also start a header that has no SECTION wrapper.
     */
    private void readSections() throws ReadException
    {
        int version = 0;
        boolean checkGerberHeader = true;
        int skipped = 0;

        try
        {
            while (true) // INTENDED!
            {
                // Each call advances by one group, a code line plus a value line.
                this.dxfReader.next();
                if (this.dxfReader.getGroupCode() == 0)
                {

                    @SuppressWarnings("QuestionableName") final String marker;
                    if ("SECTION".equals(marker = this.dxfReader.getString()))
                    {
                        // A new SECTION ends any skipping started by a bad record.
                        version = 0;
                        this.dxfReader.next();
                        // A SECTION must be followed by its name in group 2; anything else is a
                        // format error at the reader's current line.
                        if (this.dxfReader.getGroupCode() != 2)
                        {
                            throw DxfReader.formatError(this.dxfReader.getLineNumber());
                        }
                        final String sectionName = this.dxfReader.getString();
                        if ("HEADER".equals(sectionName))
                        {
                            this.logFormat("msgReading", new Object[]{"HEADER"});
                            this.header = ObjectFactory.adapter.createHeader(this);
                            ObjectFactory.adapter.readSection(this.header, this.dxfReader);
                            this.registerSection(this.header);
                            ObjectFactory.adapter.finishSection(this.header);
                            // Runs right after the header, so the next free handle starts at the
                            // file's $HANDSEED, or above any handle already registered.
                            this.updateNextHandle();
                        }
                        else if ("TABLES".equals(sectionName))
                        {
                            this.logFormat("msgReading", new Object[]{"TABLES"});
                            this.tables = ObjectFactory.adapter.newSymbolTables(this);
                            ObjectFactory.adapter.readSection(this.tables, this.dxfReader);
                            this.registerSection(this.tables);
                            ObjectFactory.adapter.finishSection(this.tables);
                        }
                        else if ("BLOCKS".equals(sectionName))
                        {
                            // BLOCKS, ENTITIES and OBJECTS need symbol tables; when no TABLES
                            // section came first, tables with their initial content are created
                            // here.
                            if (this.tables == null)
                            {
                                this.tables = ObjectFactory.adapter.createSymbolTables(this);
                            }
                            this.logFormat("msgReading", new Object[]{"BLOCKS"});
                            this.blocks = ObjectFactory.adapter.newBlockSection(this);
                            ObjectFactory.adapter.readSection(this.blocks, this.dxfReader);
                            this.registerSection(this.blocks);
                            ObjectFactory.adapter.finishSection(this.blocks);
                        }
                        else if ("ENTITIES".equals(sectionName))
                        {
                            if (this.tables == null)
                            {
                                this.tables = ObjectFactory.adapter.createSymbolTables(this);
                            }
                            this.logFormat("msgReading", new Object[]{"ENTITIES"});
                            // The entities section is created and registered only once; a second
                            // ENTITIES section is read into the same section object.
                            if (this.entities == null)
                            {
                                this.entities = ObjectFactory.adapter.newEntitiesSection(this);
                                this.registerSection(this.entities);
                            }
                            ObjectFactory.adapter.readSection(this.entities, this.dxfReader);
                            ObjectFactory.adapter.finishSection(this.entities);
                        }
                        else if ("CLASSES".equals(sectionName))
                        {
                            // Sections that belong to later versions are still read; for an older
                            // header version they only raise a warning, and OBJECTS and ACDSDATA
                            // do the same below.
                            if (!this.getVersion().isR13OrLater())
                            {
                                this.warnFormat("warnFutureSection", sectionName, this.getVersion());
                            }
                            this.logFormat("msgReading", new Object[]{"CLASSES"});
                            this.classes = ObjectFactory.adapter.newClassTable(this);
                            ObjectFactory.adapter.readSection(this.classes, this.dxfReader);
                            this.registerSection(this.classes);
                            ObjectFactory.adapter.finishSection(this.classes);
                        }
                        else if ("OBJECTS".equals(sectionName))
                        {
                            if (this.tables == null)
                            {
                                this.tables = ObjectFactory.adapter.createSymbolTables(this);
                            }
                            if (!this.getVersion().isR13OrLater())
                            {
                                this.warnFormat("warnFutureSection", sectionName, this.getVersion());
                            }
                            this.logFormat("msgReading", new Object[]{"OBJECTS"});
                            this.objects = ObjectFactory.adapter.newObjectsSection(this);
                            ObjectFactory.adapter.readSection(this.objects, this.dxfReader);
                            this.registerSection(this.objects);
                            ObjectFactory.adapter.finishSection(this.objects);
                        }
                        else if ("THUMBNAILIMAGE".equals(sectionName))
                        {
                            this.logFormat("msgReading", new Object[]{"THUMBNAILIMAGE"});
                            this.thumbnail = ObjectFactory.adapter.newThumbnail(this);
                            ObjectFactory.adapter.readSection(this.thumbnail, this.dxfReader);
                            this.registerSection(this.thumbnail);
                            ObjectFactory.adapter.finishSection(this.thumbnail);
                        }
                        else if ("ACDSDATA".equals(sectionName))
                        {
                            if (!this.getVersion().isR13OrLater())
                            {
                                this.warnFormat("warnFutureSection", sectionName, this.getVersion());
                            }
                            this.logFormat("msgReading", new Object[]{"ACDSDATA"});
                            this.acdsData = ObjectFactory.adapter.newDictionaryTable(this);
                            // Unlike the other sections, ACDSDATA is registered before it is read,
                            // so the acdsData field is already set while its content is parsed.
                            this.registerSection(this.acdsData);
                            ObjectFactory.adapter.readSection(this.acdsData, this.dxfReader);
                            ObjectFactory.adapter.finishSection(this.acdsData);
                        }
                        else
                        {
                            // Any other name becomes a generic section, read and registered under
                            // that name; storeSection keeps it in no field.
                            final Section section = ObjectFactory.adapter.newSection(this, sectionName);
                            ObjectFactory.adapter.readSection(section, this.dxfReader);
                            this.registerSection(section);
                            ObjectFactory.adapter.finishSection(section);
                        }
                    }
                    else if ("EOF".equals(marker))
                    {
                        // EOF completes the drawing through finishRead and is the only normal way
                        // out of the loop.
                        this.logFormat("msgEOF");
                        this.finishRead();
                        return;
                    }
                    else
                    {
                        Debug.warn("Error: Expecting SECTION or EOF, but got %0:%1 (@%2)", this.dxfReader.getGroupCode(), this.dxfReader.getValue(), this.dxfReader.getLineNumber());
                        // With skipping enabled the bad record starts skip mode and is counted;
                        // otherwise reading stops with a syntax error reported two lines before
                        // the reader's current line.
                        if (Drawing.SKIP_BAD_DATA)
                        {
                            version = 1;
                            ++skipped;
                        }
                        else
                        {
                            throw new ReadException("err!Read", Messages.getString("err!Syntax"), this.dxfReader.getLineNumber() - 2);
                        }
                    }
                }
                else if (version != 0)
                {
                    // In skip mode every non-zero group is logged and counted until a SECTION or
                    // EOF record shows up.
                    Debug.message("Skipping group %0 (@%1)...", this.dxfReader.getGroupCode(), this.dxfReader.getLineNumber());
                    ++skipped;
                }
                else if (checkGerberHeader && this.dxfReader.getGroupCode() == 9 && "$ACADVER".equals(this.dxfReader.getString()))
                {
                    // Only the very first group is checked: a file that opens with 9/$ACADVER
                    // instead of 0/SECTION is read as a bare header. The pair is pushed back so
                    // the header reader sees it, and the GerberRepair property marks the drawing.
                    this.warnKey("warnGerber");
                    this.properties.put("GerberRepair", Boolean.TRUE);

                    this.dxfReader.pushBack();

                    this.logFormat("msgReading", new Object[]{"HEADER"});
                    this.header = ObjectFactory.adapter.createHeader(this);
                    ObjectFactory.adapter.readSection(this.header, this.dxfReader);
                    this.registerSection(this.header);
                    ObjectFactory.adapter.finishSection(this.header);
                }
                else
                {
                    // Outside skip mode, any non-zero group where a 0 record is expected is a
                    // syntax error.
                    throw new ReadException("err!Read", Messages.getString("err!Syntax"), this.dxfReader.getLineNumber());
                }
                // Cleared after the first group of any kind, so a later $ACADVER group is never
                // handled this way.
                checkGerberHeader = false;
            }
        }
        finally
        {
            this.reportUnresolvedHandles();
            if (skipped > 0)
            {
                // Each skipped group spans two text lines, so 3 skipped groups are reported as 6
                // lines.
                this.warnFormat("warnSkippedLines", skipped * 2);
            }
        }
    }

    /**
     * Completes a read: creates a default header and an empty entities section if the file lacked
     * them, runs the POST_READ setup, remembers where the reader stopped, reports unknown types,
     * renumbered handles and bad references to this drawing's own log, and only then runs the
     * deferred tasks. Sections created here are registered while deferredReady is still false, so
     * their tasks run in the bulk step.
     */
    private void finishRead()
    {
        if (this.header == null)
        {
            this.warnKey("warnNoHeader");
            this.registerSection(this.header = ObjectFactory.adapter.createHeader(this));
            ObjectFactory.adapter.finishSection(this.header);
        }
        if (this.entities == null)
        {
            this.registerSection(this.entities = ObjectFactory.adapter.createEntitiesSection(this));
            ObjectFactory.adapter.finishSection(this.entities);
        }
        DbSetup.POST_READ.apply(this);
        this.readLineNumber = this.dxfReader.getLineNumber();
        reportLoadIssues(this);
        this.runDeferredTasks();
    }

    /**
     * Sets deferredReady first, so any section stored from now on runs its tasks at once in
     * storeSection. Tasks of the existing sections are gathered in getSections order and run first
     * in, first out. loading is cleared only after the tasks, so clashes raised by them still
     * renumber the handle already present, and recomposition runs last on the finished state.
     */
    private void runDeferredTasks()
    {
        final LinkedList<Runnable> tasks = new LinkedList<>();
        this.deferredReady = true;
        for (final Section section : this.getSections())
        {
            ObjectFactory.adapter.onSectionLoaded(section, tasks);
        }
        while (!tasks.isEmpty())
        {
            tasks.removeFirst().run();
        }
        this.loading = false;
        this.recomposeDrawing();
    }

    /**
     * Marks a file as being read into this drawing, so handle clashes keep the values read.
     */
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public boolean isDeferredReady()
    {
        return this.deferredReady;
    }

    /**
     * Layer 0, reached through the same lookupLayer call that lookupLayer(String) makes.
     */
    public DbRecord getDefaultLayer()
    {
        return this.tables.lookupLayer("0");
    }

    public TextStyle getContinuousLineType()
    {
        return this.tables.getLineType("Continuous");
    }

    public TextStyle getByLayerLineType()
    {
        return this.tables.getLineType("ByLayer");
    }

    public TextStyle getByBlockLineType()
    {
        return this.tables.getLineType("ByBlock");
    }

    public de.torrino.ac.database.DbRecord[] getLayers()
    {
        return this.tables.getLayers();
    }

    public TextStyle[] getLineTypes()
    {
        return this.tables.getLTypes();
    }

    public ViewRecord[] getViews()
    {
        return this.tables.getViews();
    }

    public BlockBegin getBlock(String name)
    {
        return this.blocks != null ? this.blocks.getBlock(name) : null;
    }

    public ViewportEntity lookupViewport(String name, boolean reportError)
    {
        return this.tables.lookupViewport(name, reportError);
    }

    public ViewportEntity findViewport(String name)
    {
        return this.tables.findViewport(name);
    }

    public ViewportEntity getViewport(String name)
    {
        return this.tables.getVPort(name);
    }

    public TextStyle findLineType(String name)
    {
        return this.tables.findLineType(name);
    }

    /**
     * Same record as getContinuousLineType, reached through getLineType.
     */
    public TextStyle getDefaultLineType()
    {
        return this.getLineType("Continuous");
    }

    public TextStyle getLineType(String name)
    {
        return this.tables.getLineType(name);
    }

    public de.torrino.ac.database.DbRecord getLayer(String name)
    {
        return this.tables.getLayer(name);
    }

    public Layer findLayer(String name)
    {
        return this.tables.findLayer(name);
    }

    public de.torrino.ac.database.DbRecord lookupLayer(String name)
    {
        return this.tables.lookupLayer(name);
    }

    public boolean hasLayer(String name)
    {
        return this.tables.findLayer(name) != null;
    }

    public TextStyleRecord getTextStyle(String name)
    {
        return this.tables.getTextStyle(name);
    }

    public TextStyleRecord findTextStyle(String name)
    {
        return this.tables.findTextStyle(name);
    }

    public TextStyleRecord lookupTextStyle(String name)
    {
        return this.tables.lookupTextStyle(name);
    }

    public ViewRecord findView(String name)
    {
        return this.tables.findView(name);
    }

    public ViewRecord getView(String name)
    {
        return this.tables.getView(name);
    }

    public DictionaryEntry getRegApp(String name)
    {
        return this.tables.getRegApp(name);
    }

    public DictionaryEntry findRegApp(String name)
    {
        return this.tables.findRegApp(name);
    }

    public DimStyle findDimStyle(String styleName)
    {
        return this.tables.findDimStyle(styleName);
    }

    /**
     * Uses flags 0.
     */
    public DimStyle getDimStyle(String name)
    {
        return this.getDimStyle(name, 0L);
    }

    public DimStyle getDimStyle(String name, long flags)
    {
        return this.tables.getDimStyle(name, flags);
    }

    public UcsRecord findUcs(String name)
    {
        return this.tables.findUcs(name);
    }

    public UcsRecord getUcs(String name)
    {
        return this.tables.getUcs(name);
    }

    /**
     * Only R13 or later drawings with an objects section have multiline styles; the result is the
     * ACAD_MLINESTYLE dictionary entry of that name and type, and each missing step gives null.
     */
    public MLineStyle findMLineStyle(String name)
    {
        if (this.getVersion().isR13OrLater())
        {
            final ObjectsSection objects = this.getObjects();
            if (objects != null)
            {
                final Dictionary dictionary = objects.getDictionary("ACAD_MLINESTYLE");
                if (dictionary != null)
                {
                    return dictionary.getEntryObject(name, MLineStyle.class);
                }
            }
        }
        return null;
    }

    public BlockTableRecord findBlockRecord(String name)
    {
        return this.tables.findBlockRecord(name);
    }

    public TextStyleRecord getStandardTextStyle()
    {
        return this.tables.lookupTextStyle("Standard");
    }

    /**
     * Returns the layers by name, each name with the layers of that name.
     */
    public ListenableMap<List<DbRecord>> listLayers()
    {
        return this.tables.layerList();
    }

    /**
     * Returns the text styles by name, each name with the styles of that name.
     */
    public ListenableMap<List<TextStyleRecord>> listTextStyles()
    {
        return this.tables.styleList();
    }

    public LazyValue<List<Layer>> getLayerList()
    {
        return this.tables.getLayerList();
    }

    public LazyValue<List<ViewportEntity>> getViewportList()
    {
        return this.tables.getViewportList();
    }

    public LazyValue<List<TextStyleRecord>> getTextStyleList()
    {
        return this.tables.getTextStyleList();
    }

    public int getTableCount()
    {
        return this.tables.getTableCount();
    }

    /**
     * Uses the header's code page unless there is no header or it reports UNKNOWN; then the
     * encoding from the settings applies.
     */
    public ByteEncoding getCodePage()
    {
        final ByteEncoding ret = this.header != null ? this.header.getCodePage() : ByteEncoding.UNKNOWN;
        return ret == ByteEncoding.UNKNOWN ? this.settings.getEncoding() : ret;
    }

    public HeaderVariables getHeader()
    {
        return this.header;
    }

    /**
     * Returns the header, whose DIMxxx variables are the defaults for values a dimension style
     * does not set itself; {@code null} before the header exists.
     */
    public HeaderVariables getDimVarDefaults()
    {
        return this.header;
    }

    /**
     * Creates a DEFAULT-version header on demand but stores it straight into the field, not
     * through registerSection, so no section tasks run for it.
     */
    public HeaderVariables getOrCreateHeader()
    {
        if (this.header == null)
        {
            this.header = ObjectFactory.adapter.createHeader(this, DocumentVersion.DEFAULT, this.settings);
        }
        return this.header;
    }

    public SymbolTables getTables()
    {
        return this.tables;
    }

    /**
     * Does not create the section; returns null while no blocks exist.
     */
    public BlockSection getBlocks()
    {
        return this.ensureBlocks(false);
    }

    /**
     * ensureBlocks(true) always leaves a section in place, hence the assertion.
     */
    public BlockSection getOrCreateBlocks()
    {
        final BlockSection blocks = this.ensureBlocks(true);
        assert blocks != null;
        return blocks;
    }

    public ObjectsSection getObjects()
    {
        return this.objects;
    }

    /**
     * Returns the named colors of the drawing (dictionary ACAD_COLOR), or {@code null} for
     * versions without objects.
     */
    public NamedCollection<DbColor> getColorTable()
    {
        return this.objects != null ? this.objects.getColorTable() : null;
    }

    /**
     * For drawings whose version has no OBJECTS section this throws DrawingStateException rather
     * than returning null.
     */
    public ObjectsSection requireObjects()
    {
        if (this.objects == null)
        {
            throw new DrawingStateException("Requested OBJECTS for to early version " + this.getVersion() + "!");
        }
        return this.objects;
    }

    public SectionManager getNamedObjectRoot()
    {
        return this.requireObjects().getOrCreateSectionManager();
    }

    /**
     * Extended versions get a class table created on first request; other drawings return whatever
     * was set, possibly null.
     */
    public DxfClassTable getClasses()
    {
        if (this.classes == null && this.isExtendedVersion())
        {
            this.classes = ObjectFactory.adapter.createClassTable(this);
        }
        return this.classes;
    }

    /**
     * The index is passed to getByHandle; with no class table the result is null.
     */
    public DxfClassEntry getClassAt(int i)
    {
        final DxfClassTable classes = this.getClasses();
        return classes != null ? classes.getByHandle(i) : null;
    }

    public DictionaryTable getAcdsData()
    {
        return this.acdsData;
    }

    /**
     * With requested true a missing section is created with the block flag false and kept in the
     * field only; with false this is a plain getter that may return null.
     */
    protected BlockSection ensureBlocks(boolean requested)
    {
        if (this.blocks == null && requested)
        {
            this.blocks = ObjectFactory.adapter.newBlockSection(this);
            ObjectFactory.adapter.setBlockSectionFlag(this.blocks, false);
        }
        return this.blocks;
    }

    /** Returns the ENTITIES.  If the ENTITIES were not read yet, an exception is thrown! */
    public EntitiesSection getEntities()
    {
        if (this.entities == null)
        {
            throw new DrawingStateException("Accessing entities before read!");
        }
        return this.entities;
    }

    /**
     * Package-level variant of getEntities that returns null instead of throwing.
     */
    EntitiesSection getEntitiesOrNull()
    {
        return this.entities;
    }

    public String getFileName()
    {
        return this.location != null ? this.location.getName() : null;
    }

    /**
     * Adds the hash code so drawings with the same file name can be told apart, as in plan.dxf
     * (12345); without a location only the hash code is returned.
     */
    public String describe()
    {
        final String name = this.getFileName();
        return name != null ? String.format("%s (%d)", name, this.hashCode()) : Integer.toString(this.hashCode());
    }

    public DrawingOptions.ReadMode getLoadMode()
    {
        return this.settings.getReadMode();
    }

    /**
     * While the reader works sequentially, the settings come back with a new SerialExecutor around
     * their scheduler, made on each call; otherwise the settings themselves.
     */
    public DrawingOptions getEffectiveSettings()
    {
        if (this.isReadSequentially())
        {
            return LoaderSettings.withExecutor(this.settings, new SerialExecutor(this.settings.getScheduler()));
        }
        return this.settings;
    }

    /**
     * Drawings without OBJECTS get the shared empty collection, whose add throws and whose lookups
     * give null.
     */
    public NamedCollection<Layout> getLayouts()
    {
        return this.objects == null ? this.nullCollectionOf(Layout.class) : this.objects.getLayoutTable();
    }

    public Layout getLayout(String name)
    {
        return this.objects == null ? null : this.objects.getLayoutTable().getByName(name);
    }

    public NamedCollection<Material> getMaterials()
    {
        return this.objects == null ? this.nullCollectionOf(Material.class) : this.objects.getMaterials();
    }

    public Material getMaterial(String name)
    {
        return this.objects == null ? null : this.objects.getMaterials().getByName(name);
    }

    public PlotSettings findPlotSettings(String name)
    {
        return this.objects == null ? null : this.objects.findPlotSettings(name);
    }

    public Collection<Scale> getScales()
    {
        return this.objects == null ? Collections.emptyList() : this.objects.getScaleValues();
    }

    /**
     * Scale descriptions are compared ignoring case and the first match wins; without OBJECTS the
     * result is null.
     */
    public Scale getScale(String name)
    {
        return this.objects != null ? Lists.findFirst(this.objects.getScaleValues(), scale -> name.equalsIgnoreCase(scale.getDescription())) : null;
    }

    /**
     * The scale named by the CANNOSCALE dictionary variable, or null when the variable or that
     * scale is missing.
     */
    public Scale getCurrentAnnotationScale()
    {
        final DictionaryVariable entry = this.getDictionaryVariable("CANNOSCALE");
        return entry != null ? this.getScale(entry.getValue()) : null;
    }

    public Scale getDefaultScale()
    {
        return this.objects != null ? Lists.findFirst(this.objects.getScaleValues(), Scale::isDefault) : null;
    }

    public DictionaryVariable getDictionaryVariable(String key)
    {
        return this.objects != null ? this.objects.getVariable(key) : null;
    }

    public String getDictionaryValue(String key)
    {
        final DictionaryVariable entry = this.getDictionaryVariable(key);
        return entry != null ? entry.getValue() : null;
    }

    public String getDictionaryValue(String key, String dfault)
    {
        return Lists.orDefault(this.getDictionaryValue(key), dfault);
    }

    /**
     * Only the exact strings 0 and 1 count; any other value, such as true, an empty string or a
     * missing entry, gives the default.
     */
    public boolean getDictionaryFlag(String key, boolean dfault)
    {
        switch (this.getDictionaryValue(key, ""))
        {
            case "0":
                return false;
            case "1":
                return true;
            default:
                return dfault;
        }
    }

    public NamedCollection<VisualStyle> getVisualStyles()
    {
        return this.objects == null ? this.nullCollectionOf(VisualStyle.class) : this.objects.getVisualStyles();
    }

    public VisualStyle getVisualStyle(String name)
    {
        return this.getVisualStyles().getByName(name);
    }

    /**
     * DEFAULT while there is no header, as in the early read steps.
     */
    public DocumentVersion getVersion()
    {
        return this.header != null ? this.header.getVersion() : DocumentVersion.DEFAULT;
    }


    /**
     * An entity can be added to the drawing if it belongs to this drawing and is not a block
     * itself.
     */
    public boolean canAdd(Entity<?> entity)
    {
        return entity.getDrawing() == this && !(entity instanceof BlockBegin);
    }

    public void addEntity(Entity<?> entity)
    {
        this.entities.add(entity);
    }

    public boolean removeEntity(Entity<?> entity)
    {
        return this.entities.remove(entity);
    }

    /**
     * Evaluates whether this drawing uses handles, based on the {@code $HANDLING} header variable.
     *
     * @return {@code true} if the drawing uses handles, {@code false} if not
     */
    public boolean isHandlingEnabled()
    {
        // Without a header, extended versions count as using handles and others do not; with a
        // header, the same value is the default for a missing $HANDLING.
        return this.header != null ? this.header.getBoolean("$HANDLING", this.isExtendedVersion()) : this.isExtendedVersion();
    }

    /**
     * The larger of nextHandle and one past the highest registered handle, compared with
     * HANDLE_COMPARATOR: nextHandle 0x400 and highest 0x4A0 give 0x4A1; with an empty map
     * nextHandle is returned as is.
     */
    public long nextFreeHandle()
    {
        if (this.objectsByHandle.isEmpty())
        {
            return this.nextHandle;
        }
        final long high = this.objectsByHandle.lastKey();
        return Lists.max(Handle.HANDLE_COMPARATOR, new Long[]{this.nextHandle, high + 1L});
    }

    /**
     * Registers the object's handle with this drawing.
     */
    public void addObject(CopyTarget<?> item)
    {
        this.registerObject(item.getHandle());
    }

    /**
     * Assigns or keeps the handle value and maps it, after rejecting handles of another drawing. A
     * zero value means unassigned and gets the next free one; the same Handle registered twice is
     * a no-op. On a clash with another Handle, the one already present is renumbered while
     * loading, so values read from a file stay as read, and the newcomer is renumbered otherwise.
     * Either way the newcomer ends up mapped under its final value.
     */
    private void registerObject(Handle handle)
    {
        this.checkOwner(handle);
        if (handle.getValue() == 0L)
        {
            ObjectFactory.adapter.setHandleValue(handle, this.nextFreeHandle(), false);
        }
        else
        {
            final Handle present = this.objectsByHandle.get(handle.getValue());
            if (present != null)
            {
                if (present == handle)
                {
                    return;
                }
                if (this.loading)
                {
                    ObjectFactory.adapter.setHandleValue(present, this.nextFreeHandle(), false);
                }
                else
                {
                    ObjectFactory.adapter.setHandleValue(handle, this.nextFreeHandle(), false);
                }
            }
        }
        this.objectsByHandle.put(handle.getValue(), handle);
    }

    /**
     * Moves a handle's map entry after its value changed. The lookup uses the old value; if
     * nothing is mapped there or the value is unchanged, nothing happens. Re-registering may
     * renumber again on a fresh clash. Changes not caused by file I/O are recorded as old/new
     * pairs for reportRenumbered.
     */
    void renumberObject(long oldHandle, boolean fromIo)
    {
        final Handle h = this.getObject(oldHandle);
        if (h == null)
        {
            return;
        }
        final long newHandle = h.getValue();
        if (newHandle != oldHandle)
        {
            this.objectsByHandle.remove(oldHandle);
            this.registerObject(h);
            if (!fromIo)
            {
                this.renumberedHandles.add(OrderedPair.of(oldHandle, h.getValue()));
            }
        }
    }

    private void checkOwner(Handle h)
    {
        if (h.getDocument() != this)
        {
            throw new DrawingOperationException("err!ObjectTwoDrawings");
        }
    }

    /**
     * Removes by the handle's current value, so the entry is only found while the value still
     * matches its map key.
     */
    void removeObject(CopyTarget<?> item)
    {
        final Handle handle = item.getHandle();
        this.objectsByHandle.remove(handle.getValue());
    }

    public Handle getObject(long handle)
    {
        return this.objectsByHandle.get(handle);
    }

    /**
     * Looks up the ACDB_RECOMPOSE_DATA object by name; each group 330 tag in it holds a handle
     * string, and every handle that resolves in this drawing has its object marked dirty. Handles
     * that resolve to nothing are skipped.
     */
    void recomposeDrawing()
    {
        final Camera data = this.getObjectByName("ACDB_RECOMPOSE_DATA", Camera.class);
        if (data != null)
        {
            Debug.trace("Starting recomposition...");
            data.getTags().forEach(value -> {
                if (value.getGroupCode() == 330)
                {
                    final Handle handle = this.getObject(Handle.parseHandleStrict(value.getValueString()));
                    if (handle != null)
                    {
                        ObjectFactory.adapter.markDirty(handle.getObject());
                    }
                }
            });
        }
    }

    public boolean isExtendedVersion()
    {
        return this.header != null && this.header.isExtendedVersion();
    }

    /**
     * Tells whether the drawing's version is a known AutoCAD version.
     */
    public boolean isAcadVersion()
    {
        return this.getVersion().isAcadVersion();
    }

    /**
     * Tells whether the drawing's version has what came with the given version.
     */
    public boolean supports(DocumentVersion feature)
    {
        return this.getVersion().isAtLeast(feature);
    }

    public void addTableEntry(SymbolTableRecordBase<?> entry)
    {
        this.getTables().accept(entry);
    }

    /**
     * Extended versions also need a BlockTableRecord table entry for each block.
     */
    public void addBlock(BlockBegin block)
    {
        this.ensureBlocks(true).add(block);
        if (this.isExtendedVersion())
        {
            this.addTableEntry(new BlockTableRecord(block));
        }
    }

    /**
     * 1.0 when there is no header.
     */
    public double getUnitScale()
    {
        return this.header != null ? this.header.getUnitScale() : 1.0;
    }

    /**
     * Warns once per entity type name for the drawing's lifetime; holding the set's lock keeps
     * concurrent reports of one type from warning twice.
     */
    public void reportFutureEntity(Entity<?> entity)
    {
        final String key = entity.getTypeName();
        synchronized (this.reportedFutureEntities)
        {
            if (!this.reportedFutureEntities.contains(key))
            {
                this.reportedFutureEntities.add(key);
                this.warnFormat("warnFutureEntity", entity.getTypeName(), this.getVersion(), entity.getTypeCode());
            }
        }
    }

    /**
     * Remembers, per handle, the most specific class any reference required. With class A stored,
     * a request for a subclass B of A replaces it with B; a request for a superclass of A keeps A;
     * an unrelated class only produces a debug warning and A stays.
     */
    void noteObjectClass(Handle handle, Class<? extends CopyTarget<?>> required)
    {
        synchronized (this.incorrectReferences)
        {
            final Class<? extends CopyTarget<?>> present = this.incorrectReferences.get(handle);
            if (present != null)
            {
                if (!present.equals(required))
                {
                    if (present.isAssignableFrom(required))
                    {
                        this.incorrectReferences.put(handle, required);
                    }
                    else if (!required.isAssignableFrom(present))
                    {
                        Debug.warn("Requesting unassignable classes %0 and %1 for %2!", required, present, handle);
                    }
                }
            }
            else
            {
                this.incorrectReferences.put(handle, required);
            }
        }
    }


    /**
     * The list is created with the first warning.
     */
    public void addWarning(String message)
    {
        if (this.messages == null)
        {
            this.messages = new LinkedList<>();
        }
        this.messages.add(message);
    }

    /**
     * A copy sorted by Handle's own ordering; changing it does not affect the drawing.
     */
    public Set<Handle> getObjectSet()
    {
        return new TreeSet<>(this.objectsByHandle.values());
    }

    public boolean usesDefaultHeader()
    {
        return this.header == null || this.header.usesDefaults();
    }

    public DimensionUnit getUnits()
    {
        return this.header != null ? this.header.getUnits() : null;
    }

    public void reportUnknownEntity(String type)
    {
        this.reportUnknownEntity(type, false);
    }

    /**
     * Counts occurrences per type name. The proxy flag is sticky: reports with false, true, false
     * for one type leave count 3 and proxy true.
     */
    public void reportUnknownEntity(String type, boolean isProxy)
    {
        final OrderedPair<Counter, Boolean> entry = this.unknownEntityProxies.get(type);
        if (entry == null)
        {
            this.unknownEntityProxies.put(type, OrderedPair.of(new PlainCounter(1), isProxy));
        }
        else
        {
            if (!entry.second && isProxy)
            {
                entry.second = Boolean.valueOf(true);
            }
            entry.first.increment();
        }
    }

    /**
     * One counter per type name, starting at 1 on the first report.
     */
    public void reportUnknownObject(String type)
    {
        final Counter o = this.unknownObjects.get(type);
        if (o == null)
        {
            this.unknownObjects.put(type, new PlainCounter(1));
        }
        else
        {
            o.increment();
        }
    }

    /**
     * Warns once per unknown type, in natural name order, picking singular or plural message keys
     * by count and proxy keys for entity types seen as proxies; unknown objects follow unknown
     * entities.
     */
    public void reportUnknownTypes(final Document handler)
    {
        if (!this.unknownEntityProxies.isEmpty())
        {
            final List<String> entityNames = new ArrayList<>(this.unknownEntityProxies.keySet());
            entityNames.sort(Comparator.naturalOrder());
            for (final String name : entityNames)
            {
                final OrderedPair<Counter, Boolean> entry = this.unknownEntityProxies.get(name);
                final Integer count = entry.first.get();
                if (entry.second.equals(Boolean.TRUE))
                {
                    handler.warnFormat(count.intValue() == 1 ? "warnUnknownEntityProxySingle" : "warnUnknownEntityProxyMany", count, name);
                }
                else
                {
                    handler.warnFormat(count.intValue() == 1 ? "warnUnknownEntitySingle" : "warnUnknownEntityMany", count, name);
                }
            }
        }
        if (!this.unknownObjects.isEmpty())
        {
            final List<String> entityNames = new ArrayList<>(this.unknownObjects.keySet());
            entityNames.sort(Comparator.naturalOrder());
            for (final String name : entityNames)
            {
                final Integer count = this.unknownObjects.get(name).get();
                handler.warnFormat(count.intValue() == 1 ? "warnUnknownObjectSingle" : "warnUnknownObjectMany", count, name);
            }
        }
    }

    /**
     * One general warning, however many handles were renumbered.
     */
    public void reportRenumbered(Document handler)
    {
        if (!this.renumberedHandles.isEmpty())
        {
            handler.warnKey("warnRenumberedHandles");
        }
    }

    /**
     * One general warning once noteObjectClass has recorded any handle.
     */
    public void reportIncorrectReferences(Document handler)
    {
        if (!this.incorrectReferences.isEmpty())
        {
            handler.warnKey("warnIncorrectReferences");
        }
    }

    /**
     * Warnings come in this order: unknown types, renumbered handles, then incorrect references.
     */
    public void reportLoadIssues(Document handler)
    {
        this.reportUnknownTypes(handler);
        this.reportRenumbered(handler);
        this.reportIncorrectReferences(handler);
    }

    @Override
    public String toString()
    {
        return String.format("Drawing{%s}", this.getFileName());
    }

    /**
     * VERTEX is always supported. Any other type must be known to the settings' entity registry in
     * trimmed upper case, and the registry entry found for it, with the type as given and the
     * template drawing, must not be marked ignored. Unknown types give false.
     */
    public boolean isSupportedEntity(final String type)
    {
        switch (type)
        {
            case "VERTEX":
                return true;
        }
        if (this.settings.getFile().isKnown(type.trim().toUpperCase()))
        {
            return !this.settings.getFile().findEntity(TEMPLATE_DRAWING, type).isIgnored();
        }
        return false;
    }

    /**
     * Uses TEMPLATE_DRAWING, and so the registry of the default loader settings rather than that
     * of any particular drawing.
     */
    public static boolean isSupportedType(String type)
    {
        return TEMPLATE_DRAWING.isSupportedEntity(type);
    }

    /**
     * Case variants are produced whenever the locator is not case-insensitive.
     */
    public static Iterable<String> candidateNames(final String path, final String extension, final String separator, final Locator fileSystem)
    {
        return candidateNames(path, extension, separator, !fileSystem.isCaseInsensitive());
    }

    /**
     * Builds the file names to try for a path. Directory parts before the last backslash or slash
     * become prefixes, innermost first, each ending in the separator: for dir\sub\Font with
     * separator / the prefixes are sub/ and dir/sub/. When case does not matter the list is the
     * bare name plus extension and one prefixed form per prefix; otherwise name and extension each
     * come in several spellings, duplicates removed, and every prefix is combined with each
     * result.
     */
    public static Iterable<String> candidateNames(String path, final String extension, final String separator, final boolean isCaseSensitive)
    {
        final Collection<String> prefixes = new LinkedList<>();

        if (path.lastIndexOf('\\') >= 0)
        {
            final String[] items = BACKSLASH_PATTERN.split(path);

            path = items[items.length - 1];
            CharSequence _path = "";

            for (int i = items.length - 2; i >= 0; --i)
            {
                _path = items[i] + separator + _path;
                prefixes.add(((String) _path));
            }
        }

        // Works on what the backslash step left, so a mixed path such as a\b/c is split at both
        // kinds of separator.
        if (path.lastIndexOf('/') >= 0)
        {
            final String[] items = SLASH_PATTERN.split(path);

            path = items[items.length - 1];
            CharSequence _path = "";

            for (int i = items.length - 2; i >= 0; --i)
            {
                _path = items[i] + separator + _path;
                prefixes.add(((String) _path));
            }
        }

        if (!isCaseSensitive)
        {
            final Collection<String> names = new ArrayList<>(1 + prefixes.size());

            final String lookupName = path + extension;
            names.add(lookupName);
            for (final String prefix : prefixes)
            {
                names.add(prefix + separator + lookupName);
            }
            return names;
        }

        // LinkedHashSet drops spellings that coincide and keeps first-added order: extension .shx
        // yields .shx and .SHX, name Font yields Font, font and FONT, so 6 names come out,
        // Font.shx first.
        final Collection<String> extensions = new LinkedHashSet<>();
        extensions.add(extension);
        extensions.add(extension.toLowerCase());
        extensions.add(extension.toUpperCase());

        final Collection<String> fileNames = new LinkedHashSet<>();
        fileNames.add(path);
        fileNames.add(path.toLowerCase());
        fileNames.add(path.toUpperCase());
        // Title case needs at least two characters; a one-letter name already appears in upper and
        // lower case.
        if (path.length() > 1)
        {
            fileNames.add(Character.toTitleCase(path.charAt(0)) + path.substring(1).toLowerCase());
        }

        final Collection<String> names = new ArrayList<>(fileNames.size() * extensions.size());

        for (final String fileName : fileNames)
        {
            for (final String ext : extensions)
            {
                names.add(fileName + ext);
            }
        }

        if (!prefixes.isEmpty())
        {
            // A snapshot of the unprefixed names, since the loop appends to names while going over
            // them.
            final Collection<String> _names = new ArrayList<>(names);

            for (final String prefix : prefixes)
            {
                for (final String name : _names)
                {
                    names.add(prefix + separator + name);
                }
            }
        }

        return names;
    }

    public Dictionary getNamedObjectDictionary()
    {
        return this.objects != null ? this.objects.getRootDictionary() : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends DxfObject<T>> T getObjectByName(String name, Class<T> cls)
    {
        return this.objects != null ? this.objects.getObject(name, cls) : null;
    }

    public RasterVariables getDataTable()
    {
        return this.objects != null ? this.objects.getImageVars() : null;
    }

    public WipeoutVariables getPropertyTable()
    {
        return this.objects != null ? this.objects.getWipeoutVars() : null;
    }

    /**
     * Only a drawing read through a DxfFileReader can be sequential; created drawings have no
     * reader.
     */
    public boolean isReadSequentially()
    {
        return this.dxfReader != null && this.dxfReader.isSequential();
    }

    /**
     * Rejects objects whose handle belongs to another drawing before activating them.
     */
    void checkOwnerAndAttach(CopyTarget<?> object)
    {
        if (object.getHandle().getDocument() != this)
        {
            throw new DrawingOperationException("err!ObjectTwoDrawings");
        }
        ObjectFactory.adapter.activate(object);
    }

    void detachObject(CopyTarget<?> object)
    {
        ObjectFactory.adapter.deactivate(object);
    }

    /**
     * Container callbacks: an added object is checked and activated, a removed one deactivated.
     */
    @Override
    public void onObjectAdded(ObjectContainer<? extends CopyTarget<?>> container, CopyTarget<?> object)
    {
        // object added
        this.checkOwnerAndAttach(object);
    }

    @Override
    public void onObjectRemoved(ObjectContainer<? extends CopyTarget<?>> container, CopyTarget<?> object)
    {
        // object removed
        this.detachObject(object);
    }

    /**
     * The old object is deactivated before the replacement is checked, so a replacement from
     * another drawing throws after the old object is already detached.
     */
    @Override
    public void onObjectReplaced(ObjectContainer<? extends CopyTarget<?>> container, CopyTarget<?> object, CopyTarget<?> replacement)
    {
        // object replaced
        this.detachObject(object);
        this.checkOwnerAndAttach(replacement);
    }

    @Override
    public Object getOwner()
    {
        return this;
    }

    /**
     * Adds this drawing to the definition's users; detachImageDefinition removes it again.
     */
    void attachImageDefinition(ImageRef def)
    {
        def.getUsers().add(this);
    }

    void detachImageDefinition(ImageRef def)
    {
        def.getUsers().remove(this);
    }

    /**
     * Stops listening once the loader reports it has finished.
     */
    @Override
    public void finishedImageLoading(ImageLoader result)
    {
        result.removeListener(this);
    }

    /**
     * Increments are paired with onEnd. The lock keeps the decrement-and-run in onEnd atomic
     * with respect to them.
     */
    @Override
    public void onQueued()
    {
        synchronized (this.taskLock)
        {
            this.taskLock.increment();
        }
    }

    @Override
    public void onStart()
    {
        // ignore
    }

    /**
     * When the last queued task ends, the deferred tasks run in insertion order and the list is
     * cleared, all under the counter's lock, so an onQueued call arriving meanwhile waits.
     */
    @Override
    public void onEnd()
    {
        synchronized (this.taskLock)
        {
            if (this.taskLock.decrement() == 0)
            {
                for (final Runnable task : this.deferredTasks)
                {
                    task.run();
                }
                this.deferredTasks.clear();
            }
        }
    }

    public DxfObject<?> getRootObject()
    {
        final ObjectsSection objects = this.getObjects();
        return objects != null ? objects.getRootDictionary() : null;
    }

    /**
     * Creates a block under the name clash policy. SubstituteOld returns an existing block of that
     * name, if any. SubstituteStandard is not allowed for blocks. Every other outcome adds the
     * proposal, and for extended versions it also registers a BlockTableRecord.
     */
    public BlockBegin getOrCreateBlock(String blockName)
    {
        // Versions before mixed-case names force upper case, so Door becomes DOOR before the
        // proposal is made.
        if (!this.getVersion().isAtLeast(DocumentVersion.MIXED_CASE_NAMES))
        {
            // older versions use upper case block names
            blockName = blockName.toUpperCase();
        }
        final BlockBegin proposal = ObjectFactory.adapter.newBlockBegin(this, blockName);
        // SubstituteOld falls through to creating the proposal when no block of that name exists;
        // any outcome besides the two cases also creates it.
        switch (this.nameClashPolicy.resolveClash(proposal))
        {
            case SubstituteOld:
                final BlockBegin block = this.getBlock(blockName);
                if (block != null)
                {
                    return block;
                }
                break;
            case SubstituteStandard:
                throw new DrawingStateException("NameClashPolicy return SubstituteStandard for BLOCK!");
        }

        // For extended versions the BlockTableRecord is made and synced with its owner before the
        // block enters the block section.
        if (this.isExtendedVersion())
        {
            final BlockTableRecord record = new BlockTableRecord(proposal);
            ObjectFactory.adapter.syncWithOwner(record);
        }
        this.getOrCreateBlocks().add(proposal);

        return proposal;
    }

    /**
     * Record-only counterpart of getOrCreateBlock used by the bridge: refuses non-extended
     * versions, applies the same clash outcomes, and syncs a new record with its owner.
     */
    private BlockTableRecord getOrCreateBlockRecord(String blockName)
    {
        if (!this.isExtendedVersion())
        {
            throw new DrawingOperationException("err!UnsupportedOperationForVersion", this.getVersion());
        }
        final BlockTableRecord proposal = ObjectFactory.adapter.newBlockRecord(this, blockName);
        switch (this.nameClashPolicy.resolveClash(proposal))
        {
            case SubstituteOld:
                final BlockTableRecord block = this.findBlockRecord(blockName);
                if (block != null)
                {
                    return block;
                }
                break;
            case SubstituteStandard:
                throw new DrawingStateException("NameClashResolver return SubstituteStandard for BLOCK!");
        }

        ObjectFactory.adapter.syncWithOwner(proposal);
        return proposal;
    }

    public boolean isReadForWriting()
    {
        return this.readForWriting;
    }

    public boolean isLiveEditing()
    {
        return this.liveEditing;
    }

    public void setLocation(LocationInfo location)
    {
        Debug.trace("Setting drawing location to %0 (case-insensitive: %1)", location, location != null ? Boolean.valueOf(location.isCaseInsensitive()) : "?");
        this.location = location;
    }

    public LocationInfo getLocation()
    {
        return this.location;
    }

    /**
     * Finds a file relative to the drawing's location. A case-insensitive location resolves the
     * name directly. Otherwise the directory prefix is kept as written and only the last part
     * varies: for fonts/Txt.shx the tries are fonts/Txt.shx, fonts/Txt.SHX, fonts/txt.shx,
     * fonts/txt.SHX, fonts/TXT.shx and fonts/TXT.SHX, and the first that resolves wins. Without a
     * location, or with no match, the result is null.
     */
    public LocationInfo locateFile(String resourceName)
    {
        if (this.location != null)
        {
            final FilePath path = new FilePath(resourceName);
            if (this.location.isCaseInsensitive())
            {
                Debug.trace("Looking for %0 under %1 via location.", resourceName, this.location);
                return this.location.resolve(path);
            }
            // Else ... simulate "case-insensitivity" by looking at split paths
            Debug.trace("Looking for %0 under %1 using a choice of separate names.", resourceName, this.location);
            // The last separator of either kind splits prefix from name; with none, separator is
            // -1 and the prefix is empty.
            final int separator = Math.max(resourceName.lastIndexOf('\\'), resourceName.lastIndexOf('/'));
            final String prefix = resourceName.substring(0, separator + 1);
            String name = resourceName.substring(separator + 1);
            final int lastDot = name.lastIndexOf('.');
            final Iterable<String> candidateNames = candidateNames(name.substring(0, lastDot), name.substring(lastDot), "/", true);
            for (final String candidateName : candidateNames)
            {
                final LocationInfo candidateFile = this.location.resolve(new FilePath(prefix + candidateName));
                if (candidateFile != null)
                {
                    return candidateFile;
                }
            }
        }
        else
        {
            Debug.message("Looking for local resources w/o location!");
        }
        return null;
    }

    public Locator.Visibility getLocationType()
    {
        return this.location != null ? this.location.getVisibility() : Locator.Visibility.Nowhere;
    }

    /**
     * Loads an SHX font from the drawing's location, but only with auto-substitution on and a
     * location set. Of the parts FontResolver.splitOnPipe returns, the first is used, minus a .shx
     * suffix in any case; an empty base gives null. Results, failures included as null, are cached
     * under the full requested name, so a missing file is searched only once.
     */
    public CadFont loadShapeFont(final String fontName)
    {
        if (this.settings.isAutoSubstitute() && this.location != null)
        {
            final String[] parts = FontResolver.splitOnPipe(fontName);
            final String shapeName = parts[0];
            final String baseName = !shapeName.toLowerCase().endsWith(".shx")
                ? shapeName
                : shapeName.substring(0, shapeName.length() - ".shx".length());
            if (baseName.isEmpty())
            {
                return null;
            }
            synchronized (this.fontCache)
            {
                CadFont f = this.fontCache.get(fontName);
                // A null from get is a real miss only when the key is absent; a present null
                // records an earlier failure.
                if (f == null && !this.fontCache.containsKey(fontName))
                {
                    final LocationInfo shapeFile = this.locateFile(baseName + ".shx");
                    if (shapeFile != null)
                    {
                        final ShxFont shxFont = new ShxFont(baseName, shapeFile.getName());
                        try (final InputStream stream = shapeFile.openStream())
                        {
                            shxFont.load(stream);
                            f = shxFont;
                            this.fontCache.put(fontName, f);
                            return f;
                        }
                        catch (final IOException e)
                        {
                            // A read error is logged and, like a missing file, cached as null
                            // below.
                            Debug.error(e);
                        }
                    }
                    this.fontCache.put(fontName, null);
                }
                return f;
            }
        }
        return null;
    }

    /**
     * Regular fonts go through the settings' header font resolver with this drawing; getFont below
     * uses resolveBold on the same resolver.
     */
    public CadFont findFont(final String fontName, final FontListener request)
    {
        return this.settings.getHeader().resolveRegular(this, fontName, request);
    }

    public CadFont findDefaultFont(final String fontName)
    {
        // Same as findFont with no listener to notify.
        return this.findFont(fontName, (FontListener) null);
    }

    public CadFont getFont(final String fontName, final FontListener request)
    {
        return this.settings.getHeader().resolveBold(this, fontName, request);
    }

    /**
     * Resolves a font once per name, ignoring case. If the font cannot be found, the default font
     * is wrapped in a SubstitutedFont under the requested name. The default is itself resolved and
     * cached once, with null recording a failure. Later calls return the cached entry, or null.
     * A font that the background search loads later replaces its fallback entry.
     */
    CadFont loadFontWithFallback(final String fontName, final String defaultName, final FontListener request)
    {
        // The whole lookup holds the loadedFonts lock, so each name is resolved once; a listener
        // call from another thread waits until the lookup is done.
        synchronized (this.loadedFonts)
        {
            if (!this.loadedFonts.containsKey(fontName))
            {
                CadFont font = null;
                boolean isFallback = false;
                // The listener replaces the entry with the font that arrives later, marked as no
                // fallback, and then notifies the caller's listener, if any.
                OrderedPair<CadFont, Boolean> resolved = FontResolver.lookupFont(fontName, this, null, new FontListener()
                {
                    @Override
                    public void onFontLoaded(final CadFont loaded)
                    {
                        synchronized (Drawing.this.loadedFonts)
                        {
                            Drawing.this.loadedFonts.put(fontName, new FontSpec(fontName, loaded, false));
                        }
                        if (request != null)
                        {
                            request.onFontLoaded(loaded);
                        }
                    }

                    @Override
                    public CadFont getFont()
                    {
                        return request != null ? request.getFont() : null;
                    }
                });
                // The monitor is reentrant, so a listener that fired during lookupFont on this
                // thread has already stored an entry; that entry wins.
                if (this.loadedFonts.containsKey(fontName))
                {
                    return this.loadedFonts.get(fontName).getFont();
                }
                font = resolved.first;
                if (font == null)
                {
                    // Fallback chain: the cached default, else the default name resolved now, else
                    // the minimal settings' default SHX font; total failure caches null under the
                    // default name so it is not retried.
                    FontSpec fe = this.loadedFonts.get(defaultName);

                    if (fe == null && !this.loadedFonts.containsKey(defaultName))
                    {
                        resolved = FontResolver.lookupFont(defaultName, this, null, request);
                        font = resolved.first;
                        if (font == null)
                        {
                            font = FontResolver.lookupFont(FontSettings.MINIMAL_SETTINGS.getDefaultShxName(), this, null, request).first;
                        }
                        if (font == null)
                        {
                            Debug.warn("Cannot load default font %0!", defaultName);
                            this.loadedFonts.put(defaultName, (FontSpec) null);
                        }
                        else
                        {
                            fe = new FontSpec(defaultName, font, false);
                            this.loadedFonts.put(defaultName, fe);
                        }
                    }

                    // The requested name gets its own entry, marked as fallback, holding the
                    // default font wrapped under that name.
                    if (fe != null)
                    {
                        font = new SubstitutedFont(fontName, fe.getFont());
                        isFallback = true;

                        resolved = OrderedPair.<CadFont, Boolean>of(font, isFallback);
                    }
                }
                if (font == null)
                {
                    this.loadedFonts.put(fontName, (FontSpec) null);
                    return null;
                }
                // For a font found directly, the fallback flag comes from the lookup's own result.
                final FontSpec entry = new FontSpec(fontName, resolved.first, resolved.second);
                this.loadedFonts.put(fontName, entry);
                return resolved.first;
            }

            final FontSpec entry = this.loadedFonts.get(fontName);
            return entry == null ? null : entry.getFont();
        }
    }

    /**
     * Looks up the fonts of the text styles and waits until those searched in the background have
     * been loaded, but not past the deadline (in {@link System#currentTimeMillis()} time).
     *
     * @param deadline the latest time to return
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public void awaitStyleFonts(final long deadline) throws InterruptedException
    {
        if (this.tables != null)
        {
            // Each style's main font is requested through findFont and its big font through
            // getFont, skipping null or empty names; awaitLoading then waits for the searches
            // these requests started.
            for (final TextStyleRecord style : this.tables.getTextStyles())
            {
                final String font = style.getFont();
                final String bigFont = style.getBigFontName();
                if (font != null && !font.isEmpty())
                {
                    this.findFont(font, (FontListener) null);
                }
                if (bigFont != null && !bigFont.isEmpty())
                {
                    this.getFont(bigFont, (FontListener) null);
                }
            }
        }
        FontResolver.awaitLoading(deadline);
    }

    /**
     * Returns the external reference for the given path, creating it if necessary.
     *
     * @param path the path name of the XRef file
     * @param locationName the (relative) location of the XRef file
     * @param quietly don't report missing xrefs
     *
     * @return the external reference
     */
    public DocumentHandle getOrCreateXref(final String path, final String locationName, boolean quietly)
    {
        // Keyed case-insensitively by path. A root drawing creates the reference itself and, once
        // it is loaded, has the loaded drawing link to its parent. A child drawing asks its
        // parent, which is always the root, and wraps the shared reference in a ProxyTask, so one
        // tree of drawings shares one reference per path. The hidden flag is set on every call, so
        // the last caller's quietly value wins.
        synchronized (this.xrefs)
        {
            DocumentHandle x = this.xrefs.get(path);
            if (x == null)
            {
                if (this.parentDrawing == null)
                {
                    x = new ExternalReferenceImpl(this, path, locationName);
                    x.addListener((x1, oldState, newState) -> {
                        if (newState == DocumentHandle.LoadState.Loaded)
                        {
                            x1.getContent().linkParent();
                        }
                    });
                }
                else
                {
                    x = new ProxyTask(this.parentDrawing.getOrCreateXref(path, locationName, quietly), this);
                }
                this.xrefs.put(path, x);
            }
            x.setHidden(quietly);
            return x;
        }
    }

    /**
     * Passes the load wish on as the handle's locked flag.
     */
    public void setXrefLoadState(DocumentHandle x, boolean load)
    {
        x.setLocked(load);
    }

    public List<DocumentHandle> listXrefs()
    {
        synchronized (this.xrefs)
        {
            return new ArrayList<>(this.xrefs.values());
        }
    }

    public DocumentHandle findXref(String name)
    {
        synchronized (this.xrefs)
        {
            return this.xrefs.get(name);
        }
    }

    /**
     * Loads with the IMMEDIATE scheduler instead of the configured one.
     */
    public void loadXrefs(DocumentLoader transform, ReadErrorData errorData)
    {
        this.loadXrefsWith(transform, LoaderSettings.withExecutor(this.settings, TaskScheduler.IMMEDIATE), errorData);
    }

    /**
     * Adds a recursion listener only when the settings ask for a recursive mode: once a reference
     * reaches Loaded, its content loads its own references with the same loader, settings and
     * error data if it is open and LoadXRefsRecursively is set, or modified and
     * LoadOverlaysRecursively is set. The references are copied under the lock and loaded outside
     * it, so loading, which may reach this map again through child drawings, runs without the lock
     * held.
     */
    private void loadXrefsWith(DocumentLoader transform, DrawingOptions ls, ReadErrorData errorData)
    {
        final Iterables<LoadMode> args = ls.getLayers();

        final DocumentHandle.StateListener listener = args.containsAny(LoadMode.RECURSIVE_ONLY) ?
            (x, oldState, newState) -> {
                if (newState == DocumentHandle.LoadState.Loaded &&
                        (
                                x.isOpen() && args.contains(LoadMode.LoadXRefsRecursively) ||
                                x.isModified() && args.contains(LoadMode.LoadOverlaysRecursively)
                        )
                )
                {
                    x.getContent().loadXrefsWith(transform, ls, errorData);
                }
            }
            : null;

        final List<DocumentHandle> refs;
        synchronized (this.xrefs)
        {
            refs = new ArrayList<>(this.xrefs.values());
        }

        for (final DocumentHandle x : refs)
        {
            if (listener != null)
            {
                x.addListener(listener);
            }
            x.load(transform, ls, errorData);
        }
    }

    /**
     * Runs when a reference finishes loading: a drawing with a parent writes its table block data
     * into that parent; a root drawing does nothing.
     */
    private void linkParent()
    {
        if (this.parentDrawing == null)
        {
            return;
        }
        this.getTables().writeBlockData(this.parentDrawing);
    }

    public boolean hasXrefs()
    {
        synchronized (this.xrefs)
        {
            return !this.xrefs.isEmpty();
        }
    }

    /**
     * Live view of the cache; entries may be null for fonts that could not be loaded.
     */
    public Collection<FontSpec> getLoadedFonts()
    {
        return this.loadedFonts.values();
    }

    /**
     * All ImageRef objects in OBJECTS, or an empty list for versions without that section.
     */
    public Collection<ImageRef> getImageDefinitions()
    {
        final ObjectsSection objects = this.getObjects();
        if (objects == null)
        {
            return Collections.emptyList();
        }
        return Lists.ofType(objects.getObjects(), ImageRef.class);
    }

    public Ref<Drawing> getListeners()
    {
        return this.listenerSupport;
    }

    public EntityFactory getEntityRegistry()
    {
        return this.settings.getFile();
    }

    /**
     * Built once from the root dictionary's DWGPROPS entry and cached in properties under
     * AcDb:SummaryInfo, where the bridge's setProperty may also have put it. When no entry exists
     * nothing is cached, so later calls look again.
     */
    public SummaryInfo getSummaryInfo()
    {
        SummaryInfo summary = (SummaryInfo) this.properties.get("AcDb:SummaryInfo");
        if (summary == null && this.objects != null)
        {
            final Camera data = this.objects.getRootDictionary().getEntryObject("DWGPROPS", Camera.class);
            if (data != null)
            {
                summary = (SummaryInfo) DocumentInfo.fromSource(data);
                this.properties.put("AcDb:SummaryInfo", summary);
            }
        }
        return summary;
    }

    /**
     * Combines file name, header and summary info into a new object on each call.
     */
    public MergedProperties getDocumentInfo()
    {
        return new MergedProperties(this.getFileName(), this.getHeader(), this.getSummaryInfo());
    }

    /**
     * Returns the factory interface through which another source fills this drawing. loading is
     * set at once, so handle clashes keep the values being filled in; finish runs the deferred
     * tasks, which ends the loading state. Most methods forward to ObjectFactory.adapter with this
     * drawing.
     */
    public DatabaseContext createBridge()
    {
        this.loading = true;

        return new DatabaseContext()
        {
            @Override
            public BlockTableRecord getOrCreateBlockRecord(String name)
            {
                return Drawing.this.getOrCreateBlockRecord(name);
            }

            @Override
            public BlockBegin createBlockFor(BlockTableRecord br)
            {
                return ObjectFactory.adapter.ensureBlockDef(br);
            }

            @Override
            public AttributeDefinition createAttributeDefinition()
            {
                return ObjectFactory.adapter.newAttributeDefinition(Drawing.this);
            }

            @Override
            public Attribute createAttribute()
            {
                return ObjectFactory.adapter.newAttribute(Drawing.this);
            }

            @Override
            public ShapeEntity createShape()
            {
                return ObjectFactory.adapter.newShapeEntity(Drawing.this);
            }

            @Override
            public Layout createLayout()
            {
                return ObjectFactory.adapter.newLayout(Drawing.this);
            }

            @Override
            public MLine createMLine()
            {
                return ObjectFactory.adapter.newMLine(Drawing.this);
            }

            @Override
            public Group createGroup()
            {
                return ObjectFactory.adapter.newGroup(Drawing.this);
            }

            @Override
            public TableEntity createTableEntity()
            {
                return ObjectFactory.adapter.newTableEntity(Drawing.this);
            }

            @Override
            public DbColor createColor()
            {
                return ObjectFactory.adapter.newDbColor(Drawing.this);
            }

            @Override
            public DimAssoc createDimAssoc()
            {
                return ObjectFactory.adapter.newDimAssoc(Drawing.this);
            }

            @Override
            public void setDimAssocOwner(DimAssoc dimAssoc, Handle handle)
            {
                ObjectFactory.adapter.setDimAssocOwner(dimAssoc, handle);
            }

            @Override
            public OleFrame createOleFrame()
            {
                return ObjectFactory.adapter.newOleFrame(Drawing.this);
            }

            @Override
            public Ole2Frame createOle2Frame()
            {
                return ObjectFactory.adapter.newOle2Frame(Drawing.this);
            }

            @Override
            public void setRawData(final OleObject<?> object, final short type, final byte[] data)
            {
                ObjectFactory.adapter.initOleObject(object, type, data);
            }

            @Override
            public ImageRef createImageDefinition()
            {
                return ObjectFactory.adapter.newImageRef(Drawing.this);
            }

            @Override
            public void setPolylineFlags(final Polyline<?, ?, ?> pl, final Iterables<Polyline.TypeFlags> flags)
            {
                ObjectFactory.adapter.setPolylineFlags(pl, flags);
            }

            @Override
            public void setEntityFlags(final PolylineVertex<?, ?> entity, final Iterables<PolylineVertex.VertexType> flags)
            {
                ObjectFactory.adapter.setVertexTypes(entity, flags);
            }

            @Override
            public Polyline2d.Vertex2d createPolyline2dBuilder()
            {
                return ObjectFactory.adapter.newVertex2d(Drawing.this);
            }

            @Override
            public Polyline3D.Vertex3D createLeaderBuilder()
            {
                return ObjectFactory.adapter.newVertex3D(Drawing.this);
            }

            @Override
            public PolygonMesh.PolygonMeshVertex createToleranceBuilder()
            {
                return ObjectFactory.adapter.newMeshVertex(Drawing.this);
            }

            @Override
            public PolyFaceMesh.PolyFaceVertex createMLineSegment()
            {
                return ObjectFactory.adapter.newPolyFaceVertex(Drawing.this);
            }

            @Override
            public PolyFaceMesh.FaceRecord createMLineVertex()
            {
                return ObjectFactory.adapter.newFaceRecord(Drawing.this);
            }

            @Override
            public SortentsTable createSortEntities()
            {
                return ObjectFactory.adapter.newSortentsTable(Drawing.this);
            }

            @Override
            public Material createMaterial()
            {
                return ObjectFactory.adapter.newMaterial(Drawing.this);
            }

            @Override
            public VisualStyle createVisualStyle()
            {
                return ObjectFactory.adapter.newVisualStyle(Drawing.this);
            }

            @Override
            public NamedPlotSettings createPlotSettings()
            {
                return ObjectFactory.adapter.newPlotSettings(Drawing.this);
            }

            @Override
            public Leader createMLeader()
            {
                return ObjectFactory.adapter.newLeader(Drawing.this);
            }

            @Override
            public MLeaderStyle createMLeaderStyle()
            {
                return ObjectFactory.adapter.newMLeaderStyle(Drawing.this);
            }

            @Override
            public void setSortentsBlock(SortentsTable table, BlockTableRecord record)
            {
                ObjectFactory.adapter.setSortentsBlock(table, record);
            }

            @Override
            public void setHandleValue(Handle handle, long newValue)
            {
                ObjectFactory.adapter.setHandleValue(handle, newValue, true);
            }

            @Override
            public void setLayoutBlockHandles(long paper, long model)
            {
                // Creates the paper space and model space block records under the given handles.
                ObjectFactory.adapter.createBlockRecord(Drawing.this, "*Paper_Space", paper);
                ObjectFactory.adapter.createBlockRecord(Drawing.this, "*Model_Space", model);
            }

            // Each table handle setter from here on forwards its value to the matching symbol
            // table.
            @Override
            public void setLayerTableHandle(long layer)
            {
                Drawing.this.getTables().setLayerTableHandle(layer);
            }

            @Override
            public void setUcsTableHandle(long ucs)
            {
                Drawing.this.getTables().setUcsTableHandle(ucs);
            }

            @Override
            public void setViewportTableHandle(long vpt)
            {
                Drawing.this.getTables().setViewportTableHandle(vpt);
            }

            @Override
            public void setBlockRecordTableHandle(long block)
            {
                Drawing.this.getTables().setBlockRecordTableHandle(block);
            }

            @Override
            public void setTextStyleTableHandle(long textStyle)
            {
                Drawing.this.getTables().setTextStyleTableHandle(textStyle);
            }

            @Override
            public void setLineTypeTableHandle(long lineType)
            {
                Drawing.this.getTables().setLineTypeTableHandle(lineType);
            }

            @Override
            public void setAppIdTableHandle(long appId)
            {
                Drawing.this.getTables().setAppIdTableHandle(appId);
            }

            @Override
            public void setDimStyleTableHandle(long dimStyle)
            {
                Drawing.this.getTables().setDimStyleTableHandle(dimStyle);
            }

            @Override
            public void setViewTableHandle(long viewStyle)
            {
                Drawing.this.getTables().setViewTableHandle(viewStyle);
            }

            @Override
            public void setProperty(String key, Object value)
            {
                // Every property is stored; summary info is also copied into the header's title,
                // subject, author, keywords, comments and last-saved-by fields, so the header must
                // exist by then.
                Drawing.this.properties.put(key, value);

                if ("AcDb:SummaryInfo".equals(key))
                {
                    final SummaryInfo info = (SummaryInfo) value;
                    Drawing.this.header.setTitle(info.getTitle());
                    Drawing.this.header.setSubject(info.getSubject());
                    Drawing.this.header.setAuthor(info.getAuthor());
                    Drawing.this.header.setKeywords(info.getKeywords());
                    Drawing.this.header.setComments(info.getComments());
                    Drawing.this.header.setLastSavedBy(info.getLastSavedBy());
                }
            }

            @Override
            public void addReactor(final CopyTarget<?> object, final Handle reactor)
            {
                ObjectFactory.adapter.addReactor(object, reactor);
            }

            @Override
            public DictionaryTable getOrCreateAcdsData()
            {
                // Creates and registers the ACDSDATA section on the first call; registerSection
                // sets the acdsData field from the new table's name, which is what the second
                // return reads.
                if (Drawing.this.acdsData != null)
                {
                    return Drawing.this.acdsData;
                }
                Drawing.this.registerSection(ObjectFactory.adapter.createDictionaryTable(Drawing.this));
                return Drawing.this.acdsData;
            }

            @Override
            public boolean isMviewRecord(Viewport viewport)
            {
                return ObjectFactory.adapter.isMviewRecord(viewport);
            }

            @Override
            public Geometry.GeometryNode createRow(final Geometry owner, final int color, final int dataType)
            {
                return ObjectFactory.adapter.createNode(owner, color, dataType);
            }

            @Override
            public void setRowData(final Geometry.GeometryNode result, final int value1, final int value2, final int value3, final int value4)
            {
                ObjectFactory.adapter.setNodeEdges(result, value1, value2, value3, value4);
            }

            @Override
            public Geometry.Edge createCell(final Geometry owner, final int index, final int nRows, final int nColumns, final int nFields, final int rowType, final int columnType, final int fieldType, final int itemType)
            {
                return ObjectFactory.adapter.createEdge(owner, index, nRows, nColumns, nFields, rowType, columnType, fieldType, itemType);
            }

            @Override
            public void finish()
            {
                // Ends the filling: runs the deferred tasks, clears loading and recomposes.
                Drawing.this.runDeferredTasks();
            }
        };
    }

    /**
     * Read-only view; entries are added by this class and by the bridge's setProperty.
     */
    public Map<String, Object> getProperties()
    {
        return Collections.unmodifiableMap(this.properties);
    }

    /**
     * Returns the registered layouts in handle order, as a read-only view.
     */
    public Collection<Layout> getStyleMap()
    {
        return Collections.unmodifiableCollection(this.layouts.values());
    }

    /**
     * Returns the default plot style object, or {@code null} for versions without objects.
     */
    public DxfObject<?> getDefaultPlotStyle()
    {
        return this.objects != null ? this.objects.getPlotStyle() : null;
    }

    /**
     * Claims the layout for this drawing and keys it by handle; a layout with the same handle
     * replaces the earlier one.
     */
    public void addPlotStyle(Layout layout)
    {
        layout.setDrawing(this);
        this.layouts.put(layout.getHandle(), layout);
    }

    /**
     * Removal goes by handle; the assertion checks that the removed layout is this very instance.
     */
    public void removePlotStyle(Layout layout)
    {
        layout.setDrawing(this);
        final Layout removed = this.layouts.remove(layout.getHandle());
        assert (removed == layout);
    }

    /**
     * The index counts only layouts that are not erased, in handle order: with A erased, then B
     * and C, index 0 gives B and 1 gives C. Negative indexes give null; too large ones are logged
     * and give null.
     */
    public Layout getPlotStyleAt(int index)
    {
        if (index >= 0)
        {
            final ListLike<Layout> sequence = ListLike.of(this.layouts.values());
            try
            {
                return Lists.get(sequence.filter((Predicate<Layout>) l -> {return !l.isErased();}), index);
            }
            catch (IndexOutOfBoundsException e)
            {
                Debug.error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the one shared empty collection under any element type; the cast holds because it
     * never contains an element.
     */
    @SuppressWarnings("unchecked")
    private <T> EmptyObjectCollection<T> nullCollectionOf(Class<T> type)
    {
        return (EmptyObjectCollection<T>)this.nullObjects;
    }

    private final EmptyObjectCollection<Object> nullObjects = new EmptyObjectCollection<Object>();
    /**
     * Empty NamedCollection for drawings without OBJECTS: it is always empty, getByName gives null
     * and add throws a version error.
     */
    private class EmptyObjectCollection<T> extends AbstractCollection<T> implements NamedCollection<T>
    {
        @Override
        public Iterator<T> iterator()
        {
            return new Iterator<T>()
            {
                @Override
                public boolean hasNext()
                {
                    return false;
                }

                @Override
                public T next()
                {
                    return null;
                }

                @Override
                public void remove()
                {
                    // NOP
                }
            };
        }

        @Override
        public int size()
        {
            return 0;
        }

        @Override
        public boolean add(T o)
        {
            throw new DrawingOperationException("err!UnsupportedOperationForVersion", Drawing.this.getVersion());
        }

        @Override
        public boolean isEmpty()
        {
            return true;
        }

        @Override
        public T getByName(String title)
        {
            return null;
        }
    }

    /**
     * Copies the entities section's active view into the *Active viewport record: height, centre,
     * view direction and target, plus the aspect ratio when the width is non-zero, as width 40 and
     * height 30 giving 1.333. Nothing changes while the view state is inactive.
     */
    public void syncActiveViewport()
    {
        final ViewState viewState = getEntities().getViewState();
        if (viewState.isActive())
        {
            final ViewportEntity vp = getViewport("*Active");

            final ViewParameters parameters = viewState.getParameters();
            if (parameters.getWidth() != 0.0)
            {
                vp.setAspectRatio(parameters.getWidth() / parameters.getHeight());
            }
            vp.setViewHeight(parameters.getHeight());
            vp.setCenter(viewState.getTransform().getCenter());
            vp.setViewDirection(ViewParameters.Direction.toVector(parameters.getDirection()));
            vp.setViewTarget(viewState.getTransform().getTarget());
        }
    }

    /**
     * True unless the ANNOALLVISIBLE dictionary variable is exactly 0; a missing value counts as
     * true.
     */
    public boolean isAnnoAllVisible()
    {
        return getDictionaryFlag("ANNOALLVISIBLE", true);
    }

    /**
     * Sets the next handle to hand out. The floor is 1024 without registered objects, else one
     * past the highest key. With a header the $HANDSEED value is used, raised to the floor only
     * when objects exist: seed 0x200 with highest key 0x4FF gives 0x500, while an empty map keeps
     * the seed as is. Without a header the floor is used.
     */
    public void updateNextHandle()
    {
        final long high = this.objectsByHandle.isEmpty() ? 1024L : this.objectsByHandle.lastKey() + 1L;
        if (this.header != null)
        {
            this.nextHandle = this.header.getHandSeed();
            if (!this.objectsByHandle.isEmpty()
                    && Handle.HANDLE_COMPARATOR.compare(this.nextHandle, high) < 0)
            {
                this.nextHandle = high;
            }
        }
        else
        {
            this.nextHandle = high;
        }
    }

    /*  Properties  */

    private final FileType fileType;

    /**
     * Loader settings supplying read mode, encoding, repair strategies, font resolution, entity
     * registry, load modes and scheduler.
     */
    protected final DrawingOptions settings;
    /**
     * True while content is read or filled through the bridge; registerObject then renumbers the
     * existing handle on a clash instead of the new one.
     */
    private boolean                         loading;

    protected LocationInfo location;

    /**
     * Font entries by name, ignoring case; a null entry records a failed lookup.
     */
    private final transient Map<String,FontSpec>       loadedFonts     = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Ref<Drawing> listenerSupport;

    private boolean readForWriting;

    private boolean liveEditing;
    /**
     * Set when runDeferredTasks starts; from then on storeSection runs a section's tasks as it is
     * registered.
     */
    private boolean                         deferredReady;


    /*  Main structure  */

    protected HeaderVariables           header;
    protected SymbolTables tables;
    protected BlockSection              blocks;
    protected EntitiesSection           entities;
    protected DictionaryTable                          acdsData;
    protected ThumbnailImage thumbnail;

    protected DxfClassTable            classes;
    protected ObjectsSection objects;

    /*  Object state  */

    private SortedMap<Long,Handle> objectsByHandle = new TreeMap<>(Handle.HANDLE_COMPARATOR);
    /**
     * Old and new values of handles renumbered outside file I/O; only whether it is empty is
     * reported.
     */
    private List<OrderedPair<Long, Long>> renumberedHandles = new LinkedList<>();

    /**
     * NO_CLASH while a stream is read, STRICT by default otherwise, and a ClashRenamer for
     * drawings from createAt.
     */
    private NameClashResolver nameClashPolicy;
    /**
     * Next handle value, 0x400 (1024) until updateNextHandle runs, the same number
     * updateNextHandle uses as floor for an empty map.
     */
    private Long nextHandle = 0x400L;

    /*  For DXF file reading  */

    protected transient DxfFileReader dxfReader;

    /**
     * Reader line at the end of a read; -1 for created drawings and before finishRead.
     */
    private transient int readLineNumber = -1;

    /*  Runtime properties  */

    private final Map<String, Object> properties = new HashMap<>();
    private transient Collection<String> messages;
    /**
     * Per unknown entity type: occurrence count and whether any occurrence was a proxy.
     */
    private final Map<String,OrderedPair<Counter, Boolean>> unknownEntityProxies = new HashMap<>();
    private final Map<String,Counter> unknownObjects = new HashMap<>();
    /**
     * External references by path, compared ignoring case; every access holds this map's lock.
     */
    private final Map<String,DocumentHandle> xrefs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Layouts keyed by handle and ordered by Handle's natural order, which getPlotStyleAt and
     * getStyleMap depend on.
     */
    private final Map<Handle,Layout> layouts = new TreeMap<>();
    private transient final Set<String> reportedFutureEntities = new HashSet<>();
    /**
     * Most specific class requested per handle; noteObjectClass updates it under its own lock.
     */
    private transient final Map<Handle,Class<? extends CopyTarget<?>>> incorrectReferences = new TreeMap<>();
    /**
     * SHX fonts by full requested name, case-sensitive unlike loadedFonts; null values record
     * failures.
     */
    private final Map<String,CadFont> fontCache = new HashMap<>();

    private transient DatabaseSession cache;
    /**
     * Null or a root drawing, never a drawing that has a parent of its own.
     */
    private transient Drawing parentDrawing;

    /**
     * Tasks queued and not yet ended; deferredTasks run when it drops back to zero.
     */
    private final Counter taskLock = new AtomicCounter();
    private final List<Runnable> deferredTasks = new LinkedList<>();
}
