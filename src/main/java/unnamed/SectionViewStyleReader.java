package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Justification;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.SectionViewStyle;
import de.torrino.ac.io.dwg.DwgReader;

class SectionViewStyleReader extends EntityFieldsReader<SectionViewStyle> {

	@Override
	protected SectionViewStyle createObject(final DwgReader reader) {
		return new SectionViewStyle(reader.getDocument());
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final SectionViewStyle style) {
		super.readFields(reader, context, style);
		style.setFormatVersion(reader.readBitShort());
		style.setFlags(SectionViewStyle.StyleFlag.fromBits(reader.readBitLong()));
		long handle = style.getHandle().getValue();
		SectionViewStyle.Arrows arrows = style.getArrows();
		SectionViewStyle.CuttingPlaneLine cuttingPlane = style.getCuttingPlaneLine();
		SectionViewStyle.Annotation annotation = style.getAnnotation();
		SectionViewStyle.Hatching hatching = style.getHatching();
		
		reader.resolveHandle(handle, h -> {
			TextStyle s = h.getObject(TextStyle.class);
			if (s == null) {
				reader.reportUnknownObject(h, "STYLE");
			}
			else {
				arrows.setTextStyle(s);
			}
		});
		
		arrows.setLayerHandle(reader.readHandle());
		arrows.setLayerOwner(reader.readBitDouble());
		
		reader.resolveHandle(handle, h -> {
			arrows.setLayer(h.getObject(BlockTableRecord.class));
		});

		reader.resolveHandle(handle, h -> {
			arrows.setEndLayer(h.getObject(BlockTableRecord.class));
		});
		
		arrows.setEndLayerHandle(reader.readHandle());
		arrows.setEndLayerOwner(reader.readBitDouble());
		// comma separated list
		arrows.setIdentifierLetters(IdentifierLetters.from(ListBuilder.of("", reader.readText().split(",\\s*"))));
		arrows.setBendSpacingOwner(reader.readBitDouble());
		
		reader.resolveHandle(handle, h -> {
			TextStyle linetype = h.getObject(TextStyle.class);
			if (linetype == null) {
				reader.reportUnknownObject(h, "LTYPE");
			}
			else {
				cuttingPlane.setEndLinetype(linetype);
			}
		});
		
		cuttingPlane.setEndWeight((short) reader.readBitLong());
		cuttingPlane.setEndColorHandle(reader.readHandle());
		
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
		cuttingPlane.setColorHandle(reader.readHandle());
		cuttingPlane.setLinetypeOwner(reader.readBitDouble());
		cuttingPlane.setEndLinetypeOwner(reader.readBitDouble());
		
		reader.resolveHandle(handle, h -> {
			TextStyle s = h.getObject(TextStyle.class);
			if (s == null) {
				reader.reportUnknownObject(h, "STYLE");
			}
			else {
				annotation.setTextStyle(s);
			}
		});
		
		annotation.setColorHandle(reader.readHandle());
		annotation.setLayerOwner(reader.readBitDouble());
		annotation.setPlacement(SectionViewStyle.ViewSide.fromValue(reader.readBitLong(), annotation.getOrientation()));
		annotation.setSecondLayerOwner(reader.readBitDouble());
		annotation.setJustification(Justification.Kind.fromValue(reader.readBitLong(), annotation.getLevel()));
		annotation.setText(reader.readText());
		
		hatching.setPatternNameHandle(reader.readHandle());
		hatching.setSecondaryColorHandle(reader.readHandle());
		hatching.setPatternName(reader.readText());
		hatching.setScale(reader.readBitDouble());
		hatching.setAngle(reader.readBitLong());
		hatching.setDoubleHatch(reader.readBit());
		hatching.setSolidFill(reader.readBit());
		arrows.setDirection(SectionViewStyle.ArrowDirection.fromValue(reader.readBitLong(), arrows.getDirection()));
		arrows.setBendSpacing(reader.readBitDouble());
		arrows.setOffset(SectionViewStyle.ArrowPosition.fromValue(reader.readBitLong(), arrows.getPosition()));
		cuttingPlane.setDashLength(reader.readBitDouble());

		int count = checkCount(reader, context, reader.readBitLong());
		Angle[] angles = new Angle[count];
		for (int i = 0; i < angles.length; i++) {
			angles[i] = Angle.of(reader.readBitDouble());
		}
		hatching.setPatternLines(ArrayViews.of(angles));
	}

	private static int checkCount(final DwgReader reader, final ReadContext context, final int count) {
		long available = context.getEndPosition().getBitOffset() - reader.getPosition().getBitOffset();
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
