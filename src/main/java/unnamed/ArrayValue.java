/*
 * Base for array values read from a buffer: the constructor checks the stored element type against
 * the expected one, then reads the dimensions that elementCount multiplies out.
 */
package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <p>Abstract ArrayValue class.</p>
 */
public abstract class ArrayValue {

	private final VariantType type;
	protected final Dimensions dimensions;


	protected ArrayValue(VariantType expectedType, ByteBuffer bb) {
		// Four bytes are consumed but only the low 16 bits are kept; an unknown code maps to null
		// and fails the check.
		short actualTypeCode = (short) bb.getInt();
		VariantType actualType = VariantType.fromCode(actualTypeCode);
		if (actualType != expectedType) {
			throw new IOError(new IOException(String.format("Array type mismatch: expected %s, but got %s!", expectedType, actualType)));
		}
		this.type = expectedType;
		dimensions = new Dimensions(bb);
	}

	/**
	 * <p>elementCount.</p>
	 *
	 * @return a int.
	 */
	public int elementCount() {
		return dimensions.elementCount();
	}

}
