/*
 * Wire entity that forms one link in a chain of wires. It references its next wire, its first
 * coedge, the owning body or shell, and, in newer streams, a subshell and an outer-containment
 * flag. readFields and writeFields handle these fields in the same order, so any change must keep
 * both sides in step. Edge and surface mapping both start at the first coedge, and the children
 * list holds that coedge's whole chain.
 */
package unnamed;

import de.torrino.acis.EntityBinder;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.ac.database.AciColor;

import java.util.Collection;

public class Wire extends PatternableEntity implements LinkedEntity<Wire>
{
	private Wire nextWire;
	private Coedge firstCoedge;

	private Entity bodyOrShell;

	private Subshell subshell;

	private boolean outerContainment;


	public Wire(AcisDocument doc)
	{
		super(doc);
	}


	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		// Read order is next wire, first coedge, body or shell, then the version-gated subshell
		// and flag, matching writeFields.
		in.forEachOfType(Wire.class, wire -> this.nextWire = wire);
		in.forEachOfType(Coedge.class, coedge -> this.firstCoedge = coedge);

		// A plain EntityBinder accepts any entity type, because the owner may be either a body or
		// a shell.
		in.bindTo((EntityBinder) ent -> this.bodyOrShell = ent);
		if (in.getVersion() >= OUTER_CONTAINMENT_VERSION)
		{
			in.forEachOfType(Subshell.class, subshell -> this.subshell = subshell);
			// The stored boolean is the negation of outerContainment; writeFields negates it
			// again, so a round trip keeps the value.
			outerContainment = !in.readBoolean(BooleanFormat.OUT_IN);
		}
		else
		{
			subshell = null;
			// Older streams have no flag, so outer containment defaults to true.
			outerContainment = true;
		}
	} // readFields


	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		out.write(nextWire);
		out.write(firstCoedge);
		out.write(bodyOrShell);

		if (out.getVersion() >= OUTER_CONTAINMENT_VERSION)
		{
			out.write(subshell);
			out.writeBoolean(BooleanFormat.OUT_IN, !outerContainment);
		}
	} // writeFields


	@Override
	public AttributeList describe(int version)
	{
		AttributeList as = super.describe(version);
		as.addReference("Next Wire", nextWire, AttributeEntry.Direction.Next);
		as.addReference("First Coedge", firstCoedge, AttributeEntry.Direction.Down);
		as.addReference("Body or Shell", bodyOrShell, AttributeEntry.Direction.Up);
		// The subshell row is added even for old streams; there the field is null, so the shared
		// Up placeholder is shown.
		as.addReference("Subshell", subshell, AttributeEntry.Direction.Up);

		// Tests the describe argument, not the version the wire was read with.
		if (version >= OUTER_CONTAINMENT_VERSION)
		{
			as.addAttribute("Outer Containment?", outerContainment);
		}

		return as;
	} // describe


	public Wire getNextWire()
	{
		return nextWire;
	}

	public Coedge getFirstCoedge()
	{
		return firstCoedge;
	}

	public Entity getBodyOrShell()
	{
		return bodyOrShell;
	}

	public Wire peekNextWire()
	{
		return getNextWire();
	} // peekNextWire


	@Override
	public void mapEdge(EntityGraphBuilder mapper, AciColor parentEntityColor, AciColor volumeColor)
	{
		// The color from mapAttribute becomes the parent color for the coedge chain, while the
		// volume color is passed on unchanged.
		mapEdge(getFirstCoedge(), mapper, mapAttribute(parentEntityColor, volumeColor), volumeColor);
	} // mapEdge


	/**
	 * @param target The sink of graphical data
	 * @param parentEntityColor the color of the parent entity of this entity
	 * @param volumeColor the volume color
	 */
	@Override
	public void mapSurface(Sink target, AciColor parentEntityColor, AciColor volumeColor)
	{
		mapSurface(firstCoedge, target, mapAttribute(parentEntityColor, volumeColor), volumeColor);
	} // mapSurface


	@Override
	public String tagFor(int version)
	{
		return "wire";
	}


	@Override
	public void accept(AcisEntityVisitor v)
	{
		v.visit(this);
	} // accept


	@Override
	public Collection<Entity> getChildren()
	{
		Collection<Entity> c = super.getChildren();
		// Adds the first coedge and each entity chained after it, in chain order.
		LinkedEntity.forEachInChain(firstCoedge, c::add);
		return c;
	} // getChildren


	@Override // LinkedEntity
	public Wire getNext()
	{
		// Chain traversal through LinkedEntity follows the stored next wire.
		return peekNextWire();
	} // getNext
} // class Wire
