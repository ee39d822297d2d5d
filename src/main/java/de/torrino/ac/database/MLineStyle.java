/*
 * Holds a multi line style that is filled from DXF group codes and written back in the same
 * layout. The readers depend on code order: each group 49 opens a new element, and any 62 or 6
 * code after it goes to the most recently opened element through lastElement(). A 62 that comes
 * before the first 49 sets the style's own fill color instead. writeTo emits the style fields,
 * then the count 71, then each element's 49, 62 and 6, which keeps that order intact. copyFrom
 * copies the elements one by one, and the session resolves their line types in the target drawing.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.RecordWritable;
import unnamed.TrackingWriter;
import unnamed.Lists;

/**
 * Multi line style (MLINESTYLE) object.
 */
public class MLineStyle extends DxfObject<MLineStyle>
{
    /**
     * Sorts elements by ascending offset and is used by getSortedElements.
     */
    public static final Comparator<MLineStyleElement> offsetComparator = Comparator.comparingDouble(
            element -> element.getOffset());

    public static final Angle DEFAULT_ANGLE = Angle.ofDegrees(90);
    public static final Angle DEFAULT_END_ANGLE = DEFAULT_ANGLE;

    /**
     * Passing a zero-length array to toArray makes it allocate a correctly sized
     * MLineStyleElement[] on each call. One shared instance is enough because an empty array
     * cannot be changed.
     */
    private static final MLineStyleElement[] EMPTY_ELEMENTS = new MLineStyleElement[0];

    private String name;
    private de.torrino.util.Iterables<MLineStyleFlag> flags = MLineStyleFlag.ALL_FLAGS;
    private String description;
    private AciColor fillColor = AciColor.BY_LAYER;
    private Angle startAngle = DEFAULT_ANGLE;
    private Angle endAngle = DEFAULT_END_ANGLE;
    /**
     * This stays null until the first 49 code, a 71 code or an addElement call. A null list and an
     * empty list both give a count of 0, but getElementArray returns null only in the null case.
     */
    private List<MLineStyleElement> elements;

    public MLineStyle(Drawing drawing)
    {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget original, DatabaseSession ds)
    {
        super.copyFrom(original, ds);

        MLineStyle other = (MLineStyle) original;

        this.name = other.name;
        this.flags = other.flags;
        this.description = other.description;
        this.fillColor = other.fillColor;
        this.startAngle = other.startAngle;
        this.endAngle = other.endAngle;

        // Each element gets a fresh MLineStyleElement, so later changes to the copy's elements
        // leave the original untouched. If the original has no list, this object's list is not
        // touched.
        if (other.elements != null)
        {
            this.elements = new ArrayList<>(other.elements.size());
            for (MLineStyleElement element : other.elements)
            {
                this.elements.add(new MLineStyleElement(element, ds));
            }
        }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor)
    {
        super.collectHandles(visitor);

        // Each element's line type is registered with the copy visitor, so it is handled together
        // with the style.
        if (elements != null)
            elements.forEach(element-> visitor.addObject(element.lineType));
    }

    @Override
    public MLineStyle createEntity(Drawing doc)
    {
        // The style is looked up by name in the target drawing rather than built here.
        return doc.findMLineStyle(name);
    }

