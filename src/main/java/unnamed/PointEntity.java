/*
 * Entity that stores one position, serializes it after the superclass fields, and exposes its
 * coordinates through Point3. In the entity graph it maps as an edge from the point to itself and
 * contributes nothing to surfaces.
 */
package unnamed;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.ac.database.AciColor;

/**
 * A point entity that is itself a Point3 by delegating its coordinates to the stored position.
 */
public class PointEntity extends PatternableEntity implements Point3
{
	/**
	 * Starts at the origin until readFields replaces it, so the getters never see a null default.
	 */
	private Point3 position = Point3.ORIGIN;


	public PointEntity(AcisDocument doc)
	{
		super(doc);
	}


	@Override
	public double getX()
	{
		return position.getX();
	}


	@Override
	public double getY()
	{
		return position.getY();
	}


	@Override
	public double getZ()
	{
		return position.getZ();
	}


	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		// Read and written as one point position, so both directions must stay symmetric.
		position = in.readPoint();
	}


	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		out.writePoint(position);
	}


	public Point3 getPosition()
	{
		return position;
	}


	public Point3 transformPosition(Transform matrix)
	{
		// The result comes from matrix.transformPoint; the stored position field is not
		// reassigned.
		return matrix.transformPoint(position);
	}


	@Override
	public void mapEdge(EntityGraphBuilder target, AciColor parentEntityColor, AciColor volumeColor)
	{
		// The index is used as both start and end, so the point appears as a zero-length edge that
		// loops back to itself.
		final int idx = target.addEntityElement(this);
		target.addEdge(idx, idx, mapAttribute(parentEntityColor, volumeColor));
	}


	@Override
	public void mapSurface(Sink target, AciColor bodyColor, AciColor volumeColor)
	{
		// no helpful data
	} // mapSurface


	@Override
	public String tagFor(int asmVersion)
	{
		return "point";
	} // tagFor


	@Override
	public void accept(AcisEntityVisitor v)
	{
		v.visit(this);
	}


	@Override
	public AttributeList describe(int version)
	{
		AttributeList as = super.describe(version);
		// The position is added like any other attribute and appears as long as it is not null.
		as.addAttribute("Position", position);
		return as;
	} // describe
}
