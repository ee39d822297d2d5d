package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.DoubleTag;
import unnamed.Angle;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;

/**
 * Writer for the dimension variables of a dimension style.
 * Warns when a variable is set which the drawing's version does not support.
 */
public class DimVarWriter {
    /**
     * Every write goes to this store, and getArrowSize and getOverallScale read back from it.
     */
    private final DimStyleSource settings;
    private final Drawing drawing;
    /**
     * Cached at construction. Writing block references as handles also requires this version to be
     * at least V2000.
     */
    private final DocumentVersion drawingVersion;
    /**
     * Decided once from the drawing's effective unit system. A later unit change does not alter
     * the arrow size default.
     */
    private final boolean imperial;
    /**
     * When true, line types and blocks are written by name whatever the drawing version.
     */
    private final boolean legacyFormat;

    /**
     * Initializes the instance.
     *
     * @param settings the source where the values are stored
     * @param drawing the drawing
     * @param legacyFormat {@code true} if line types and blocks are referenced by name,
     *                     {@code false} if they are referenced by handle where possible
     */
    public DimVarWriter(final DimStyleSource settings, Drawing drawing, boolean legacyFormat) {
        this.settings = settings;
        this.drawing = drawing;
        this.drawingVersion = drawing.getVersion();
        this.imperial = drawing.getEffectiveSettings().getUnits() == DrawingOptions.UnitSystem.Imperial;
        this.legacyFormat = legacyFormat;
    }


    /**
     * Central write path. The header check only logs: the value is stored even when the drawing's
     * header does not know the variable.
     */
    private void putValue(String varName, Tag mapping)
    {
        if (!drawing.getOrCreateHeader().exists(varName))
        {
            Debug.warn("Setting %0 for version not supporting it!", varName);
        }
        settings.setValue(varName, mapping);
    }

    /**
     * Booleans are stored as the shared header flag values, not as numbers.
     */
    private void putBoolean(String varName, boolean value)
    {
        putValue(varName, value ? HeaderVariables.trueFlag : HeaderVariables.falseFlag);
    }

    /**
     * The int is narrowed to a short under type code 70, so out-of-range values wrap: 70000 is
     * stored as 4464.
     */
    private void putInt(String varName, int value)
    {
        putValue(varName, new ShortValue((short) 70, (short) value));
    }

    /**
     * Returns defaultValue when nothing is stored. It does the same when the stored value is not a
     * DoubleTag, logging the ClassCastException instead of throwing it.
     */
    private double getDouble(String varName, double defaultValue)
    {
        try
        {
            final DoubleTag mapping = (DoubleTag) settings.getValue(varName);
            return mapping == null ? defaultValue : mapping.getDoubleValue();

        }
        catch (ClassCastException e)
        {
            Debug.error(e);
            return defaultValue;
        }
    }


    /**
     * Doubles are always stored under type code 40.
     */
    private void putDouble(String varName, final double value)
    {
        putValue(varName, new DoubleTag((short) 40, value));
    }

    /**
     * Any stored value, including an empty string, wins over defaultValue.
     */
    private String getString(String varName, String defaultValue)
    {
        final Tag mapping = settings.getValue(varName);
        return (mapping != null) ? mapping.getValueString() : defaultValue;
    }

    /**
     * The caller picks the type code. The same variable gets a name code (1 or 6) or a handle code
     * (341 and up), depending on the format.
     */
    private void putString(String varName, short typeCode, String value)
    {
        putValue(varName, new StringValue(typeCode, value));
    }

    /**
     * Same version check as putValue, but the object itself is handed to the store with its group
     * code, not a name or handle string.
     */
    private <T extends CopyTarget<T> & NamedEntity> void putObject(String varName, short group, T object)
    {
        if (!drawing.getOrCreateHeader().exists(varName))
        {
            Debug.warn("Setting %0 for version not supporting it!", varName);
        }
        settings.setValue(varName, group, object);
    }

    /**
     * Sets the angular decimal places.
     * @param value the new value
     */
    public void setAngularDecimalPlaces(final short value)
    {
        putInt("DIMADEC", value);
    }

    /**
     * Sets the flag whether to show alternate units.
     * @param value the new value
     */
    public void setAlternateUnitsEnabled(final boolean value)
    {
        putBoolean("DIMALT", value);
    }