    @Override
    protected MLineStyle createEmpty(Drawing drawing)
    {
        return new MLineStyle(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return false;
    }

    @Override
    public String getTypeName()
    {
        return "MLINESTYLE";
    }

    @Override
    public String getClassName()
    {
        return "AcDbMlineStyle";
    }

    /**
     * Returns the element opened by the latest 49 code, or null before any element exists.
     */
    private MLineStyleElement lastElement()
    {
        if (elements != null && !elements.isEmpty())
            return elements.get(elements.size() - 1);
        return null;
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext pc)
    {
        switch (groupCode)
        {
        case 2:
            name = value;
            return true;
        case 3:
            description = value;
            return true;
        case 6:
            // The line type name is trimmed before lookup. If no element exists yet or the name is
            // not found, the value is dropped but still reported as consumed.
            MLineStyleElement element = lastElement();
            if (element != null)
            {
                TextStyle lineType = getDrawing().findLineType(value.trim());
                if (lineType != null)
                    element.lineTypeChanged(lineType);
            }
            return true;
        }
        return super.readString(groupCode, value, pc);
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext pc)
    {
        switch (groupCode)
        {
        // Each offset opens a new element with the BY_LAYER color and the drawing's by-layer line
        // type. For example, the codes 49,62,6,49,62,6 give two elements, each with its own color
        // and line type.
        case 49:
            addElement(new MLineStyleElement(getDrawing(), value));
            return true;
        case 51:
            startAngle = Angle.ofDegrees(value);
            return true;
        case 52:
            endAngle = Angle.ofDegrees(value);
            return true;
        }
        return super.readDouble(groupCode, value, pc);
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext pc)
    {
        switch (groupCode)
        {
        // A 62 code goes to the last element when there is one and otherwise to the style. For
        // example, 62 then 49 sets the style's fill color, while 49 then 62 sets that element's
        // color.
        case 62:
            {
                MLineStyleElement element = lastElement();
                if (element != null)
                {
                    element.setFillColor(AciColor.ofIndexAlt(value));
                    return true;
                }
            }
            fillColor = AciColor.ofIndexAlt(value);
            return true;
        case 70:
            flags = MLineStyleFlag.fromBits(value);
            return true;
        case 71:
            // The count only sets the initial capacity of the list and adds no elements. It is
            // ignored if elements were already read.
            if (elements == null)
                elements = new ArrayList<MLineStyleElement>(value);
            return true;
        }
        return super.readShort(groupCode, value, pc);
    }

    public void addElement(MLineStyleElement element)
    {
        // A list created here is a LinkedList; one created by group 71 is an ArrayList. Both keep
        // insertion order, which is the order that writeTo follows.
        if (elements == null)
            elements = new LinkedList<MLineStyleElement>();
        elements.add(element);
    }

    @Override
    public void collectChildren(PreparationListener pl)
    {
        super.collectChildren(pl);
        if (elements != null)
        {
            for (MLineStyleElement element : elements)
                element.collectChildren(pl);
        }
    }

    @Override
    public void writeTo(TrackingWriter dw)
    {
        // The common object data is written first, followed by the style fields in the order 2,
        // 70, 3, 62, 51, 52 and then the count 71.
        writeDxf(dw);

        dw.writeString(2, getName());
        dw.writeFlags(70, getFlags());
        dw.writeString(3, getDescription());
        dw.writeShort(62, getFillColor().getShortIndex());
        dw.write(51, getStartAngle());
        dw.write(52, getEndAngle());
        // A missing list is still written with an explicit count of 0.
        if (elements == null)
            dw.writeInt(71, 0);
        else
        {
            dw.writeInt(71, elements.size());
            // Elements are written in list order, each as 49, 62, 6, so that a reader attaches the
            // 62 and 6 codes to the right element.
            for (MLineStyleElement element : elements)
                element.writeTo(dw);
        }

        writeData(dw);
    }

    @Override
    public void collectProperties(Consumer<Property> collector)
    {
        super.collectProperties(collector);

        collector.accept(PropertyFactory.createCoded("infMLINESTYLEname", getName(), 2));
        collector.accept(PropertyFactory.createCoded("infMLINESTYLEdescription", getDescription(), 3));
        {
            // Labels of the set flags are collected in enum declaration order and joined with the
            // localized connector text.
            MLineStyleFlag[] allFlags = MLineStyleFlag.values();
            Collection<String> flagNames = new ArrayList<String>(allFlags.length);
            for (MLineStyleFlag f : allFlags)
            {
                if (flags.contains(f))
                    flagNames.add(f.getLabel());
            }
            collector.accept(PropertyFactory.createCoded(
                    "infMLINESTYLEflags",
                    Lists.join(Messages.getString("valFLAG_CONNECTOR"), flagNames),
                    70));
        }
        collector.accept(PropertyFactory.createCoded("infMLINESTYLEfillColor",  getFillColor(), 62));
        collector.accept(PropertyFactory.createCoded("infMLINESTYLEstartAngle",  startAngle,      50));
        collector.accept(PropertyFactory.createCoded("infMLINESTYLEendAngle",    endAngle,        51));
        collector.accept(PropertyFactory.createCoded("infMLINESTYLEnrElements",  getElementCount(),71));
    }

    public String getName()
    {
        return name;
    }

    public de.torrino.util.Iterables<MLineStyleFlag> getFlags()
    {
        return flags;
    }

    public String getDescription()
    {
        return description;
    }

    public AciColor getFillColor()
    {
        return fillColor;
    }

    public AciColor resolveColor(AciColor src)
    {
        // A ByEntity fill color defers to the caller's color; any other fill color wins.
        return fillColor.getColorType() == AciColor.ColorType.ByEntity ? src : fillColor;
    }

    public Angle getStartAngle()
    {
        return startAngle;
    }

    public Angle getEndAngle()
    {
        return endAngle;
    }

    /**
     * Returns a new array on each call, so callers may sort or change it without affecting the
     * list.
     */
    public MLineStyleElement[] getElementArray()
    {
        if (elements != null)
            return elements.toArray(EMPTY_ELEMENTS);
        return null;
    }

    public int getElementCount()
    {
        return elements != null ? elements.size() : 0;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setFlags(de.torrino.util.Iterables<MLineStyleFlag> flags)
    {
        this.flags = flags;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setFillColor(AciColor fillColor)
    {
        this.fillColor = fillColor;
    }

    public void setStartAngle(Angle s)
    {
        startAngle = s;
    }

    public void setEndAngle(Angle e)
    {
        endAngle = e;
    }

    /**
     * Sorts a copy, not the stored list. For example, offsets 0.5, -0.5 and 0 come back as -0.5,
     * 0, 0.5. The result is null when the style has no list.
     */
    public MLineStyleElement[] getSortedElements()
    {
        MLineStyleElement[] elements = getElementArray();
        if (elements != null)
            Arrays.sort(elements, offsetComparator);
        return elements;
    }

    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags()
    {
        // Display flags are the dependencies plus Name and ComplexShape.
        return getDependencies().withAll(EntityType.Name, EntityType.ComplexShape);
    }

    /**
     * An element (line) of a multi line style.
     */
    public static class MLineStyleElement implements LineTypeListener, RecordWritable, unnamed.ReaderNode
    {
        /**
         * The offset is fixed at construction; changing it means creating a new element.
         */
        private final double offset;
        private AciColor fillColor;
        /**
         * The line type this element is drawn with.
         */
        private TextStyle lineType;

        /**
         * Used by the group 49 reader; color and line type start at their by-layer defaults until
         * 62 and 6 codes arrive.
         */
        public MLineStyleElement(Drawing drawing, double offset)
        {
            this(offset,
                    AciColor.BY_LAYER,
                    drawing.getByLayerLineType());
        }

        public MLineStyleElement(double offset, AciColor ic, TextStyle lineType)
        {
            this.offset = offset;
            this.fillColor = ic;
            this.lineType = lineType;
        }

        /**
         * The element starts with the target drawing's by-layer line type. If the original has a
         * line type, the copyReference callback replaces it with the shared copy that the session
         * supplies for the target drawing.
         */
        public MLineStyleElement(MLineStyleElement original, DatabaseSession ds)
        {
            this(original.offset, original.fillColor,
                ds.getDrawing().getByLayerLineType());
            if (original.lineType != null)
            {
                ds.copyReference(original.lineType.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                        (orig, copy) -> lineType = copy.getObject(TextStyle.class));
            }
        }

        public double getOffset()
        {
            return offset;
        }

        public TextStyle getLineType()
        {
            return lineType;
        }

        @Override
        public void lineTypeChanged(TextStyle lt)
        {
            // Called by the group 6 reader to assign the line type it found.
            lineType = lt;
        }

        public AciColor resolveColor(AciColor src)
        {
            // Uses the same rule as the style's resolveColor: ByEntity defers to the given color.
            return fillColor.getColorType() == AciColor.ColorType.ByEntity ? src : fillColor;
        }

        public void setFillColor(AciColor fillColor)
        {
            this.fillColor = fillColor;
        }

        @Override
        public void collectChildren(PreparationListener pl)
        {
            // No children
        }

        @Override
        public void writeTo(TrackingWriter dw)
        {
            dw.writeDouble(49, offset);
            dw.writeShort(62, fillColor.getShortIndex());
            // The line type is written by name, which the group 6 reader looks up again on load.
            dw.writeString(6, lineType.getName());
        }
    }

    /**
     * The style descriptor flags of a multi line style.
     */
    public static enum MLineStyleFlag implements BitFlag
    {
        /**
         * The numbers are bit positions within group 70. Start caps use bits 4 to 6 and end caps
         * use bits 8 to 10; bits 2, 3 and 7 have no constant.
         */
        Filled(0, "valMLINESTYLE_FLAG_FILL_ON"),
        DisplayMiters(1, "valMLINESTYLE_FLAG_DISPLAY_METERS"),

        StartCapSquare(4, "valMLINESTYLE_FLAG_START_SQUARE_CAP"),
        StartCapInnerArcs(5, "valMLINESTYLE_FLAG_START_INNER_ARCS_CAP"),
        StartCapRound(6, "valMLINESTYLE_FLAG_START_ROUND_CAP"),

        EndCapSquare(8, "valMLINESTYLE_FLAG_END_SQUARE_CAP"),
        EndCapInnerArcs(9, "valMLINESTYLE_FLAG_END_INNER_ARCS_CAP"),
        EndCapRound(10, "valMLINESTYLE_FLAG_END_ROUND_CAP");

        public static final de.torrino.util.Iterables<MLineStyleFlag> ALL_FLAGS =
                de.torrino.util.Iterables.DEFAULT.forType(MLineStyleFlag.class);

        private final BitFlag flag;
        private final String messageKey;

        /**
         * Each constant delegates isSetIn, setIn and clearIn to a BitFlag for its bit position.
         */
        MLineStyleFlag(int bit, String key)
        {
            flag = BitFlags.forBit(bit);
            this.messageKey = key;
        }

        /**
         * The label is looked up on every call, so it follows the current message bundle.
         */
        public String getLabel()
        {
            return Messages.getString(messageKey);
        }

        @Override
        public boolean isSetIn(BitMask toCheck)
        {
            return flag.isSetIn(toCheck);
        }

        @Override
        public BitMask setIn(BitMask toCheck)
        {
            return flag.setIn(toCheck);
        }

        @Override
        public BitMask clearIn(BitMask toCheck)
        {
            return flag.clearIn(toCheck);
        }

        /**
         * Turns the integer from group 70 into the set of flags whose bits are set.
         */
        public static de.torrino.util.Iterables<MLineStyleFlag> fromBits(int bits)
        {
            return de.torrino.util.Iterables.fromBits(bits, MLineStyleFlag.class);
        }
    }
}
