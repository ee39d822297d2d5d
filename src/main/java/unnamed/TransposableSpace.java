/*
 * A control mesh that can return a transposed view of itself without copying any points. The view
 * swaps the U and V point counts, the point indices, and rows with columns. Basis access and
 * rendering pass through to the original unchanged. Transposing the view again returns the
 * original mesh.
 */
package unnamed;

/**
 * A {@link ControlMesh} with the ability to return a transposed view
 * of {@code this}.
 *
 */
public interface TransposableSpace<
				P extends Coord,
				MP extends HomogeneousPoint,
				D extends Coord>
		extends ControlMesh<P, MP, D> {

	@Override
	default TransposableSpace<P, MP, D> transpose() {
		return new TransposableSpace<P, MP, D>() {
			@Override
			public BasisFactory<P, MP, D, Point3, Vector3D> getAccess() {
				return TransposableSpace.this.getAccess();
			}

			@Override
			public int getPointsU() {
				return TransposableSpace.this.getPointsV();
			}

			@Override
			public int getPointsV() {
				return TransposableSpace.this.getPointsU();
			}

			@Override
			public P getPoint(int u, int v) {
				// In a mesh with 3 points in U and 5 in V, the view reports 5 and 3, and its point
				// (4, 1) reads original point (1, 4).
				return TransposableSpace.this.getPoint(v, u);
			}

			@Override
			public ControlPolygon<P, MP, D, Point3, Vector3D> getRow(int v) {
				return TransposableSpace.this.getColumn(v);
			}

			@Override
			public ControlPolygon<P, MP, D, Point3, Vector3D> getColumn(int u) {
				return TransposableSpace.this.getRow(u);
			}

			@Override
			public TransposableSpace<P, MP, D> transpose() {
				return TransposableSpace.this;
			}

			@Override
			public void addTo(Sink3D renderer) {
				// Rendering ignores the transposition, so the view draws exactly what the original
				// draws.
				TransposableSpace.this.addTo(renderer);
			}

			@Override
			public void addTo(Sink3D renderer, Transform m) {
				TransposableSpace.this.addTo(renderer, m);
			}
		};
	}
}
