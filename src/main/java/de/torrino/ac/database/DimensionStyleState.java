/*
 * Holds one mutable set of dimension style values as plain fields, each with a getter and a
 * setter, and lets a caller overwrite every field of one instance from another through copyFrom.
 * No setter checks its argument, so nulls, negative counts and out-of-range indexes are stored as
 * given and reach any reader unchanged. Instances can only be built inside this package, starting
 * from the field defaults, and are then changed through the setters or copyFrom. Nothing here is
 * synchronized, so sharing one instance across threads needs outside locking.
 */
package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.ShadowDisplay;
import unnamed.Angle;
import unnamed.ViewComponent;

/**
 * Holds a set of dimension style values.
 */
public class DimensionStyleState
{
    /**
     * Starts as the shared ViewComponent.DEFAULT set; both the setter and copyFrom store the
     * reference they are given rather than a copy.
     */
    private Iterables<ViewComponent> arrowBlocks = ViewComponent.DEFAULT;
    /**
     * Has no initializer, so a fresh state has a line spacing of 0.0 until a setter or copyFrom
     * changes it.
     */
    private double lineSpacing;
    private Iterables<ShadowDisplay> textStyles = ShadowDisplay.ALL;

    /**
     * Both extension lines start shown; the remaining boolean flags below have no initializer and
     * therefore start false.
     */
    private boolean extLine1Shown = true;
    private boolean extLine2Shown = true;
    private boolean dimLineInside;
    private boolean textOutside;
    private boolean forceLineInside;
    private boolean dimLineSuppressed;
    private boolean arrowsOutside;
    private boolean arrowsSeparate;

    private boolean textFrame;
    /**
     * Several int settings here start at 50 and decimalPlaces starts at 3; the setters accept any
     * int, so no range is kept for them.
     */
    private int tolerancePrecision = 50;
    private Angle textPosition = Angle.ZERO;

    /**
     * This and the other scale and factor fields start at 1.0 instead of the 0.0 a double field
     * would get without an initializer.
     */
    private double overallScale = 1.0;
    private LineDashStyle lineStyle = LineDashStyle.Solid;
    private AciColor lineColor = AciColor.ofRgbOpaque(0);
    private int lineWeightIndex = 50;
    private int decimalPlaces = 3;
    private AciColor textColor = AciColor.ofRgbOpaque(255);
    private int arrowWeightIndex = 50;
    private int extLineWeightIndex = 50;
    private int toleranceWeightIndex = 50;
    private boolean fixedLengthEnabled;
    private int textGapIndex = 50;
    private AciColor extLineColor = AciColor.BY_LAYER;
    private double measurementFactor = 1.0;
    private boolean textBackground;

    /** Scale for alternate units */
    private double altScale = 1.0;
    private double fixedLength = 1.0;


    /**
     * Initializes the state with default values.
     */
    DimensionStyleState()
    {
    }

    /**
     * Copies the state from another instance to this one.
     * @param other the source to copy from
     */
    public void copyFrom(final DimensionStyleState other)
    {
        // Assigns all 30 fields one by one, so any field added to the class must get a line here,
        // or a copy keeps this instance's old value for it. Object-valued fields such as the
        // colours, the Angle and the Iterables sets are shared by reference afterwards, so if one
        // of those objects is mutable, a change made inside it shows through both states. A null
        // argument throws NullPointerException on the first read.
        this.arrowBlocks = other.arrowBlocks;
        this.lineSpacing = other.lineSpacing;
        this.textStyles = other.textStyles;
        this.extLine1Shown = other.extLine1Shown;
        this.extLine2Shown = other.extLine2Shown;
        this.dimLineInside = other.dimLineInside;
        this.textOutside = other.textOutside;
        this.forceLineInside = other.forceLineInside;
        this.dimLineSuppressed = other.dimLineSuppressed;
        this.arrowsOutside = other.arrowsOutside;
        this.arrowsSeparate = other.arrowsSeparate;
        this.textFrame = other.textFrame;
        this.tolerancePrecision = other.tolerancePrecision;
        // Copies the Angle reference; the angle object itself is not cloned.
        this.textPosition = other.textPosition;
        this.overallScale = other.overallScale;
        this.lineStyle = other.lineStyle;
        this.lineColor = other.lineColor;
        this.lineWeightIndex = other.lineWeightIndex;
        this.decimalPlaces = other.decimalPlaces;
        this.textColor = other.textColor;
        this.arrowWeightIndex = other.arrowWeightIndex;
        this.extLineWeightIndex = other.extLineWeightIndex;
        this.toleranceWeightIndex = other.toleranceWeightIndex;
        this.fixedLengthEnabled = other.fixedLengthEnabled;
        this.textGapIndex = other.textGapIndex;
        this.extLineColor = other.extLineColor;
        this.measurementFactor = other.measurementFactor;
        this.textBackground = other.textBackground;
        this.altScale = other.altScale;
        this.fixedLength = other.fixedLength;
    }

    public Iterables<ViewComponent> getArrowBlocks()
    {
        return arrowBlocks;
    }

    public void setArrowBlocks(final Iterables<ViewComponent> arrowBlocks)
    {
        // Stores the given set as is; null is accepted and is later returned unchanged by
        // getArrowBlocks.
        this.arrowBlocks = arrowBlocks;
    }

    public double getLineSpacing()
    {
        return lineSpacing;
    }

    public void setLineSpacing(final double lineSpacing)
    {
        this.lineSpacing = lineSpacing;
    }

    public Iterables<ShadowDisplay> getTextStyles()
    {
        return textStyles;
    }

