/*
 * Base for annotation-scale-aware text context data, holding horizontal alignment, rotation,
 * insertion position and alignment point. readDouble consumes codes 10/20, 11/21 and 50, and
 * readShort consumes code 70; anything else goes to the ContextHolder.AnnotScaleAware defaults.
 * writeTo emits the same data back in the order 70, 50, 10, 11, and collectProperties exposes it
 * with the matching codes. The self-referencing type parameter T lets subclasses return their own
 * type from copyFor.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.ac.database.TextProperties;

import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.PlanePoint;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * Annotation scale aware context data of text elements.
 *
 */
public abstract class TextContext<T extends TextContext<T>> implements ContextHolder.AnnotScaleAware<T>
{
    private TextProperties.TextHorizontalAlignment hAdjust;
    private Angle rotation;
    private PlanePoint position;
    private PlanePoint adjustPoint;

    public TextContext()
    {
        // The defaults are left alignment, zero rotation and both points at the origin.
        this.hAdjust = TextProperties.TextHorizontalAlignment.Left;
        this.rotation = Angle.ZERO;
        this.position = this.adjustPoint = PlanePoint.ORIGIN;
    }

    /**
     * Package-private copy constructor for subclasses; the four fields are taken from org as they
     * are.
     */
    TextContext(TextContext<T> org)
    {
        this.hAdjust = org.hAdjust;
        this.rotation = org.rotation;
        this.position = org.position;
        this.adjustPoint = org.adjustPoint;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context)
    {
        switch (code)
        {
            // Only x and y codes are handled because both points are plane points, so a code 30 or
            // 31 falls through to the default handler.
            case 10:
            case 20:
                this.position = AxisScaling.withCoordinate(position, code, value);
                return true;
            case 11:
            case 21:
                this.adjustPoint = AxisScaling.withCoordinate(adjustPoint, code, value);
                return true;
            case 50: // Rotation angle
                this.rotation = Angle.of(value);
                return true;
        }
        return ContextHolder.AnnotScaleAware.super.readDouble(code, value, context);
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context)
    {
        if (code == 70)
        {
            // Code 70 carries an alignment index, and writeTo writes ordinal() back, so a value
            // reads back the same only if fromIndex maps each index to the constant with that
            // ordinal.
            this.hAdjust = TextProperties.TextHorizontalAlignment.fromIndex(value);
            return true;
        }
        return ContextHolder.AnnotScaleAware.super.readShort(code, value, context);
    }

    @Override
    public boolean readObject(ParseContext context)
    {
        // Referenced object is accepted but ignored
        return true;
    }

    @Override
    public void collectChildren(PreparationListener listener)
    {
    }

    @Override
    public void writeTo(TrackingWriter dxfOut)
    {
        dxfOut.writeInt(70, hAdjust.ordinal());
        dxfOut.write(50, rotation);
        dxfOut.writePoint2(10, position);
        dxfOut.writePoint2(11, adjustPoint);
    }

    @Override
    public void collectProperties(Consumer<Property> propertySink)
    {
        propertySink.accept(PropertyFactory.createCoded("infTEXThAdjust", hAdjust.getLabel(), new int[]{70}));
        propertySink.accept(PropertyFactory.createCoded("infTEXTrotation", rotation, new int[]{50}));
        propertySink.accept(PropertyFactory.createPairCoded("infTEXTpos", position, 10));
        // The alignment point is offered as a property only when the alignment is not Left,
        // although writeTo writes it for every alignment.
        if (hAdjust != TextProperties.TextHorizontalAlignment.Left)
        {
            propertySink.accept(PropertyFactory.createPairCoded("infTEXTadjustPoint", adjustPoint, 11));
        }
    }

    public TextProperties.TextHorizontalAlignment getHAdjust()
    {
        return hAdjust;
    }

    public void setHAdjust(TextProperties.TextHorizontalAlignment hAdjust)
    {
        this.hAdjust = hAdjust;
    }

    public Angle getRotation()
    {
        return rotation;
    }

    public void setRotation(Angle rotation)
    {
        this.rotation = rotation;
    }

    public PlanePoint getPosition()
    {
        return position;
    }

    public void setPosition(PlanePoint position)
    {
        // The position is stored resolved, whereas setAdjustPoint stores its argument unchanged.
        this.position = position.resolve();
    }

    public PlanePoint getAdjustPoint()
    {
        return adjustPoint;
    }

    public void setAdjustPoint(PlanePoint adjustPoint)
    {
        this.adjustPoint = adjustPoint;
    }
}
