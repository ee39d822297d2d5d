/*
 * Reads a dimension style table record. All values are written through a DimVarWriter that wraps
 * the style. hasNewStringFormat chooses between two layouts. One reads flags and small codes
 * first, then doubles, strings and color indices. The other reads strings and doubles first, with
 * extra fields gated by hasObjectCount and hasBlockFlag. Both layouts end with the same trailer:
 * an xref bit, a text style reference and, with the embedded header flag, four block references.
 * Every read advances the stream, so the statement order must match the file exactly.
 */
package unnamed;

import de.torrino.cad.DrawingOptions;
import de.torrino.ac.database.AngleUnit;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DimTextMoveMode;
import de.torrino.ac.database.DimVarWriter;
import de.torrino.ac.database.DimVerticalPlacement;
import de.torrino.ac.database.FractionStacking;
import de.torrino.ac.database.HorizontalTextPosition;
import de.torrino.ac.database.LinearUnitFormat;
import de.torrino.ac.database.LinearZeroHandling;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.database.VerticalPosition;
import de.torrino.ac.database.XRefState;
import de.torrino.ac.database.ZeroSuppression;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DimStyle} reader for DWG.
 */
class DimStyleReader extends SymbolTableRecordReaderBase<DimStyle> {

    /** {@inheritDoc} */
    @Override
    protected DimStyle createRecord(DwgReader reader, long offset, String name) {
        // The record is obtained from the document by name, not constructed here.
        return reader.getDocument().getDimStyle(name);
    }

