package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.CadException;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.ItemSource;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Consumer;

import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.Lists;
import unnamed.ObjectTag;
import unnamed.ParseContext;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * This class is a container object for all dimensioning settings
 */
public class DimStyle extends FlaggedObject<DimStyle> implements DimStyleSource {

    /**
     * XRef states: DimStyleUnknown plus the standard states
     */
    private static final Iterable<XRefState> entityClasses =
            Lists.concat(Lists.asIterable(XRefState.DimStyleUnknown), XREF_STATES);
    
    private static final ValueFactory emptyStringFactory = new ValueFactory() {
        @Override
        public Tag create(final short groupCode, Drawing doc) {
            return new StringValue(groupCode, "");
        }
    };

    private static final ValueFactory zeroDoubleFactory = new DoubleValueFactory(0.0);
    private static final ValueFactory oneDoubleFactory = new DoubleValueFactory(1.0);
    /**
     * Each pair lists the imperial value first and the metric value second. Here that is 0.18 and
     * 2.5.
     */
    private static final ValueFactory smallArrowFactory = new DoublePairFactory(18/100.0, 2.5);
    /**
     * This gives 0.0625 in imperial drawings and 0.625 in metric ones.
     */
    private static final ValueFactory offsetFactory = new DoublePairFactory(625/10000.0, 0.625);
    private static final ValueFactory dimLineIncrementFactory = new DoublePairFactory(38/100.0, 3.75);
    private static final ValueFactory centerMarkFactory = new DoublePairFactory(9/100.0, 2.5);

    private static final ValueFactory zeroIntFactory = new IntValueFactory(0);
    private static final ValueFactory oneIntFactory = new IntValueFactory(1);
    private static final ValueFactory zeroFillColorFactory = new IntValueFactory(0);

    private static final ValueFactory zeroOneFactory = new IntPairFactory(0, 1);
    private static final ValueFactory oneZeroFactory = new IntPairFactory(1, 0);
    private static final ValueFactory fourTwoFactory = new IntPairFactory(4, 2);
    private static final ValueFactory twoThreeFactory = new IntPairFactory(2, 3);

    private static final ValueFactory defaultPrecisionFactory = new IntValueFactory(LinearUnitFormat.DEFAULT.getCode());
    private static final ValueFactory lineWeightFactory = new IntValueFactory(-2);

