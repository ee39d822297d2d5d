/*
 * Reads a swept surface entity: the common surface fields come first, then the swept curve and
 * sweep path transforms, then the profile and path ACIS records, in that order.
 */
package unnamed;

import de.torrino.ac.database.SweptSurfaceEntity;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class SweptSurfaceReader extends SurfaceReaderBase<SweptSurfaceEntity> {

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final SweptSurfaceEntity surface) throws IOException {
		super.readBody(reader, context, surface);
		// Curve transform precedes path transform in the stream; the two reads cannot be swapped.
		surface.setSweptCurveTransform(readMatrix4(reader));
		surface.setSweepPathTransform(readMatrix4(reader));
		
		readAcisData(reader, surface.getProfileRecord(), context);
		readAcisData(reader, surface.getPathRecord(), context);
	}

	@Override
	public SweptSurfaceEntity createObject(final DwgReader reader) {
		return new SweptSurfaceEntity(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "SWEPTSURFACE";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbSweptSurface";
	}
}
