/*
 * Base class for every record of an AcisDocument. read lets the readFields override chain consume
 * the fields and then calls in.skip(). write emits the signed index, the tag for the writer's
 * version, writeFields and a close. Overrides call super first, so each record starts with the
 * first-attribute reference and, from EXTRA_VALUE_VERSION on, one extra int. The attribute chain
 * also drives colour: mapAttribute runs AttributeMapper over it, and the static mapEdge/mapSurface
 * helpers walk a sibling chain and pass that colour down the topology.
 */
package unnamed;

import de.torrino.acis.AcisVersion;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.AcisParseException;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedList;

public abstract class Entity implements AcisVersion, Describable
{
	protected final AcisDocument document;
	/**
	 * Stays -1 until setIndex is called; write emits it as a signed int and toString prints it
	 * after '#', as in "face#12".
	 */
	private int index = -1;
	private AcisAttrib firstAttribute;
	/**
	 * Filled only from EXTRA_VALUE_VERSION on and -1 for older input; writeFields leaves it out
	 * below that version, so that -1 is never written.
	 */
	private int extraValue;

	protected Entity(AcisDocument document)
	{
		this.document = document;
	}

	public static String hyphenate(String a, String b)
	{
		return a + '-' + b;
	}


	@Override
	public void read(AcisTokenInput in) throws AcisException
	{
		readFields(in);
		in.skip();
	}

	@Override
	public void write(AcisWriter out) throws AcisException
	{
		// Record layout is the optional "-index" sequence number, tag, fields, then close; read
		// expects the same field order from readFields.
		out.writeSignedInt(getIndex());
		out.writeString(tagFor(out.version()));
		writeFields(out);
		out.close();
	}

	protected void readFields(AcisTokenInput in) throws AcisException
	{
		// Read order must mirror writeFields: the attribute reference first, then the
		// version-gated int.
		in.forEachOfType(AcisAttrib.class, v -> firstAttribute = v);
		if (in.getVersion() >= EXTRA_VALUE_VERSION)
		{
			extraValue = in.readInt();
		}
		else
		{
			extraValue = -1;
		}
	}

	protected void writeFields(AcisWriter out) throws AcisException
	{
		out.writeReference(firstAttribute);
		if (out.version() >= EXTRA_VALUE_VERSION)
		{
			out.writeInt(extraValue);
		}
	}

	@Override
	public AttributeList describe(int version)
	{
		AttributeList a = new AttributeList(getClass(), "Entity");
		a.addAttribute("Entity Index", index);
		a.addAttribute("Entity Tag", tagFor(version));
		a.addReference("First Attribute", firstAttribute, AttributeEntry.Direction.Down);
		if (version >= EXTRA_VALUE_VERSION)
		{
			a.addAttribute("Some value", extraValue);
		}
		return a;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void attach(AcisDocument document)
	{
		// Nothing to do
	}

	/**
	 * Walks the chain from start, for example a face's loops, and calls each element's own mapEdge
	 * with the same colours; Face, Loop and Lump then resolve their attributes and recurse into
	 * their children.
	 */
	public static <T extends LinkedEntity<T> & MappingTarget> void mapEdge(T start, EntityGraphBuilder mapper, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		LinkedEntity.forEachInChain(start, entity -> entity.mapEdge(mapper, parentAttributeColor, mappingDefaults));
	}

	public static <T extends LinkedEntity<T> & MappingTarget> void mapSurface(T start, Sink sink, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		LinkedEntity.forEachInChain(start, entity -> entity.mapSurface(sink, parentAttributeColor, mappingDefaults));
	}

	/**
	 * Colour handed to children: the parent colour unless an attribute on this entity overrides
	 * it, as decided by AttributeMapper.result.
	 */
	protected AciColor mapAttribute(AciColor parentAttributeColor, AciColor defaultColor)
	{
		AttributeMapper mapper = new AttributeMapper(parentAttributeColor, defaultColor);
		applyAttribute(mapper);
		return mapper.result();
	}

	public void applyAttribute(AcisAttribVisitor visitor)
	{
		LinkedEntity.forEachInChain(firstAttribute, item -> item.acceptVisitor(visitor));
	}

	/**
	 * Wraps the ClassCastException in an AcisParseException naming both types.
	 */
	public <E extends Entity> E cast(Class<E> clazz) throws AcisParseException
	{
		try
		{
			return clazz.cast(this);
		}
		catch (ClassCastException e)
		{
			throw new AcisParseException(String.format("Entity of type %s cannot be casted to %s!", getClass().getCanonicalName(), clazz.getCanonicalName()), e);
		}
	}

	public static <E extends Entity> E castOrNull(Entity source, Class<E> clazz) throws AcisParseException
	{
		return source != null ? source.cast(clazz) : null;
	}

	/**
	 * Returns null both for a null source, since isInstance(null) is false, and for a source of
	 * another type; castOrNull instead throws AcisParseException for a wrong type.
	 */
	public static <E extends Entity> E castIfInstance(Entity source, Class<E> clazz)
	{
		if (!clazz.isInstance(source))
		{
			return null;
		}
		return clazz.cast(source);
	}

	public String tagFor(int version)
	{
		return "";
	}

	public String getTag()
	{
		return tagFor(Integer.MAX_VALUE);
	}

	public abstract void accept(AcisEntityVisitor visitor);

	public Collection<Entity> getChildren()
	{
		// A mutable LinkedList, so overrides such as Face.getChildren can append loops and
		// surfaces after the attributes.
		final LinkedList<Entity> r = new LinkedList<>();
		LinkedEntity.forEachInChain(firstAttribute, r::add);
		return r;
	}

	public Described<CurveBearing> getExtra()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return String.format("%s#%d", tagFor(Integer.MAX_VALUE), getIndex());
	}

	/**
	 * A ColorIndexAttribute applies only while current is still the very object passed in as
	 * initial (an == test). A TruecolorAttribute always replaces current with its resolved colour,
	 * an RgbColorAttrib is only remembered, and ColourAttrib is ignored. For the chain
	 * [RgbColorAttrib, ColorIndexAttribute] the index colour wins; for [TruecolorAttribute,
	 * ColorIndexAttribute] the index attribute is skipped.
	 */
	private static class AttributeMapper extends DefaultVisitor
	{
		private AciColor first;
		private AciColor current;
		private AciColor second;
		private Color color;

		public AttributeMapper(AciColor initial, AciColor second)
		{
			this.current = initial;
			this.first = initial;
			this.second = second;
		}

		@Override
		public void visitColourAttrib(ColourAttrib attribute)
		{
			// Ignore
		}

		@Override
		public void visitRgbColorAttrib(RgbColorAttrib attribute)
		{
			color = attribute.getColor();
		}

		@Override
		public void visitColorIndexAttribute(ColorIndexAttribute attribute)
		{
			if (first == current)
			{
				current = attribute.getColor().resolve(null, current, second);
			}
		}

		@Override
		public void visitTruecolorAttribute(TruecolorAttribute attribute)
		{
			current = attribute.getColor().resolve(null, current, second);
		}

		AciColor result()
		{
			// Priority: a changed current, then the last RGB colour seen, then the unchanged
			// initial colour.
			if (current != first)
			{
				// On-the-fly mapping occurred!
				return current;
			}
			if (color != null)
			{
				// If we have an RGB color, return this
				return AciColor.ofRgb(color.getRGB());
			}
			// Here, 'current' is 'first'
			return first;
		}
	}
}
