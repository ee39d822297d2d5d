/*
 * Shared reading support for surface entities. The ACIS body is read through the base reader,
 * followed by U and V isoline densities. Static helpers let subclasses read 4x4 matrices,
 * four-value control records and embedded ACIS records. Embedded records either scan the remaining
 * object bytes for a known binary ACIS header, or take a length-prefixed block of raw bits.
 */
package unnamed;

import de.torrino.acis.SabReader;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.SurfaceBase;
import de.torrino.ac.database.Sweep;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.Arrays;

abstract class SurfaceReaderBase<T extends SurfaceBase<T>> extends AbstractAcisReader<T> {

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final T surface) throws IOException {
		// The ACIS body from the base class must be consumed before the densities.
		super.readBody(reader, context, surface);
		surface.setUDensity(reader.readBitShort());
		surface.setVDensity(reader.readBitShort());
		
		// Surfaces carrying extended data are reported to the document as unknown, but reading
		// still completes.
		if (surface.hasExtendedData()) {
			reader.getDocument().reportUnknownEntity(surface.getDxfName());
		}
	}

	/**
	 * Reads 16 doubles and interprets them row by row, so value 3 is row 0, column 3.
	 */
	static Matrix4 readMatrix4(final DwgReader reader) {
		double[] values = new double[16];
		for (int i = 0; i < 16; i++) {
			values[i] = reader.readBitDouble();
		}
		return new Matrix4(MemoryLayout.RowMajor, values);
	}

	/**
	 * Both overloads read angle, value, value, angle; the mapping differs only in the setter
	 * names.
	 */
	static void readControlPoint(final DwgReader reader, final SurfaceBase.TypedPoint draft) {
		draft.setTypeA(Angle.of(reader.readBitDouble()));
		draft.setValueA(reader.readBitDouble());
		draft.setValueB(reader.readBitDouble());
		draft.setTypeB(Angle.of(reader.readBitDouble()));
	}

	static void readControlPoint(final DwgReader reader, final Sweep draft) {
		draft.setFirstAngle(Angle.of(reader.readBitDouble()));
		draft.setFirstValue(reader.readBitDouble());
		draft.setSecondValue(reader.readBitDouble());
		draft.setSecondAngle(Angle.of(reader.readBitDouble()));
	}

	/**
	 * The index value selects the record layout: 0x10 means binary ACIS data running to the object
	 * end, and any other value means a length-prefixed bit block.
	 */
	static void readAcisData(final DwgReader reader, final SurfaceBase.ClassRecord data, final ReadContext context) {
		data.setIndex(reader.readBitLong());
		if (data.getIndex() == 0x10) {
			// binary data up to the end of the object, parsed from the first known header found
			BitPosition end = context.getEndPosition();
			BitPosition start = reader.getPosition();
			// Byte length is the remaining bit count divided by 8 and truncated; e.g. 100
			// remaining bits give 12 bytes, dropping 4 bits.
			byte[] bytes = new byte[(int) ((end.getBitOffset() - start.getBitOffset()) / 8)];
			reader.readBytes(bytes);
			// The first header is tried first; parsing starts at the header's offset, so any
			// leading bytes are skipped.
			for (byte[] marker : new byte[][] { SabReader.headerOne, SabReader.headerTwo }) {
				int index = new ByteSentinelSearch(marker).indexOf(bytes);
				if (index >= 0) {
					try {
						AcisDocument document = AcisDocument.fromBytes(Arrays.copyOfRange(bytes, index, bytes.length));
						data.setData(new SurfaceBase.AcisTextData(document, true));
						return;
					}
					catch (AcisException ex) {
						// A parse failure is only logged and the next header is tried; if none
						// succeeds, the record's data is left unset.
						Debug.error(ex);
					}
				}
			}
		}
		else {
			// The bit count is checked against the remaining object bits before allocating.
			int bitCount = checkCount(reader, context, reader.readBitLong());
			// Rounds up to whole bytes: 13 bits need 2 bytes, and the exact bit count is kept
			// alongside.
			byte[] bytes = new byte[(bitCount + 7) / 8];
			reader.readBytes(bytes);
			data.setData(new SurfaceBase.BinaryData(bitCount, bytes));
		}
	}

	/**
	 * Throws on negative counts or counts beyond the bits left before the object end.
	 */
	private static int checkCount(final DwgReader reader, final ReadContext context, final int count) {
		long available = context.getEndPosition().getBitOffset() - reader.getPosition().getBitOffset();
		if (count < 0 || count > available) {
			throw new UnexpectedGroupException("Invalid count: " + count);
		}
		return count;
	}
}
