package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.util.function.Consumer;
import java.util.function.Supplier;

import unnamed.Angle;
import unnamed.ElementAccess;
import unnamed.PreparationListener;
import unnamed.RecordListener;
import unnamed.ParseContext;
import unnamed.RecordWritable;
import unnamed.TrackingWriter;

/**
 * Represents a plot settings object.
 */
public class PlotSettings implements PropertyCollector, RecordListener, RecordWritable, Cloneable {
    /**
     * The unit in which lengths are read and written.
     * It is {@link LengthUnit#MILLIMETER}
     */
    public static final LengthUnit UNIT = LengthUnit.MILLIMETER;

    /**
     * Name of the printer.
     * The default is "None"
     */
    private String printerName = "None";
    /**
     * Name of the paper size.
     */
    private String paperSize = "";
    /**
     * Name of the named plot view.
     */
    private String plotViewName = "";
    /**
     * Left margin.
     * Default is 10{@literal mm}.
     */
    private Length leftMargin;
    /**
     * Bottom margin.
     * Default is 10{@literal mm}.
     */
    private Length bottomMargin;
    /**
     * Right margin.
     * Default is 10{@literal mm}.
     */
    private Length rightMargin;
    /**
     * Top margin.
     * Default is 10{@literal mm}.
     */
    private Length topMargin;
    /**
     * Width of the paper.
     * Default is 210{@literal mm}.
     */
    private Length paperWidth;
    /**
     * Height of the paper.
     * Default is 297{@literal mm}.
     */
    private Length paperHeight;
    /**
     * X coordinate of the plot origin.
     * Default is 0{@literal mm}.
     */
    private Length plotOriginX;
    /**
     * Y coordinate of the plot origin.
     * Default is 0{@literal mm}.
     */
    private Length plotOriginY;
    /**
     * X coordinate of the Plotwindow lower left corner
     */
    private double windowLowerLeftX;
    /**
     * Y coordinate of the Plotwindow lower left corner
     */
    private double windowLowerLeftY;
    /**
     * X coordinate of the Plotwindow upper right corner
     */
    private double windowUpperRightX;
    /**
     * Y coordinate of the Plotwindow upper right corner
     */
    private double windowUpperRightY;
    /**
     * Numerator of the ratio plotted paper to plotted drawing units
     */
    private double paperUnits = 1.0;
    /**
     * Denominator of the ratio plotted paper to plotted drawing units
     */
    private double drawingUnits = 1.0;
    /**
     * Plot layout flags
     */
    private Iterables<PlotLayoutFlags> layoutFlags = PlotLayoutFlags.LEGACY_FLAGS;  // bitmask
    /**
     * Plot paper units
     */
    private PaperUnits plotPaperUnits;
    /**
     * Plot rotation and plot origin [0..3]
     */
    private PlotRotation plotRotation = PlotRotation.None;
    /**
     * Plot type [0..5]
     */
    private PlotType plotType = PlotType.Layout;
    /**
     * Current style sheet
     */
    private String styleSheet = "";
    /**
     * Standard scale type
     */
    private StandardScaleType standardScaleType = StandardScaleType.Scale1To1;
    /**
     * ShadePlot Mode
     */
    private ShadePlotMode shadePlotMode = ShadePlotMode.AsDisplayed;
    /**
     * ShadePlot Resolution Level
     */
    private ShadePlotResolution shadePlotResolution = ShadePlotResolution.Normal;
    /**
     * Shall be ignored unless {@link #shadePlotResolution} is {@link ShadePlotResolution#Custom}
     */
    private short shadePlotCustomDpi = 300;
    /**
     * Value of the selected custom scale if applicable and the scale value if standard scale
     */
    private double scaleValue = 1.0;
    /**
     * X coordinate of the paper image origin.
     * Default is 0{@literal mm}.
     */
    private Length paperImageOriginX;
    /**
     * Y coordinate of the paper image origin.
     * Default is 0{@literal mm}.
     */
    private Length paperImageOriginY;
    /**
     * ShadePlot handle.
     */
    private Handle shadePlotHandle;

    // ----------------------------------------------------------------------
    // creation
    // ----------------------------------------------------------------------

