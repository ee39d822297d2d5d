/*
 * Adds the center point of a radial dimension to the DimensionContext state. The center is read
 * from group codes 11, 21 and 31 only while the parse context is in the
 * AcDbRadialDimensionObjectContextData class, and it is written back under code 11 after the
 * superclass data and the class marker. Other codes and classes go to the superclass.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * AcDbRadialDimensionObjectContextData
 * Ancestor: DimensionContext
 *
 */
public class RadialDimensionContext extends DimensionContext<RadialDimensionContext>
{
    private Point3 center;

    public RadialDimensionContext()
    {
        // The center defaults to the origin until group codes replace its components.
        this.center = Point3.ORIGIN;
    }

    public RadialDimensionContext(RadialDimensionContext org, DatabaseSession session)
    {
        super(org, session);
        this.center = org.center;
    }

    @Override
    public RadialDimensionContext copyFor(DatabaseSession session)
    {
        return new RadialDimensionContext(this, session);
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context)
    {
        if (context.isClass("AcDbRadialDimensionObjectContextData"))
        {
            switch (code)
            {
                case 11:
                case 21:
                case 31:
                    // Each of these codes feeds one component of the center through
                    // AxisScaling.withCoordinate.
                    this.center = AxisScaling.withCoordinate(center, code, value);
                    return true;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    public void writeTo(TrackingWriter dxfOut)
    {
        super.writeTo(dxfOut);
        AbstractDbObject.writeOptionalString(dxfOut, "AcDbRadialDimensionObjectContextData");
        dxfOut.writePoint3D(11, center);
    }

    @Override
    public boolean readRecord(ParseContext context)
    {
        // Only the radial class marker is claimed here, and other classes are decided by the
        // superclass.
        boolean okay = context.isClass("AcDbRadialDimensionObjectContextData");
        if (!okay)
        {
            okay = super.readRecord(context);
        }
        return okay;
    }

    public void setCenter(Point3 center)
    {
        // The setter stores a mutableCopy of its argument, while the copy constructor takes
        // org.center as it is.
        this.center = center.mutableCopy();
    }
}
