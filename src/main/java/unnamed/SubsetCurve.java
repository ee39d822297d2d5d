/*
 * Subset sub-curve that adds an extension type and an original curve after the base SubPrimitive
 * fields. read and write call the base class, then handle the extension name followed by the
 * tagged original curve. The original curve is appended to the base child list and the extension
 * type to the description, while equals and hashCode extend the base comparison with both fields.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SubsetCurve extends SubPrimitive {
	/**
	 * Names come from nameOf, which ignores the version; fromName is the reverse lookup and
	 * returns null for an unknown name.
	 */
	public static enum CurveExtension implements IndexNameResolver {
		Curvature("curvature"),
		Tangent("tangent");

		private final String name;
		/**
		 * Enum statics initialize after the constants, so the static block can fill the name map
		 * from VALUES.
		 */
		private static final CurveExtension[] VALUES = values();
		private static final Map<String,CurveExtension> BY_NAME = new HashMap<>();
		static {
			for (CurveExtension value : VALUES) BY_NAME.put(value.name, value);
		}

		CurveExtension(String s) {
			name = s;
		}

		public static CurveExtension fromName(String s) { return BY_NAME.get(s); }

		@Override
		public String nameOf(int version) {
			return name;
		}
	}

	/**
	 * Curvature is the default until read replaces it.
	 */
	private CurveExtension extensionType = CurveExtension.Curvature;
	private AbstractCurve originalCurve;


	@Override
	public String getTypeName(int version) {
		return "subset_int_cur";
	}

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		super.read(tok);
		extensionType = tok.readEnum(CurveExtension.class, CurveExtension::fromName);
		originalCurve = AbstractCurve.readCurve(tok);
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		super.write(tok);
		tok.writeEnum(extensionType);
		AbstractCurve.writeCurve(tok, originalCurve);
	}

	@Override
	public Curve3D<?,?,?,Point3,Vector3D> createCurve(RealInterval domain, boolean readForward) {
		return super.createCurve(domain, readForward);
	}

	@Override
	public Collection<Described<CurveBearing>> getAttributes() {
		// Appends to the base list, so Original Curve comes last and is added without a null
		// check.
		final Collection<Described<CurveBearing>> result = super.getAttributes();
		result.add(Described.of("Original Curve", originalCurve));
		return result;
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		return DescribableNode.NO_REFERENCES;
	}

	@Override
	public AttributeList describe(int version) {
		return super.describe(version).addAttribute("Curve Extension Type", extensionType);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SubsetCurve)) return false;
		if (!super.equals(o)) return false;

		SubsetCurve that = (SubsetCurve)o;

		if (extensionType != that.extensionType) return false;
		if (!Objects.equals(originalCurve, that.originalCurve)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), extensionType, originalCurve);
	}
}
