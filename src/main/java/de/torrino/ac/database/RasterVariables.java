/*
 * Keeps four image-wide settings as one database object: class version, frame display mode, a
 * quality flag and image units. It reads them from groups 70, 71, 72 and 90, writes them back in a
 * fixed order and lists them as properties. Setters fire a change event only when the value
 * differs, while the read methods assign fields directly without events. A copy brought into
 * another drawing is entered under ACAD_IMAGE_VARS in that drawing's named object dictionary, if
 * the drawing has one. createEntity hands back whatever the drawing's getDataTable yields instead
 * of building a new object.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.util.function.Consumer;

import unnamed.ElementAccess;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Collection of global image settings.
 * It is registered under the key {@code ACAD_IMAGE_VARS} in the named object dictionary.
 */
public class RasterVariables extends DxfObject<RasterVariables>
{

    /**
     * Read from group 90 and written back unchanged, so any int value is kept as is.
     */
    private int classVersion;
    /**
     * DisplayAndPlot is the starting value and also the fallback passed to fromCode when group 70
     * is read.
     */
    private FrameDisplay frameDisplay = FrameDisplay.DisplayAndPlot;
    private boolean highQuality;
    /**
     * None is the starting value and also what fromIndex returns for an index outside the
     * constants.
     */
    private ImageUnits imageUnits = ImageUnits.None;

    /*======================================================================*/

    public RasterVariables(Drawing doc)
    {
        super(doc);
    }

    @Override
    protected void copyFrom(CopyTarget other, DatabaseSession session)
    {
        super.copyFrom(other, session);
        // The cast requires the copy source to be a RasterVariables; any other type throws
        // ClassCastException here.
        RasterVariables sourceRasterVariables = (RasterVariables)other;
        classVersion = sourceRasterVariables.classVersion;
        frameDisplay = sourceRasterVariables.frameDisplay;
        highQuality = sourceRasterVariables.highQuality;
        imageUnits = sourceRasterVariables.imageUnits;
    }

    /**
     * Ignores this instance and returns the drawing's data table; createEntity depends on this to
     * reuse the existing object.
     */
    public RasterVariables getRasterVariables(Drawing doc)
    {
        return doc.getDataTable();
    }

    protected RasterVariables create(Drawing doc)
    {
        return new RasterVariables(doc);
    }

    @Override
    public String getAppName(DocumentVersion version)
    {
        return "ISM";
    }

    /**
     * Needs a class entry only for document versions that report raster support.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return version.isRasterSupported();
    }

    public void setClassVersion(int classVersion)
    {
        // Because of this guard, setting the same value again fires no change event.
        if (classVersion != this.classVersion)
        {
            int oldValue = this.classVersion;
            this.classVersion = classVersion;
            fireChange("AC.RASTERVARIABLES.classVersion", oldValue, classVersion);
        }
    }

    public FrameDisplay getFrameDisplay()
    {
        return frameDisplay;
    }

    public void setFrameDisplay(FrameDisplay frameDisplay)
    {
        if (frameDisplay != this.frameDisplay)
        {
            FrameDisplay oldValue = this.frameDisplay;
            this.frameDisplay = frameDisplay;
            fireChange("AC.RASTERVARIABLES.frameDisplay", oldValue, frameDisplay);
        }
    }

    public void setHighQuality(boolean highQuality)
    {
        if (highQuality != this.highQuality)
        {
            this.highQuality = highQuality;
            // No old value needs saving: a boolean that changed must have held the negation of the
            // new value.
            fireChange("AC.RASTERVARIABLES.highQuality", !highQuality, highQuality);
        }
    }

    public void setImageUnits(ImageUnits imageUnits)
    {
        if (imageUnits != this.imageUnits)
        {
            ImageUnits oldValue = this.imageUnits;
            this.imageUnits = imageUnits;
            fireChange("AC.RASTERVARIABLES.imageUnits", oldValue, imageUnits);
        }
    }

    /*======================================================================*/
    @Override
    public boolean readShort(short groupKind, short value, ParseContext cc)
    {
        switch (groupKind)
        {
            case 70:
                // A code that fromCode cannot map falls back to DisplayAndPlot, so reading never
                // leaves the field null.
                this.frameDisplay = FrameDisplay.fromCode(value, FrameDisplay.DisplayAndPlot);
                return true;

            case 71:
                // Any nonzero short counts as true, so 2 reads as high quality and is written back
                // as a boolean.
                this.highQuality = value != 0;
                return true;

            case 72:
                // The short is an index into the declaration order: 3 gives Meter, while -1 or 9
                // gives None.
                this.imageUnits = ImageUnits.fromIndex(value);
                return true;
        }
        // Codes not handled here go to the base class, which decides whether the group is
        // consumed.
        return super.readShort(groupKind, value, cc);
    }


