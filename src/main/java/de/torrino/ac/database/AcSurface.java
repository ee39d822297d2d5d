/*
 * Holds the data shared by surface entities that goes beyond SurfaceBase, and moves it between the
 * drawing's group-code stream and fields. readShort and readDouble take one group code at a time;
 * they store values they recognise and return true, and hand every other code to the superclass.
 * writeSurfaceData emits the same fields under their group codes, and copyFrom carries them over
 * during a copy. The getters and setters let callers change the values between reading and
 * writing.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import unnamed.Angle;
import unnamed.Coord3D;
import unnamed.ElementAccess;
import unnamed.Matrix4;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.Vector4Like;

/**
 * T is the concrete subclass itself and is passed on to SurfaceBase.
 */
public abstract class AcSurface<T extends AcSurface<T>> extends SurfaceBase<T> {

	// Groups 42 to 45
	private final SurfaceBase.TypedPoint extensionData = new SurfaceBase.TypedPoint();
	// Group 48
	private double linetypeScale = 1;
	// Group 49
	private Angle dashLength = Angle.ZERO;

	// Group 290
	private boolean planar;

	// Group 70
	private AcSurface.SweepAlignment alignment = AcSurface.SweepAlignment.Unaligned;

	// Group 71: u-count
	private short uCount;

	// Group 292
	private boolean trimmed;

	// Group 293
	private boolean closedU;
	// Group 294
	private boolean closedV;

	// Group 295
	private boolean periodicU;
	// Group 296
	private boolean periodicV;

	// Group 11, 21, 31
	private final MutableVector3D referencePoint = new MutableVector3D();

	// Group 46, 47: transformation matrices
	private final Matrix4 sweepEntityTransform = new Matrix4();
	/**
	 * Filled value by value from repeated group 47 entries through addMatrixValue, as the sweep
	 * matrix is from group 46; both instances stay owned by this object for its whole life.
	 */
	private final Matrix4 pathEntityTransform  = new Matrix4();

	protected AcSurface(final Drawing drawing) {
		super(drawing);
	}

	/**
	 * Runs after the superclass copy, taking every surface field from the source, which must be an
	 * AcSurface.
	 */
	@Override
	protected void copyFrom(final CopyTarget cn, final DatabaseSession is) {
		super.copyFrom(cn, is);
		final AcSurface other = (AcSurface) cn;
		this.extensionData.copyFrom(other.extensionData);
		this.linetypeScale = other.linetypeScale;
		this.dashLength = other.dashLength;
		this.planar = other.planar;
		this.alignment = other.alignment;
		this.uCount = other.uCount;
		this.trimmed = other.trimmed;
		this.closedU = other.closedU;
		this.closedV = other.closedV;
		this.periodicU = other.periodicU;
		this.periodicV = other.periodicV;

		// The vector and matrix fields are final, so the source values are set into this object's
		// own instances and the two objects never share them.
		this.referencePoint.set((Coord3D) other.referencePoint);
		this.sweepEntityTransform.set(other.sweepEntityTransform);
		this.pathEntityTransform.set(other.pathEntityTransform);
	}

	@Override
	public boolean readShort(final short groupCode, final short value, final ParseContext reader) {
		switch(groupCode) {
			case 70:
				// An out-of-range code does not fail the read; fromCode falls back to the
				// alignment held before this group.
				alignment = AcSurface.SweepAlignment.fromCode(value, alignment);
				return true;
			case 71:
				// Group 71 is only taken outside the "AcDbSurface" subclass; inside it, it falls
				// through to the superclass.
				if(!"AcDbSurface".equals(reader.getName())) {
					uCount = value;
					return true;
				}
				// Breaking out of the switch lets the superclass see group 71 when the current
				// subclass name is "AcDbSurface".
				break;

			case 290:
				// Any non-zero short counts as true, so a value of 2 sets planar just as 1 does.
				planar = value != 0;
				return true;
			case 292:
				trimmed = value != 0;
				return true;
			case 293:
				closedU = value != 0;
				return true;
			case 294:
				closedV = value != 0;
				return true;
			case 295:
				periodicU = value != 0;
				return true;
			case 296:
				periodicV = value != 0;
				return true;
		}
		return super.readShort(groupCode, value, reader);
	}

