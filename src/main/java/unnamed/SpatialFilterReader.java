/*
 * Reads a spatial filter object: a clip boundary polygon of plane points, a clipping plane normal
 * and local origin, and display and clip flags. Optional front and back clip distances follow, and
 * the object ends with two 3x4 transform matrices.
 */
package unnamed;

import de.torrino.ac.database.SpatialFilter;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.List;

class SpatialFilterReader extends DxfObjectReaderBase<SpatialFilter> {

	@Override
	protected SpatialFilter createObject(final DwgReader reader) {
		return new SpatialFilter(reader.getDocument());
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final SpatialFilter filter) {
		int count = reader.readBitShort();
		// Capacity is clamped at zero so a negative count yields an empty boundary instead of an
		// IllegalArgumentException from ArrayList.
		List clipBoundary = new ArrayList<>(Math.max(count, 0));
		for (int i = 0; i < count; i++) {
			clipBoundary.add(reader.readPlanePoint());
		}
		filter.setClipBoundary(clipBoundary);
		filter.setClippingPlaneNormal(reader.readVector3D());
		// The origin is stored as a mutable copy so the filter does not share the point returned
		// by the reader.
		filter.setLocalOrigin(reader.readPoint3D().mutableCopy());
		// The boolean flags are stored as bit shorts; any non-zero value counts as true.
		filter.setBoundaryDisplay(reader.readBitShort() != 0);
		filter.setFrontClip(reader.readBitShort() != 0);
		// The front distance is present in the stream only when the front clip flag is set, so
		// reading it unconditionally would misalign all later fields; the back clip below works
		// the same way.
		if (filter.isFrontClip()) {
			filter.setFrontClipDistance(reader.readBitDouble());
		}
		
		filter.setBackClip(reader.readBitShort() != 0);
		if (filter.isBackClip()) {
			filter.setBackClipDistance(reader.readBitDouble());
		}
		
		// The inverse insertion transform comes first and the clipping space transform second;
		// swapping them would silently exchange the matrices.
		filter.setInverseInsertionTransform(readBounds(reader));
		filter.setClippingSpaceTransform(readBounds(reader));
	}

	// reads 12 doubles
	private static Matrix34 readBounds(final DwgReader reader) {
		double v0 = reader.readBitDouble();
		double v1 = reader.readBitDouble();
		double v2 = reader.readBitDouble();
		double v3 = reader.readBitDouble();
		double v4 = reader.readBitDouble();
		double v5 = reader.readBitDouble();
		double v6 = reader.readBitDouble();
		double v7 = reader.readBitDouble();
		double v8 = reader.readBitDouble();
		double v9 = reader.readBitDouble();
		double v10 = reader.readBitDouble();
		double v11 = reader.readBitDouble();
		return new Matrix34(v0, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11);
	}

	@Override
	public String getDxfName() {
		return "SPATIAL_FILTER";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbSpatialFilter";
	}
}
