/*
 * Models a section entity: its type, slice count, name, vertical direction, top and bottom
 * heights, indicator colour and transparency, two point lists (section vertices and back-line
 * vertices) and a reference to its settings object. The read methods build this state from DXF
 * group codes as they arrive; each point's X code appends a new point that the following Y and Z
 * codes fill in, and validate trims the lists when parsing ends. writeTo emits the same codes in a
 * fixed order, copyFrom duplicates values and maps the settings through the session, and drawWith
 * sends both point lists, transformed, to the output device.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.function.Consumer;

import unnamed.Countable;
import unnamed.ElementAccess;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.ListLike;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * Implementation of the {@code SECTIONOBJECT} entity.
 */
public class SectionObject extends Entity<SectionObject>
{
	/**
	 * Read from code 90 by list position and written back as its ordinal, so the order of the enum
	 * constants is part of the file format.
	 */
	private SectionType type = SectionType.Plane;
	private int sliceCount;
	private String name = "";
	/**
	 * Defaults to the unit Z axis; codes 10, 20 and 30 each replace one coordinate.
	 */
	private Vector3D verticalDirection = Vector3D.UNIT_Z;
	private double topHeight;
	private double bottomHeight;
	private short indicatorTransparency;
	/**
	 * Written as code 62 when the colour has no name, otherwise as code 63 plus its name under
	 * 411.
	 */
	private AciColor indicatorColor = AciColor.BY_LAYER;
	private final ArrayList<Point3> vertices = new ArrayList<>();
	private final ArrayList<Point3> backLineVertices = new ArrayList<>();
	/**
	 * Stays null when no 360 reference was read and, on copy, when the source had none.
	 */
	private SectionSettings settings;

	public SectionObject(Drawing doc)
	{
		super(doc);
	}

	@Override
	protected void copyFrom(CopyTarget<?> that, DatabaseSession session)
	{
		super.copyFrom(that, session);
		final SectionObject thatSectionObject = (SectionObject) that;
		type = thatSectionObject.type;
		sliceCount = thatSectionObject.sliceCount;
		name = thatSectionObject.name;
		// The direction is copied rather than shared, so later changes on either entity stay
		// apart.
		verticalDirection = thatSectionObject.verticalDirection.copy();
		topHeight = thatSectionObject.topHeight;
		bottomHeight = thatSectionObject.bottomHeight;

		indicatorTransparency = thatSectionObject.indicatorTransparency;
		indicatorColor = thatSectionObject.indicatorColor;
		assignFromRange(vertices, thatSectionObject.vertices);
		assignFromRange(backLineVertices, thatSectionObject.backLineVertices);
		// The field is set inside the callback, so it takes whatever counterpart the session hands
		// back, or null if that object is not a SectionSettings.
		if (thatSectionObject.settings != null)
		{
			session.copyReference(thatSectionObject.settings.getObject(),
					DatabaseSession.CreateMode.SharedCreate,
					(h, o) -> settings = o.getObject(SectionSettings.class));
		}
	}

	public SectionType getType()
	{
		return type;
	}

	public void setType(SectionType type)
	{
		this.type = type;
	}

