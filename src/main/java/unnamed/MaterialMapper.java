/*
 * Attribute that holds three mode enums and a 4x4 transformation matrix, stored after the parent
 * attribute's own fields. readFields and writeFields call the parent first. They then handle these
 * fields in one fixed order: three integer indices, then sixteen doubles. describe lists the same
 * values after the parent's entries.
 */
package unnamed;

import de.torrino.acis.AcisException;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

public class MaterialMapper extends AdeskAttribBase {
	public static final String MATERIAL_MAPPER_TYPE = hyphenate("materialmapper", ADESK_ATTRIB_NAME);

	@Override
	public String tagFor(final int version) {
		return MATERIAL_MAPPER_TYPE;
	}

	public MaterialMapper(AcisDocument doc) {
		super(doc);
	}

	private MappingType mapping = MappingType.Inherit;
	private TilingMode tiling = TilingMode.Inherit;
	private AutoTransformMode autoTransform = AutoTransformMode.Inherit;
	/**
	 * The matrix object is final and is filled in place by readFields; until then it keeps
	 * whatever new Matrix4 starts with.
	 */
	private final Matrix4 transformation = new Matrix4();

	@Override
	protected void readFields(final AcisTokenInput in) throws AcisException {
		super.readFields(in);
		// Each index goes to ElementAccess.getOrDefault with Inherit as the fallback value, and
		// Inherit is also the value each field starts with.
		mapping = MappingType.fromIndex(in.readInt(), MappingType.Inherit);
		tiling = TilingMode.fromIndex(in.readInt(), TilingMode.Inherit);
		autoTransform = AutoTransformMode.fromIndex(in.readInt(), AutoTransformMode.Inherit);
		// Sixteen doubles are read row by row, M00 to M03 first and M30 to M33 last; writeFields
		// emits them in the identical order.
		transformation.setM00(in.readDouble()); transformation.setM01(in.readDouble()); transformation.setM02(in.readDouble()); transformation.setM03(in.readDouble());
		transformation.setM10(in.readDouble()); transformation.setM11(in.readDouble()); transformation.setM12(in.readDouble()); transformation.setM13(in.readDouble());
		transformation.setM20(in.readDouble()); transformation.setM21(in.readDouble()); transformation.setM22(in.readDouble()); transformation.setM23(in.readDouble());
		transformation.setM30(in.readDouble()); transformation.setM31(in.readDouble()); transformation.setM32(in.readDouble()); transformation.setM33(in.readDouble());
	}

	@Override
	protected void writeFields(final AcisWriter out) throws AcisException {
		super.writeFields(out);
		// Modes are written by ordinal, so the declaration order of each enum's constants is the
		// stored format; reordering or inserting constants would change what fromIndex maps a
		// stored index to.
		out.writeIndex(mapping.ordinal());
		out.writeIndex(tiling.ordinal());
		out.writeIndex(autoTransform.ordinal());
		out.writeDouble(transformation.getM00()); out.writeDouble(transformation.getM01()); out.writeDouble(transformation.getM02()); out.writeDouble(transformation.getM03());
		out.writeDouble(transformation.getM10()); out.writeDouble(transformation.getM11()); out.writeDouble(transformation.getM12()); out.writeDouble(transformation.getM13());
		out.writeDouble(transformation.getM20()); out.writeDouble(transformation.getM21()); out.writeDouble(transformation.getM22()); out.writeDouble(transformation.getM23());
		out.writeDouble(transformation.getM30()); out.writeDouble(transformation.getM31()); out.writeDouble(transformation.getM32()); out.writeDouble(transformation.getM33());
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) {
		visitor.visitMaterialMapperAttrib(this);
	}

	@Override
	public AttributeList describe(final int version) {
		final AttributeList attributes = super.describe(version);
		attributes.addAttribute("Mapping", mapping);
		attributes.addAttribute("Tiling", tiling);
		attributes.addAttribute("Auto Transform", autoTransform);
		attributes.addAttribute("Transformation", transformation);
		return attributes;
	}

	/**
	 * In all three enums, ordinal 0 is Inherit. Writing relies on ordinals matching the indices
	 * fromIndex reads, so new constants belong at the end.
	 */
	public enum AutoTransformMode {
		Inherit, None, Object, Model;
		private static final AutoTransformMode[] VALUES = values();
		public static AutoTransformMode fromIndex(int index, AutoTransformMode fallback) {
			return ElementAccess.getOrDefault(VALUES, index, fallback);
		}
	}

	public enum TilingMode {
		Inherit, Tile, Crop, Clamp, Mirror;
		private static final TilingMode[] VALUES = values();
		public static TilingMode fromIndex(int index, TilingMode fallback) {
			return ElementAccess.getOrDefault(VALUES, index, fallback);
		}
	}

	public enum MappingType {
		Inherit, Planar, Box, Cylinder, Sphere;
		private static final MappingType[] VALUES = values();
		public static MappingType fromIndex(int index, MappingType fallback) {
			return ElementAccess.getOrDefault(VALUES, index, fallback);
		}
	}
}
