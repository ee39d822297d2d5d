/*
 * Reads a sun object: version, on/off state, color, intensity, shadow switch, date and time of
 * day, daylight saving and shadow settings, in fixed stream order.
 */
package unnamed;

import de.torrino.ac.database.ShadowAlgorithm;
import de.torrino.ac.database.SunObject;
import de.torrino.ac.io.dwg.DwgReader;

class SunReader extends DxfObjectReaderBase<SunObject> {

	@Override
	public String getDxfName() {
		return "SUN";
	}

	@Override
	public String getClassName() {
		return "AcDbSun";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	protected SunObject createObject(final DwgReader reader) {
		return new SunObject(reader.getDocument());
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final SunObject sun) {
		sun.setFormatVersion(reader.readBitLong());
		sun.setEnabled(reader.readBit());
		sun.setColor(reader.readTextStringA());
		sun.setIntensity(reader.readBitDouble());
		sun.setCastsShadows(reader.readBit());
		// Date and time are kept as two raw bit longs, a Julian day number and a millisecond
		// count.
		sun.setJulianDay(reader.readBitLong());
		sun.setMillisecond(reader.readBitLong());
		sun.setDaylightSaving(reader.readBit());
		// The shadow algorithm is decoded from a bit short index, with the sun's current shadow
		// type passed as the second argument.
		sun.setShadowType(ShadowAlgorithm.fromIndex(reader.readBitShort(), sun.getShadowType()));
		sun.setShadowMapSize(reader.readBitShort());
		// Softness is a single raw byte widened to short.
		sun.setShadowSoftness((short) reader.readRawByte());
	}
}
