/*
 * Keeps an enabled flag and an ordered list of section entities for one drawing, and moves them
 * between the in-memory model and DXF group codes. Reading takes code 70 as the flag and each 330
 * handle inside the AcDbSectionManager subclass block as one section, resolving it at once or
 * later if the target is not loaded yet. Writing emits 70, the list size as 90, then one 330
 * reference per section. Copying rebuilds the list from the session's counterparts of the source's
 * sections.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Implementation of the {@code SECTION_MANAGER} object.
 */
public class SectionManager extends DxfObject
{
	private boolean enabled;
	/**
	 * The list order is the order of the 330 references as read and as written; only SectionObject
	 * instances are stored, and a handle resolving to anything else is logged and dropped.
	 */
	private final ArrayList<SectionObject> sections = new ArrayList<>();

	public SectionManager(Drawing doc)
	{
		super(doc);
	}

	@Override
	protected void copyFrom(CopyTarget that, DatabaseSession session)
	{
		super.copyFrom(that, session);
		final SectionManager thatSectionManager = (SectionManager) that;
		sections.clear();
		sections.ensureCapacity(thatSectionManager.sections.size());
		// The callback appends each counterpart that is a SectionObject and logs any other target,
		// so the copied list keeps the order in which the session invokes the callback.
		thatSectionManager.sections.forEach(section -> session.copyReference(section.getObject(),
				DatabaseSession.CreateMode.DontCreate,
				(h, o) -> {
					final SectionObject so = o.getObject(SectionObject.class);
					if (so != null) sections.add(so);
					else Debug.debug("No an AcSectionObject: %0", o.getOwner());
				}));
	}

	@Override
	protected void collectHandles(CopyTarget.CopyVisitor visitor)
	{
		// Reports the referenced sections to the visitor in addition to the handles gathered by
		// the base class.
		super.collectHandles(visitor);
		visitor.addAllObjects(sections);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void addSection(SectionObject section)
	{
		// The drawing check runs before the add, so the list only grows once the check has
		// returned.
		checkSameDrawing(section);
		sections.add(section);
	}

	public SectionManager createManager(Drawing drawing)
	{
		return drawing.getNamedObjectRoot();
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version)
	{
		return true;
	}

	@Override
	public Iterables<ObjectCapability> getCapabilities()
	{
		return ObjectCapability.PROXY_ONLY;
	}

	@Override
	public Category getCategory()
	{
		return Category.Substantial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags()
	{
		return EntityType.all;
	}

	protected SectionManager createInstance(Drawing drawing)
	{
		return new SectionManager(drawing);
	}

	@Override
	public void accept(DbVisitor q)
	{
		q.visit(this);
	}

	@Override
	public String getDxfName()
	{
		return "SECTION_MANAGER";
	}

	@Override
	public String getClassName()
	{
		return "AcDbSectionManager";
	}

	@Override
	public boolean readShort(short type, short value, ParseContext context)
	{
		// Any nonzero value counts as enabled, e.g. 1 or -1.
		if (type == 70)
		{
			enabled = value != 0;
			return true;
		}
		return super.readShort(type, value, context);
	}

	@Override
	public boolean readInt(short type, int value, ParseContext context)
	{
		// Code 90 is the section count that writeTo emits; it is consumed but ignored because the
		// list is rebuilt from the 330 entries that follow.
		if (type == 90)
		{
			return true;
		}
		return super.readInt(type, value, context);
	}

	@Override
	public boolean readString(short type, String value, ParseContext context)
	{
		// The subclass check keeps 330 codes from other subclass blocks away from the section
		// list.
		if (context.isSubclassOf("AcDbSectionManager") && type == 330)
		{
			Drawing drawing = getDrawing();
			final long h = Handle.parseHandle(value);
			Handle handle = drawing.getObject(h);
			// referenced object may not be loaded yet, so resolve it later
			if (handle == null)
				context.deferResolve(h, section ->
				{
					// Deferred sections are appended only when resolved, so they can end up after
					// sections that resolved immediately even if they came first in the file.
					SectionObject so = section.getObject(SectionObject.class);
					if (so == null) Debug.debug("Expected SECTION_OBJECT, but got %0!", section.getOwner());
					else sections.add(so);
				});
			else
			{
				SectionObject so = handle.getObject(SectionObject.class);
				if (so == null) Debug.debug("Expected SECTION_OBJECT, but got %0!", handle.getOwner());
				else sections.add(so);
			}
			return true;
		}
		return super.readString(type, value, context);
	}

	@Override
	public void writeTo(TrackingWriter writer)
	{
		// The field order matches the read side: 70, the 90 count, then one 330 per section.
		writeWithSubclassMarker(writer, true);
		writer.writeBoolean(70, enabled);
		writer.writeInt(90, sections.size());
		for (SectionObject section : sections)
			writer.writeReference(330, section);
	}

	@Override
	protected CopyTarget createEmpty(Drawing drawing)
	{
		return createInstance(drawing);
	}

	@Override
	public CopyTarget createEntity(Drawing drawing)
	{
		return createManager(drawing);
	}
}