    /**
     * Sets the alternate units decimal places.
     * @param value the new value
     */
    public void setAlternateDecimalPlaces(final short value)
    {
        putInt("DIMALTD", value);
    }

    /**
     * Sets the alternate units scale factor.
     * @param value the new value
     */
    public void setAlternateScale(final double value)
    {
        putDouble("DIMALTF", value);
    }

    /**
     * Sets the alternate units rounding accuracy.
     * @param value the new value
     */
    public void setAlternateRounding(final double value)
    {
        putDouble("DIMALTRND", value);
    }

    /**
     * Sets the number of decimal places for alternate tolerance values.
     * @param value the new value
     */
    public void setAlternateToleranceDecimalPlaces(final short value)
    {
        putInt("DIMALTTD", value);
    }

    /**
     * Sets the way leading and trailing zeros are suppressed for
     * alternate unit's tolerance values.
     * @param value the new value
     */
    public void setAlternateToleranceZeroSuppression(final LinearZeroHandling value)
    {
        // Stores the enum's own code, not its ordinal, so reordering LinearZeroHandling does not
        // change what is written.
        putInt("DIMALTTZ", value.toCode());
    }

    /**
     * Sets the units format for alternate units.
     * @param value the new value
     */
    public void setAlternateUnitFormat(final LinearUnitFormat value)
    {
        putInt("DIMALTU", value.getCode());
    }

    /**
     * Sets the way leading and trailing zeros are suppressed for
     * alternate unit values.
     * @param value the new value
     */
    public void setAlternateZeroSuppression(final LinearZeroHandling value)
    {
        putInt("DIMALTZ", value.toCode());
    }

    /**
     * Sets the suffix for alternate units.
     * @param value the new value
     */
    public void setAlternateSuffix(final String value)
    {
        putString("DIMAPOST", (short) 1, value);
    }

    /**
     * Gets the size of the arrow.
     *
     * @return the size of the arrow, defaulting depending on the metric/imperial setting
     * of the drawing.
     */
    public double getArrowSize() {
        return getDouble("DIMASZ", imperial ? 0.18 : 2.5);
    }

    /**
     * Sets the size of the arrow.
     *
     * @param value the new size
     */
    public void setArrowSize(final double value)
    {
        putDouble("DIMASZ", value);
    }

    /**
     * Sets the angular unit.
     *
     * @param value the new value
     */
    public void setAngularUnit(final AngleUnit value)
    {
        // Stores the ordinal, so the declaration order of AngleUnit is the stored encoding.
        putInt("DIMAUNIT", value.ordinal());
    }

    /**
     * Sets the length of fixed extension lines.
     *
     * @param value the new value
     */
    public void setFixedExtLineLength(final double value)
    {
        putDouble("DIMFXL", value);
    }

    /**
     * Sets the flag whether fixed extension lines are used.
     *
     * @param value the new value
     */
    public void setFixedExtLineEnabled(final boolean value)
    {
        putBoolean("DIMFXLON", value);
    }

    /**
     * Sets the jogged radius dimension line transverse segment angle.
     * Values outside 5 to 90 degrees are clamped.
     *
     * @param value the new value
     */
    public void setJogAngle(Angle value)
    {
        // Bounds are inclusive: 5 and 90 pass unchanged, 3 becomes 5 and 120 becomes 90. An
        // out-of-range value is logged, then clamped rather than rejected.
        if (value.getDegrees() < 5 || value.getDegrees() > 90) {
            Debug.error("Invalid value for jogged radius transverse angle: %0", value);
            value = value.getDegrees() < 5 ? Angle.ofDegrees(5) : Angle.ofDegrees(90);
        }
        putDouble("DIMJOGANG", value.getDegrees());
    }

    /**
     * Sets the dimension text fill mode
     *
     * @param value the new value
     */
    public void setTextFillMode(final TextBackground value)
    {
        putInt("DIMTFILL", value.ordinal());
    }

    /**
     * Sets the dimension text background fill color
     *
     * @param value the new value
     */
    public void setTextFillColor(final AciColor value)
    {
        // The color is written as its short index, not as an ordinal.
        putInt("DIMTFILLCLR", value.getShortIndex());
    }