    /**
     * Creates a new instance with default values.
     *
     * @param drawing the underlying drawing
     */
    public PlotSettings(final Drawing drawing) {
        // The initial paper unit follows the drawing's unit system, so imperial drawings start in
        // inches and metric ones in millimeters. Any unit system other than these two is treated
        // as unreachable and fails at once.
        switch (drawing.getEffectiveSettings().getUnits()) {
            case Imperial:
                plotPaperUnits = PaperUnits.Inches;
                break;
            case Metric:
                plotPaperUnits = PaperUnits.Millimeters;
                break;
            default:
                throw new InternalError("Can't reach here!");
        }

        // All length defaults are built in UNIT, so the 10 mm margins and the 210 by 297 mm paper
        // stay in millimeters no matter which paper unit is chosen.
        Length defaultMargin = UNIT.toLength(10);

        // Length values are shared here, not copied. This assumes a Length never changes after it
        // is created.
        this.bottomMargin = this.topMargin = this.rightMargin = this.leftMargin = defaultMargin;
        this.paperWidth = UNIT.toLength(210);
        this.paperHeight = UNIT.toLength(297);

        // Both origins, plot and paper image, start at zero so a new settings object has no
        // offset.
        this.paperImageOriginX = this.paperImageOriginY = this.plotOriginX = this.plotOriginY = Length.ZERO;
    }

    /**
     * Copy constructor which copies margins, paper size and origins and resolves the shade plot handle.
     *
     * @param other   the other instance
     * @param session the session to keep track of the changes
     */
    public PlotSettings(final PlotSettings other, final DatabaseSession session) {
        // Only the margins, the paper size, the origins and the plot paper units are carried over
        // from the other instance. Names, window corners, scale, flags and the other enum settings
        // keep the defaults of their field initializers. plotPaperUnits is taken from the other
        // instance, because this constructor does not look at the drawing.
        this.plotPaperUnits = other.plotPaperUnits;
        this.leftMargin = other.leftMargin;
        this.rightMargin = other.rightMargin;
        this.topMargin = other.topMargin;
        this.bottomMargin = other.bottomMargin;
        this.paperWidth = other.paperWidth;
        this.paperHeight = other.paperHeight;
        this.plotOriginX = other.plotOriginX;
        this.plotOriginY = other.plotOriginY;
        this.paperImageOriginX = other.paperImageOriginX;
        this.paperImageOriginY = other.paperImageOriginY;

        // The shade plot handle is resolved through the session and may be assigned later in the
        // callback. Until that callback runs, shadePlotHandle is null.
        if (other.shadePlotHandle != null) {
            session.copyReference(other.shadePlotHandle,
                    DatabaseSession.CreateMode.SharedCreate,
                    (source, handle) -> this.shadePlotHandle = handle
            );
        }
    }

    /**
     * Adds the shade plot handle to the copy visitor even when it is null.
     */
    public void addShadePlotHandleTo(final CopyTarget.CopyVisitor visitor) {
        visitor.add(shadePlotHandle);
    }

    // ----------------------------------------------------------------------
    // RecordListener implementation
    // ----------------------------------------------------------------------