    public void setTextStyles(final Iterables<ShadowDisplay> textStyles)
    {
        this.textStyles = textStyles;
    }

    public boolean isExtLine1Shown()
    {
        return extLine1Shown;
    }

    public void setExtLine1Shown(final boolean extLine1Shown)
    {
        this.extLine1Shown = extLine1Shown;
    }

    public boolean isExtLine2Shown()
    {
        return extLine2Shown;
    }

    public void setExtLine2Shown(final boolean extLine2Shown)
    {
        this.extLine2Shown = extLine2Shown;
    }

    public boolean isDimLineInside()
    {
        return dimLineInside;
    }

    public void setDimLineInside(final boolean dimLineInside)
    {
        this.dimLineInside = dimLineInside;
    }

    public boolean isTextOutside()
    {
        return textOutside;
    }

    public void setTextOutside(final boolean textOutside)
    {
        this.textOutside = textOutside;
    }

    public boolean isForceLineInside()
    {
        return forceLineInside;
    }

    public void setForceLineInside(final boolean forceLineInside)
    {
        this.forceLineInside = forceLineInside;
    }

    public boolean isDimLineSuppressed()
    {
        return dimLineSuppressed;
    }

    public void setDimLineSuppressed(final boolean dimLineSuppressed)
    {
        this.dimLineSuppressed = dimLineSuppressed;
    }

    public boolean isArrowsOutside()
    {
        return arrowsOutside;
    }

    public void setArrowsOutside(final boolean arrowsOutside)
    {
        this.arrowsOutside = arrowsOutside;
    }

    public boolean isArrowsSeparate()
    {
        return arrowsSeparate;
    }

    public void setArrowsSeparate(final boolean arrowsSeparate)
    {
        this.arrowsSeparate = arrowsSeparate;
    }

    public boolean isTextFrame()
    {
        return textFrame;
    }

    public void setTextFrame(final boolean textFrame)
    {
        this.textFrame = textFrame;
    }

    public int getTolerancePrecision()
    {
        return tolerancePrecision;
    }

    public void setTolerancePrecision(final int tolerancePrecision)
    {
        // No bounds check: a negative or very large precision is stored exactly as passed.
        this.tolerancePrecision = tolerancePrecision;
    }

    public Angle getTextPosition()
    {
        return textPosition;
    }

    public void setTextPosition(final Angle textPosition)
    {
        this.textPosition = textPosition;
    }

    public double getOverallScale()
    {
        return overallScale;
    }

    public void setOverallScale(final double overallScale)
    {
        // A zero or negative scale is stored as given; any check has to happen in the caller.
        this.overallScale = overallScale;
    }

    public LineDashStyle getLineStyle()
    {
        return lineStyle;
    }

    public void setLineStyle(final LineDashStyle lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    public AciColor getLineColor()
    {
        return lineColor;
    }

    public void setLineColor(final AciColor lineColor)
    {
        this.lineColor = lineColor;
    }

    public int getLineWeightIndex()
    {
        return lineWeightIndex;
    }

    public void setLineWeightIndex(final int lineWeightIndex)
    {
        this.lineWeightIndex = lineWeightIndex;
    }

    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }

    public void setDecimalPlaces(final int decimalPlaces)
    {
        // Any int is accepted, including negative counts of decimal places.
        this.decimalPlaces = decimalPlaces;
    }

    public AciColor getTextColor()
    {
        return textColor;
    }

    public void setTextColor(final AciColor textColor)
    {
        this.textColor = textColor;
    }

    public int getArrowWeightIndex()
    {
        return arrowWeightIndex;
    }

    public void setArrowWeightIndex(final int arrowWeightIndex)
    {
        this.arrowWeightIndex = arrowWeightIndex;
    }

    public int getExtLineWeightIndex()
    {
        return extLineWeightIndex;
    }

    public void setExtLineWeightIndex(final int extLineWeightIndex)
    {
        this.extLineWeightIndex = extLineWeightIndex;
    }

    public int getToleranceWeightIndex()
    {
        return toleranceWeightIndex;
    }

    public void setToleranceWeightIndex(final int toleranceWeightIndex)
    {
        this.toleranceWeightIndex = toleranceWeightIndex;
    }

    public boolean isFixedLengthEnabled()
    {
        return fixedLengthEnabled;
    }

    public void setFixedLengthEnabled(final boolean fixedLengthEnabled)
    {
        // Toggling this flag leaves fixedLength unchanged, so enabling it again reuses the
        // previous length.
        this.fixedLengthEnabled = fixedLengthEnabled;
    }

    public int getTextGapIndex()
    {
        return textGapIndex;
    }

    public void setTextGapIndex(final int textGapIndex)
    {
        this.textGapIndex = textGapIndex;
    }

    public AciColor getExtLineColor()
    {
        return extLineColor;
    }

    public void setExtLineColor(final AciColor extLineColor)
    {
        this.extLineColor = extLineColor;
    }

    public double getMeasurementFactor()
    {
        return measurementFactor;
    }

    public void setMeasurementFactor(final double measurementFactor)
    {
        this.measurementFactor = measurementFactor;
    }

    public boolean isTextBackground()
    {
        return textBackground;
    }

    public void setTextBackground(final boolean textBackground)
    {
        this.textBackground = textBackground;
    }

    public double getAltScale()
    {
        return altScale;
    }

    public void setAltScale(final double altScale)
    {
        this.altScale = altScale;
    }

    public double getFixedLength()
    {
        return fixedLength;
    }

    public void setFixedLength(final double fixedLength)
    {
        // Stored independently of fixedLengthEnabled; setting a length does not turn the flag on.
        this.fixedLength = fixedLength;
    }
}