    /**
     * Sets the arc length symbol position
     *
     * @param value the new value
     */
    public void setArcSymbolPosition(final TextPosition value)
    {
        putInt("DIMARCSYM", value.ordinal());
    }

    /**
     * Sets the linetype for the dimension line
     *
     * @param value the new value
     */
    public void setDimLineType(final TextStyle value)
    {
        if (legacyFormat)
        {
            // A null line type is written as an empty string in both name and handle form.
            putString("DIMLTYPE", (short) 6, value == null ? "" : value.getName());
        }
        else
        {
            putString("DIMLTYPE", (short) 345, value == null ? "" : value.getHandle().toString());
        }
    }

    /**
     * Sets the linetype for extension line one
     *
     * @param value the new value
     */
    public void setExtLine1Type(final TextStyle value)
    {
        if (legacyFormat)
        {
            putString("DIMLTEX1", (short) 6, value == null ? "" : value.getName());
        }
        else
        {
            putString("DIMLTEX1", (short) 346, value == null ? "" : value.getHandle().toString());
        }
    }

    /**
     * Sets the linetype for extension line two
     *
     * @param value the new value
     */
    public void setExtLine2Type(final TextStyle value)
    {
        if (legacyFormat)
        {
            putString("DIMLTEX2", (short) 6, value == null ? "" : value.getName());
        }
        else
        {
            putString("DIMLTEX2", (short) 347, value == null ? "" : value.getHandle().toString());
        }
    }

    /**
     * Sets the reading direction for dimension text
     *
     * @param value the new value
     */
    public void setTextDirection(final TextDirection value)
    {
        // Only RightToLeft sets the flag; every other direction is stored as false.
        putBoolean("DIMTXTDIRECTION", value == TextDirection.RightToLeft);
    }

    /**
     * Sets the angular zero suppression mode
     *
     * @param value the new value
     */
    public void setAzimuthSuppression(final Iterables<ZeroSuppression> value)
    {
        // Only the single element from get() is stored, narrowed to a short.
        putInt("DIMAZIN", (short) value.getMask().getValue());
    }

    /**
     * Sets the arrow block
     *
     * @param value the new value
     */
    public void setArrowBlock(final BlockBegin value)
    {
        // Checked against this drawing before anything is written.
        AbstractDbObject.assertDrawing(drawing, value);
        // Handles are used only when the format is not legacy and the drawing is at least V2000.
        // Otherwise the block name is written.
        if (!legacyFormat && drawingVersion.isAtLeast(DocumentVersion.V2000))
        {
            // With no block, handle form writes "0" while name form writes an empty string.
            putString("DIMBLK", (short) 342, value != null ? value.getHandle().toString() : "0");
        }
        else
        {
            putString("DIMBLK", (short) 1, value != null ? value.getName() : "");
        }
    }

    /**
     * Sets the first arrow block
     *
     * @param value the new value
     */
    public void setArrowBlock1(final BlockBegin value)
    {
        AbstractDbObject.assertDrawing(drawing, value);
        if (!legacyFormat && drawingVersion.isAtLeast(DocumentVersion.V2000))
        {
            putString("DIMBLK1", (short) 343, value != null ? value.getHandle().toString() : "0");
        }
        else
        {
            putString("DIMBLK1", (short) 1, value != null ? value.getName() : "");
        }
    }

    /**
     * Sets the second arrow block
     *
     * @param value the new value
     */
    public void setArrowBlock2(final BlockBegin value)
    {
        AbstractDbObject.assertDrawing(drawing, value);
        if (!legacyFormat && drawingVersion.isAtLeast(DocumentVersion.V2000))
        {
            putString("DIMBLK2", (short) 344, value != null ? value.getHandle().toString() : "0");
        }
        else
        {
            putString("DIMBLK2", (short) 1, value != null ? value.getName() : "");
        }
    }

    /**
     * Sets the size of the center mark.
     *
     * @param value the new value
     */
    public void setCenterMarkSize(final double value)
    {
        putDouble("DIMCEN", value);
    }

    /**
     * Sets the dimension line color
     *
     * @param value the new value
     */
    public void setDimLineColorIndex(final short value)
    {
        putInt("DIMCLRD", value);
    }

