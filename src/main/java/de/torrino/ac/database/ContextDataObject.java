/*
 * A drawing object carrying a separate context-data part of type C. Copying, handle collection,
 * child collection and property collection each run the base step first and then the same step on
 * that part. While parsing, values with group codes below 999 go to the context part only while
 * the parse context is in the AcDbObjectContextData subclass. All other values go to the base
 * reader.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.DbObject;

import de.torrino.ac.db.context.ObjectContextData;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

public abstract class ContextDataObject<T extends ContextDataObject<T, C>, C extends ObjectContextData<C>> extends DxfObject<T>
{
	protected C context;

	public ContextDataObject(Drawing drawing, C data)
	{
		super(drawing);
		// The context part is stored as given; copyFrom later replaces it with a copy made for the
		// session.
		this.context = data;
	}

	@Override
	protected void copyFrom(CopyTarget<?> original, DatabaseSession session)
	{
		super.copyFrom(original, session);
		//noinspection unchecked
		context = ((ContextDataObject<T, C>) original).context.copyFor(session);
	}

	@Override
	protected void collectHandles(CopyVisitor visitor)
	{
		super.collectHandles(visitor);
		context.writeProperties(visitor);
	}

	@Override
	public boolean readShort(short code, short value, ParseContext context)
	{
		// Codes under 999 inside the AcDbObjectContextData subclass go to the context part. For
		// example, code 10 there reaches this.context, while code 1001 falls through to super.
		if (context.isSubclass("AcDbObjectContextData") && code < 999)
			return this.context.readShort(code, value, context);
		else
			return super.readShort(code, value, context);
	}

	@Override
	public boolean readString(short code, String value, ParseContext context)
	{
		if (context.isSubclass("AcDbObjectContextData") && code < 999)
		{
			// A code-100 marker inside the context section switches the current subclass instead
			// of being passed on. Later values are then tested against the new subclass name.
			if (code == 100)
			{
				context.setSubclass(value);
				return true;
			}
			else
				return this.context.readString(code, value, context);
		}
		else
			return super.readString(code, value, context);
	}

	@Override
	public boolean readDouble(short code, double value, ParseContext context)
	{
		if (context.isSubclass("AcDbObjectContextData") && code < 999)
			return this.context.readDouble(code, value, context);
		else
			return super.readDouble(code, value, context);
	}

	@Override
	public boolean readInt(short code, int value, ParseContext context)
	{
		if (context.isSubclass("AcDbObjectContextData") && code < 999)
			return this.context.readInt(code, value, context);
		else
			return super.readInt(code, value, context);
	}

	@Override
	public boolean readLong(short code, long value, ParseContext context)
	{
		if (context.isSubclass("AcDbObjectContextData") && code < 999)
			return this.context.readLong(code, value, context);
		else
			return super.readLong(code, value, context);
	}

	@Override
	public boolean readBytes(short code, byte[] data, ParseContext context)
	{
		if (context.isSubclass("AcDbObjectContextData") && code < 999)
			return this.context.readBytes(code, data, context);
		else
			return super.readBytes(code, data, context);
	}

	@Override
	public void collectChildren(PreparationListener listener)
	{
		super.collectChildren(listener);

		context.collectChildren(listener);
	}

	@Override
	public void writeTo(TrackingWriter writer)
	{
		// The base object is written first with its subclass marker, then the context part appends
		// its own data.
		writeWithSubclassMarker(writer, false);
		context.writeTo(writer);
	}

	@Override
	public void collectProperties(Consumer<Property> store)
	{
		super.collectProperties(store);

		context.collectProperties(store);
	}

	public C getContext()
	{
		return context;
	}
}
