package unnamed;

import de.torrino.acis.SabReader;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AcisEntity;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.Arrays;

abstract class SurfaceReaderBase<T extends AcisEntity<T>> extends AbstractAcisReader<T> {

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final T surface) throws IOException {
		super.readBody(reader, context, surface);
		surface.setVersion(reader.readBitShort());
		surface.setRecordType(reader.readBitShort());
		
		if (surface.hasExtendedData()) {
			reader.getDocument().reportUnknownEntity(surface.getDxfName());
		}
	}

	static Matrix4 readMatrix4(final DwgReader reader) {
		double[] values = new double[16];
		for (int i = 0; i < 16; i++) {
			values[i] = reader.readBitDouble();
		}
		return new Matrix4(MemoryLayout.RowMajor, values);
	}

	static void readControlPoint(final DwgReader reader, final AcisEntity.Draft draft) {
		draft.setStartAngle(Angle.of(reader.readBitDouble()));
		draft.setStartMagnitude(reader.readBitDouble());
		draft.setEndMagnitude(reader.readBitDouble());
		draft.setEndAngle(Angle.of(reader.readBitDouble()));
	}

	static void readAcisData(final DwgReader reader, final AcisEntity.GeometryData data, final ReadContext context) {
		data.setFormat(reader.readBitLong());
		if (data.getFormat() == 0x10) {
			// binary data up to the end of the object, parsed from the first known header found
			BitPosition end = context.getEndPosition();
			BitPosition start = reader.getPosition();
			byte[] bytes = new byte[(int) ((end.getBitOffset() - start.getBitOffset()) / 8)];
			reader.readBytes(bytes);
			for (byte[] marker : new byte[][] { SabReader.headerOne, SabReader.headerTwo }) {
				int index = new ByteSentinelSearch(marker).indexOf(bytes);
				if (index >= 0) {
					try {
						AcisDocument document = AcisDocument.fromBytes(Arrays.copyOfRange(bytes, index, bytes.length));
						data.setGeometry(new AcisEntity.AcisGeometry(document, true));
						return;
					}
					catch (AcisException ex) {
						Debug.error(ex);
					}
				}
			}
		}
		else {
			int bitCount = checkCount(reader, context, reader.readBitLong());
			byte[] bytes = new byte[(bitCount + 7) / 8];
			reader.readBytes(bytes);
			data.setGeometry(new AcisEntity.RawGeometry(bitCount, bytes));
		}
	}

	private static int checkCount(final DwgReader reader, final ReadContext context, final int count) {
		long available = context.getEndPosition().getBitOffset() - reader.getPosition().getBitOffset();
		if (count < 0 || count > available) {
			throw new UnexpectedGroupException("Invalid count: " + count);
		}
		return count;
	}
}
