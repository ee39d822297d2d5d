/*
 * A plane surface entity that takes everything from SurfaceBase except its names and visitor
 * dispatch. It writes no surface-specific data and drawWith emits nothing, so a plane surface adds
 * no geometry to a Sink3D; it reports PLANESURFACE as DXF name and PLANE_SURFACE to context
 * visitors.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;

public class PlaneSurface extends SurfaceBase<PlaneSurface> {

    public PlaneSurface( final Drawing model ) {
        super( model );
    }

    @Override
    public String getDxfName() {
        return "PLANESURFACE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.PLANE_SURFACE;
    }

    @Override
    public <S> void accept( final EntityContextVisitor<S> visitor, final S state ) {
        visitor.visit( this, state );
    }

    @Override
    protected PlaneSurface createEmpty( final Drawing model ) {
        return new PlaneSurface( model );
    }

    @Override
    protected void writeSurfaceData( TrackingWriter writer ) {
    }

    @Override
    public void drawWith( Sink3D sink, Transform transform, CompletionMode completionMode, boolean ignoreInvisible ) {
    }

    @Override
    public void accept( final EntityVisitor visitor ) {
        visitor.visit( this );
    }
}
