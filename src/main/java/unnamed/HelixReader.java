/*
 * Reads a helix. After the inherited spline body it reads two release numbers, the axis base
 * point, start point, axis direction, radius, turns, turn height and handedness, then the
 * constrain type.
 */
package unnamed;

import de.torrino.ac.database.Helix;
import de.torrino.ac.io.dwg.DwgReader;

class HelixReader extends SplineReaderBase<Helix> {
	@Override
	public Helix createObject(DwgReader reader) {
		return new Helix(reader.getDocument());
	}

	@Override
	public void readBody(DwgReader reader, ReadContext context, Helix object) {
		super.readBody(reader, context, object);
		object.setMajorReleaseNumber(reader.readInt());
		object.setMaintenanceReleaseNumber(reader.readInt());
		object.setAxisBasePoint(reader.readPoint3dDouble());
		object.setStartPoint(reader.readPoint3dDouble());
		object.setAxisDirection(reader.readPoint3dRaw());
		object.setRadius(reader.readDouble());
		object.setTurns(reader.readDouble());
		object.setTurnHeight(reader.readDouble());
		object.setRightHanded(reader.readBit());
		// The ordinal is read as a raw char, and fromOrdinal receives the object's current
		// constrain type alongside it.
		object.setConstrainType(Helix.ConstrainType.fromOrdinal(reader.readRawChar(), object.getConstrainType()));
	}

	@Override
	public String getClassName() {
		return "AcDbHelix";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getDxfName() {
		return "HELIX";
	}
}