    /**
     * Sets the extension lines color
     *
     * @param value the new value
     */
    public void setExtLineColorIndex(final short value)
    {
        putInt("DIMCLRE", value);
    }

    /**
     * Sets the dimension text color
     *
     * @param value the new value
     */
    public void setTextColorIndex(final short value)
    {
        putInt("DIMCLRT", value);
    }

    /**
     * Sets the number of decimal places for linear units
     *
     * @param value the new value
     */
    public void setLinearDecimalPlaces(final short value)
    {
        putInt("DIMDEC", value);
    }

    /**
     * Sets the dimension line extension
     *
     * @param value the new value
     */
    public void setDimLineExtension(final double value)
    {
        putDouble("DIMDLE", value);
    }

    /**
     * Sets the spacing between successive baseline dimensions.
     *
     * @param value the new value
     */
    public void setBaselineSpacing(final double value)
    {
        putDouble("DIMDLI", value);
    }

    /**
     * Sets the decimal separator
     *
     * @param value the new value
     */
    public void setDecimalSeparator(final char value)
    {
        // The character code is stored: ',' becomes 44 and '.' becomes 46.
        putInt("DIMDSEP", (short) value);
    }

    /**
     * Sets the extension line extension length
     *
     * @param value the new value
     */
    public void setExtLineExtension(final double value)
    {
        putDouble("DIMEXE", value);
    }

    /**
     * Sets the extension line offset
     *
     * @param value the new value
     */
    public void setExtLineOffset(final double value)
    {
        putDouble("DIMEXO", value);
    }

    /**
     * Sets the gap size for the dimension text
     *
     * @param value the new value
     */
    public void setTextGap(final double value)
    {
        putDouble("DIMGAP", value);
    }

    /**
     * Sets the horizontal justification of the dimension text
     *
     * @param value the new value
     */
    public void setTextHorizontalJustification(final HorizontalTextPosition value)
    {
        putInt("DIMJUST", (short) value.ordinal());
    }

    /**
     * Gets the leader arrow block.
     *
     * @return the leader arrow block, which is referenced by handle in the
     * <var>DIMLDRBLK</var> variable, or for the legacy format and older versions
     * by name in the <var>DIMLDRBLK</var> variable; {@code null} if there is none
     */
    public BlockBegin getLeaderBlock()
    {
        // Same branch condition as setLeaderBlock. An empty handle, or one that resolves to no
        // object, yields null.
        if (!legacyFormat && drawingVersion.isAtLeast(DocumentVersion.V2000))
        {
            final String handle = getString("DIMLDRBLK", "");
            if (!handle.isEmpty())
            {
                final long l = Handle.parseHandle(handle);
                final Handle h = drawing.getObject(l);
                if (h != null)
                {
                    return BlockBegin.getBlockOf(h);
                }
            }
        }
        else
        {
            // Name lookup is used for the legacy format and for versions before V2000. An empty
            // name yields null.
            final String blockName = getString("DIMLDRBLK", "");
            if (!blockName.isEmpty())
            {
                return drawing.getBlock(blockName);
            }
        }
        return null;
    }

    /**
     * Sets the leader arrow block.
     *
     * @param block the new block, may be {@code null}
     */
    public void setLeaderBlock(BlockBegin block)
    {
        AbstractDbObject.assertDrawing(drawing, block);
        if (!legacyFormat && drawingVersion.isAtLeast(DocumentVersion.V2000))
        {
            // As for the arrow blocks, a null block becomes "0" in handle form and an empty string
            // in name form.
            putString("DIMLDRBLK", (short) 341, block != null ? block.getHandle().toString() : "0");
        }
        else
        {
            putString("DIMLDRBLK", (short) 1, block != null ? block.getName() : "");
        }
    }

    /**
     * Sets the linear measurements scale factor
     *
     * @param value the new value
     */
    public void setLinearScaleFactor(final double value)
    {
        putDouble("DIMLFAC", value);
    }

    /**
     * Sets the flag whether dimension limits are generated
     *
     * @param value the new value
     */
    public void setLimitsEnabled(final boolean value)
    {
        putBoolean("DIMLIM", value);
    }

