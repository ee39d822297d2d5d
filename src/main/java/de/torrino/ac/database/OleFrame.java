/*
 * An OLE frame entity with no body data of its own: writeBody writes nothing, so its output comes
 * from the inherited OLE object code alone. It reports OLEFRAME as its DXF name, dispatches to
 * both visitor kinds, and counts as a substantial object under every display flag.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.TrackingWriter;

public class OleFrame extends OleObject<OleFrame> {

    protected OleFrame( Drawing model ) {
        super( model );
    }

    @Override
    protected OleFrame createEmpty( Drawing model ) {
        return new OleFrame( model );
    }

    @Override
    protected void writeBody( TrackingWriter writer ) {
    }

    @Override
    public String getDxfName() {
        return "OLEFRAME";
    }

    @Override
    protected boolean needsClassEntry( DocumentVersion version ) {
        // A class entry is needed only for formats older than V2000.
        return !version.isAtLeast( DocumentVersion.V2000 );
    }

    @Override
    public String getClassName() {
        return "AcDbOleFrame";
    }

    @Override
    public <S> void accept( final EntityContextVisitor<S> visitor, final S state ) {
        visitor.visit( this, state );
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        // Context visitors see this entity under the OLE2FRAME type name, while its DXF name is
        // OLEFRAME.
        return EntityContextVisitor.OLE2FRAME;
    }

    @Override
    public void accept( final EntityVisitor visitor ) {
        visitor.visit( this );
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.everything;
    }
}
