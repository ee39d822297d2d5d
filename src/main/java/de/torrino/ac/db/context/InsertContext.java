package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * Holds rotation, insertion point and per-axis scale; a new instance is the identity insert: zero
 * rotation, the origin, and scale 1 on each axis.
 */
public class InsertContext
        implements ContextHolder.AnnotScaleAware<InsertContext>
{
    /** Rotation of block insertion */
    private Angle rotation = Angle.ZERO;

    /** Insert point */
    private Point3 insertPos = Point3.ORIGIN;

    /** insertion scale factors */
    private double scaleX = 1;
    private double scaleY = 1;
    private double scaleZ = 1;

    /**
     * Constructor
     */
    public InsertContext()
    {
    }

    /**
     * Copy constructor
     * @param other the object to copy
     */
    InsertContext(@NotNull final InsertContext other)
    {
        // Rotation and position are taken over as the same references, not through copy().
        rotation = other.rotation;
        insertPos = other.insertPos;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        scaleZ = other.scaleZ;
    }

    /**
     * Makes a copy of the receiver.
     * @param session the session to copy this insert context to.
     * @return the copy.
     */
    @Override
    public @NotNull InsertContext copyFor(@NotNull final DatabaseSession session)
    {
        // The session is not used, since this context refers to no database objects.
        return new InsertContext(this);
    }

    /**
     * Lets this object register the objects it depends on with the given copy visitor.<br><br>
     * <i>Insert context does not refer to any objects, so this does nothing.</i>
     *
     * @param visitor the copy visitor
     */
    @Override
    public void writeProperties(@NotNull final DbObject.CopyVisitor visitor)
    {
        // "InsertContext" does not refer to any objects
        // so we don't have to do anything in this method.
    }

    /**
     * Processes the group code which has been read from the input
     * parser and an actual value
     *
     * @param code  the group code
     * @param value the value
     * @param currentObject the current database object this method is called for
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readDouble(
            final short code,
            final double value,
            @SuppressWarnings("unused") final ParseContext currentObject)
    {
        switch (code)
        {
            // Codes 10, 20 and 30 each carry one coordinate of the insertion point; the code is
            // passed on, so one call covers all three in any order.
            case 10:
            case 20:
            case 30:
                insertPos = AxisScaling.withCoordinate(insertPos, code, value);
                return true;
            case 41:
                scaleX = value;
                return true;
            case 42:
                scaleY = value;
                return true;
            case 43:
                scaleZ = value;
                return true;
            case 50:
                // Code 50 is read in degrees, unlike code 140 in DimensionContext, which is read
                // in radians.
                rotation = Angle.fromDegrees(value);
                return true;
            default:
                // Returning false marks the code as not handled by this context.
                return false;
        }
    }

    /** @inheritDoc */
    @Override
    public boolean readObject(@NotNull final ParseContext currentObject)
    {
        return true;
    }

    /** @inheritDoc */
    @Override
    public void collectChildren(@NotNull final PreparationListener listener)
    {
        // nothing to do here
    }

    /** @inheritDoc */
    @Override
    public void writeTo(@NotNull final TrackingWriter writer)
    {
        // The written codes mirror those read in readDouble, so a written context reads back
        // into the same values.
        writer.write(50, rotation);
        writer.writePoint3D(10, insertPos);
        writer.write(41, scaleX);
        writer.write(42, scaleY);
        writer.write(43, scaleZ);
    }

    /**
     * Adds the properties of this context.
     * @param sink the consumer which gets the properties
     */
    @Override
    public void collectProperties(@NotNull final Consumer<Property> sink)
    {
        // Each property carries the same group code that is used to read and write that field.
        sink.accept(PropertyFactory.createCoded("infINSERTrotation", rotation, 50));
        sink.accept(PropertyFactory.createElementCoded("infINSERTinsertPos", insertPos, 10));
        sink.accept(PropertyFactory.createCoded("infINSERTscaleX", scaleX, 41));
        sink.accept(PropertyFactory.createCoded("infINSERTscaleY", scaleY, 42));
        sink.accept(PropertyFactory.createCoded("infINSERTscaleZ", scaleZ, 43));
    }

    // part of the public interface

    @NotNull
    public Angle getRotation()
    {
        return rotation;
    }

    /**
     * Stores the given reference as it is; no copy is made.
     */
    public void setRotation(@NotNull final Angle rotation)
    {
        this.rotation = rotation;
    }

    @NotNull
    public Point3 getInsertPos()
    {
        return insertPos;
    }

    public void setInsertPos(@NotNull Point3 insertPos)
    {
        this.insertPos = insertPos;
    }

    public double getScaleX()
    {
        return scaleX;
    }

    public void setScaleX(final double scaleX)
    {
        this.scaleX = scaleX;
    }

    public double getScaleY()
    {
        return scaleY;
    }

    public void setScaleY(final double scaleY)
    {
        this.scaleY = scaleY;
    }

    public double getScaleZ()
    {
        return scaleZ;
    }

    public void setScaleZ(final double scaleZ)
    {
        this.scaleZ = scaleZ;
    }
}
