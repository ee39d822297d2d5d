/*
 * Stores a spring intersection curve as its superclass data plus an edge position. From
 * VERSION_212_0 on the position is a keyword read through fromKey. Older streams hold a left/right
 * flag that cannot express Middle, so write rejects that case.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BooleanFormat;
import de.torrino.acis.IndexNameResolver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class SpringIntCurve extends SubPrimitive {
	/**
	 * Whether the position is on the left, middle or right edge.
	 */
	private EdgePosition position = EdgePosition.Left;

	/**
	 Edge position of the curve.
	 */
	public enum EdgePosition implements IndexNameResolver {
		Left("left"), Middle("middle"), Right("right");

		private final String key;
		/**
		 * Declared before KEY_MAP and the static block, so it is already filled when the block
		 * loops over it.
		 */
		private static final EdgePosition[] VALUES = values();

		EdgePosition(String key) {
			this.key = key;
		}

		private static final Map<String, EdgePosition> KEY_MAP = new HashMap<>();

		static {
			for (EdgePosition constant : VALUES)
				KEY_MAP.put(constant.key, constant);
		}

		/**
		 * Returns null for a keyword not in the map, as HashMap.get does.
		 */
		public static EdgePosition fromKey(String aKey) {
			return KEY_MAP.get(aKey);
		}

		@Override
		public String nameOf(int aIndex) {
			return key;
		}
	}

	@Override
	public String getTypeName(int version) {
		return "spring_int_cur";
	}

	@Override
	public void read(AcisTokenInput aIn) throws AcisException {
		super.read(aIn);
		if (aIn.getVersion() >= VERSION_212_0) {
			position = aIn.readEnum(EdgePosition.class, (Function<String, EdgePosition>) EdgePosition::fromKey);
		} else {
			// A true flag means Left and false means Right, matching write.
			position = aIn.readBoolean(BooleanFormat.RIGHT_LEFT) ?
					EdgePosition.Left : EdgePosition.Right;
		}
	}

	@Override
	public void write(AcisWriter aOut) throws AcisException {
		super.write(aOut);
		if (aOut.getVersion() >= VERSION_212_0) {
			aOut.writeEnum(position);
		} else {
			if (position == EdgePosition.Middle)
				throw new AcisException("Cannot convert middle edge to old format!");
			aOut.writeFlag(BooleanFormat.RIGHT_LEFT, position == EdgePosition.Left);
		}
	}

	@Override
	public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(RealInterval u, boolean z) {
		return super.createCurve(u, z);
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		return DescribableNode.NO_REFERENCES;
	}

	@Override
	public AttributeList describe(int aIndex) {
		return super.describe(aIndex).addAttribute("Edge Position", position);
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SpringIntCurve)) return false;
		if (!super.equals(o)) return false;
		SpringIntCurve that = (SpringIntCurve) o;
		// Only the position is compared beyond the superclass, and hashCode uses the same field.
		return position == that.position;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), position);
	}
}
