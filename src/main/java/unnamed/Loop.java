/*
 * Loop record that, after the base fields, reads and writes the next loop, first coedge and owning
 * face in that order. Loops form a chain through getNext, which Face walks for mapping and for
 * children. mapEdge and mapSurface resolve the loop's attribute colour and pass it to the coedge
 * chain through Entity's static helpers.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.List;

public class Loop extends PatternableEntity implements LinkedEntity<Loop>
{
	private Loop nextLoop;
	private Coedge firstCoedge;
	private Face face;

	public Loop(AcisDocument document)
	{
		super(document);
	}

	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		// Same reference order as writeFields and describe: next loop, first coedge, face.
		in.forEachOfType(Loop.class, a -> nextLoop = a);
		in.forEachOfType(Coedge.class, firstCoedge -> this.firstCoedge = firstCoedge);
		in.forEachOfType(Face.class, face -> this.face = face);
	}

	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		out.writeReference(nextLoop);
		out.writeReference(firstCoedge);
		out.writeReference(face);
	}

	@Override
	public AttributeList describe(int version)
	{
		AttributeList list = super.describe(version);

		list.addReference("Next Loop", nextLoop, AttributeEntry.Direction.Next);
		list.addReference("First Coedge", firstCoedge, AttributeEntry.Direction.Down);
		list.addReference("Face", face, AttributeEntry.Direction.Up);

		return list;
	}

	public Loop getNextLoop()
	{
		return nextLoop;
	}

	public Coedge getFirstCoedge()
	{
		return firstCoedge;
	}

	/**
	 * Collects the coedge chain starting at firstCoedge; Face.tryMapPlanar and buildLoopPaths rely
	 * on this order.
	 */
	public List<Coedge> getCoedges()
	{
		return LinkedEntity.toList(getFirstCoedge());
	}

	public Loop getSuccessor()
	{
		return getNextLoop();
	}


	@Override
	public void mapEdge(EntityGraphBuilder mapper, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		// Coedges receive this loop's resolved colour, not the face colour directly.
		mapEdge(getFirstCoedge(), mapper, mapAttribute(parentAttributeColor, mappingDefaults), mappingDefaults);
	}

	@Override
	public void mapSurface(Sink sink, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		mapSurface(getFirstCoedge(), sink, mapAttribute(parentAttributeColor, mappingDefaults), mappingDefaults);
	}

	@Override
	public String tagFor(int version)
	{
		return "loop";
	}

	@Override
	public void accept(AcisEntityVisitor t)
	{
		t.visit(this);
	}

	@Override
	public Collection<Entity> getChildren()
	{
		// Children are the attributes followed by every coedge in the chain, not only the first.
		final Collection<Entity> r = super.getChildren();

		LinkedEntity.forEachInChain(firstCoedge, r::add);

		return r;
	}

	@Override
	public Loop getNext()
	{
		return getSuccessor();
	}
}
