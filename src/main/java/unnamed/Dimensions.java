/*
 * Reads an array's dimension count and the size of each dimension from a buffer, and gives the
 * total element count.
 */
package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <p>Dimensions class.</p>
 */
public final class Dimensions {

	private final int[] sizes;

	Dimensions(ByteBuffer bb) {
		int dim = bb.getInt();
		if (dim < 1 || dim > 31) {
			throw new IOError(new IOException("Unsupported multidimensional array size"));
		}
		this.sizes = new int[dim];
		for (int i = 0; i < dim; i++) {
			this.sizes[i] = bb.getInt();
		}
	}

	/**
	 * <p>elementCount.</p>
	 *
	 * @return a int.
	 */
	public int elementCount() {
		// Multiplies all sizes together, e.g. {2, 3, 4} gives 24.
		int res = 1;
		for (int dimension : sizes) {
			res *= dimension;
		}
		return res;
	}

}
