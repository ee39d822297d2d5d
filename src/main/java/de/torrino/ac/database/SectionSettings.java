/*
 * Models a section settings object as a flags value plus an ordered list of type settings, each
 * holding referenced handles, an owner handle, a name and its own list of geometry settings.
 * Reading is streamed. While a sub reader sits on ReaderStacks, the read methods forward every
 * value to it. A group 1 "SectionTypeSettings" string pushes a new TypeSettings, which pushes a
 * GeometrySettings on group 2 "SectionGeometrySettings", and each pops itself on its group 3 end
 * marker. Handle strings are resolved later through context.waitForObject, and validate then runs
 * readObject down the tree. Writing emits the same nesting between the start and end tags, and
 * copying rebuilds it through the copy constructors, which remap references via the
 * DatabaseSession.
 */
package de.torrino.ac.database;

import java.util.ArrayList;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderHandler;
import unnamed.ReaderStacks;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * Section settings object (AcDbSectionSettings) with its nested type and geometry settings.
 */
@SuppressWarnings("WeakerAccess")
public class SectionSettings extends DxfObject {
    /**
     * These tags bracket the nested blocks on output. On input, readString and handleString
     * compare the group code and the literal text instead. Both end tags use group 3, so only
     * their text tells a type block end from a geometry block end.
     */
    public static final Tag sectionTypeStart = new StringValue((short) 1, "SectionTypeSettings");
    public static final Tag sectionTypeEnd = new StringValue((short) 3, "SectionTypeSettingsEnd");
    public static final Tag sectionGeometryStart = new StringValue((short) 2, "SectionGeometrySettings");
    public static final Tag sectionGeometryEnd = new StringValue((short) 3, "SectionGeometrySettingsEnd");
    /**
     * Read from group 90 and written back as group 90 without change.
     */
    private int flags;
    /**
     * Kept in the order blocks were read or added. writeDxf emits them in this order, and its size
     * is written as group 91.
     */
    private final ArrayList<TypeSettings> typeSettingsList = new ArrayList<>();

