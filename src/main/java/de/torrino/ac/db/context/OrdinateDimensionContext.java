/*
 * Adds the ordinate-dimension part of annotation-scale context data, a definition point and a
 * leader point, on top of the DimensionContext state. Group-code doubles are handled here only
 * while the parse context is in the AcDbOrdinateDimensionObjectContextData class, and every other
 * code or class falls through to the superclass. writeTo emits the superclass data first, then the
 * class marker and both points, in the same group codes that readDouble consumes.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * AcDbOrdinateDimensionObjectContextData
 * Ancestor: DimensionContext
 *
 */
public class OrdinateDimensionContext extends DimensionContext<OrdinateDimensionContext>
{
    private Point3 definitionPoint;
    private Point3 leaderPoint;

    public OrdinateDimensionContext()
    {
        // Both points start at the origin and are built up later, one component at a time, as
        // group codes arrive.
        this.definitionPoint = this.leaderPoint = Point3.ORIGIN;
    }

    public OrdinateDimensionContext(OrdinateDimensionContext org, DatabaseSession session)
    {
        // Copies the superclass state for the given session, then takes both points from org as
        // they are.
        super(org, session);
        this.definitionPoint = org.definitionPoint;
        this.leaderPoint = org.leaderPoint;
    }

    @Override
    public OrdinateDimensionContext copyFor(DatabaseSession session)
    {
        return new OrdinateDimensionContext(this, session);
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context)
    {
        if (context.isClass("AcDbOrdinateDimensionObjectContextData"))
        {
            switch (code)
            {
                case 11:
                case 21:
                case 31:
                    // Group codes 11, 21 and 31 each feed one component into the same point
                    // through AxisScaling.withCoordinate.
                    definitionPoint = AxisScaling.withCoordinate(definitionPoint, code, value);
                    return true;
                case 12:
                case 22:
                case 32:
                    // Codes 12, 22 and 32 build up the leader point in the same way, one component
                    // per code.
                    leaderPoint = AxisScaling.withCoordinate(leaderPoint, code, value);
                    return true;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    public void writeTo(TrackingWriter dxfOut)
    {
        super.writeTo(dxfOut);
        AbstractDbObject.writeOptionalString(dxfOut, "AcDbOrdinateDimensionObjectContextData");
        dxfOut.writePoint3D(11, definitionPoint);
        dxfOut.writePoint3D(12, leaderPoint);
    }

    @Override
    public boolean readRecord(ParseContext context)
    {
        // A record of this class is claimed at once, and any other class is left to the superclass
        // to accept or reject.
        boolean okay = context.isClass("AcDbOrdinateDimensionObjectContextData");
        if (!okay)
        {
            okay = super.readRecord(context);
        }
        return okay;
    }

    public void setDefinitionPoint(Point3 definitionPoint)
    {
        this.definitionPoint = definitionPoint;
    }

    public void setLeaderPoint(Point3 leaderPoint)
    {
        this.leaderPoint = leaderPoint;
    }
}
