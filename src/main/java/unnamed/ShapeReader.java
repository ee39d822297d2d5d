/*
 * Reads a shape entity: a position, size, rotation, aspect ratio, slant, thickness, shape index
 * and upward direction are read in stream order. The text style link is then resolved through a
 * deferred handle callback.
 */
package unnamed;

import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class ShapeReader extends EntityReaderBase<ShapeEntity> {

	@Override
	public ShapeEntity createObject(final DwgReader reader) {
		return reader.newShape();
	}

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final ShapeEntity shape) {
		shape.setPosition(reader.readPoint3D());
		shape.setSize(reader.readBitDouble());
		// Rotation and slant are read as raw doubles and wrapped in Angle.
		shape.setRotationAngle(Angle.of(reader.readBitDouble()));
		shape.setAspectRatio(reader.readBitDouble());
		shape.setSlantAngle(Angle.of(reader.readBitDouble()));
		shape.setThickness(reader.readBitDouble());
		// The shape index is read as a bit short and passed through DoubleUtil.toUnsigned before
		// being stored.
		shape.setShapeIndex(DoubleUtil.toUnsigned(reader.readBitShort()));
		shape.setUpwardDir(reader.readVector3D());
		
		// The style is set only if the resolved object is a text style record; otherwise a warning
		// naming the handle's owner is logged and the shape keeps its current style.
		reader.resolveHandle(shape.getHandle().getValue(), h -> {
			TextStyleRecord s = h.getObject(TextStyleRecord.class);
			if (s == null) {
				Debug.warn("Not a STYLE: %0", h.getOwner());
			}
			else {
				shape.setStyle(s);
			}
		});
	}

	@Override
	public String getDxfName() {
		return "SHAPE";
	}

	@Override
	public Integer getTypeCode() {
		return 33;
	}

	@Override
	public String getClassName() {
		return "AcDbShape";
	}
}