	public void setSliceCount(int sliceCount)
	{
		this.sliceCount = sliceCount;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setVerticalDirection(Vector3D verticalDirection)
	{
		this.verticalDirection = verticalDirection.copy();
	}

	public void setTopHeight(double topHeight)
	{
		this.topHeight = topHeight;
	}

	public void setBottomHeight(double bottomHeight)
	{
		this.bottomHeight = bottomHeight;
	}

	public void setIndicatorTransparency(short indicatorTransparency)
	{
		this.indicatorTransparency = indicatorTransparency;
	}

	public void setIndicatorColor(AciColor indicatorColor)
	{
		this.indicatorColor = indicatorColor;
	}

	public void setVertices(Countable<Point3> vertices)
	{
		assignFromRange(this.vertices, vertices);
	}

	public void setBackLineVertices(Countable<Point3> backLineVertices)
	{
		assignFromRange(this.backLineVertices, backLineVertices);
	}

	/**
	 * Replaces the list's points by the resolved points of the range.
	 */
	private static void assignFromRange(final ArrayList<Point3> list, final Iterable<? extends Point3> range)
	{
		// Clearing first makes this a replacement rather than an append, so list and range must be
		// different objects or the result is empty.
		list.clear();
		for (final Point3 point : range)
			list.add((Point3) point.resolve());
	}

	public void setSettings(SectionSettings settings)
	{
		this.settings = settings;
	}

	@Override
	protected SectionObject createEmpty(Drawing drawing)
	{
		return new SectionObject(drawing);
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version)
	{
		return true;
	}

	@Override
	public Iterables<ObjectCapability> getCapabilities()
	{
		return ObjectCapability.CLONE_PROXY;
	}

	@Override
	public void accept(EntityVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public <S> void accept(EntityContextVisitor<S> visitor, S state)
	{
		visitor.visit(this, state);
	}

	@Override
	public String getDxfName()
	{
		return "SECTIONOBJECT";
	}

	@Override
	public EntityContextVisitor.EntityTypeName getVisitorType()
	{
		return EntityContextVisitor.SECTION_OBJECT;
	}

	@Override
	public void drawWith(Sink3D device, Transform dragTransform, CompletionMode completionMode, boolean fromGetObjStruct)
	{
		// The two lists go to the device as two separate writes, each point passed through the
		// drag transform first.
		device.write(Lists.map(vertices, dragTransform::transformPoint));
		device.write(Lists.map(backLineVertices, dragTransform::transformPoint));
	}

	@Override
	public Category getCategory()
	{
		return Category.Venial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags()
	{
		return EntityType.all;
	}

	@Override
	public String getClassName()
	{
		return "AcDbSection";
	}

	@Override
	public void collectProperties(Consumer<Property> add)
	{
		super.collectProperties(add);
		// Each property carries the group codes its value is written under, e.g. the vertical
		// direction under 10, 20 and 30.
		add.accept(PropertyFactory.createCoded("infSectionName", name, 1));
		add.accept(PropertyFactory.createGroupedSingle("infSectionSettings", settings, settings, 360));
		add.accept(PropertyFactory.createCoded("infSectionVerticalDirection", verticalDirection, 10, 20, 30));
		add.accept(PropertyFactory.createCoded("infSectionTopHeight", topHeight, 40));
		add.accept(PropertyFactory.createCoded("infSectionBottomHeight", bottomHeight, 41));
		add.accept(PropertyFactory.createCoded("infSectionIndicatorTransparency", indicatorTransparency, 70));
		add.accept(PropertyFactory.createCoded("infSectionIndicatorColor", indicatorColor, 62));
		// Vertices are numbered from 1 in list order; the counter restarts for the back-line list,
		// so the first point of each list is labelled 1.
		int i = 0;
		for (Point3 p : vertices)
		{
			add.accept(PropertyFactory.createFormattedCoded("infSectionVertex", new Object[] { ++i }, p, 11, 21, 31));
		}
		i = 0;
		for (Point3 p : backLineVertices)
		{
			add.accept(PropertyFactory.createFormattedCoded("infSectionBackLineVertex", new Object[] { ++i }, p, 12, 22, 32));
		}
	}

	@Override
	public boolean readDouble(short type, double value, ParseContext context)
	{
		switch (type)
		{
			case 10:
			case 20:
			case 30:
				verticalDirection = AxisScaling.withCoordinate(verticalDirection, type, value);
				return true;

			// Code 11 starts a new vertex with X set and Y and Z at zero; the 21 and 31 codes that
			// follow fill in that last vertex.
			case 11:
				vertices.add(new Point3Impl(value, 0, 0));
				return true;

			case 12:
				backLineVertices.add(new Point3Impl(value, 0, 0));
				return true;

			case 21:
			case 31:
			{
				// Needs an earlier 11 to have appended a vertex, because the update always goes to
				// the last point of the list.
				final int i = vertices.size() - 1;
				vertices.set(i, AxisScaling.withCoordinate(vertices.get(i), type, value));
				return true;
			}

			case 22:
			case 32:
			{
				// Same rule as for vertices: an earlier 12 must have appended the back-line point
				// being completed.
				final int i = backLineVertices.size() - 1;
				backLineVertices.set(i, AxisScaling.withCoordinate(backLineVertices.get(i), type, value));
				return true;
			}

			case 40:
				topHeight = value;
				return true;

			case 41:
				bottomHeight = value;
				return true;
		}
		return super.readDouble(type, value, context);
	}

	@Override
	public boolean readShort(short type, short value, ParseContext context)
	{
		switch (type)
		{
			// Inside the AcDbSection subclass block, code 62 falls through to the 63 handling and
			// sets the indicator colour; elsewhere it breaks out and goes to the base class.
			case 62:
				if (!context.isSubclassOf("AcDbSection")) break;

			case 63:
				indicatorColor = AciColor.ofIndex(value);
				return true;

			case 70:
				indicatorTransparency = value;
				return true;
		}
		return super.readShort(type, value, context);
	}

	@Override
	public boolean readString(short type, String value, ParseContext context)
	{
		// Only codes inside the AcDbSection subclass block are handled here; the same codes in
		// other blocks pass to the base class.
		if (context.isSubclassOf("AcDbSection")) switch (type)
		{
			case 1:
				name = value;
				return true;

			case 360:
				// The settings object may not be loaded yet, so the handle is resolved later and
				// settings keeps its previous value until then.
				context.deferResolve(Handle.parseHandle(value),
						h -> settings = h.getObject(SectionSettings.class));
				return true;

			case 411:
				// Code 411 carries the colour name that writeTo emits for named colours; it is
				// consumed but not kept, so a named indicator colour reads back without its name.
				Debug.warn("Unhandled group code 411 for %0", this);
				return true;

		}
		return super.readString(type, value, context);
	}

	@Override
	public boolean readInt(short type, int value, ParseContext context)
	{
		switch (type)
		{
			case 90:
				// The code is used as a position in byCode, with the current type as the fallback,
				// e.g. 2 selects Volume.
				this.type = SectionType.fromCode(value, this.type);
				return true;

			case 91:
				sliceCount = value;
				return true;

			// Codes 92 and 93 come before each point list, so clearing here drops any earlier
			// points before the new 11 or 12 points are appended; the count itself is not used.
			case 92:
				vertices.clear();
				return true;

			case 93:
				backLineVertices.clear();
				return true;

		}
		return super.readInt(type, value, context);
	}

	@Override
	public boolean validate(ParseContext context)
	{
		// Trimming once parsing ends frees the spare capacity left by appending points one at a
		// time.
		vertices.trimToSize();
		backLineVertices.trimToSize();
		return super.validate(context);
	}

	@Override
	public void writeTo(TrackingWriter writer)
	{
		writeEntity(writer, false);
		// The type is written by position, matching how readInt maps code 90 back through byCode.
		writer.writeInt(90, type.ordinal());
		writer.writeInt(91, sliceCount);
		writer.writeString(1, name);
		writer.writeVector(10, verticalDirection);
		writer.writeDouble(40, topHeight);
		writer.writeDouble(41, bottomHeight);
		writer.writeShort(70, indicatorTransparency);
		if (indicatorColor.getName() == null)
			writer.writeShort(62, indicatorColor.getShortIndex());
		else
		{
			writer.writeShort(63, indicatorColor.getShortIndex());
			writer.writeString(411, indicatorColor.getName());
		}
		// Each list is written as its count (92 or 93) followed by its points, matching the read
		// side, where the count clears the list before the points arrive.
		writer.writeInt(92, vertices.size());
		for (Point3 v : vertices)
			writer.writePoint(11, v);
		writer.writeInt(93, backLineVertices.size());
		for (Point3 v : backLineVertices)
			writer.writePoint(12, v);
		// Written even when settings is null; how a null reference is encoded is left to the
		// writer.
		writer.writeReference(360, settings);
		writeXData(writer);
	}

	public enum SectionType
	{
		Plane,
		Boundary,
		Volume,
		Slice;

		/**
		 * List position equals ordinal, which makes fromCode the inverse of writing ordinal().
		 */
		public static final ListLike<SectionType> byCode = ListLike.of(values());

		public static SectionType fromCode(int code, SectionType defaultValue)
		{
			return ElementAccess.getOrDefault(byCode, code, defaultValue);
		}
	}
}
