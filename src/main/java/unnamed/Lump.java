/*
 * Lump record holding the next lump, first shell and owning body, read, written and described in
 * that order after the base fields. Lumps chain through getNext. Mapping resolves the lump's
 * attribute colour and passes it to the shell chain, and the children are the attributes followed
 * by every shell.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

public class Lump extends PatternableEntity implements LinkedEntity<Lump>
{
	private Lump nextLump;
	private Shell firstShell;
	private Body body;

	public Lump(AcisDocument document)
	{
		super(document);
	}

	/**
	 * Builds a lump in memory rather than from input: body and first shell are set, nextLump stays
	 * null, and the index stays -1 until setIndex is called.
	 */
	public Lump(AcisDocument document, Body body, Shell shell)
	{
		super(document);
		this.body = body;
		firstShell = shell;
	}

	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		// Reference order must match writeFields and describe.
		in.forEachOfType(Lump.class, a -> nextLump = a);
		in.forEachOfType(Shell.class, firstShell -> this.firstShell = firstShell);
		in.forEachOfType(Body.class, body -> this.body = body);
	}

	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		out.writeReference(nextLump);
		out.writeReference(firstShell);
		out.writeReference(body);
	}

	public Lump getNextLump()
	{
		return nextLump;
	}

	public Shell getFirstShell()
	{
		return firstShell;
	}

	public Body getBody()
	{
		return body;
	}

	public Lump getSuccessor()
	{
		return getNextLump();
	}

	@Override
	public void mapEdge(EntityGraphBuilder mapper, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		// The shell chain is mapped with this lump's colour; mapSurface below does the same
		// through the field directly.
		mapEdge(getFirstShell(), mapper, mapAttribute(parentAttributeColor, mappingDefaults), mappingDefaults);
	}

	@Override
	public void mapSurface(Sink sink, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		mapSurface(firstShell, sink, mapAttribute(parentAttributeColor, mappingDefaults), mappingDefaults);
	}

	@Override
	public String tagFor(int version)
	{
		return "lump";
	}

	@Override
	public void accept(AcisEntityVisitor t)
	{
		t.visit(this);
	}

	@Override
	public AttributeList describe(int version)
	{
		final AttributeList a = super.describe(version);

		a.addReference("Next Lump", nextLump, AttributeEntry.Direction.Next);
		a.addReference("First Shell", firstShell, AttributeEntry.Direction.Down);
		a.addReference("Body", body, AttributeEntry.Direction.Up);

		return a;
	}

	@Override
	public Collection<Entity> getChildren()
	{
		final Collection<Entity> r = super.getChildren();

		LinkedEntity.forEachInChain(firstShell, r::add);

		return r;
	}

	@Override
	public Lump getNext()
	{
		return getSuccessor();
	}
}
