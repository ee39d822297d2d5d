/*
 * An ordinate dimension that adds a feature point and a leader endpoint to the common dimension
 * data. Parsing fills each point one coordinate at a time from codes 13/23/33 and 14/24/34, and
 * writing emits them as whole points under 13 and 14 after the superclass data and the subclass
 * marker. Its type code combines the ordinate type's ordinal with the reference flag mask, and its
 * per-scale contexts come from attached OrdinateDimensionContextData objects.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.context.OrdinateDimensionContext;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.cad.Drawing;
import unnamed.ContextMap;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

public class OrdinateDimension extends DimensionBase<OrdinateDimension> {
    /**
     * Both points start at Point3.ORIGIN, so an axis whose code never appears in the file keeps
     * the origin's value.
     */
    private Point3 featurePoint = Point3.ORIGIN;
    private Point3 leaderPoint = Point3.ORIGIN;

    public OrdinateDimension( Drawing model ) {
        super( model );
    }

    @Override
    protected void copyFrom( CopyTarget<?> source, DatabaseSession cloneContext ) {
        super.copyFrom( source, cloneContext );

        final OrdinateDimension other = (OrdinateDimension) source;
        this.featurePoint = other.featurePoint;
        this.leaderPoint = other.leaderPoint;
    }

    @Override
    protected OrdinateDimension createEmpty( Drawing model ) {
        return new OrdinateDimension( model );
    }

    OrdinateDimension( EntityReader reader, ParseContext parser ) {
        this( reader.getDrawing() );
        // Builds an empty dimension for the reader's drawing, then hands the reader's records to
        // this new object.
        reader.copyRecordsTo( this, parser );
    }

    public void setFeaturePoint( final Point3 p ) {
        featurePoint = p.mutableCopy();
    }

    public void setLeaderPoint( final Point3 p ) {
        leaderPoint = p.mutableCopy();
    }

    @Override
    public boolean readDouble( short groupCode, double value, final ParseContext parser ) {
        switch ( groupCode ) {
            case 13:
            case 23:
            case 33:
                // In DXF, codes 13, 23 and 33 carry X, Y and Z of the feature point; each call
                // replaces one coordinate and stores the resulting point.
                featurePoint = AxisScaling.withCoordinate( featurePoint, groupCode, value );
                return true;

            case 14:
            case 24:
            case 34:
                leaderPoint = AxisScaling.withCoordinate( leaderPoint, groupCode, value );
                return true;

            default:
                break;
        }
        // Any other double code is left to the superclass.
        return super.readDouble( groupCode, value, parser );
    }

    @Override
    public String getClassName() {
        return "AcDbOrdinateDimension";
    }

    @Override
    public void writeDxf( TrackingWriter writer ) {
        super.writeDxf( writer );
        writeOptionalString( writer, "AcDbOrdinateDimension" );
        writer.writePoint( 13, featurePoint );
        writer.writePoint( 14, leaderPoint );
    }

    @Override
    public DimensionType getDimensionType() {
        return DimensionType.Ordinate;
    }

    @Override
    public void accept( final EntityVisitor visitor ) {
        visitor.visit( this );
    }

    @Override
    protected int computeTypeCode() {
        // Bitwise OR of the ordinate type's enum ordinal and the reference flag mask value,
        // packing both into one int.
        return getDimensionType().ordinal() | getReferenceFlags().getMask().getValue();
    }

    @Override
    public String getTypeName() {
        return "AcDbOrdinateDimension";
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public ContextMap<Scale, OrdinateDimensionContext> getContextMap() {
        // Takes the scale contexts stored as OrdinateDimensionContextData and exposes, per scale,
        // the OrdinateDimensionContext held by each one's holder.
        return getScaleContexts( OrdinateDimensionContextData.class )
                .mapValues( ocd -> ocd.getHolder().getDelegate() );
    }
}
