package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * <i>Context data for TOLERANCE objects.</i>
 */
public class ToleranceContext
        implements ContextHolder.AnnotScaleAware<ToleranceContext>
{
    /** <i>insertion point of the tolerance object.</i> */
    private Point3 insertPoint;

    /** <i>x axis direction vector.</i> */
    private Vector3D xAxisDirection;

    /**
     * Constructor.
     */
    public ToleranceContext()
    {
        // By default, the insertion is at the origin and the direction is the x axis.
        insertPoint = Point3.ORIGIN;
        xAxisDirection = Vector3D.X_AXIS;
    }

    /**
     * Copy constructor
     * @param other the instance to copy
     */
    ToleranceContext(final ToleranceContext other)
    {
        // Both values are taken over as the same references; nothing here depends on a session.
        this.insertPoint = other.insertPoint;
        this.xAxisDirection = other.xAxisDirection;
    }

    /**
     * Makes a copy of the receiver.
     * @param session the session to copy this object to.
     * @return the copy.
     */
    @Override
    public ToleranceContext copyFor(@NotNull final DatabaseSession session)
    {
        // The session is not used, since this context refers to no database objects.
        return new ToleranceContext(this);
    }

    /**
     * Lets this object register the objects it depends on with the given copy visitor.<br><br>
     * <i>Tolerance context does not refer to any objects, so this does nothing.</i>
     *
     * @param visitor the copy visitor
     */
    @Override
    public void writeProperties(@NotNull final DbObject.CopyVisitor visitor)
    {
        // "ToleranceContext" does not refer to any objects
        // so we don't have to do anything in this method.
    }

    /**
     * Processes the group code which has been read from the input
     * parser and an actual value
     *
     * @param code          the group code
     * @param value         the value
     * @param currentObject the current database object this method is called for
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readDouble(final short code, final double value, @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            // Codes 10, 20 and 30 are the insertion point, and 11, 21 and 31 the x axis direction;
            // each code sets one coordinate, so they may come in any order.
            case 10:
            case 20:
            case 30:
                insertPoint = AxisScaling.withCoordinate(insertPoint, code, value);
                return true;
            case 11:
            case 21:
            case 31:
                xAxisDirection = AxisScaling.withCoordinate(xAxisDirection, code, value);
                return true;
            default:
                // Other codes go to the interface default instead of returning false directly.
                return ContextHolder.AnnotScaleAware.super.readDouble(code, value, currentObject);
        }
    }

    /** @inheritDoc */
    @Override
    public boolean readObject(final @NotNull ParseContext currentObject)
    {
        return true;
    }

    /** @inheritDoc */
    @Override
    public void collectChildren(final @NotNull PreparationListener listener)
    {
        // nothing to do here
    }

    /** @inheritDoc */
    @Override
    public void writeTo(@NotNull final TrackingWriter writer)
    {
        // Only these two values are written, under the same first codes that are read.
        writer.write(10, insertPoint);
        writer.write(11, xAxisDirection);
    }

    /**
     * Adds the properties of this context.
     *
     * @param sink the consumer which collects them
     */
    @Override
    public void collectProperties(@NotNull final Consumer<Property> sink)
    {
        sink.accept(PropertyFactory.createElementCoded("infTOLERANCEinsertPoint", insertPoint, 10));
        sink.accept(PropertyFactory.createEntityCoded("infTOLERANCExAxisDirection", xAxisDirection, 11));
    }

    /**
     * Gets the field {@code insertPoint} - <i>insertion point of the tolerance object</i>
     *
     * @return the field value
     */
    public Point3 getInsertPoint()
    {
        return insertPoint;
    }

    /**
     * Sets the field {@code insertPoint} - <i>insertion point of the tolerance object.</i>
     *
     * @param insertPoint the new value
     */
    public void setInsertPoint(Point3 insertPoint)
    {
        // Stores the argument itself, while the direction setter and getter go through copy().
        this.insertPoint = insertPoint;
    }

    /**
     * Gets the field {@code xAxisDirection} - <i>x axis direction vector.</i>
     *
     * @return the field value
     */
    public Vector3D getXAxisDirection()
    {
        // Returns copy() rather than the field, unlike getInsertPoint().
        return xAxisDirection.copy();
    }

    /**
     * Sets the field {@code xAxisDirection} - <i>x axis direction vector.</i>
     *
     * @param xAxisDirection the new value
     */
    public void setXAxisDirection(Vector3D xAxisDirection)
    {
        // Stores the result of copy(), not the caller's vector.
        this.xAxisDirection = xAxisDirection.copy();
    }
}
