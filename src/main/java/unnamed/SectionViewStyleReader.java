/*
 * Builds a section view style object from a DWG object stream. After the inherited entity fields,
 * it reads a version, flags and then a fixed sequence of arrow, cutting plane line, annotation and
 * hatching values. Handle-based links such as text styles, layers and linetypes are registered as
 * deferred resolutions interleaved with the data reads. It finishes with a length-checked list of
 * hatch pattern angles.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Justification;
import de.torrino.ac.database.ModelDocViewStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.database.SectionViewStyle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Field order in readFields is fixed by the stream, so reads must not be reordered, added or
 * dropped without matching the file layout.
 */
class SectionViewStyleReader extends EntityFieldsReader<SectionViewStyle> {

	@Override
	protected SectionViewStyle createObject(final DwgReader reader) {
		return new SectionViewStyle(reader.getDocument());
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final SectionViewStyle style) {
		// The base class consumes the common entity fields first; everything below depends on the
		// stream being positioned after them.
		super.readFields(reader, context, style);
		style.setFormatVersion(reader.readBitShort());
		style.setFlags(SectionViewStyle.StyleFlag.fromBits(reader.readBitLong()));
		// Each resolveHandle call below passes this value and hands a callback to the reader, so
		// assignments inside the lambdas may run later than the surrounding reads.
		long handle = style.getHandle().getValue();
		// The sub-objects are fetched once up front so the deferred callbacks capture stable
		// references rather than re-querying the style.
		SectionViewStyle.Arrows arrows = style.getArrows();
		SectionViewStyle.CuttingPlaneLine cuttingPlane = style.getCuttingPlaneLine();
		SectionViewStyle.Annotation annotation = style.getAnnotationSettings();
		SectionViewStyle.Hatching hatching = style.getHatching();
		
		// Links the arrow text style only when the resolved object is a text style record;
		// anything else is reported as an unknown STYLE object and the arrows keep their previous
		// style.
		reader.resolveHandle(handle, h -> {
			TextStyleRecord s = h.getObject(TextStyleRecord.class);
			if (s == null) {
				reader.reportUnknownObject(h, "STYLE");
			}
			else {
				arrows.setTextStyle(s);
			}
		});
		
		arrows.setArrowColor(reader.readTextStringA());
		arrows.setArrowSize(reader.readBitDouble());
		
		// Layer callbacks accept any database record without a type check, unlike the style and
		// linetype callbacks.
		reader.resolveHandle(handle, h -> {
			arrows.setLayer(h.getObject(de.torrino.ac.database.DbRecord.class));
		});

		reader.resolveHandle(handle, h -> {
			arrows.setEndLayer(h.getObject(de.torrino.ac.database.DbRecord.class));
		});
		
		// The end arrow values are followed by the identifier letters, whose separators are
		// stripped: the text "A, B,C" splits into A, B and C and is joined back as "ABC".
		arrows.setEndArrowColor(reader.readTextStringA());
		arrows.setEndArrowSize(reader.readBitDouble());
		// comma separated list
		arrows.setIdentifierLetters(CharList.of(Lists.join("", reader.readText().split(",\\s*"))));
		arrows.setOffset(reader.readBitDouble());
		
		// The end linetype is registered before the main linetype, matching the order of the
		// handle references; an unmatched object is reported as LTYPE and leaves the setting
		// unchanged.
		reader.resolveHandle(handle, h -> {
			TextStyle linetype = h.getObject(TextStyle.class);
			if (linetype == null) {
				reader.reportUnknownObject(h, "LTYPE");
			}
			else {
				cuttingPlane.setEndLinetype(linetype);
			}
		});
		
		// Line weights arrive as bit longs and are narrowed to short, so only the low 16 bits are
		// kept.
		cuttingPlane.setEndWeight((short) reader.readBitLong());
		cuttingPlane.setEndColor(reader.readTextStringA());
		
		reader.resolveHandle(handle, h -> {
			TextStyle linetype = h.getObject(TextStyle.class);
			if (linetype == null) {
				reader.reportUnknownObject(h, "LTYPE");
			}
			else {
				cuttingPlane.setLinetype(linetype);
			}
		});

		cuttingPlane.setWeight((short) reader.readBitLong());
		cuttingPlane.setColor(reader.readTextStringA());
		cuttingPlane.setGapLength(reader.readBitDouble());
		cuttingPlane.setDotLength(reader.readBitDouble());
		
		reader.resolveHandle(handle, h -> {
			de.torrino.ac.database.TextStyleRecord s = h.getObject(de.torrino.ac.database.TextStyleRecord.class);
			if (s == null) {
				reader.reportUnknownObject(h, "STYLE");
			}
			else {
				annotation.setTextStyle(s);
			}
		});
		
		annotation.setColor(reader.readTextStringA());
		annotation.setHeight(reader.readBitDouble());
		// Enum decoders here receive the current value as a second argument alongside the raw
		// code.
		annotation.setPlacement(SectionViewStyle.ViewSide.fromValue(reader.readBitLong(), annotation.getPlacement()));
		annotation.setOffset(reader.readBitDouble());
		annotation.setAlignment(ModelDocViewStyle.Alignment.fromCode(reader.readBitLong(), annotation.getAlignment()));
		annotation.setFormat(reader.readText());
		
		hatching.setPrimaryColor(reader.readTextStringA());
		hatching.setSecondaryColor(reader.readTextStringA());
		hatching.setPatternName(reader.readText());
		hatching.setScale(reader.readBitDouble());
		hatching.setAngle(reader.readBitLong());
		hatching.setDoubleHatch(reader.readBit());
		hatching.setSolidFill(reader.readBit());
		// These arrow and dash values come after the hatching block in the stream even though they
		// belong to the arrows and cutting plane.
		arrows.setDirection(SectionViewStyle.ArrowDirection.fromValue(reader.readBitLong(), arrows.getDirection()));
		arrows.setBendSpacing(reader.readBitDouble());
		arrows.setPosition(SectionViewStyle.ArrowPosition.fromValue(reader.readBitLong(), arrows.getPosition()));
		cuttingPlane.setDashLength(reader.readBitDouble());

		// The angle count is validated before allocating, so a corrupt count fails with an
		// exception instead of creating a huge array.
		int count = checkCount(reader, context, reader.readBitLong());
		Angle[] angles = new Angle[count];
		for (int i = 0; i < angles.length; i++) {
			angles[i] = Angle.of(reader.readBitDouble());
		}
		hatching.setPatternLines(ListLike.of(angles));
	}

	/**
	 * Rejects negative counts and counts larger than the number of bits left before the context's
	 * target position, e.g. count 50 with 40 bits remaining throws.
	 */
	private static int checkCount(final DwgReader reader, final ReadContext context, final int count) {
		long available = context.getTarget().getRawBits() - reader.getPosition().getRawBits();
		if (count < 0 || count > available) {
			throw new UnexpectedGroupException("Invalid count: " + count);
		}
		return count;
	}

	@Override
	public String getDxfName() {
		return "ACDBSECTIONVIEWSTYLE";
	}

	@Override
	public String getClassName() {
		return "AcDbSectionViewStyle";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}
}
