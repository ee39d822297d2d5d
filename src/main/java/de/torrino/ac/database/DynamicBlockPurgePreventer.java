/*
 * Stores one purge-protection version number for a dynamic block purge preventer object, read from
 * and written as group 70. The value defaults to 1 and is carried over on copy. setVersion keeps
 * it within 16 bits, and the reader converts the read short with DoubleUtil.toUnsigned. The
 * remaining overrides return fixed names, capabilities, category and display flags.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.DoubleUtil;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class DynamicBlockPurgePreventer extends DxfObject {

	private int purgeProtectionVersion;

	public DynamicBlockPurgePreventer(Drawing drawing) {
		// With no version given, the value defaults to 1.
		this(drawing, 1);
	}

	public DynamicBlockPurgePreventer(Drawing drawing, int purgeProtectionVersion) {
		super(drawing);
		this.purgeProtectionVersion = purgeProtectionVersion;
	}

	@Override
	protected void copyFrom(CopyTarget source, DatabaseSession session) {
		super.copyFrom(source, session);
		this.purgeProtectionVersion = ((DynamicBlockPurgePreventer) source).purgeProtectionVersion;
	}

	/**
	 * Sets the {@link #purgeProtectionVersion} property.
	 * @param version the new value. &le; 0xFFFF (might get truncated)
	 */
	public void setVersion(int version) {
		// Masks to the low 16 bits, so 0x10001 becomes 1 and -1 becomes 65535.
		this.purgeProtectionVersion = version & 0xFFFF;
	}

	// =========================================================================================
	// Reading and writing
	// =========================================================================================

	@Override
	public boolean readShort(short groupCode, short data, ParseContext q) {
		switch (groupCode) {
			case 70:
				// The read short is converted with DoubleUtil.toUnsigned instead of being stored
				// as the signed value.
				purgeProtectionVersion = DoubleUtil.toUnsigned(data);
				return true;
		}
		// Any other short group is left to the superclass.
		return super.readShort(groupCode, data, q);
	}

	@Override
	public void writeTo(TrackingWriter t) {
		writeDxf(t);
		// The version is written after the header that writeDxf emits, as a single group 70.
		t.writeShort(70, purgeProtectionVersion);
	}

	// =========================================================================================
	// Interface
	// =========================================================================================

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		// A class entry is required in every document version.
		return true;
	}

	@Override
	public Iterables<ObjectCapability> getCapabilities() {
		return ObjectCapability.ERASE_CLONE_PROXY;
	}

	@Override
	public Category getCategory() {
		return Category.Venial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return EntityType.all;
	}

	@Override
	public void accept(DbVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getTypeName() {
		return "ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION";
	}

	@Override
	public String getDxfName() {
		return "AcDbDynamicBlockPurgePreventer";
	}

	@Override
	protected CopyTarget createEntity(Drawing drawing) {
		return createInstance(drawing);
	}

	@Override
	public CopyTarget createEmpty(Drawing drawing) {
		return createNew(drawing);
	}

	public DynamicBlockPurgePreventer createNew(Drawing drawing) {
		return null;
	}

	protected DynamicBlockPurgePreventer createInstance(Drawing drawing) {
		return new DynamicBlockPurgePreventer(drawing);
	}

}