    @Override
    public boolean readInt(short groupKind, int value, ParseContext context)
    {
        switch (groupKind)
        {
            case 90:
                this.classVersion = value;
                return true;
        }
        return super.readInt(groupKind, value, context);
    }

    @Override
    public String getTypeName()
    {
        return "RASTERVARIABLES";
    }

    @Override
    public String getClassName()
    {
        return "AcDbRasterVariables";
    }

    /*======================================================================*/
    @Override
    public void writeTo(TrackingWriter out)
    {
        // Order is base data, then 90, 70, 71, 72, then the trailer; readers match by group code.
        writeBase(out);
        out.writeInt(90, classVersion);
        // The enum's ordinal is the number written for the display mode.
        out.write(70, frameDisplay.ordinal());
        out.write(71, highQuality);
        // The ordinal written here is the index fromIndex reads, so Meter is written as 3 and read
        // back as Meter.
        out.write(72, imageUnits.ordinal());
        writeTrailer(out);
    }

    @Override
    public void collectProperties(Consumer<Property> target)
    {
        super.collectProperties(target);
        // Each property carries the group code its value is stored under.
        target.accept(PropertyFactory.create("infRASTERVARIABLESclassVersion", classVersion, new int[]{90}));
        target.accept(PropertyFactory.create("infRASTERVARIABLESdisplayingFrame", frameDisplay, new int[]{70}));
        target.accept(PropertyFactory.create("infRASTERVARIABLEShighQuality", highQuality, 71));
        target.accept(PropertyFactory.create("infRASTERVARIABLESimageUnits", imageUnits, new int[]{72}));
    }

    @Override
    protected RasterVariables copyTo(DatabaseSession session, Drawing doc)
    {
        // The object returned by visit(session) is the one registered, not this source instance.
        RasterVariables sessionObject = visit(session);

        // register as ACAD_IMAGE_VARS
        Dictionary nod = doc.getNamedObjectDictionary();
        // A drawing with no named object dictionary gets no entry, but the base copy still runs.
        if (nod != null)
            nod.addEntry("ACAD_IMAGE_VARS", sessionObject);
        return super.copyTo(session, doc);
    }

    /**
     * The position of each constant is its stored code, so reordering or inserting constants
     * changes how files are read and written. None has no Length; every other constant holds one
     * unit of its kind.
     */
    public enum ImageUnits
    {
        None(null),
        Millimeter(new Length(1.0, LengthUnit.MILLIMETER)),
        Centimeter(new Length(1.0, LengthUnit.CENTIMETER)),
        Meter(new Length(1.0, LengthUnit.METER)),
        Kilometer(new Length(1.0, LengthUnit.KILOMETER)),
        Inch(new Length(1.0, LengthUnit.INCH)),
        Foot(new Length(1.0, LengthUnit.FOOT)),
        Yard(new Length(1.0, LengthUnit.YARD)),
        Mile(new Length(1.0, LengthUnit.MILE));

        private final Length measure;
        /**
         * Cached once, because values() returns a new array on every call.
         */
        private static final ImageUnits[] allUnits = values();

        ImageUnits(Length measure)
        {
            this.measure = measure;
        }

        public static ImageUnits fromIndex(int index)
        {
            // Indexes 0 to 8 select a constant; any other index yields None.
            return ElementAccess.getOrDefault(allUnits, index, None);
        }
    }

    /*======================================================================*/
    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags()
    {
        // Display flags are the same set as the object's dependencies.
        return getDependencies();
    }

    @Override
    protected RasterVariables createEmpty(Drawing doc)
    {
        return create(doc);
    }

    @Override
    public RasterVariables createEntity(Drawing doc)
    {
        // Reuses the drawing's existing object, unlike createEmpty, which always builds a new one.
        return getRasterVariables(doc);
    }
}