    @Override
    public boolean readDouble(final short tagCode, final double tagValue, final ParseContext context) {
        // Double tags are matched by code, so the order in which they are read does not matter. A
        // tag that appears twice overwrites the earlier value. A false return tells the caller the
        // code was not consumed here.
        switch (tagCode) {
            /* MATHEMATICAL CONSTANTS */
            // default: 1.0
            case 142:
                paperUnits = tagValue;
                return true;
            // default: 1.0
            case 143:
                drawingUnits = tagValue;
                return true;

            /* SCALE FACTORS AND MEASUREMENTS */
            case 44:
                // Paper sizes, margins and both origins are read as millimeters and wrapped as
                // Length values. Window corners, unit ratios and the scale value are kept as raw
                // doubles.
                paperWidth = UNIT.toLength(tagValue);
                return true;
            case 45:
                paperHeight = UNIT.toLength(tagValue);
                return true;
            case 40:
                leftMargin = UNIT.toLength(tagValue);
                return true;
            case 42:
                rightMargin = UNIT.toLength(tagValue);
                return true;
            case 43:
                topMargin = UNIT.toLength(tagValue);
                return true;
            case 41:
                bottomMargin = UNIT.toLength(tagValue);
                return true;
            case 46:
                plotOriginX = UNIT.toLength(tagValue);
                return true;
            case 47:
                plotOriginY = UNIT.toLength(tagValue);
                return true;
            case 148:
                paperImageOriginX = UNIT.toLength(tagValue);
                return true;
            case 149:
                paperImageOriginY = UNIT.toLength(tagValue);
                return true;
            case 48:
                windowLowerLeftX = tagValue;
                return true;
            case 49:
                windowLowerLeftY = tagValue;
                return true;
            case 140:
                windowUpperRightX = tagValue;
                return true;
            case 141:
                windowUpperRightY = tagValue;
                return true;
            case 147:
                scaleValue = tagValue;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readShort(final short tagCode, final short tagValue, final ParseContext context) {
        // Out-of-range indices never throw. Each enum falls back to its own default value.
        switch (tagCode) {
            case 70:
                // The whole flag set is replaced, so a second tag 70 throws away the first one.
                layoutFlags = PlotLayoutFlags.setOf(tagValue);
                return true;
            case 72:
                // Here an unknown paper unit index falls back to inches, while the constructor
                // picks the unit from the drawing.
                plotPaperUnits = PaperUnits.fromIndex(tagValue, PaperUnits.Inches);
                return true;
            case 73: {
                PlotRotation[] rotations = PlotRotation.values();
                // Values outside 0 to 3 are logged and mapped to no rotation, so the tag is still
                // treated as consumed.
                if (tagValue >= 0 && tagValue < rotations.length) {
                    plotRotation = rotations[tagValue];
                } else {
                    Debug.debug("Unknown PlotSettings.plotRotation value: %0", tagValue);
                    plotRotation = PlotRotation.None;
                }
                return true;
            }
            case 74: {
                PlotType[] types = PlotType.values();
                // Values outside 0 to 5 are logged and mapped to Extents. That differs from the
                // field default, which is Layout.
                if (tagValue >= 0 && tagValue < types.length) {
                    plotType = types[tagValue];
                } else {
                    Debug.debug("Unknown PlotSettings.plotExtent value: %0", tagValue);
                    plotType = PlotType.Extents;
                }
                return true;
            }
            case 75:
                standardScaleType = StandardScaleType.fromIndex(tagValue);
                return true;
            case 76:
                shadePlotMode = ShadePlotMode.fromIndex(tagValue);
                return true;
            case 77:
                shadePlotResolution = ShadePlotResolution.fromIndex(tagValue);
                return true;
            case 78:
                // The dpi is stored whatever the resolution mode is. collectProperties shows it
                // only when the resolution is Custom.
                shadePlotCustomDpi = tagValue;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readInt(final short tagCode, final int tagValue, final ParseContext context) {
        // This object takes no int, long or binary tags. A false return passes them back to the
        // caller.
        return false;
    }

    @Override
    public boolean readLong(final short tagCode, final long tagValue, final ParseContext context) {
        return false;
    }

    @Override
    public boolean readString(final short tagCode, final String tagValue, final ParseContext context) {
        switch (tagCode) {
            /* STRINGS */
            case 1: // layout name
                // Code 1 is always consumed and never stored. A non-empty name is only logged.
                if (!tagValue.isEmpty()) Debug.warn("PlotSettings in LAYOUT have name '%s'!", tagValue);
                return true;
            case 2:
                printerName = tagValue;
                return true;
            case 4:
                paperSize = tagValue;
                return true;
            case 6:
                plotViewName = tagValue;
                return true;
            case 7:
                styleSheet = tagValue;
                return true;
            case 333:
                // A parsed handle of 0 is treated as no reference and leaves shadePlotHandle
                // unchanged.
                Long handleValue = Handle.parseHandle(tagValue);
                if (handleValue != 0) {
                    // If the referenced object is not known yet, the assignment is deferred until
                    // the parser resolves it. In that case shadePlotHandle can still be null after
                    // this method returns.
                    Handle handle = context.resolve(handleValue);
                    if (handle != null) {
                        shadePlotHandle = handle;
                    } else {
                        context.resolveLater(handleValue, e -> shadePlotHandle = e);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readBytes(final short tagCode, final byte[] tagValue, final ParseContext context) {
        return false;
    }

    @Override
    public boolean validate(final ParseContext context) {
        // Nothing is checked after reading, so reading always completes successfully.
        return true;
    }

    @Override
    public void prepare(final PreparationListener listener) {
        // nop
    }


    // ----------------------------------------------------------------------
    // writing of a record
    // ----------------------------------------------------------------------

    @Override
    public void writeTo(final TrackingWriter writer) {
        // strings
        writer.writeString(2, printerName);
        // The write order follows the tag sequence of the record, not the order of the fields.
        // Style sheet code 7 is written between the enum values and the scale.
        writer.writeString(4, paperSize);
        writer.writeString(6, plotViewName);

        // Lengths are written in UNIT, which matches the conversion used when reading, so the
        // values round-trip in millimeters.
        writer.writeDouble(40, leftMargin.valueIn(UNIT));
        writer.writeDouble(41, bottomMargin.valueIn(UNIT));
        writer.writeDouble(42, rightMargin.valueIn(UNIT));
        writer.writeDouble(43, topMargin.valueIn(UNIT));
        writer.writeDouble(44, paperWidth.valueIn(UNIT));
        writer.writeDouble(45, paperHeight.valueIn(UNIT));
        writer.writeDouble(46, plotOriginX.valueIn(UNIT));
        writer.writeDouble(47, plotOriginY.valueIn(UNIT));
        writer.writeDouble(48, windowLowerLeftX);
        writer.writeDouble(49, windowLowerLeftY);
        writer.writeDouble(140, windowUpperRightX);
        writer.writeDouble(141, windowUpperRightY);
        writer.writeDouble(142, paperUnits);
        writer.writeDouble(143, drawingUnits);

        // Layout flags are written as one tag, which is the same form that setOf reads back.
        writer.writeFlags(70, layoutFlags);

        // Enums are written by ordinal, so the constants must not be reordered, or the indices in
        // files already written will change meaning.
        writer.writeInt(72, plotPaperUnits.ordinal());
        writer.writeInt(73, plotRotation.ordinal());
        writer.writeInt(74, plotType.ordinal());
        writer.writeString(7, styleSheet);
        writer.writeInt(75, standardScaleType.ordinal());
        writer.writeDouble(147, scaleValue);

        // The shade plot mode, resolution and dpi are written only for document versions that
        // support shade plots. Older versions lose these values.
        if (writer.getDocumentVersion().isAtLeast(DocumentVersion.MIN_VERSION_SHADE_PLOT)) {
            writer.writeInt(76, shadePlotMode.ordinal());
            writer.writeInt(77, shadePlotResolution.ordinal());
            writer.writeShort(78, shadePlotCustomDpi);
        }
        writer.writeDouble(148, paperImageOriginX.valueIn(UNIT));
        writer.writeDouble(149, paperImageOriginY.valueIn(UNIT));

        // The handle tag is skipped when the handle equals null, the given default.
        writer.writeHandleIfChanged(333, shadePlotHandle, null);
    }

    // ----------------------------------------------------------------------
    // more
    // ----------------------------------------------------------------------

    /**
     * Setter for printerName
     *
     * @param printerName new value
     */
    public void setPrinterName(final String printerName) {
        this.printerName = printerName;
    }

    /**
     * Setter for paperSize
     *
     * @param paperSize new value
     */
    public void setPaperSize(final String paperSize) {
        this.paperSize = paperSize;
    }

    /**
     * Getter for plotViewName
     *
     * @return current value
     */
    public String getPlotViewName() {
        return plotViewName;
    }

    /**
     * Setter for plotViewName
     *
     * @param plotViewName new value
     */
    public void setPlotViewName(final String plotViewName) {
        this.plotViewName = plotViewName;
    }

    /**
     * Converts a length into plot paper units, scaled by drawing units per paper unit.
     *
     * @param value the length
     * @return converted value
     */
    public double convertToPlotUnits(Length value) {
        // Pixels has no length unit. In that case the value falls back to millimeters.
        Length unit = this.plotPaperUnits.getUnit();
        double inPlotUnits = (unit != null)
                ? value.inUnitsOf(unit)
                : value.valueIn(PlotSettings.UNIT);
        // The value is multiplied by drawingUnits and divided by paperUnits. Example: 20 mm with
        // paperUnits 1 and drawingUnits 2 gives 40. A paperUnits of 0 gives infinity or NaN.
        return inPlotUnits * this.drawingUnits / this.paperUnits;
    }

    /**
     * Converts whatever Length the supplier returns, as convertToPlotUnits does.
     */
    public double convertFromSupplier(Supplier<Length> extractor) {
        return convertToPlotUnits(extractor.get());
    }

    /**
     * Setter for leftMargin
     *
     * @param leftMargin new value
     */
    public void setLeftMargin(final Length leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * Setter for bottomMargin
     *
     * @param bottomMargin new value
     */
    public void setBottomMargin(final Length bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * Setter for rightMargin
     *
     * @param rightMargin new value
     */
    public void setRightMargin(final Length rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * Setter for topMargin
     *
     * @param topMargin new value
     */
    public void setTopMargin(final Length topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Getter for paperWidth
     *
     * @return current value
     */
    public Length getPaperWidth() {
        return paperWidth;
    }

    /**
     * Setter for paperWidth
     *
     * @param paperWidth new value
     */
    public void setPaperWidth(final Length paperWidth) {
        this.paperWidth = paperWidth;
    }


    public Length getPaperHeight() {
        return paperHeight;
    }

    /**
     * Setter for paperHeight
     *
     * @param paperHeight new value
     */
    public void setPaperHeight(final Length paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * Setter for plotOriginX
     *
     * @param plotOriginX new value
     */
    public void setPlotOriginX(final Length plotOriginX) {
        this.plotOriginX = plotOriginX;
    }

    /**
     * Setter for plotOriginY
     *
     * @param plotOriginY new value
     */
    public void setPlotOriginY(final Length plotOriginY) {
        this.plotOriginY = plotOriginY;
    }

    /**
     * Getter for windowLowerLeftX
     *
     * @return current value
     */
    public double getWindowLowerLeftX() {
        return windowLowerLeftX;
    }

    /**
     * Setter for windowLowerLeftX
     *
     * @param windowLowerLeftX new value
     */
    public void setWindowLowerLeftX(final double windowLowerLeftX) {
        this.windowLowerLeftX = windowLowerLeftX;
    }

    /**
     * Getter for windowUpperRightX
     *
     * @return current value
     */
    public double getWindowUpperRightX() {
        return windowUpperRightX;
    }

    /**
     * Setter for windowUpperRightX
     *
     * @param windowUpperRightX new value
     */
    public void setWindowUpperRightX(final double windowUpperRightX) {
        this.windowUpperRightX = windowUpperRightX;
    }

    /**
     * Getter for windowLowerLeftY
     *
     * @return current value
     */
    public double getWindowLowerLeftY() {
        return windowLowerLeftY;
    }

    /**
     * Setter for windowLowerLeftY
     *
     * @param windowLowerLeftY new value
     */
    public void setWindowLowerLeftY(final double windowLowerLeftY) {
        this.windowLowerLeftY = windowLowerLeftY;
    }

    /**
     * Getter for windowUpperRightY
     *
     * @return current value
     */
    public double getWindowUpperRightY() {
        return windowUpperRightY;
    }

    /**
     * Setter for windowUpperRightY
     *
     * @param windowUpperRightY new value
     */
    public void setWindowUpperRightY(final double windowUpperRightY) {
        this.windowUpperRightY = windowUpperRightY;
    }

    /**
     * Setter for paperUnits
     *
     * @param paperUnits new value
     */
    public void setPaperUnits(final double paperUnits) {
        this.paperUnits = paperUnits;
    }

    /**
     * Setter for drawingUnits
     *
     * @param drawingUnits new value
     */
    public void setDrawingUnits(final double drawingUnits) {
        this.drawingUnits = drawingUnits;
    }

    /**
     * Setter for scaleValue
     *
     * @param scaleValue new value
     */
    public void setScaleValue(final double scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Getter for layoutFlags
     *
     * @return current value
     */
    public Iterables<PlotLayoutFlags> getLayoutFlags() {
        return layoutFlags;
    }

    /**
     * Setter for layoutFlags
     *
     * @param layoutFlags new value
     */
    public void setLayoutFlags(final Iterables<PlotLayoutFlags> layoutFlags) {
        this.layoutFlags = layoutFlags;
    }

    /**
     * Getter for plotPaperUnits
     *
     * @return current value
     */
    public PaperUnits getPlotPaperUnits() {
        return plotPaperUnits;
    }

    /**
     * Setter for plotPaperUnits
     *
     * @param plotPaperUnits new value
     */
    public void setPlotPaperUnits(final PaperUnits plotPaperUnits) {
        this.plotPaperUnits = plotPaperUnits;
    }

    /**
     * Getter for plotRotation
     *
     * @return current value
     */
    public PlotRotation getPlotRotation() {
        return plotRotation;
    }

    /**
     * Setter for plotRotation
     *
     * @param plotRotation new value
     */
    public void setPlotRotation(final PlotRotation plotRotation) {
        this.plotRotation = plotRotation;
    }

    /**
     * Getter for plotType
     *
     * @return current value
     */
    public PlotType getPlotType() {
        return plotType;
    }

    /**
     * Setter for plotType
     *
     * @param plotType new value
     */
    public void setPlotType(final PlotType plotType) {
        this.plotType = plotType;
    }

    /**
     * Setter for styleSheet
     *
     * @param styleSheet new value
     */
    public void setStyleSheet(final String styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Setter for standardScaleType
     *
     * @param standardScaleType new value
     */
    public void setStandardScaleType(final StandardScaleType standardScaleType) {
        this.standardScaleType = standardScaleType;
    }

    /**
     * Setter for shadePlotMode
     *
     * @param shadePlotMode new value
     */
    public void setShadePlotMode(final ShadePlotMode shadePlotMode) {
        this.shadePlotMode = shadePlotMode;
    }

    /**
     * Setter for shadePlotResolution
     *
     * @param shadePlotResolution new value
     */
    public void setShadePlotResolution(final ShadePlotResolution shadePlotResolution) {
        this.shadePlotResolution = shadePlotResolution;
    }

    /**
     * Setter for shadePlotCustomDpi
     *
     * @param shadePlotCustomDpi new value
     */
    public void setShadePlotCustomDpi(final short shadePlotCustomDpi) {
        this.shadePlotCustomDpi = shadePlotCustomDpi;
    }

    /**
     * Setter for paperImageOriginX
     *
     * @param paperImageOriginX new value
     */
    public void setPaperImageOriginX(final Length paperImageOriginX) {
        this.paperImageOriginX = paperImageOriginX;
    }

    /**
     * Setter for paperImageOriginY
     *
     * @param paperImageOriginY new value
     */
    public void setPaperImageOriginY(final Length paperImageOriginY) {
        this.paperImageOriginY = paperImageOriginY;
    }

    // ----------------------------------------------------------------------
    // PropertyHolder
    // ----------------------------------------------------------------------

    @Override
    public void collectProperties(final Consumer<Property> collector) {
        // The third argument of each property is its tag code, the same one used when reading and
        // writing.
        collector.accept(PropertyFactory.create("infPlotSettingsPrinterOrPlotConfig",	printerName,		2));
        collector.accept(PropertyFactory.create("infPlotSettingsPaperSize",				paperSize,			4));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotViewName",		 	plotViewName,		6));

        collector.accept(PropertyFactory.create("infPlotSettingsLeftPaperMargin",		leftMargin.convertedTo(UNIT),		40));
        collector.accept(PropertyFactory.create("infPlotSettingsBottomPaperMargin",		bottomMargin.convertedTo(UNIT),	41));
        collector.accept(PropertyFactory.create("infPlotSettingsRightPaperMargin",		rightMargin.convertedTo(UNIT),		42));
        collector.accept(PropertyFactory.create("infPlotSettingsTopPaperMargin",		topMargin.convertedTo(UNIT),		43));
        collector.accept(PropertyFactory.create("infPlotSettingsPaperWidth",			paperWidth.convertedTo(UNIT),		44));
        collector.accept(PropertyFactory.create("infPlotSettingsPaperHeight",			paperHeight.convertedTo(UNIT),		45));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotOriginX",			plotOriginX.convertedTo(UNIT),		46));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotOriginY",			plotOriginY.convertedTo(UNIT),		47));

        collector.accept(PropertyFactory.create("infPlotSettingsPlotWindowLowerLeftX",	windowLowerLeftX,	48));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotWindowLowerLeftY",	windowLowerLeftY,	49));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotWindowUpperRightX",	windowUpperRightX, 140));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotWindowUpperRightY",	windowUpperRightY, 141));

        collector.accept(PropertyFactory.create("infPlotSettingsPaperUnits",		paperUnits,		142));
        collector.accept(PropertyFactory.create("infPlotSettingsDrawingUnits",		drawingUnits,	143));

        collector.accept(PropertyFactory.create("infPlotSettingsPlotLayoutFlags",	layoutFlags,	new EnumBitMaskProvider<>(PlotLayoutFlags.values(), layoutFlags), 70));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotPaperUnits",	plotPaperUnits,	72));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotRotation",		plotRotation,	73));
        collector.accept(PropertyFactory.create("infPlotSettingsPlotType",			plotType,		74));
        collector.accept(PropertyFactory.create("infPlotSettingsStyleSheet",		styleSheet,		7));
        collector.accept(PropertyFactory.create("infPlotSettingsStandardScaleType",	standardScaleType,	75));
        collector.accept(PropertyFactory.create("infPlotSettingsScaleValue",		scaleValue,			147));

        collector.accept(PropertyFactory.create("infPlotSettingsShadePlotMode",	shadePlotMode,	76));
        // The resolution level and the custom dpi are never listed together. The dpi is shown only
        // when the resolution is Custom.
        if (shadePlotResolution != ShadePlotResolution.Custom) {
            collector.accept(PropertyFactory.create("infPlotSettingsShadePlotResolutionLevel", shadePlotResolution, 77));
        } else {
            collector.accept(PropertyFactory.create("infPlotSettingsShadePlotCustomDPI", shadePlotCustomDpi, 78));
        }
        collector.accept(PropertyFactory.create("infPlotSettingsPaperImageOriginX",		paperImageOriginX.convertedTo(UNIT), 148));
        collector.accept(PropertyFactory.create("infPlotSettingsPaperImageOriginY",		paperImageOriginY.convertedTo(UNIT), 149));
        // The handle property appears only when a handle was read or resolved.
        if (shadePlotHandle != null) collector.accept(PropertyFactory.create("infPlotSettingsShadePlotHandle", shadePlotHandle, 333));
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy is shallow. Length values, flag sets and the handle are shared with the
        // original.
        return super.clone();
    }

    public enum ShadePlotResolution {
        Draft,
        Preview,
        Normal,
        Presentation,
        Maximum,
        Custom;

        private static final ShadePlotResolution[] constants = values();

        /**
         * Indices outside the range give Normal.
         */
        public static ShadePlotResolution fromIndex(int index) {
            return ElementAccess.getOrDefault(constants, index, Normal);
        }
    }

    public enum ShadePlotMode {
        AsDisplayed,
        Wireframe,
        HiddenLine,
        Rendered;

        private static final ShadePlotMode[] constants = values();

        public static ShadePlotMode fromIndex(int index) {
            return ElementAccess.getOrDefault(constants, index, AsDisplayed);
        }
    }

    public enum StandardScaleType {
        ScaleToFit,
        /**
         * The numerator and denominator are in inches. Feet are stored times twelve. Example: 1
         * inch to 128 feet is 1 to 1536.
         */
        Scale1inTo128ft(1, 128 * 12),
        Scale1inTo64ft(1, 64 * 12),
        Scale1inTo32ft(1, 32 * 12),
        Scale1inTo16ft(1, 16 * 12),
        Scale3inTo32ft(3, 32 * 12),
        Scale1inTo8ft(1, 8 * 12),
        Scale3inTo16ft(3, 16 * 12),
        Scale1inTo4ft(1, 4 * 12),
        Scale3inTo8ft(3, 8 * 12),
        Scale1inTo2ft(1, 2 * 12),
        Scale3inTo4ft(3, 4 * 12),
        Scale1inTo1ft(1, 12),
        Scale3inTo3ft(3, 2 * 12),
        Scale6inTo1ft(6, 12),
        Scale1ftTo1ft(12, 12),
        Scale1To1(1, 1),
        Scale1To2(1, 2),
        Scale1To4(1, 4),
        Scale1To8(1, 8),
        Scale1To10(1, 10),
        Scale1To16(1, 16),
        Scale1To20(1, 20),
        Scale1To30(1, 30),
        Scale1To40(1, 40),
        Scale1To50(1, 50),
        Scale1To100(1, 100),
        Scale2To1(2, 1),
        Scale4To1(4, 1),
        Scale8To1(8, 1),
        Scale10To1(10, 1),
        Scale100To1(100, 1),
        Scale1000To1(1000, 1),
        ;
        private static final StandardScaleType[] constants = values();
        private final int numerator;
        private final int denominator;

        StandardScaleType(final int numerator, final int denominator) {
            this.numerator = numerator;
            this.denominator = denominator;
        }

        /**
         * ScaleToFit has no fixed ratio and is stored as 0 to 0.
         */
        StandardScaleType() {
            this(0, 0);
        }

        public static StandardScaleType fromIndex(int index) {
            return ElementAccess.getOrDefault(constants, index, ScaleToFit);
        }
    }

    public enum PlotType {
        Screen,
        Extents,
        Limits,
        View,
        Window,
        Layout,
    }

    public enum PlotRotation {
        None(0),
        QuarterCounterClockWise(90),
        Half(180),
        QuarterClockWise(270),
        ;
        private final Angle rotationCode;

        /**
         * The quarter-turn steps are stored as an Angle built from degrees.
         */
        PlotRotation(int rotationCode) {
            this.rotationCode = Angle.ofDegrees(rotationCode);
        }
    }

    public enum PaperUnits {
        Inches(new Length(1.0, LengthUnit.INCH)),
        Millimeters(new Length(1.0, LengthUnit.MILLIMETER)),
        /**
         * Pixels has no Length. Callers of getUnit must expect null.
         */
        Pixels(null);
        final static PaperUnits constants[] = values();
        private final Length unit;

        /**
         * Constructor.
         *
         * @param unit the unit (if known)
         */
        PaperUnits(final Length unit) {
            this.unit = unit;
        }

        public Length getUnit() {
            return unit;
        }

        /**
         * The fallback is chosen by the caller, so each reader can decide its own default for an
         * unknown index.
         */
        public static PaperUnits fromIndex(int index, final PaperUnits fallback) {
            return ElementAccess.getOrDefault(constants, index, fallback);
        }
    }

    /**
     * Object representing the bit flag values based on the value for the plot layout flag (70)
     */
    public enum PlotLayoutFlags implements LocalizedLabel, BitFlag {
        PlotViewBorders(0, "PlotLayoutFlags:PlotViewBorders"),
        ShowPlotStyles(1, "PlotLayoutFlags:ShowPlotStyles"),
        PlotCentered(2, "PlotLayoutFlags:PlotCentered"),
        PlotHidden(3, "PlotLayoutFlags:PlotHidden"),
        UseStandardScale(4, "PlotLayoutFlags:UseStandardScale"),
        PlotPlotStyles(5, "PlotLayoutFlags:PlotPlotStyles"),
        ScaleLineWeights(6, "PlotLayoutFlags:ScaleLineWeights"),
        PrintLineWeights(7, "PlotLayoutFlags:PrintLineWeights"),
        /**
         * Bit 8 is not used, so bit numbers and ordinals are different. Always map flags by bit
         * number.
         */
        DrawViewportsFirst(9, "PlotLayoutFlags:DrawViewportsFirst"),
        ModelType(10, "PlotLayoutFlags:ModelType"),
        UpdatePaper(11, "PlotLayoutFlags:UpdatePaper"),
        ZoomToPaperOnUpdate(12, "PlotLayoutFlags:ZoomToPaperOnUpdate"),
        Initializing(13, "PlotLayoutFlags:Initializing"),
        BeforeInitialization(14, "PlotLayoutFlags:BeforeInitialization");

        /**
         * The flag wrapper.
         */
        private final BitFlag flag;

        /**
         * The description.
         */
        private final String description;

        /**
         * Constructor.
         *
         * @param bitno       the bit number.
         * @param description the description
         */
        PlotLayoutFlags(final int bitno, final String description) {
            // Each constant stands for one bit, given by its bit number.
            this.flag = BitFlags.forBit(bitno);
            this.description = description;
        }

        @Override
        public boolean isSetIn(final BitMask target) {
            return flag.isSetIn(target);
        }

        @Override
        public BitMask setIn(final BitMask target) {
            return flag.setIn(target);
        }

        @Override
        public BitMask clearIn(final BitMask target) {
            return flag.clearIn(target);
        }

        @Override
        public String getKey() {
            return description;
        }

        /**
         * Empty set of flags.
         */
        public static final Iterables<PlotLayoutFlags> NO_FLAGS = Iterables.EMPTY.noneOf(PlotLayoutFlags.class);

        /**
         * Flags from mask 688, used as default for new plot settings.
         */
        public static final Iterables<PlotLayoutFlags> LEGACY_FLAGS = Iterables.ofMask(0b1010110000, PlotLayoutFlags.class);

        /**
         * Flags from mask 11952.
         */
        public static final Iterables<PlotLayoutFlags> MODERN_FLAGS = Iterables.ofMask(0b10111010110000, PlotLayoutFlags.class);

        /**
         * Converts an integer into the set of plot layout flags.
         *
         * @param flagValue the source value
         * @return the converted set
         */
        public static Iterables<PlotLayoutFlags> setOf(final int flagValue) {
            // Bits that no constant maps, such as bit 8 or bits above 14, are handled by
            // Iterables.ofMask.
            return Iterables.ofMask(flagValue, PlotLayoutFlags.class);
        }
    }
}