    /**
     * array of defined DIMVARs
     */
    private final static DimVarDef[] dimVarDefs = new DimVarDef[] {
        // -- All versions
        new DimVarDef("DIMPOST", 3, emptyStringFactory),
        new DimVarDef("DIMAPOST", 4, emptyStringFactory),
        new DimVarDef("DIMBLK", 5, 342, DocumentVersion.R2000, emptyStringFactory),
        new DimVarDef("DIMBLK1", 6, 343, DocumentVersion.R2000, emptyStringFactory),
        new DimVarDef("DIMBLK2", 7, 344, DocumentVersion.R2000, emptyStringFactory),

        new DimVarDef("DIMSCALE", 40, oneDoubleFactory),
        new DimVarDef("DIMASZ", 41, smallArrowFactory),
        new DimVarDef("DIMEXO", 42, offsetFactory),
        new DimVarDef("DIMDLI", 43, dimLineIncrementFactory),
        new DimVarDef("DIMEXE", 44, smallArrowFactory),
        new DimVarDef("DIMRND", 45, zeroDoubleFactory),
        new DimVarDef("DIMDLE", 46, smallArrowFactory),
        new DimVarDef("DIMTP", 47, zeroDoubleFactory),
        new DimVarDef("DIMTM", 48, zeroDoubleFactory),
        new DimVarDef("DIMTXT", 140, smallArrowFactory),
        new DimVarDef("DIMCEN", 141, centerMarkFactory),
        new DimVarDef("DIMTSZ", 142, zeroDoubleFactory),
        new DimVarDef("DIMALTF", 143, oneDoubleFactory),
        new DimVarDef("DIMLFAC", 144, oneDoubleFactory),
        new DimVarDef("DIMTVP", 145, zeroDoubleFactory),
        new DimVarDef("DIMTFAC", 146, oneDoubleFactory),
        new DimVarDef("DIMGAP", 147, centerMarkFactory),
        new DimVarDef("DIMALTRND", 148, DocumentVersion.R2000, zeroDoubleFactory),

        new DimVarDef("DIMTOL", 71, zeroIntFactory),
        new DimVarDef("DIMLIM", 72, zeroIntFactory),
        new DimVarDef("DIMTIH", 73, oneZeroFactory),
        new DimVarDef("DIMTOH", 74, oneZeroFactory),
        new DimVarDef("DIMSE1", 75, zeroIntFactory),
        new DimVarDef("DIMSE2", 76, zeroIntFactory),
        new DimVarDef("DIMTAD", 77, zeroIntFactory),
        new DimVarDef("DIMZIN", 78, zeroIntFactory),
        new DimVarDef("DIMAZIN", 79, DocumentVersion.R2000, zeroIntFactory),

        new DimVarDef("DIMALT", 170, DocumentVersion.WITH_ALTERNATE_UNITS, zeroIntFactory),
        new DimVarDef("DIMALTD", 171, DocumentVersion.WITH_ALTERNATE_UNITS, new IntPairFactory(2, 3)),
        new DimVarDef("DIMTOFL", 172, DocumentVersion.WITH_TEXT_PLACEMENT_FLAGS, zeroIntFactory),
        new DimVarDef("DIMSAH", 173, DocumentVersion.WITH_TEXT_PLACEMENT_FLAGS, zeroIntFactory),
        new DimVarDef("DIMTIX", 174, DocumentVersion.WITH_TEXT_PLACEMENT_FLAGS, zeroIntFactory),
        new DimVarDef("DIMSOXD", 175, DocumentVersion.WITH_TEXT_PLACEMENT_FLAGS, zeroIntFactory),
        new DimVarDef("DIMCLRD", 176, DocumentVersion.WITH_DIM_COLORS, zeroIntFactory),
        new DimVarDef("DIMCLRE", 177, DocumentVersion.WITH_DIM_COLORS, zeroIntFactory),
        new DimVarDef("DIMCLRT", 178, DocumentVersion.WITH_DIM_COLORS, zeroIntFactory),

        new DimVarDef("DIMADEC", 179, DocumentVersion.R2000, zeroIntFactory),
        // not used from R2000 on (code -1)
        new DimVarDef("DIMUNIT", 270, -1, DocumentVersion.R13, DocumentVersion.R2000, new IntValueFactory(2)),

        new DimVarDef("DIMDEC", 271, DocumentVersion.R13, fourTwoFactory),
        new DimVarDef("DIMTDEC", 272, DocumentVersion.R13, fourTwoFactory),

        new DimVarDef("DIMALTU", 273, DocumentVersion.R13, defaultPrecisionFactory),
        new DimVarDef("DIMALTTD", 274, DocumentVersion.R13, twoThreeFactory),
        new DimVarDef("DIMTXSTY", 340, DocumentVersion.R13, new ValueFactory() {
            @Override
            public Tag create(final short groupCode, Drawing doc) {
                // Uses the drawing's standard text style, so this default depends on the drawing
                // and not on a fixed value.
                return new ObjectTag(groupCode, doc.getStandardTextStyle());
            }
        }),

        new DimVarDef("DIMAUNIT", 275, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMFRAC", 276, DocumentVersion.R2000, zeroIntFactory),
        new DimVarDef("DIMLUNIT", 277, DocumentVersion.R2000, defaultPrecisionFactory),
        new DimVarDef("DIMDSEP", 278, DocumentVersion.R2000, new IntValueFactory(0x2E)),
        new DimVarDef("DIMTMOVE", 279, DocumentVersion.R2000, zeroIntFactory),
        new DimVarDef("DIMJUST", 280, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMSD1", 281, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMSD2", 282, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMTOLJ", 283, DocumentVersion.R13,
                      new IntPairFactory(VerticalPosition.defaultPosition.ordinal(),
                                         VerticalPosition.topPosition.ordinal())),
        new DimVarDef("DIMTZIN", 284, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMALTZ", 285, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMALTTZ", 286, DocumentVersion.R13, zeroIntFactory),

        // not used from R2000 on (code -1)
        new DimVarDef("DIMFIT", 287, -1, DocumentVersion.R13, DocumentVersion.R2000, new IntValueFactory(4)),

        new DimVarDef("DIMUPT", 288, DocumentVersion.R13, zeroIntFactory),
        new DimVarDef("DIMATFIT", 289, DocumentVersion.R2000, new IntValueFactory(DimFit.DEFAULT.ordinal())),
        new DimVarDef("DIMLDRBLK", 341, DocumentVersion.R2000, emptyStringFactory),
        new DimVarDef("DIMLWD", 371, DocumentVersion.R2000, lineWeightFactory),
        new DimVarDef("DIMLWE", 372, DocumentVersion.R2000, lineWeightFactory),

        new DimVarDef("DIMFXL", 49, DocumentVersion.R2007, oneDoubleFactory),
        new DimVarDef("DIMFXLON", 290, DocumentVersion.R2007, zeroIntFactory),

        new DimVarDef("DIMJOGANG", 50, DocumentVersion.R2007, new ValueFactory() {
            @Override
            public Tag create(final short groupCode, Drawing doc) {
                return new DoubleTag((short) 50, 45.0);
            }
        }),
        new DimVarDef("DIMTFILLCLR", 70, DocumentVersion.R2007, zeroFillColorFactory),
        new DimVarDef("DIMTFILL", 69, DocumentVersion.R2007, zeroFillColorFactory),

        new DimVarDef("DIMLTYPE", 345, DocumentVersion.R2007, emptyStringFactory),
        new DimVarDef("DIMLTEX1", 346, DocumentVersion.R2007, emptyStringFactory),
        new DimVarDef("DIMLTEX2", 347, DocumentVersion.R2007, emptyStringFactory),
        new DimVarDef("DIMTXTDIRECTION", 295, DocumentVersion.WITH_TEXT_DIRECTION, zeroIntFactory)
    };

    /**
     * Lookup map maps DocumentVersion to specific array of DIMVAR names. The array is index with
     * the DIMVAR code
     */
    private final static Map<DocumentVersion, String[]> namesByCode = new HashMap<DocumentVersion, String[]>();

    /**
     * Lookup map maps names to DimVarDef
     */
    private final static Map<String, DimVarDef> defsByName = new HashMap<String, DimVarDef>();

    /**
     * Maxmimum code ever used by DIMVARs
     */
    public final static int maxCode;

    static {
        // Population the namesByCode array
        short maxSeenCode = 0;
        // Builds one code-to-name array per version. Codes of -1 are skipped, so each slot holds a
        // name only if that DIMVAR exists in the version. Every array is sized to that version's
        // highest code plus one, so with 372 as the highest code the array has 373 slots, most of
        // them null.
        for (DocumentVersion version : DocumentVersion.getAll()) {
            short maxCodeForVersion = 0;
            for (DimVarDef def : dimVarDefs) {
                final short code = def.getCode(version);
                if (code > maxCodeForVersion) {
                    maxCodeForVersion = code;
                }
            }
            final String[] namesArray = new String[maxCodeForVersion + 1]; // Potential waste
            if (maxCodeForVersion > maxSeenCode) {
                maxSeenCode = maxCodeForVersion;
            }
            for (DimVarDef def : dimVarDefs) {
                final String name = def.getName();
                final short code = def.getCode(version);
                if (code != -1) {
                    namesArray[code] = name;
                }
            }
            namesByCode.put(version, namesArray);
        }
        // maxCode is the largest code across all versions, not just the newest one.
        maxCode = maxSeenCode;
        // Populate the defsByName map
        for (DimVarDef def : dimVarDefs) {
            final String name = def.getName();
            defsByName.put(name, def);
        }
    }

    private final List<Tag> groups = new LinkedList<Tag>();
    private final Map<String, Tag> groupsByName = new HashMap<String, Tag>();

    public DimStyle(Drawing doc) {
        super(doc);
    }

    public DimStyle(final String name, Drawing doc) {
        super(name, doc);
    
        // A new named style gets a default group for every DIMVAR that exists in the drawing's
        // version. DIMVARs that do not exist there yield null and are left out.
        for (DimVarDef def : dimVarDefs) {
            final Tag g = def.createValue(doc);
            if (g != null) {
                groups.add(g);
            }
        }
    }

    @Override
    protected void copyFrom(final CopyTarget cn, DatabaseSession session) {
        super.copyFrom(cn, session);
        copyGroupsFrom((DimStyle) cn, session);
    }

    public void copyGroupsFrom(final DimStyle source, DatabaseSession session) {
        // The existing groups are dropped first, so the copy replaces them instead of merging.
        groups.clear();
        for (final Tag group : source.groups) {
            groups.add(group);
            // An object reference points at the copy of its object once that exists.
            if (group instanceof ObjectTag) {
                final int index = groups.size() - 1;
                final short code = group.getGroupCode();
                session.copyReference(((ObjectTag) group).getValue(), DatabaseSession.CreateMode.SharedCreate,
                        (original, copy) -> groups.set(index, new ObjectTag(code, copy)));
            }
        }
    }

    public DimStyle findInDocument(Drawing doc) {
        return doc.findDimStyle(getName());
    }

    protected DimStyle createEmpty(Drawing doc) {
        return new DimStyle(doc);
    }

    public String getTableName() {
        return "DIMSTYLE"; //$NON-NLS-1$
    }

    /**
     * Returns "AcDbDimStyleTableRecord".
     *
     * @return "AcDbDimStyleTableRecord"
     */
    @Override
    public String getSubclassMarker() {
        return "AcDbDimStyleTableRecord";
    }

    /**
     * Once read, the groups are indexed by their DIMVAR names and missing ones get defaults.
     */
    @Override
    public boolean validate(final ParseContext context) {
        // The DIMTXSTY default is looked up in the STYLE table, which a file may list after this
        // one; like a layer's line type, the groups are then filled in once the file is read.
        if (getDrawing().getTables().stylesTable() != null) {
            populateGroups();
        } else {
            context.defer(this::populateGroups);
        }
        return super.validate(context);
    }

    protected void populateGroups() {
        final DocumentVersion version = getDxfVersion();
        final String[] namesArray = namesByCode.get(version);
        for (Tag g : groups) {
            final short code = g.getGroupCode();
            // Codes beyond this version's array cannot name a DIMVAR. These groups stay in the
            // list but get no name lookup.
            final String name = (code >= namesArray.length) ? null : namesArray[code];
            if (name != null) {
                groupsByName.put(name, g);
            }
        }
        // Fills in defaults for DIMVARs that were not read. They go only into groupsByName and not
        // into groups, so they can be looked up but are never written by writeData.
        Drawing doc = getDrawing();
        for (DimVarDef def : dimVarDefs) {
            final String name = def.getName();
            if (!groupsByName.containsKey(name)) {
                final Tag g = def.createValue(doc);
                if (g != null) {
                    groupsByName.put(name, g);
                }
            }
        }
    }

    protected void clearGroups() {
        groupsByName.clear();
    }

    protected short getObjectType() {
        return 105;
    }

    private static boolean isValidCodeFor(final short code, final DocumentVersion version) {
        for (DimVarDef def : dimVarDefs) {
            // A code is valid if any DIMVAR uses it in this version. DIMVARs that do not exist in
            // the version have code -1, so -1 is never a real code.
            if (def.getCode(version) == code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean readDouble(final short code, final double value, ParseContext ctx) {
        // Step 1: Try superclass
        if (!super.readDouble(code, value, ctx)) {
            // Step 2: Try a DIMVAR group
            if (!isValidCodeFor(code, ctx.getCache())) {
                return false;
            }
            groups.add(new DoubleTag(code, value));
        }
        return true;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext ctx) {
        // Step 1: Try superclass
        if (!super.readString(code, value, ctx)) {
            // Step 2: Try a DIMVAR group
            if (!isValidCodeFor(code, ctx.getCache())) {
                return false;
            }
            groups.add(new StringValue(code, value));
            // Handle-typed codes are kept as strings first. The list index is captured now, so the
            // callback later swaps in an ObjectTag at the same position. Entries must therefore
            // not be inserted or removed before the handle resolves.
            if (Tag.typeOf(code) == Tag.HANDLE) {
                final int index = groups.size() - 1;
                final long handle = Handle.parseHandle(value);
                // A handle of 0 means no reference, so no resolution is requested and the string
                // stays.
                if (handle != 0L) {
                    // replace the string value by an object reference once the handle is resolved
                    ctx.onHandleResolved(Long.valueOf(handle), resolved -> groups.set(index, new ObjectTag(code, resolved)));
                }
            }
        }
        return true;
    }

    @Override
    public boolean readShort(final short code, short value, final ParseContext ctx) {
        // Step 1: Try superclass
        if (!super.readShort(code, value, ctx)) {
            // Step 2: Try a DIMVAR group
            if (!isValidCodeFor(code, ctx.getCache())) {
                return false;
            }
            // Flag values take the same path. Any code that is a DIMVAR code in this version is
            // stored as a plain group.
            groups.add(Tag.create(code, value));
        }
        return true;
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext ctx) {
        // Step 1: Try superclass
        if (!super.readInt(code, value, ctx)) {
            // Step 2: Try a DIMVAR group
            if (!isValidCodeFor(code, ctx.getCache())) {
                return false;
            }
            groups.add(new IntValue(code, value));
        }
        return true;
    }
    
    @Override
    public void writeData(TrackingWriter writer) {
        // The record fields come first, then the DIMVAR groups in list order, which is the order
        // they were read or added.
        writeFields(writer);
        for (Tag group : groups) {
            writer.writeTag(group);
        }
    }

    /**
     * Accepts a CopyVisitor object and invokes the appropriate "visit..." method of that object
     *
     * @param copyVisitor the visitor object
     */
    @Override
    protected void collectHandles(final CopyTarget.CopyVisitor copyVisitor) {
        super.collectHandles(copyVisitor);
        copyVisitor.addAllReferences(groups, getDrawing());
    }

    @Override
    public Tag getValue(final String name) {
        // A missing local value falls through to the drawing's DIMVAR defaults when they exist.
        final Tag cached = groupsByName.get(name);
        if (cached != null) {
            return cached;
        } else {
            // Fall back to the drawing's DIMVAR defaults
            final DimStyleSource txtStyles = getDrawing().getDimVarDefaults();
            if (txtStyles != null) {
                return txtStyles.getValue(name);
            } else {
                return cached;
            }
        }
    }

    @Override
    public void setValue(final String name, Tag grp)  {
        // Check that group code is correct (recode, if necessary)
        final short desiredCode = defsByName.get(name).getCode(getDxfVersion());
        final short groupCode = grp.getGroupCode();
        if (desiredCode != groupCode) {
            try {
                grp = grp.withGroupCode(desiredCode);
            } catch (CadException e) {
                Debug.error(e);
                // A group that cannot take the new code is rejected with an exception rather than
                // stored under the wrong code.
                throw new UnexpectedGroupException(
                        String.format("Cannot recode group from %s to %s",
                                      groupCode, desiredCode), e);
            }
        }
        putGroup(name, grp);
    }

    @Override
    public <T extends CopyTarget<T> & NamedEntity>
    void setValue(final String name, final short groupCode, T entity) {
        // Handle codes store a reference to the entity itself. Other codes store its name, and a
        // null entity is stored as the empty string.
        final short dimGroupCode = defsByName.get(name).getCode(getDxfVersion());
        if (Tag.typeOf(dimGroupCode) == Tag.HANDLE) {
            putGroup(name, new ObjectTag(dimGroupCode, entity));
        } else {
            putGroup(name, new StringValue(dimGroupCode, entity != null ? ((NamedEntity) entity).getName() : ""));
        }
    }

    @Override
    public Tag getValue(final int code) {
        // Codes that name no DIMVAR in this drawing's version skip the local lookup and go
        // straight to the drawing defaults.
        final String name = getNameForCode(getDrawing().getVersion(), code);
        final Tag cachedValue;
        if (name != null) {
            cachedValue = groupsByName.get(name);
            if (cachedValue != null) {
                return cachedValue;
            }
        }
        
        // Fall back to the drawing's DIMVAR defaults
        final DimStyleSource txtStyles = getDrawing().getDimVarDefaults();
        return (txtStyles != null) ? txtStyles.getValue(code) : null; 
    }

    /**
     * Keeps the list and the name map consistent. The first list entry with the same group code is
     * replaced in place, which keeps its write position, and the group is appended only if no such
     * entry exists.
     */
    private void putGroup(final String name, Tag grp) {
        final short groupCode = grp.getGroupCode();
        groupsByName.put(name, grp);
        final ListIterator<Tag> it = groups.listIterator();
        while (it.hasNext()) {
            final Tag g = it.next();
            if (g.getGroupCode() == groupCode) {
                it.set(grp);
                return;
            }
        }
        groups.add(grp);
    }

    /**
     * Accepts a query visitor
     *
     * @param queryVisitor query visitor
     */
    @Override
    public void accept(final TableRecordVisitor queryVisitor) {
        queryVisitor.visit(this);
    }

    @Override
    public boolean visit(final TableRecordVisitor queryVisitor) {
        return queryVisitor.accepts(this);
    }

    /**
     * Returns the name of the DIMVAR that corresponds with the specified numerical code for a given
     * drawing version. Returns null if the group code is not used by that drawing version
     *
     * @param docVersion the drawing version
     * @param code the DIMVAR code to check for
     * @return the DIMVAR name (or null)
     */
    public static String getNameForCode(final DocumentVersion docVersion, final int code) {
        final String[] namesArray = namesByCode.get(docVersion);
        // Negative codes, including -1, and codes beyond the array give null rather than an index
        // exception.
        return (code >= namesArray.length || code < 0) ? null : namesArray[code];
    }

    /**
     * Returns the numerical code of a DIMVAR for a given drawing version by the name. Returns -1
     * if the DIMVAR does not exist or is not used by that drawing version
     *
     * @param docVersion the drawing version
     * @param name the DIMVAR name to check for
     * @return the numericl code (or -1)
     */
    public static short getCodeFor(final DocumentVersion docVersion, final String name) {
        final DimVarDef def = defsByName.get(name);
        // Unknown names give -1, the same result as a DIMVAR that does not exist in that version.
        return (def == null) ? -1 : def.getCode(docVersion);
    }

    /**
     * Returns an iterable of all known {@link XRefState}s of this entity class.
     */
    @Override
    public Iterable<XRefState> getXrefStates() {
        return entityClasses;
    }

    /**
     * Collects the properties of this object.
     * @param consumer that accepts the collected properties
     */
    @Override
    public void collectProperties(Consumer consumer) {
        super.collectProperties(consumer);
        int idx = 0;
        // The numbering counts only emitted properties. A handle group with a null value is
        // skipped entirely and does not use up a number.
        for (Tag group : groups) {
            if (group.getType() == Tag.HANDLE) {
                try {
                    final Handle h = (Handle) group.getValue();
                    if (h != null) {
                        consumer.accept(PropertyFactory.createFormattedGrouped("infGroup", new Object[]{(++idx)}, group.getValue(),
                                                                       h.getOwner(),
                                                                       new int[] { group.getGroupCode() }));
                    }
                    continue;
                } catch (ClassCastException e) {
                    Debug.warn(e);
                }
            }
            consumer.accept(PropertyFactory.create("infGroup", new Object[]{(++idx)}, group.getValue(),
                                                   new int[] { group.getGroupCode() }));
        }

    }

    /**
     * Returns the clash state of this Entity.
     *
     * @return the clash state
     */
    @Override
    public NamedEntity.ClashKind getClashKind() {
        // Only a name the drawing's dimension styles already hold counts as a clash. Every other
        // name counts as no clash.
        return isClashingWith(getName()) ?
               NamedEntity.ClashKind.ForbiddenClash :
               NamedEntity.ClashKind.NoClash;
    }

    /**
     * Checks if a name is reserved by this type of object. If this is the case and a different
     * object wants to use this name, the kind of clash linked to this object type will be raised
     *
     * @param name the name to check
     * @return true if the name is reserved
     */
    @Override
    public boolean isClashingWith(final String name) {
        return getDrawing().findDimStyle(name) != null;
    }

    /**
     * Returns the severity that this object returns, if the name is checked as reserved.
     *
     * @return the severity
     */
    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    /**
     * Returns the references listed apart from the groups; a dimension style keeps its
     * references in its groups, so it lists none here.
     */
    public ItemSource<ObjectReference> getObjectReferences() {
        return null;
    }

    protected CopyTarget newInstance(Drawing doc) {
        return createEmpty(doc);
    }

    @Override
    public DimStyle createEntity(Drawing doc) {
        return findInDocument(doc);
    }

    private static final class IntPairFactory implements ValueFactory {
        private final short imperialValue;
        private final short metricValue;

        public IntPairFactory(final int imperialValue, final int metricValue) {
            // The values are narrowed to short, so they must fit in a short.
            this.imperialValue = (short) imperialValue;
            this.metricValue = (short) metricValue;
        }

        @Override
        public Tag create(final short groupCode, Drawing doc) {
            // Picks the metric default when the header's measurement is Metric, and the imperial
            // default otherwise.
            return new ShortValue(groupCode, isMetric(doc) ?
                                             metricValue :
                                             imperialValue);
        }
    }

    /**
     * Tells whether the drawing measures in metric units. A drawing read without a HEADER section
     * has no header yet and takes the imperial default of $MEASUREMENT.
     */
    private static boolean isMetric(final Drawing doc) {
        final HeaderVariables header = doc.getHeader();
        return header != null && header.getMeasurement() == DrawingOptions.UnitSystem.Metric;
    }

    private static final class IntValueFactory implements ValueFactory {
        private final short value;

        public IntValueFactory(final int value) {
            // The value is narrowed to short. For example, -2 for DIMLWD stays -2.
            this.value = (short) value;
        }

        @Override
        public Tag create(final short groupCode, Drawing doc) {
            return new ShortValue(groupCode, value);
        }
    }

    private static final class DoublePairFactory implements ValueFactory {
        private final double imperialValue;
        private final double metricValue;

        public DoublePairFactory(final double imperialValue, final double metricValue) {
            this.imperialValue = imperialValue;
            this.metricValue = metricValue;
        }

        @Override
        public Tag create(final short groupCode, Drawing doc) {
            // Same metric-or-imperial choice for doubles. smallArrowFactory gives 0.18 in imperial
            // drawings and 2.5 in metric ones.
            return new DoubleTag(groupCode, isMetric(doc) ?
                                             metricValue :
                                             imperialValue);
        }
    }

    private static final class DoubleValueFactory implements ValueFactory {
        private final double value;

        public DoubleValueFactory(final double value) {
            this.value = value;
        }

        @Override
        public Tag create(final short groupCode, Drawing doc) {
            return new DoubleTag(groupCode, value);
        }
    }

    private interface ValueFactory {
        Tag create(short groupCode, Drawing doc);
    }

    private static class DimVarDef {
        private final String name;
        private final short code;
        private final short altCode;
        private final DocumentVersion requiredVersion;
        private final DocumentVersion altVersion;
        private final ValueFactory factory;

        public DimVarDef(final String name,
                         final int code,
                         final ValueFactory factory) {
            this(name, code, code, null, null, factory);
        }

        public DimVarDef(final String name,
                         final int code,
                         final DocumentVersion requiredVersion,
                         final ValueFactory factory) {
            this(name, code, code, requiredVersion, null, factory);
        }

        /**
         * The version given here is the switch-over version, not a minimum: it goes into
         * altVersion and requiredVersion stays null. DIMBLK is therefore code 5 in every version
         * before R2000 and 342 from R2000 on.
         */
        public DimVarDef(final String name,
                         final int code,
                         final int altCode,
                         final DocumentVersion requiredVersion,
                         final ValueFactory factory) {
            this(name, code, altCode, null, requiredVersion, factory);
        }

        /**
         * Full form. Both codes are narrowed to short, so they must fit in a short. An altCode of
         * -1 means the DIMVAR no longer exists from altVersion on.
         */
        public DimVarDef(String name,
                         final int code,
                         final int altCode,
                         final DocumentVersion requiredVersion,
                         final DocumentVersion altVersion,
                         final ValueFactory factory) {
            this.name = name;
            this.code = (short) code;
            this.altCode = (short) altCode;
            this.requiredVersion = requiredVersion;
            this.altVersion = altVersion;
            this.factory = factory;
        }

        public String getName() {
            return name;
        }

        /**
         * Maps a DIMVAR to its group code for one version. A null version is treated as
         * DocumentVersion.FALLBACK. Versions older than requiredVersion get -1, meaning the DIMVAR
         * does not exist there. From altVersion on, altCode is used, and an altCode of -1 drops
         * the DIMVAR again. For example, DIMUNIT is 270 from R13 up to R2000, then -1.
         */
        public short getCode(DocumentVersion docVersion) {
            if (docVersion == null) {
                docVersion = DocumentVersion.FALLBACK;
            }
            if (requiredVersion != null && !docVersion.isAtLeast(requiredVersion)) {
                return -1;
            }
            if (altVersion == null) {
                return code;
            } else {
                return docVersion.isAtLeast(altVersion) ? altCode : code;
            }
        }

        /**
         * Returns null when the DIMVAR has no code in the drawing's version, so callers must skip
         * null instead of storing it.
         */
        public Tag createValue(Drawing doc) {
            final short code = getCode(doc.getVersion());
            return code == -1 ?
                   null :
                   factory.create(code, doc);
        }
    }

}