    public SectionSettings(Drawing drawing) {
        super(drawing);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Appends an empty TypeSettings and hands it back so the caller can fill it through its
     * setters; it is written after all earlier entries.
     */
    public TypeSettings addTypeSettings() {
        final TypeSettings t = new TypeSettings();
        typeSettingsList.add(t);
        return t;
    }

    /**
     * Returns true for every document version.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.PROXY_WARNING;
    }

    @Override
    public Category getCategory() {
        // This object is venial
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.nameOnly;
    }

    public SectionSettings createInstance(Drawing drawing) {
        return null;
    }

    /**
     * Builds a fresh, empty object in the given drawing; createEmpty uses it as the target that
     * copyFrom then fills.
     */
    protected SectionSettings instantiate(Drawing drawing) {
        return new SectionSettings(drawing);
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getDxfName() {
        return "SECTION_SETTINGS";
    }

    @Override
    public String getClassName() {
        return "AcDbSectionSettings";
    }

    /**
     * Output order is subclass marker, group 90 flags, group 91 count, then one block per type
     * settings. The count is the list size, so it always matches the number of blocks that follow.
     */
    @Override
    public void writeDxf(final TrackingWriter writer) {
        writeWithSubclassMarker(writer,true);
        writer.writeInt(90, this.flags);
        writer.writeInt(91, this.typeSettingsList.size());
        for (TypeSettings o : this.typeSettingsList) {
            o.writeTo(writer);
        }
    }

    /**
     * While a sub reader is open, strings never reach this object or the super class. That
     * includes the end markers, which the sub readers consume by popping themselves.
     */
    @Override
    public boolean readString(short groupCode, String value, ParseContext context) {
        // (1) Check for current sub reader, which gets all data while open
        final ReaderHandler currentReader = ReaderStacks.currentReader(context);
        if (currentReader != null) {
            return currentReader.handleString(groupCode, value, context);
        }

        // (2) Check for begin of new group
        if (sectionTypeStart.getGroupCode() == groupCode && value.equals("SectionTypeSettings")) {
            final TypeSettings n = new TypeSettings();
            this.typeSettingsList.add(n);
            ReaderStacks.pushReader(context, n);
            return true;
        }

        // (3) If this point is reached, let the super class handle the data
        return super.readString(groupCode, value, context);
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext context) {
        // (1) Check for current sub reader
        final ReaderHandler currentReader = ReaderStacks.currentReader(context);
        if (currentReader != null) {
            return currentReader.handleDouble(groupCode, value, context);
        }

        // (2) If this point is reached, let the super class handle the data
        return super.readDouble(groupCode, value, context);
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext context) {
        // (1) Check for current sub reader
        final ReaderHandler currentReader = ReaderStacks.currentReader(context);
        if (currentReader != null) {
            return currentReader.handleShort(groupCode, value, context);
        }

        // (2) If this point is reached, let the super class handle the data
        return super.readShort(groupCode, value, context);
    }

    /**
     * The group 91 value is not stored; ReaderStacks.init is called on the context instead. The
     * list then grows from the start tags that follow, and on output its size takes the place of
     * this value.
     */
    @Override
    public boolean readInt(short groupCode, int value, ParseContext context) {
        // (1) Check for current sub reader
        final ReaderHandler currentReader = ReaderStacks.currentReader(context);
        if (currentReader != null) {
            return currentReader.handleInt(groupCode, value, context);
        }

        // (2) Handle my attributes
        switch (groupCode) {
            case 90:
                flags = value;
                return true;
            case 91:
                ReaderStacks.init(context);
                return true;
        }

        // (3) If this point is reached, let the super class handle the data
        return super.readInt(groupCode, value, context);
    }


    /**
     * super.copyFrom runs first, then source is cast, so it must be a SectionSettings. Because
     * TypeSettings is an inner class, each new TypeSettings created in the lambda belongs to this
     * target object, not to the source.
     */
    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
        super.copyFrom(source, session);
        final SectionSettings sourceSS = (SectionSettings)source;

        // Unpack source simple attributes
        flags = sourceSS.flags;
        // Copy attributes with class support
        fillFromCollection(typeSettingsList, sourceSS.typeSettingsList, data -> new TypeSettings(data, session));
    }

    /**
     * Each type settings reports its referenced handles and its owner handle to the visitor, so
     * the objects they point to can be included in a copy.
     */
    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        typeSettingsList.forEach(s -> s.collectHandles(visitor));
    }

    /**
     * readObject runs on each type settings before super.validate. It trims the geometry list and
     * recurses into each geometry block, and its boolean result is not used here.
     */
    @Override
    public boolean validate(final ParseContext context) {
        this.typeSettingsList.forEach(s -> s.readObject(context));
        return super.validate(context);
    }

    @Override
    protected CopyTarget createEmpty(Drawing drawing) {
        return instantiate(drawing);
    }

    @Override
    public CopyTarget createEntity(Drawing drawing) {
        return createInstance(drawing);
    }

    /**
     * Non-static, so it can reach the enclosing object's drawing when it creates GeometrySettings,
     * both in addGeometrySettings and while reading.
     */
    public class TypeSettings implements ReaderHandler {
        private int sequence;
        private int count;
        /**
         * Filled from group 330 strings once the referenced objects are resolved; written as a
         * group 92 count followed by one group 330 per handle.
         */
        private final ArrayList<Handle> handles = new ArrayList<>();
        /**
         * Set from group 331 once resolved; it stays null when a block carries no 331 and nothing
         * sets it.
         */
        private Handle ownerHandle;
        private String name = "";
        private final ArrayList<GeometrySettings> geometrySettingsList = new ArrayList<>();

        private TypeSettings() {
        }

        /**
         * Handles and the owner are copied through session.copyReference with SharedCreate. Each
         * callback stores the remapped result, so these fields fill as the session delivers
         * results. A null source owner leaves the copy's owner null. Geometry settings are rebuilt
         * with their own copy constructor.
         */
        private TypeSettings(final TypeSettings source, final DatabaseSession session) {
            this.sequence = source.sequence;
            this.count = source.count;
            for (Handle h : source.handles) {
                session.copyReference(h,
                        DatabaseSession.CreateMode.SharedCreate,
                        (sourceHandle, resultObject) -> this.handles.add(resultObject));
            }
            if (source.ownerHandle != null) {
                session.copyReference(source.ownerHandle,
                        DatabaseSession.CreateMode.SharedCreate,
                        (sourceHandle, resultObject) -> this.ownerHandle = resultObject);
            }
            this.name = source.name;
            CopyTarget.fillFromCollection(geometrySettingsList, source.geometrySettingsList, data -> new GeometrySettings(data, session));
        }

