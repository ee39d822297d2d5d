/*
 * A read-only placeholder object with no fields of its own. It writes only the inherited part
 * through writeWithSubclassMarker with false, and it adds LoadOption.AllowFailure to every checked
 * lookup. copyOrNull and createEntity return null, while createEmpty builds a new instance.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.TrackingWriter;

public class PlaceHolder extends DxfObject<PlaceHolder> {
    static final Iterables<ObjectCapability> placeHolderFilter = ObjectCapability.ALL;

    @SuppressWarnings( "UnusedDeclaration" )
    public PlaceHolder( Drawing model ) {
        super( model );
    }

    public PlaceHolder copyOrNull( Drawing model ) {
        return null;
    }

    protected PlaceHolder createInstance( Drawing model ) {
        return new PlaceHolder( model );
    }

    @Override
    protected boolean needsClassEntry( DocumentVersion version ) {
        // The class entry is limited to a version window: for example an R13 file gets one, while
        // V2013_2017 and later do not.
        return version.isR13OrLater() && !version.isAtLeast( DocumentVersion.V2013_2017 );
    }

    @Override
    public String getTypeName() {
        return "ACDBPLACEHOLDER";
    }

    @Override
    public String getClassName() {
        return "AcDbPlaceHolder";
    }

    @Override
    public void accept( DbVisitor visitor ) {
        visitor.visit( this );
    }

    @Override
    public void writeDxf( TrackingWriter writer ) {
        writeWithSubclassMarker( writer, false );
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    public <S extends de.torrino.ac.db.DbObject<?>> S getAsChecked( Class<S> wantedClass, Iterables<LoadOption> options ) {
        // Whatever options the caller passes, the superclass lookup is asked to allow failure.
        return super.getAsChecked( wantedClass, options.withOption( LoadOption.AllowFailure ) );
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    protected PlaceHolder createEmpty( Drawing model ) {
        return createInstance( model );
    }

    @Override
    public PlaceHolder createEntity( Drawing model ) {
        return copyOrNull( model );
    }
}