    /** {@inheritDoc} */
    @Override
    protected void readRecordBody(DwgReader reader, DimStyle object) {
        // Every setting below goes through this writer, not through DimStyle setters.
        final DimVarWriter dimVar = new DimVarWriter(object, reader.getDocument(), false);

        // This choice selects the fallback for tolerance justification in both layouts. With the
        // imperial unit system an unmapped code becomes VerticalPosition.defaultPosition;
        // otherwise it becomes topPosition.
        final boolean assumeDimStateIsPresent =
                reader.getDocument()
                        .getEffectiveSettings()
                        .getUnits() == DrawingOptions.UnitSystem.Imperial;

        // In this layout the flags come first as single bits. The small codes follow as raw chars,
        // then shorts, doubles and strings, and the color indices come last.
        if (reader.hasNewStringFormat()) {
            // Flags
            dimVar.setToleranceEnabled(reader.readBit());
            dimVar.setLimitsEnabled(reader.readBit());
            dimVar.setTextInsideHorizontal(reader.readBit());
            dimVar.setTextOutsideHorizontal(reader.readBit());
            dimVar.setExtLine1Suppressed(reader.readBit());
            dimVar.setExtLine2Suppressed(reader.readBit());

            dimVar.setAlternateUnitsEnabled(reader.readBit());
            dimVar.setDimLineForcedInside(reader.readBit());
            dimVar.setSeparateArrowBlocks(reader.readBit());
            dimVar.setTextInsideExtLines(reader.readBit());
            dimVar.setSuppressOutsideExtLines(reader.readBit());
            // The alternate decimal places are a raw char here but a raw short in the other
            // layout.
            dimVar.setAlternateDecimalPlaces((short) reader.readRawChar());
            // Each zero suppression code that fromCodeOrDefault does not map becomes
            // LinearZeroHandling.ZERO.
            dimVar.setZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawChar(), LinearZeroHandling.ZERO));
            dimVar.setDimLine1Suppressed(reader.readBit());
            dimVar.setDimLine2Suppressed(reader.readBit());
            dimVar.setToleranceJustification(VerticalPosition.fromIndex(reader.readRawChar(), assumeDimStateIsPresent ? VerticalPosition.defaultPosition : VerticalPosition.topPosition));
            dimVar.setTextHorizontalJustification(HorizontalTextPosition.fromCodeOrDefault(reader.readRawChar(), HorizontalTextPosition.DEFAULT));
            // This byte is read and discarded; no setting receives it.
            reader.readRawChar();
            dimVar.setUserPositionedText(reader.readBit());
            dimVar.setToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawChar(), LinearZeroHandling.ZERO));
            dimVar.setAlternateZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawChar(), LinearZeroHandling.ZERO));
            dimVar.setAlternateToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawChar(), LinearZeroHandling.ZERO));
            // Text placement is a raw char in this layout and a raw short in the other.
            dimVar.setTextAboveDimLine(DimVerticalPlacement.fromIndex(reader.readRawChar(), DimVerticalPlacement.DEFAULT));
            // This short is read and discarded before the angular unit.
            reader.readRawShort();
            dimVar.setAngularUnit(AngleUnit.fromIndex(reader.readRawShort(), AngleUnit.defaultUnit));
            dimVar.setLinearDecimalPlaces(reader.readRawShort());
            dimVar.setToleranceDecimalPlaces(reader.readRawShort());
            dimVar.setAlternateUnitFormat(LinearUnitFormat.fromCodeOrDefault(reader.readRawShort(), LinearUnitFormat.DEFAULT));
            dimVar.setAlternateToleranceDecimalPlaces(reader.readRawShort());

            // The nine doubles, from overall scale through tolerance minus, appear in the same
            // order in both layouts. The eight from text height through text gap also match, but
            // the other layout adds an alternate rounding value after them.
            dimVar.setOverallScale(reader.readDouble());
            dimVar.setArrowSize(reader.readDouble());
            dimVar.setExtLineOffset(reader.readDouble());
            dimVar.setBaselineSpacing(reader.readDouble());
            dimVar.setExtLineExtension(reader.readDouble());
            dimVar.setRounding(reader.readDouble());
            dimVar.setDimLineExtension(reader.readDouble());
            dimVar.setTolerancePlus(reader.readDouble());
            dimVar.setToleranceMinus(reader.readDouble());

            dimVar.setTextHeight(reader.readDouble());
            dimVar.setCenterMarkSize(reader.readDouble());
            dimVar.setTickSize(reader.readDouble());
            dimVar.setAlternateScale(reader.readDouble());
            dimVar.setLinearScaleFactor(reader.readDouble());
            dimVar.setTextVerticalPosition(reader.readDouble());
            dimVar.setToleranceScale(reader.readDouble());
            dimVar.setTextGap(reader.readDouble());

            // These strings use readString(true) in this layout, while the other layout uses
            // readStringB for its two strings.
            dimVar.setPrefixSuffix(reader.readString(true));
            dimVar.setAlternateSuffix(reader.readString(true));
            // The three arrow block names are kept until a post-read task looks the blocks up by
            // name in the document. An empty name leaves that arrow block unset.
            final String arrowName = reader.readString(true);
            final String arrow1Name = reader.readString(true);
            final String arrow2Name = reader.readString(true);
            reader.addPostReadTask(() -> {
                if (!arrowName.isEmpty()) {
                    dimVar.setArrowBlock(reader.getDocument().getBlock(arrowName));
                }
                if (!arrow1Name.isEmpty()) {
                    dimVar.setArrowBlock1(reader.getDocument().getBlock(arrow1Name));
                }
                if (!arrow2Name.isEmpty()) {
                    dimVar.setArrowBlock2(reader.getDocument().getBlock(arrow2Name));
                }

            });
            // The colors are plain index shorts here. The other layout reads color objects and
            // keeps only their short index.
            dimVar.setDimLineColorIndex(reader.readRawShort());
            dimVar.setExtLineColorIndex(reader.readRawShort());
            dimVar.setTextColorIndex(reader.readRawShort());
        } else {
            // This older layout starts with the two strings and has no arrow block names. Its
            // arrow blocks come only from the handle trailer.
            dimVar.setPrefixSuffix(reader.readStringB());
            dimVar.setAlternateSuffix(reader.readStringB());

            dimVar.setOverallScale(reader.readDouble());
            dimVar.setArrowSize(reader.readDouble());
            dimVar.setExtLineOffset(reader.readDouble());
            dimVar.setBaselineSpacing(reader.readDouble());
            dimVar.setExtLineExtension(reader.readDouble());
            dimVar.setRounding(reader.readDouble());
            dimVar.setDimLineExtension(reader.readDouble());
            dimVar.setTolerancePlus(reader.readDouble());
            dimVar.setToleranceMinus(reader.readDouble());
            // With hasObjectCount, two doubles, a short and a color are read here and ignored.
            if (reader.hasObjectCount()) {
                reader.readDouble();
                reader.readDouble();
                reader.readRawShort();
                reader.readTextStringA();
            }
            dimVar.setToleranceEnabled(reader.readBit());
            dimVar.setLimitsEnabled(reader.readBit());
            dimVar.setTextInsideHorizontal(reader.readBit());
            dimVar.setTextOutsideHorizontal(reader.readBit());

            dimVar.setExtLine1Suppressed(reader.readBit());
            dimVar.setExtLine2Suppressed(reader.readBit());
            // Placement and both suppression values are raw shorts here. Azimuth suppression is
            // read only in this layout.
            dimVar.setTextAboveDimLine(DimVerticalPlacement.fromIndex(reader.readRawShort(), DimVerticalPlacement.DEFAULT));
            dimVar.setZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawShort(), LinearZeroHandling.ZERO));
            dimVar.setAzimuthSuppression(ZeroSuppression.fromValue(reader.readRawShort()));
            // Another short is skipped only when hasObjectCount holds.
            if (reader.hasObjectCount()) {
                reader.readRawShort();
            }
            dimVar.setTextHeight(reader.readDouble());
            dimVar.setCenterMarkSize(reader.readDouble());
            dimVar.setTickSize(reader.readDouble());
            dimVar.setAlternateScale(reader.readDouble());
            dimVar.setLinearScaleFactor(reader.readDouble());
            dimVar.setTextVerticalPosition(reader.readDouble());
            dimVar.setToleranceScale(reader.readDouble());
            dimVar.setTextGap(reader.readDouble());
            dimVar.setAlternateRounding(reader.readDouble());
            // This run of alternate-unit and fit flags matches the first layout's flags but comes
            // after the doubles, with the alternate decimal places as a short.
            dimVar.setAlternateUnitsEnabled(reader.readBit());
            dimVar.setAlternateDecimalPlaces(reader.readRawShort());
            dimVar.setDimLineForcedInside(reader.readBit());
            dimVar.setSeparateArrowBlocks(reader.readBit());
            dimVar.setTextInsideExtLines(reader.readBit());

            dimVar.setSuppressOutsideExtLines(reader.readBit());
            // Each color is read as a color value and reduced to its short index.
            dimVar.setDimLineColorIndex(reader.readTextStringA().getShortIndex());
            dimVar.setExtLineColorIndex(reader.readTextStringA().getShortIndex());
            dimVar.setTextColorIndex(reader.readTextStringA().getShortIndex());
            // Angular decimal places, fraction format, linear unit format, decimal separator and
            // text move rule are read only in this layout.
            dimVar.setAngularDecimalPlaces(reader.readRawShort());
            dimVar.setLinearDecimalPlaces(reader.readRawShort());
            dimVar.setToleranceDecimalPlaces(reader.readRawShort());
            dimVar.setAlternateUnitFormat(LinearUnitFormat.fromCodeOrDefault(reader.readRawShort(), LinearUnitFormat.DEFAULT));
            dimVar.setAlternateToleranceDecimalPlaces(reader.readRawShort());
            dimVar.setAngularUnit(AngleUnit.fromIndex(reader.readRawShort(), AngleUnit.defaultUnit));
            dimVar.setFractionFormat(FractionStacking.fromCode(reader.readRawShort(), FractionStacking.Horizontal));
            dimVar.setLinearUnitFormat(LinearUnitFormat.fromCodeOrDefault(reader.readRawShort(), LinearUnitFormat.DEFAULT));
            // The decimal separator is stored as a short and cast to char.
            dimVar.setDecimalSeparator((char) reader.readRawShort());
            dimVar.setTextMoveRule(DimTextMoveMode.fromIndex(reader.readRawShort(), DimTextMoveMode.DEFAULT));
            dimVar.setTextHorizontalJustification(HorizontalTextPosition.fromCodeOrDefault(reader.readRawShort(), HorizontalTextPosition.DEFAULT));

            dimVar.setDimLine1Suppressed(reader.readBit());
            dimVar.setDimLine2Suppressed(reader.readBit());
            // Tolerance justification uses the same unit-dependent fallback as the first layout.
            dimVar.setToleranceJustification(VerticalPosition.fromIndex(reader.readRawShort(), assumeDimStateIsPresent ? VerticalPosition.defaultPosition : VerticalPosition.topPosition));
            dimVar.setToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawShort(), LinearZeroHandling.ZERO));
            dimVar.setAlternateZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawShort(), LinearZeroHandling.ZERO));
            dimVar.setAlternateToleranceZeroSuppression(LinearZeroHandling.fromCodeOrDefault(reader.readRawShort(), LinearZeroHandling.ZERO));
            dimVar.setUserPositionedText(reader.readBit());

            // This short is discarded. Then, with hasObjectCount, one bit is skipped, and with
            // hasBlockFlag a further bit, two doubles and two strings are skipped as well.
            reader.readRawShort();
            if (reader.hasObjectCount()) {
                reader.readBit();
                if (reader.hasBlockFlag()) {
                    reader.readBit();
                    reader.readDouble();
                    reader.readStringB();
                    reader.readDouble();
                    reader.readStringB();
                }
            }
            // Line weights for the dimension line and the extension lines are read only in this
            // layout.
            dimVar.setDimLineWeight(reader.readRawShort());
            dimVar.setExtLineWeight(reader.readRawShort());
        }
        // A set xref bit marks the style with XRefState.DimStyleUnknown; a clear bit adds no flag.
        final boolean isXRef = reader.readBit();
        if (isXRef) {
            object.addFlag(XRefState.DimStyleUnknown);
        }
        final long handle = object.getHandle().getValue();
        // getHandleEntry is called here and its return value is discarded.
        reader.getHandleEntry(handle);
        // A target that is not a TextStyleRecord is reported as STYLE, and the text style stays
        // unchanged.
        reader.resolveReference(handle, to -> {
            final TextStyleRecord textStyle = to.getObject(TextStyleRecord.class);
            if (textStyle == null) {
                reader.warnUnhandled(to, "STYLE");
                return;
            }
            dimVar.setTextStyle(textStyle);
        });

        //
        // Handles
        //

        if (reader.hasEmbeddedHeaderFlag()) {
            // The leader block and the three arrow blocks come as four block handles in a fixed
            // order. In the first layout the post-read task also sets the arrow blocks by name,
            // and whichever setter runs last decides the value.
            ObjectReaders.readBlockHandle(handle, reader, dimVar::setLeaderBlock);
            ObjectReaders.readBlockHandle(handle, reader, dimVar::setArrowBlock);
            ObjectReaders.readBlockHandle(handle, reader, dimVar::setArrowBlock1);
            ObjectReaders.readBlockHandle(handle, reader, dimVar::setArrowBlock2);
            // With hasObjectCount, three more handle entries follow; they are read and their
            // results discarded.
            if (reader.hasObjectCount()) {
                reader.getHandleEntry(handle);
                reader.getHandleEntry(handle);
                reader.getHandleEntry(handle);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "DIMSTYLE";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return 69;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDimStyleTableRecord";
    }
}
