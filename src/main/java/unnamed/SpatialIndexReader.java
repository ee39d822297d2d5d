/*
 * Skips spatial index objects: passing false means the type is only logged as skipped, never
 * reported as unknown.
 */
package unnamed;

class SpatialIndexReader extends SkippableReader {

	protected SpatialIndexReader() {
		super(false);
	}

	@Override
	public String getDxfName() {
		return "SPATIAL_INDEX";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbSpatialIndex";
	}
}