	@Override
	public boolean readDouble(final short groupCode, final double value, final ParseContext reader) {
		switch(groupCode) {
			case 11:
			case 21:
			// All three codes land in the one reference point; writeDouble uses the group code to
			// choose the component.
			case 31:	writeDouble(referencePoint, groupCode, value);
						return true;

			// Groups 42 and 45 arrive in radians and become Angle values, while 43 and 44 are
			// stored as plain numbers.
			case 42:	extensionData.setTypeA(Angle.fromRadians(value)); return true;
			case 43:	extensionData.setValueA(value); return true;
			case 44:	extensionData.setValueB(value); return true;
			case 45:	extensionData.setTypeB(Angle.fromRadians(value)); return true;

			case 46:	addMatrixValue(reader, "SWEEP_ENTITY_TRANSFORM", sweepEntityTransform, value);
						return true;
			case 47:	addMatrixValue(reader, "PATH_ENTITY_TRANSFORM", pathEntityTransform, value);
						return true;

			case 48:	linetypeScale = value; return true;
			case 49:	dashLength = Angle.fromRadians(value); return true;
		}
		return super.readDouble(groupCode, value, reader);
	}

	@Override
	protected void writeSurfaceData(final TrackingWriter t) {
		// The write order here is the order the fields appear in the output, not the order in
		// which they were read.
		extensionData.writeTo(t, 42);
		t.writeDouble(48, linetypeScale);
		t.writeDouble(49, dashLength.getRadians());
		writeMatrix(t, 46, sweepEntityTransform);
		writeMatrix(t, 47, pathEntityTransform);
		t.writeBoolean(290, planar);
		// The alignment is written as its ordinal, which fromCode reads back through the cached
		// values array.
		t.writeInt(70, alignment.ordinal());
		t.writeShort(71, uCount);
		t.writeBoolean(292, trimmed);
		t.writeBoolean(293, closedU);
		t.writeBoolean(294, closedV);
		t.writeBoolean(295, periodicU);
		t.writeBoolean(296, periodicV);
		// Code 11 is the base code of the reference point that readDouble collects from groups 11,
		// 21 and 31.
		t.writePoint(11, referencePoint);
	}

	public SurfaceBase.TypedPoint getExtensionData() {
		return extensionData;
	}

	public void setLinetypeScale(final double linetypeScale) {
		this.linetypeScale = linetypeScale;
	}

	public void setDashLength(final Angle dashLength) {
		this.dashLength = dashLength;
	}

	public void setPlanar(final boolean planar) {
		this.planar = planar;
	}

	public SweepAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(final SweepAlignment alignment) {
		this.alignment = alignment;
	}

	public void setUCount(final short uCount) {
		this.uCount = uCount;
	}

	public void setTrimmed(final boolean trimmed) {
		this.trimmed = trimmed;
	}

	public void setClosedU(final boolean closedU) {
		this.closedU = closedU;
	}

	public void setClosedV(final boolean closedV) {
		this.closedV = closedV;
	}

	public void setPeriodicU(final boolean periodicU) {
		this.periodicU = periodicU;
	}

	public void setPeriodicV(final boolean periodicV) {
		this.periodicV = periodicV;
	}

	public void setReferencePoint(final Vector3D ec) {
		// The given vector's values are copied into the existing reference point; the argument
		// itself is not kept.
		this.referencePoint.set((Vector4Like) ec);
	}

	public void setSweepEntityTransform(final Transform ff) {
		this.sweepEntityTransform.set(ff);
	}

	public void setPathEntityTransform(final Transform ff) {
		this.pathEntityTransform.set(ff);
	}


	public enum SweepAlignment {
		Unaligned,
		AlignSweepEntityToPath,
		TranslateSweepEntityToPath,
		TranslatePathToSweepEntity;

		/** the cached result of calling {@code values()}. */
		private static final SweepAlignment[] VALUES = values();

		/**
		 * Looks the code up in the cached values array and returns defaultValue when no constant
		 * matches the code.
		 */
		public static SweepAlignment fromCode(final int code, final SweepAlignment defaultValue) {
			return ElementAccess.getOrDefault(VALUES, code, defaultValue);
		}
	}
}