    /**
     * Sets the units format for linear dimensions
     *
     * @param value the new value
     */
    public void setLinearUnitFormat(final LinearUnitFormat value)
    {
        putInt("DIMLUNIT", value.getCode());
    }

    /**
     * Sets the dimension line lineweight
     *
     * @param value the new value
     */
    public void setDimLineWeight(final short value)
    {
        // A non-standard weight is only logged; it is still stored.
        if (!LineWeights.isStandard(value))
        {
            Debug.error("Not allowed line weight enum value: %0", value);
        }
        putInt("DIMLWD", value);
    }

    /**
     * Sets the extension line lineweight
     *
     * @param value the new value
     */
    public void setExtLineWeight(final short value)
    {
        if (!LineWeights.isStandard(value))
        {
            Debug.warn("Not allowed line weight enum value: %0", value);
        }
        putInt("DIMLWE", value);
    }

    /**
     * Sets the dimension text prefix or suffix (or both)
     *
     * @param value the new value
     */
    public void setPrefixSuffix(final String value)
    {
        putString("DIMPOST", (short) 1, value);
    }

    /**
     * Sets the rounding value for dimension distances
     *
     * @param value the new value
     */
    public void setRounding(final double value)
    {
        putDouble("DIMRND", value);
    }

    /**
     * Sets the separate arrow blocks flag
     *
     * @param value the new value
     */
    public void setSeparateArrowBlocks(final boolean value)
    {
        putBoolean("DIMSAH", value);
    }

    /**
     * Gets the overall dimensioning scale factor.
     *
     * @return the scale factor, defaulting to 1 if not specified.
     */
    public double getOverallScale()
    {
        // Without a stored DIMSCALE the scale is 1, which leaves sizes unchanged.
        return getDouble("DIMSCALE", 1.0);
    }

    /**
     * Sets the overall dimensioning scale factor
     *
     * @param value the new value
     */
    public void setOverallScale(final double value)
    {
        putDouble("DIMSCALE", value);
    }

    /**
     * Sets the suppress dimension line 1 flag
     *
     * @param value the new value
     */
    public void setDimLine1Suppressed(final boolean value)
    {
        putBoolean("DIMSD1", value);
    }

    /**
     * Sets the suppress dimension line 2 flag
     *
     * @param value the new value
     */
    public void setDimLine2Suppressed(final boolean value)
    {
        putBoolean("DIMSD2", value);
    }

    /**
     * Sets the suppress extension line 1 flag
     *
     * @param value the new value
     */
    public void setExtLine1Suppressed(final boolean value)
    {
        putBoolean("DIMSE1", value);
    }

    /**
     * Sets the suppress extension line 2 flag
     *
     * @param value the new value
     */
    public void setExtLine2Suppressed(final boolean value)
    {
        putBoolean("DIMSE2", value);
    }

    /**
     * Sets the flag to suppress lines outside the extension lines.
     *
     * @param value the new value
     */
    public void setSuppressOutsideExtLines(final boolean value)
    {
        putBoolean("DIMSOXD", value);
    }

    /**
     * Sets the text vertical placement relative to the dimension line
     *
     * @param value the new value
     */
    public void setTextAboveDimLine(final DimVerticalPlacement value)
    {
        putInt("DIMTAD", value.ordinal());
    }

    /**
     * Sets the number of decimal places for tolerance values
     *
     * @param value the new value
     */
    public void setToleranceDecimalPlaces(final short value)
    {
        putInt("DIMTDEC", value);
    }

    /**
     * Sets the scale factor for tolerance text.
     *
     * @param value the new value
     */
    public void setToleranceScale(final double value)
    {
        putDouble("DIMTFAC", value);
    }

    /**
     * Sets the flag whether text inside the extension lines is horizontal
     *
     * @param value the new value
     */
    public void setTextInsideHorizontal(final boolean value)
    {
        putBoolean("DIMTIH", value);
    }

    /**
     * Sets the force text inside extension lines flag
     *
     * @param value the new value
     */
    public void setTextInsideExtLines(final boolean value)
    {
        putBoolean("DIMTIX", value);
    }

    /**
     * Sets the lower tolerance limit.
     *
     * @param value the new value
     */
    public void setToleranceMinus(final double value)
    {
        putDouble("DIMTM", value);
    }

