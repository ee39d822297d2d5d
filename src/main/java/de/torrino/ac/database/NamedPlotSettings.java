/*
 * A named plot-settings database object that wraps one PlotSettings payload and adds an entry
 * name. While parsing, every value read inside the AcDbPlotSettings subclass goes to the payload,
 * except string code 1, which renames the object; values from other subclasses go to the
 * superclass. Writing follows the same layout: the superclass part, then the name under code 1,
 * then the payload. Copying builds a new PlotSettings from the source's payload through the clone
 * session, and handle collection forwards the payload's shade-plot handle so the session can remap
 * it.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class NamedPlotSettings extends NamedDbObject<NamedPlotSettings> {
    /**
     * Set in the constructor and replaced by a new instance in copyFrom, so it is not null after
     * construction.
     */
    private PlotSettings plotData;

    public NamedPlotSettings( Drawing model ) {
        super( model );
        plotData = new PlotSettings( model );
    }

    @Override
    protected void copyFrom( CopyTarget source, DatabaseSession cloneContext ) {
        super.copyFrom( source, cloneContext );

        NamedPlotSettings other = (NamedPlotSettings) source;
        // A new PlotSettings is built from the source payload with the clone session, so the copy
        // does not hold the source's payload object.
        plotData = new PlotSettings( other.plotData, cloneContext );
    }

    @Override
    protected void collectHandles( CopyTarget.CopyVisitor visitor ) {
        super.collectHandles( visitor );
        // The payload's shade-plot handle is reported in addition to the superclass handles, so
        // the clone session also maps it.
        plotData.addShadePlotHandleTo( visitor );
    }

    public NamedPlotSettings copyOrNull( Drawing model ) {
        return null;
    }

    protected NamedPlotSettings createInstance( Drawing model ) {
        return new NamedPlotSettings( model );
    }

    @Override
    protected boolean needsClassEntry( DocumentVersion version ) {
        // A class entry is requested for R13 and later formats.
        return version.isR13OrLater();
    }

    public PlotSettings getPlotData() {
        return plotData;
    }

    @Override
    public boolean readString( short groupCode, String value, ParseContext parser ) {
        // Group codes only have a meaning within their subclass section; this check keeps
        // AcDbPlotSettings codes away from the superclass and the other way round.
        if ( "AcDbPlotSettings".equals( parser.getCurrentClass() ) ) {
            switch ( groupCode ) {
                case 1:
                    // In this section code 1 holds the settings name, which is stored as the entry
                    // name rather than in the payload.
                    rename( value );
                    return true;

                default:
                    return plotData.readString( groupCode, value, parser );
            }
        }
        return super.readString( groupCode, value, parser );
    }

    @Override
    public boolean readDouble( short groupCode, double value, ParseContext parser ) {
        if ( "AcDbPlotSettings".equals( parser.getCurrentClass() ) ) {
            return plotData.readDouble( groupCode, value, parser );
        }
        return super.readDouble( groupCode, value, parser );
    }

    @Override
    public boolean readShort( short groupCode, short value, ParseContext parser ) {
        if ( "AcDbPlotSettings".equals( parser.getCurrentClass() ) ) {
            return plotData.readShort( groupCode, value, parser );
        }
        return super.readShort( groupCode, value, parser );
    }

    @Override
    public boolean readInt( short groupCode, int value, ParseContext parser ) {
        if ( "AcDbPlotSettings".equals( parser.getCurrentClass() ) ) {
            return plotData.readInt( groupCode, value, parser );
        }
        return super.readInt( groupCode, value, parser );
    }

    @Override
    public boolean readLong( short groupCode, long value, ParseContext parser ) {
        if ( "AcDbPlotSettings".equals( parser.getCurrentClass() ) ) {
            return plotData.readLong( groupCode, value, parser );
        }
        return super.readLong( groupCode, value, parser );
    }

    @Override
    public boolean readBytes( short groupCode, byte[] value, ParseContext parser ) {
        if ( "AcDbPlotSettings".equals( parser.getCurrentClass() ) ) {
            return plotData.readBytes( groupCode, value, parser );
        }
        return super.readBytes( groupCode, value, parser );
    }

    @Override
    public void writeDxf( TrackingWriter writer ) {
        super.writeDxf( writer );
        // The entry name goes out under code 1, the code that readString turns back into rename,
        // before the payload fields.
        writer.writeString( 1, getEntryName() );
        plotData.writeTo( writer );
    }

    @Override
    public void collectProperties( Consumer<Property> c ) {
        super.collectProperties( c );
        // The name is exposed as a property tied to code 1, ahead of the payload's own properties.
        c.accept( PropertyFactory.createCoded( "infPlotSettingsName", getEntryName(), new int[]{1} ) );
        plotData.collectProperties( c );
    }

    @Override
    public void accept( DbVisitor visitor ) {
        visitor.visit( this );
    }

    @Override
    public String getTypeName() {
        return "PLOTSETTINGS";
    }

    @Override
    public String getClassName() {
        return "AcDbPlotSettings";
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().only( EntityType.Name, EntityType.Path );
    }

    @Override
    public boolean isClashingWith( final String name ) {
        // Name clashes are checked against the ACAD_PLOTSETTINGS collection of the drawing this
        // object belongs to.
        return isNameTaken( getDrawing(), "ACAD_PLOTSETTINGS", name );
    }

    @Override
    protected NamedPlotSettings createEmpty( Drawing model ) {
        return createInstance( model );
    }

    @Override
    public NamedPlotSettings createEntity( Drawing model ) {
        return copyOrNull( model );
    }
}
