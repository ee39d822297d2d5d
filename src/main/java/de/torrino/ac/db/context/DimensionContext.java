package de.torrino.ac.db.context;

import de.torrino.util.BitFlags;
import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.DimFit;
import de.torrino.ac.database.DimLeaderMoveMode;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.PlanePoint;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * Base class for dimension context data
 * (<code>AcDbDimensionObjectContextData</code>).
 */
public abstract class DimensionContext<T extends DimensionContext<T>>
        implements ContextHolder.AnnotScaleAware<T>
{
    /**
     * <i>Options for the dimension's text alignment.</i>
     */
    @SuppressWarnings("unused")
    public enum DimensionOption implements BitFlag
    {
        /**
         * The constructor argument is a bit position, not a mask value: bit 3 stands for the value
         * 8 in the flags.
         */
        IgnoreTextOutsideExtensions(0),
        IgnoreSuppressOutsideExtensions(1),
        UseArrowsTextFit(2),
        UseTextInsideExtensions(3),
        UseTextMovement(4);

        /** the flag the receiver is wrapping */
        private final BitFlag option;

        /** default option set */
        public static final Iterables<DimensionOption>
                registry = Iterables.EMPTY.forType(DimensionOption.class);

        /**
         * Constructor.
         * @param bit the bit the option is stored at in the option flags
         */
        DimensionOption(final int bit)
        {
            // Each constant wraps a single-bit flag; the BitMask methods below only delegate to
            // it.
            this.option = BitFlags.forBit(bit);
        }

        /** @inheritDoc */
        @Override
        public boolean isSetIn(@NotNull final BitMask bit)
        {
            return option.isSetIn(bit);
        }

        /** @inheritDoc */
        @Override
        public BitMask setIn(@NotNull BitMask summand)
        {
            return option.setIn(summand);
        }

        /** @inheritDoc */
        @Override
        public BitMask clearIn(@NotNull BitMask removed)
        {
            return option.clearIn(removed);
        }

        /**
         * Gets the dimension options corresponding to the bits set in {@code flags}
         * @param flags the binary flags
         * @return an iterable iterating over the options
         */
        public static @NotNull Iterables<DimensionOption> fromBits(final int flags)
        {
            // Used for group code 280, where flags is the raw short read from the file.
            return Iterables.fromBits(flags, DimensionOption.class);
        }
    }

    // Attributes of DimensionObjectContextData

    /** Dimension block */
    private BlockBegin block;

    /** Dimension flag */
    private boolean dimensionFlag;

    /** Text center point */
    private PlanePoint textCenterPoint;

    /** Flag for default text location */
    private boolean defaultTextLocation;

    /** Text rotation */
    private Angle textRotation;

    /** Flag for text outside extensions */
    private boolean textOutsideExtensions;

    /** Flag for text above the dimension line */
    private boolean textAboveLine;

    /**
     * <i>Dimension text and arrow placement</i>
     */
    private DimFit alignment;

    /**
     * <i>The flag of the first extension line suppressed</i>
     */
    private boolean suppressFirstExtension;

    /**
     * <i>Text movement mode</i>
     */
    private DimLeaderMoveMode textMovement;

    /**
     * <i>Dimension options</i>
     */
    private Iterables<DimensionOption> options;

    /**
     * <i>The flag of the second extension line suppressed</i>
     */
    private boolean suppressSecondExtension;

    /**
     * <i>Flag for forcing the text inside</i>
     */
    private boolean forceTextInside;

    /**
     * <i>As the name says</i>
     */
    private boolean hideDimensionLine;

    /**
     * Constructor.
     */
    DimensionContext()
    {
        // These are the defaults for a context read without these codes; block stays null until
        // code 2 or setBlock, and all booleans start false.
        this.textCenterPoint = PlanePoint.ORIGIN;
        this.textRotation = Angle.ZERO;
        this.alignment = DimFit.DEFAULT;
        this.textMovement = DimLeaderMoveMode.MoveFreely;
        this.options = DimensionOption.registry;
    }

    /**
     * Copy constructor.
     * @param other the object to copy from.
     * @param copyToSession the session to copy to
     */
    DimensionContext(@NotNull final DimensionContext<?> other,
                     @NotNull final DatabaseSession copyToSession)
    {
        // The block is the only field tied to a database; it is copied into the target session,
        // and a null block stays null. All other fields are taken over as they are, sharing
        // references.
        if (other.block != null)
            this.block = copyToSession.mapBlock(other.block);
        this.dimensionFlag = other.dimensionFlag;
        this.textCenterPoint = other.textCenterPoint;
        this.defaultTextLocation = other.defaultTextLocation;
        this.textRotation = other.textRotation;
        this.textOutsideExtensions = other.textOutsideExtensions;
        this.textAboveLine = other.textAboveLine;
        this.alignment = other.alignment;
        this.suppressFirstExtension = other.suppressFirstExtension;
        this.textMovement = other.textMovement;
        // The option set is shared with the source, not rebuilt.
        this.options = other.options;
        this.suppressSecondExtension = other.suppressSecondExtension;
        this.forceTextInside = other.forceTextInside;
        this.hideDimensionLine = other.hideDimensionLine;
    }

    /**
     * Lets this object register the objects it depends on with the given copy visitor.
     *
     * @param visitor the copy visitor
     */
    @Override
    public void writeProperties(@NotNull final DbObject.CopyVisitor visitor)
    {
        // The block is the only object this context depends on.
        visitor.addObject(block);
    }

    /**
     * Processes the group code which has been read from the input
     * parser and an actual value
     *
     * @param code  the group code
     * @param value the value
     * @param currentObject the object we're parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readDouble(
            final short code,
            final double value,
            @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            // The text center is a PlanePoint, so only codes 10 and 20 are taken; a code 30 is not
            // handled here and returns false.
            case 10:
            case 20:
                textCenterPoint = AxisScaling.withCoordinate(textCenterPoint, code, value);
                return true;
            case 140:
                // Code 140 is read in radians and written back with getRadians().
                textRotation = Angle.fromRadians(value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readShort(
            final short code,
            final short value,
            @SuppressWarnings("unused") @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            case 70:
                alignment = DimFit.fromIndex(value, alignment);
                return true;
            case 71:
                textMovement = DimLeaderMoveMode.fromIndex(value, textMovement);
                return true;

            case 280:
                // Replaces the whole option set; options from an earlier 280 are not kept.
                options = DimensionOption.fromBits(value);
                return true;

            // For codes 291 to 298, any non-zero value counts as true; for example, 1 and -1 both
            // give true.
            case 291:
                textAboveLine = (value != 0);
                return true;
            case 292:
                suppressFirstExtension = (value != 0);
                return true;
            case 293:
                dimensionFlag = (value != 0);
                return true;
            case 294:
                defaultTextLocation = (value != 0);
                return true;
            case 295:
                suppressSecondExtension = (value != 0);
                return true;
            case 296:
                forceTextInside = (value != 0);
                return true;
            case 297:
                hideDimensionLine = (value != 0);
                return true;
            case 298:
                textOutsideExtensions = (value != 0);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readString(
            final short code,
            @NotNull final String value,
            @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            // The name is resolved to a block at once and the name itself is not kept, so
            // findBlock's result is what gets stored and written back.
            case 2:
                this.block = currentObject.getDatabase().getBlock(value);
                return true;
            default:
                return false;
        }
    }

    /** @inheritDoc */
    @Override
    public boolean readObject(@NotNull final ParseContext currentObject)
    {
        return true;
    }

    /** @inheritDoc */
    @Override
    public void collectChildren(@NotNull final PreparationListener listener)
    {
        // do nothing here
    }

    /** @inheritDoc */
    @Override
    public void writeTo(@NotNull final TrackingWriter writer)
    {
        // The subclass marker precedes all fields, so subclasses that call super.write() first
        // emit it before their own marker.
        AbstractDbObject.writeOptionalString(writer, "AcDbDimensionObjectContextData");
        // A missing block is written as an empty name.
        writer.write(2, block != null ? block.getName() : "");
        writer.write(293, dimensionFlag);
        writer.writePoint2D(10, textCenterPoint);
        writer.write(294, defaultTextLocation);
        // Written in radians to match how code 140 is read.
        writer.write(140, textRotation.getRadians());
        writer.write(298, textOutsideExtensions);
        writer.write(291, textAboveLine);
        // Written as ordinal() but read through fromCode, so reordering the DimFit or
        // DimLeaderMoveMode constants changes the values written.
        writer.write(70, alignment.ordinal());
        writer.write(292, suppressFirstExtension);
        writer.write(71, textMovement.ordinal());
        // Writes the whole option set, as read from or set for code 280.
        writer.write(280, options);
        writer.write(295, suppressSecondExtension);
        writer.write(296, forceTextInside);
        writer.write(297, hideDimensionLine);
    }

    /**
     * Adds the properties of this context.
     * @param sink the consumer which gets the properties
     */
    @Override
    public void collectProperties(@NotNull final Consumer<Property> sink)
    {
        // The block property is only added when a block is set.
        if (block != null)
            sink.accept(PropertyFactory.createGroupedSingle("infDIMblockName", block.getName(), block, 2));
        sink.accept(PropertyFactory.createBooleanCoded("ContextData:DimContext:flag", dimensionFlag, 293));
        sink.accept(PropertyFactory.createCoded("infDIMtextCenterPoint", textCenterPoint, 10, 20, 30));
        sink.accept(PropertyFactory.createBooleanCoded("ContextData:DimContext:defaultTextLocation", defaultTextLocation, 294));
        sink.accept(PropertyFactory.createCoded("infDIMtextRot", textRotation, 140));
        sink.accept(PropertyFactory.createBooleanCoded("ContextData:DimContext:textOutsideExtensions", textOutsideExtensions, 298));
    }

    /**
     * Checks whether this context has the AnnotationScale attribute.
     *
     * @param currentObject the current object
     * @return {@code true} if this subclass has the AnnotationScale attribute in this version
     */
    @Override
    public boolean readRecord(@NotNull final ParseContext currentObject)
    {
        // True inside the dimension subclass; otherwise, whatever the interface default reports.
        return currentObject.isSubclass("AcDbDimensionObjectContextData") || ContextHolder.AnnotScaleAware.super.readRecord(currentObject);
    }

    // getters for the "use" phase

    public BlockBegin getBlock()
    {
        return block;
    }

    // setters for the "build" phase

    public void setBlock(BlockBegin block)
    {
        this.block = block;
    }

    public void setDimensionFlag(boolean dimensionFlag)
    {
        this.dimensionFlag = dimensionFlag;
    }

    public void setTextCenterPoint(@NotNull final PlanePoint textCenterPoint)
    {
        // Stores the result of resolve() rather than the argument itself.
        this.textCenterPoint = textCenterPoint.resolve();
    }

    public void setDefaultTextLocation(boolean defaultTextLocation)
    {
        this.defaultTextLocation = defaultTextLocation;
    }

    public void setTextRotation(@NotNull final Angle textRotation)
    {
        this.textRotation = textRotation;
    }

    public void setTextOutsideExtensions(boolean textOutsideExtensions)
    {
        this.textOutsideExtensions = textOutsideExtensions;
    }

    public void setTextAboveLine(boolean textAboveLine)
    {
        this.textAboveLine = textAboveLine;
    }

    public void setAlignment(DimFit alignment)
    {
        this.alignment = alignment;
    }

    public void setSuppressFirstExtension(boolean suppressFirstExtension)
    {
        this.suppressFirstExtension = suppressFirstExtension;
    }

    public void setTextMovement(DimLeaderMoveMode textMovement)
    {
        this.textMovement = textMovement;
    }

    public void setOptions(Iterables<DimensionOption> options)
    {
        this.options = options;
    }

    public void setSuppressSecondExtension(boolean suppressSecondExtension)
    {
        this.suppressSecondExtension = suppressSecondExtension;
    }

    public void setForceTextInside(boolean forceTextInside)
    {
        this.forceTextInside = forceTextInside;
    }

    public void setHideDimensionLine(boolean hideDimensionLine)
    {
        this.hideDimensionLine = hideDimensionLine;
    }

    /**
     * Registers the resource bundle holding the property and message keys, once when the class is
     * initialized.
     */
    static
    {
        Messages.addBundle("de.torrino.ac.db.context.AcContextResourceBundle");
    }
}
