/*
 * A point entity with a position and a rotation angle. Parsing sets the position one coordinate at
 * a time from codes 10/20/30 and the angle from degrees under code 50; writing emits the entity
 * header, position, angle, upward direction and trailing data in that order. Setters change state
 * only for a different value and then fire a named change event with old and new values. Drawing
 * emits the position, plus a second point lifted along the upward direction when the thickness is
 * non-zero. The static shapes are unit-sized marker outlines centred on the origin.
 */
package de.torrino.ac.database;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;

public class PointEntity extends Entity<PointEntity> {
    /**
     * Changed in place by copyFrom, readDouble and setPosition rather than replaced; getPosition
     * returns this same instance.
     */
    private Point3D position = new Point3D();
    /**
     * Rotation angle, zero until code 50 is read or setFlatDir is called.
     */
    private Angle flatDir = Angle.ZERO;

    public PointEntity( Drawing model ) {
        super( model );
    }

    @Override
    protected void copyFrom( CopyTarget<?> source, DatabaseSession cloneContext ) {
        super.copyFrom( source, cloneContext );
        final PointEntity other = (PointEntity) source;
        // Keeps this entity's own Point3D object and takes over the source's values.
        position.setFrom( other.position );
        flatDir = other.flatDir;
    }

    @Override
    protected PointEntity createEmpty( Drawing model ) {
        return new PointEntity( model );
    }

    @Override
    protected boolean needsClassEntry( DocumentVersion version ) {
        // Points never need a class entry, in any format.
        return false;
    }

    @Override
    public boolean readDouble( short groupCode, double value, final ParseContext parser ) {
        switch ( groupCode ) {
            case 10:
            case 20:
            case 30:
                writeDouble( position, groupCode, value );
                return true;
            case 50:
                // The file stores degrees, so for example 90 becomes an angle of a quarter turn.
                flatDir = Angle.ofDegrees( value );
                return true;
        }
        return super.readDouble( groupCode, value, parser );
    }

    @Override
    public <S> void accept( final EntityContextVisitor<S> visitor, final S state ) {
        visitor.visit( this, state );
    }

    @Override
    public void accept( final EntityVisitor visitor ) {
        visitor.visit( this );
    }

    public final Point3D getPosition() {
        return position;
    }

    public Angle getFlatDir() {
        return flatDir;
    }

    @Override
    public String getClassName() {
        return "AcDbPoint";
    }

    @Override
    public void writeDxf( TrackingWriter writer ) {
        writeEntity( writer, true );
        writer.writePoint( 10, getPosition() );
        writer.writeAngle( 50, getFlatDir(), 0. );
        writeUpwardDir( writer );
        writeData( writer );
    }

    @Override
    public void drawWith( Sink3D drawer, Transform transform, CompletionMode completionMode, boolean ignoreInvisible ) {
        // The base point is always drawn, in transformed coordinates.
        drawer.draw( transform.transformPoint( position ) );

        final double thickness = getThickness();
        if ( thickness != 0. ) {
            // A thick point adds a second point at position plus upward direction times thickness;
            // for example thickness 2, upward (0,0,1) and position (1,1,0) add (1,1,2).
            drawer.draw( transform.transformPoint( position.add( getUpwardDir().scale( thickness ) ) ) );
        }
    }

    @Override
    public void collectProperties( Consumer<Property> c ) {
        super.collectProperties( c );
        c.accept( PropertyFactory.createCoded( "infPOINTpos", position, 10 ) );
        c.accept( PropertyFactory.createCoded( "infPOINTrotation", flatDir, new int[]{50} ) );
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.POINT;
    }

    @Override
    public String getDxfName() {
        return "POINT";
    }

    public void setPosition( Point3 position ) {
        // An equal point causes no change and no event.
        if ( !Geometries.samePoint( position, this.position ) ) {
            // The old coordinates are saved before set overwrites the Point3D in place, so the
            // event carries the previous value.
            Point3Impl oldPosition = new Point3Impl( this.position );
            this.position.set( position );
            fireChange( "POINT.position", oldPosition, position );
        }
    }

    public void setFlatDir( Angle flatDir ) {
        if ( !flatDir.equals( this.flatDir ) ) {
            final Angle oldFlatDir = this.flatDir;
            this.flatDir = flatDir;
            fireChange( "POINT.flatDir", oldFlatDir, flatDir );
        }
    }

    @Override
    public Transform getDisplayTransform() {
        // Points use the identity as display transform.
        return Transform.IDENTITY;
    }

    /**
     * A zero-length line, which draws as a single dot at the origin.
     */
    static final Shape dotShape = new Line2D.Double( 0, 0, 0, 0 );

    static final Shape plusShape;

    static {
        // Plus sign: a vertical and a horizontal stroke from -1 to 1 through the origin.
        final GeneralPath gp = new GeneralPath();
        gp.moveTo( 0, -1 );
        gp.lineTo( 0, 1 );
        gp.moveTo( -1, 0 );
        gp.lineTo( 1, 0 );
        plusShape = gp;
    }

    static final Shape xShape;

    static {
        final GeneralPath gp = new GeneralPath();
        gp.moveTo( -1, -1 );
        gp.lineTo( 1, 1 );
        gp.moveTo( -1, 1 );
        gp.lineTo( 1, -1 );
        final double sqrt = Math.sqrt( .5 );
        // The diagonals from (-1,-1) to (1,1) are scaled by √0.5 ≈ 0.707, so each arm has length
        // √(0.707² + 0.707²) = 1, like the arms of the plus sign.
        xShape = gp.createTransformedShape( AffineTransform.getScaleInstance( sqrt, sqrt ) );
    }

    /**
     * A vertical tick from the origin to half a unit up.
     */
    static final Shape tickShape = new Line2D.Double( 0, 0, 0, .5 );

    /**
     * Circle and square both span -0.5 to 0.5, one unit across, centred on the origin.
     */
    static final Shape circleShape = new Ellipse2D.Double( -.5, -.5, 1, 1 );

    static final Shape squareShape = new Rectangle2D.Double( -.5, -.5, 1, 1 );

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }
}