        void collectHandles(final CopyTarget.CopyVisitor visitor) {
            visitor.addAllHandles(handles);
            visitor.add(ownerHandle);
        }

        /**
         * These setters store values as given; writeTo emits sequence and count as groups 90 and
         * 91 unchanged.
         */
        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void addHandle(Handle handle) {
            this.handles.add(handle);
        }

        public void setOwnerHandle(Handle ownerHandle) {
            this.ownerHandle = ownerHandle;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The new geometry settings gets the enclosing drawing, so its line type starts as that
         * drawing's continuous line type.
         */
        public GeometrySettings addGeometrySettings() {
            final GeometrySettings n = new GeometrySettings(SectionSettings.this.getDrawing());
            this.geometrySettingsList.add(n);
            return n;
        }

        @Override
        public boolean handleDouble(final short groupCode, final double value, ParseContext context) {
            return false;
        }

        @Override
        public boolean handleShort(final short groupCode, final short value, ParseContext context) {
            return false;
        }

        /**
         * Groups 92 and 93 carry counts whose values are not kept. Each clears its list instead,
         * so only the entries that follow are kept. For example, 92 = 2 followed by two 330
         * strings ends with two handles, whatever was there before. A false result goes straight
         * back out of SectionSettings.readInt, so the super class never sees that value.
         */
        @Override
        public boolean handleInt(final short groupCode, final int value, ParseContext context) {

            switch (groupCode) {
                case 90:
                    this.sequence = value;
                    break;
                case 91:
                    this.count = value;
                    break;
                case 92:
                    this.handles.clear();
                    break;
                case 93:
                    this.geometrySettingsList.clear();
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean handleLong(final short groupCode, final long value, ParseContext context) {
            return false;
        }

        /**
         * A geometry start tag pushes a new reader, so every following value goes to that
         * GeometrySettings until its end tag pops it. This type block's own end tag pops this
         * reader and hands control back to SectionSettings.
         */
        @Override
        public boolean handleString(final short groupCode, final String value, final ParseContext context) {
            switch (groupCode) {
                case 1:
                    this.name = value;
                    break;
                case 2:
                    if (value.equals("SectionGeometrySettings")) {
                        final GeometrySettings purgeWith = new GeometrySettings(SectionSettings.this.getDrawing());
                        this.geometrySettingsList.add(purgeWith);
                        ReaderStacks.pushReader(context, purgeWith);
                    } else {
                        return false;
                    }
                    break;
                case 3:
                    if (value.equals("SectionTypeSettingsEnd")) {
                        ReaderStacks.popReader(context);
                    } else {
                        return false;
                    }
                    break;
                // A parsed handle of 0 is skipped. Any other handle is appended to the list when
                // the context resolves the object it refers to.
                case 330: {
                    final long hv = Handle.parseHandle(value);
                    if (hv != 0) {
                        final Long waiter = hv;
                        context.waitForObject(waiter, this.handles::add);
                    }
                }
                break;
                // The owner handle is assigned when the context resolves the referenced object.
                case 331: {
                    final Long waiter = Handle.parseHandle(value);
                    context.waitForObject(waiter, h -> this.ownerHandle = h);
                }
                break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean handleBytes(final short groupCode, final byte[] value, ParseContext context) {
            return false;
        }

        /**
         * Trims the geometry list to its size, then lets each geometry block finish reading;
         * returns true in every case.
         */
        @Override
        public boolean readObject(ParseContext context) {
            this.geometrySettingsList.trimToSize();
            this.geometrySettingsList.forEach(s -> s.readObject(context));
            return true;
        }

        @Override
        public void readChild(ParseContext context, final ReaderHandler childReader) {
            // No children here
        }

        @Override
        public void collectChildren(final PreparationListener context) {
        }

        /**
         * The counts for groups 92 and 93 come from the list sizes at write time, so they always
         * equal the number of 330 handles and geometry blocks written after them.
         */
        @Override
        public void writeTo(final TrackingWriter writer) {
            writer.writeTag(sectionTypeStart);
            writer.writeInt(90, this.sequence);
            writer.writeInt(91, this.count);
            writer.writeInt(92, this.handles.size());
            for (Handle hr : this.handles) {
                writer.writeHandle(330, hr);
            }
            writer.writeHandle(331, this.ownerHandle);
            writer.writeString(1, this.name);
            writer.writeInt(93, this.geometrySettingsList.size());
            for (GeometrySettings gs : this.geometrySettingsList) {
                gs.writeTo(writer);
            }
            writer.writeTag(sectionTypeEnd);
        }
    }

    /**
     * Each field starts with a default, so a block that never sets a value is still written with a
     * defined one.
     */
    public class GeometrySettings implements ReaderHandler {
        private int sequence;
        private int count;
        private int index;
        private short colorNumber = (short)0x100;
        private DbRecord layer;
        /**
         * writeTo calls getName on this field. Lookups while reading and copying keep the current
         * value when they find nothing, so the line type set by the constructor stays as the
         * fallback.
         */
        private TextStyle lineType;
        private double scale = 1.0;
        private String label = "";
        private short lineWeight;
        private short plotFlags = 0x32;
        private short extraFlags = 0x32;
        private short priority;
        private String plotStyleName = "";
        /**
         * Holds the angle set by setHatchAngle or read from group 41, and is written as its
         * numeric value in group 41.
         */
        private Angle color = Angle.DEFAULT;
        private double offsetX = 1.0;
        private double offsetY = 1.0;

        /**
         * The only place the line type fallback comes from: the drawing's continuous line type.
         */
        private GeometrySettings(final Drawing drawing) {
            lineType = drawing.getContinuousLineType();
        }

        /**
         * Calling this(session.getDrawing()) first sets the target drawing's continuous line type,
         * which is the fallback if the copied reference yields no TextStyle. The layer is copied
         * only when the source has one. The line type is always passed to copyReference.
         */
        GeometrySettings(final GeometrySettings source, final DatabaseSession session) {
            this(session.getDrawing());

            sequence = source.sequence;
            count = source.count;
            index = source.index;
            colorNumber = source.colorNumber;
            if (source.layer != null) {
                session.copyReference(source.layer.getHandle(),
                        DatabaseSession.CreateMode.SharedCreate, (sourceHandle, resultObject) -> this.layer = resultObject.getObject(DbRecord.class));
            }

            session.copyReference(source.lineType.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (sourceHandle, resultObject) -> this.lineType = Lists.firstNonNull(resultObject.getObject(TextStyle.class), this.lineType));
            scale = source.scale;
            label = source.label;
            lineWeight = source.lineWeight;
            plotFlags = source.plotFlags;
            extraFlags = source.extraFlags;
            priority = source.priority;
            plotStyleName = source.plotStyleName;
            color = source.color;
            offsetX = source.offsetX;
            offsetY = source.offsetY;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setColorNumber(short colorNumber) {
            this.colorNumber = colorNumber;
        }

        /**
         * checkSameDrawing runs before the assignment, so the field changes only after that check
         * returns.
         */
        public void setLayer(DbRecord layer) {
            checkSameDrawing(layer);
            this.layer = layer;
        }

        /**
         * Same check as setLayer, for the line type.
         */
        public void setLineType(TextStyle lineType) {
            checkSameDrawing(lineType);
            this.lineType = lineType;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLineWeight(short lineWeight) {
            this.lineWeight = lineWeight;
        }

        public void setPlotFlags(short plotFlags) {
            this.plotFlags = plotFlags;
        }

        public void setExtraFlags(short extraFlags) {
            this.extraFlags = extraFlags;
        }

        public void setPriority(short priority) {
            this.priority = priority;
        }

        public void setPlotStyleName(String plotStyleName) {
            this.plotStyleName = plotStyleName;
        }

        public void setHatchAngle(Angle color) {
            this.color = color;
        }

        public void setOffsetX(double offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(double offsetY) {
            this.offsetY = offsetY;
        }

        /**
         * Group 41 is wrapped with Angle.of into the color field. Group 43 reaches the shared
         * return after the switch, so all four codes report true.
         */
        @Override
        public boolean handleDouble(final short groupCode, final double value, ParseContext context) {
            switch (groupCode) {
                case 40:
                    this.scale = value;
                    return true;
                case 41:
                    this.color = Angle.of(value);
                    return true;
                case 42:
                    this.offsetX = value;
                    return true;
                case 43:
                    this.offsetY = value;
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Maps groups 62, 70, 71, 72 and 370 to color number, plot flags, extra flags, priority
         * and line weight; other codes are left unhandled.
         */
        @Override
        public boolean handleShort(final short groupCode, final short value, ParseContext context) {
            switch (groupCode) {
                case 62:
                    this.colorNumber = value;
                    break;
                case 70:
                    this.plotFlags = value;
                    break;
                case 71:
                    this.extraFlags = value;
                    break;
                case 72:
                    this.priority = value;
                    break;
                case 370:
                    this.lineWeight = value;
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Groups 90 to 92 map to sequence, count and index, matching the order writeTo emits them.
         */
        @Override
        public boolean handleInt(final short groupCode, final int value, ParseContext context) {
            switch (groupCode) {
                case 90:
                    this.sequence = value;
                    break;
                case 91:
                    this.count = value;
                    break;
                case 92:
                    this.index = value;
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean handleLong(final short groupCode, final long value, ParseContext context) {
            return false;
        }

        /**
         * Group 3 pops this reader only for its own end tag; any other text is refused and leaves
         * the stack unchanged.
         */
        @Override
        public boolean handleString(final short groupCode, final String value, final ParseContext context) {
            switch (groupCode) {
                case 1:
                    this.label = value;
                    break;
                case 2:
                    this.plotStyleName = value;
                    break;
                case 3:
                    if ("SectionGeometrySettingsEnd".equals(value)) {
                        ReaderStacks.popReader(context);
                    } else {
                        return false;
                    }
                    break;
                case 6:
                    // keep the current line type if the name is unknown
                    this.lineType = Lists.firstNonNull(context.getDrawing().findLineType(value), this.lineType);
                    break;
                // An empty name leaves the layer as it was. A block written with no layer carries
                // "" in group 8, so reading it back keeps the layer null.
                case 8:
                    if (!value.isEmpty()) {
                        this.layer = context.getDrawing().getLayer(value);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean handleBytes(final short groupCode, final byte[] value, ParseContext context) {
            return false;
        }

        /**
         * Nothing is deferred for geometry blocks, so there is no further work; returns true.
         */
        @Override
        public boolean readObject(ParseContext context) {
            return true;
        }

        @Override
        public void readChild(ParseContext context, final ReaderHandler childReader) {
            // No children here
        }

        @Override
        public void collectChildren(final PreparationListener context) {
        }

        /**
         * A null layer is written as an empty group 8 name, which handleString reads back without
         * setting a layer. Groups come out in a fixed order, and the reader accepts them in any
         * order inside the block.
         */
        @Override
        public void writeTo(final TrackingWriter writer) {
            writer.writeTag(sectionGeometryStart);
            writer.writeInt(90, this.sequence);
            writer.writeInt(91, this.count);
            writer.writeInt(92, this.index);
            writer.writeShort(62, this.colorNumber);
            writer.writeString(8, this.layer != null ? this.layer.getName() : "");
            writer.writeString(6, this.lineType.getName());
            writer.writeDouble(40, this.scale);
            writer.writeString(1, this.label);
            writer.writeShort(370, this.lineWeight);
            writer.writeShort(70, this.plotFlags);
            writer.writeShort(71, this.extraFlags);
            writer.writeShort(72, this.priority);
            writer.writeString(2, this.plotStyleName);
            writer.writeDouble(41, this.color.getValue());
            writer.writeDouble(42, this.offsetX);
            writer.writeDouble(43, this.offsetY);
            writer.writeTag(sectionGeometryEnd);
        }
    }
}
