/*
 * Chooses which polyline entity a DXF POLYLINE record becomes, and builds that entity on resolve.
 * readEntityHeader starts each record as a 2D polyline. Flag bits in group code 70 and subclass
 * markers in group code 100 then replace that choice, and the last match wins. Each match calls
 * ctx.nextRecord before the superclass reads the same value, and resolve hands the reader and
 * context to the chosen factory.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;

/**
 * Implements a reader for a polyline of all sorts.
 */
class PolylineReader extends PrototypeEntity<PolylineReader>
{
    private static final EntityFactory polyline2dFactory = Polyline2d::new;
    private static final EntityFactory polyline3dFactory = Polyline3D::new;
    private static final EntityFactory meshFactory = PolygonMesh::new;
    private static final EntityFactory polyFaceFactory = PolyFaceMesh::new;
    /**
     * Null until readEntityHeader or a matching group code sets it.
     */
    private EntityFactory factory;

    private interface EntityFactory
    {
        Entity<?> create(PolylineReader owner, ParseContext ctx);
    }

    PolylineReader(final Drawing dwg)
    {
        super(dwg);
    }

    @Override
    protected PolylineReader createEmpty(Drawing dwg)
    {
        return new PolylineReader(dwg);
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext ctx)
    {
        switch (groupCode)
        {
            case 70:
            {
                // Contains polygon flag
                Iterables<Polyline.TypeFlags> flags = Polyline.TypeFlags.fromBits(value);
                // When several bits are set, polyface takes precedence over mesh, and mesh over
                // 3D; with none of these bits the record becomes a 2D polyline.
                if (flags.contains(Polyline.TypeFlags.PolyFace))
                {
                    factory = polyFaceFactory;
                    ctx.nextRecord();
                } else if (flags.contains(Polyline.TypeFlags.Mesh))
                {
                    factory = meshFactory;
                    ctx.nextRecord();
                } else if (flags.contains(Polyline.TypeFlags.ThreeDimensional))
                {
                    factory = polyline3dFactory;
                    ctx.nextRecord();
                } else
                {
                    factory = polyline2dFactory;
                    ctx.nextRecord();
                }
                break;
            }
        }
        return super.readShort(groupCode, value, ctx);
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext ctx)
    {
        switch (groupCode)
        {
            case 100:
                // Subclass marker
                switch (value)
                {
                    case "AcDb2dPolyline":
                        factory = polyline2dFactory;
                        ctx.nextRecord();
                        break;
                    case "AcDb3dPolyline":
                        factory = polyline3dFactory;
                        ctx.nextRecord();
                        break;
                    case "AcDbPolygonMesh":
                        factory = meshFactory;
                        ctx.nextRecord();
                        break;
                    case "AcDbPolyFace":
                        factory = polyFaceFactory;
                        ctx.nextRecord();
                        break;
                }
                break;
        }
        return super.readString(groupCode, value, ctx);
    }

    @Override
    public boolean readEntityHeader(ParseContext ctx)
    {
        // This is a 2DPolyline by default
        factory = polyline2dFactory;
        ctx.nextRecord();
        return super.readEntityHeader(ctx);
    }

    @Override
    public String getDxfName()
    {
        return "POLYLINE";
    }

    @Override
    public Entity<?> resolve(ParseContext ctx, boolean hasZ)
    {
        // When hasZ is true, the 2D polyline factory is used whatever the flags or markers chose.
        if (hasZ)
            return polyline2dFactory.create(this, ctx);
        return factory.create(this, ctx);
    }
}