    /**
     * Sets the text movement mode
     *
     * @param value the new value
     */
    public void setTextMoveRule(final DimTextMoveMode value)
    {
        putInt("DIMTMOVE", value.ordinal());
    }

    /**
     * Sets the draw dimension line between extension lines flag.
     *
     * @param value the new value
     */
    public void setDimLineForcedInside(final boolean value)
    {
        putBoolean("DIMTOFL", value);
    }

    /**
     * Sets the flag whether text outside the extension lines is horizontal
     *
     * @param value the new value
     */
    public void setTextOutsideHorizontal(final boolean value)
    {
        putBoolean("DIMTOH", value);
    }

    /**
     * Sets the generate dimension tolerances flag
     *
     * @param value the new value
     */
    public void setToleranceEnabled(final boolean value)
    {
        putBoolean("DIMTOL", value);
    }

    /**
     * Sets the vertical justification of tolerances
     *
     * @param value the new value
     */
    public void setToleranceJustification(final VerticalPosition value)
    {
        putInt("DIMTOLJ", value.ordinal());
    }

    /**
     * Sets the upper tolerance limit.
     *
     * @param value the new value
     */
    public void setTolerancePlus(final double value)
    {
        putDouble("DIMTP", value);
    }

    /**
     * Sets the size of dimension line tick marks.
     *
     * @param value the new value
     */
    public void setTickSize(final double value)
    {
        putDouble("DIMTSZ", value);
    }

    /**
     * Sets the text vertical position in relation to the dimension line.
     *
     * @param value the new value
     */
    public void setTextVerticalPosition(final double value)
    {
        putDouble("DIMTVP", value);
    }

    /**
     * Sets the text height
     *
     * @param value the new value
     */
    public void setTextHeight(final double value)
    {
        putDouble("DIMTXT", value);
    }

    /**
     * Sets the way leading and trailing zeros are suppressed for tolerance values
     *
     * @param value the new value
     */
    public void setToleranceZeroSuppression(final LinearZeroHandling value)
    {
        putInt("DIMTZIN", value.toCode());
    }

    /**
     * Sets the user positioned text flag.
     *
     * @param value the new value
     */
    public void setUserPositionedText(final boolean value)
    {
        putBoolean("DIMUPT", value);
    }

    /**
     * Sets the way leading and trailing zeros are suppressed for linear unit values
     *
     * @param value the new value
     */
    public void setZeroSuppression(final LinearZeroHandling value)
    {
        putInt("DIMZIN", value.toCode());
    }

    /**
     * Sets the text style
     *
     * @param value the new value
     */
    public void setTextStyle(final TextStyleRecord value)
    {
        AbstractDbObject.assertDrawing(drawing, value);
        // The text style is stored as an object under group 7, not as a string.
        putObject("DIMTXSTY", (short) 7, value);
    }

    /**
     * Sets the dimension text and arrow placement rule
     *
     * @param newFit the new value
     */
    public void setTextFitMode(final DimFit newFit)
    {
        putInt("DIMATFIT", newFit.ordinal());
    }

    /**
     * Sets the fraction format for the dim style.
     *
     * @param newFractionStacking the new value
     */
    public void setFractionFormat(final FractionStacking newFractionStacking)
    {
        // Explicit version check on top of the header check in putValue. Both only log, and the
        // value is written anyway.
        if (!drawingVersion.isAtLeast(DocumentVersion.V2000))
        {
            Debug.warn("Setting fraction format for a version not supporting it!");
        }
        putInt("DIMFRAC", newFractionStacking.ordinal());
    }

    /**
     * Gets the "real" arrow size which is the basic size multiplied by the
     * overall scale, or the basic size if the overall scale is 0.
     *
     * @return the scaled arrow size
     * @see #getArrowSize()
     * @see #getOverallScale()
     */
    public double getScaledArrowSize() {
        // An overall scale of 0 means unscaled. Metric default 2.5 at scale 4 gives 10 and at
        // scale 0 gives 2.5. Imperial 0.18 at scale 48 gives 8.64.
        double size = getArrowSize();
        final double scale = getOverallScale();
        if (scale == 0) {
            return size;
        }
        return size * scale;
    }
}
