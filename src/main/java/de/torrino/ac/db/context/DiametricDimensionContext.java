package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;
import org.jetbrains.annotations.NotNull;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * Context data for a diametric dimension
 * (<code>AcDbDiametricDimensionObjectContextData</code>).
 */
public class DiametricDimensionContext
        extends DimensionContext<DiametricDimensionContext>
{
    /** Definition point of the first chord */
    private Point3 firstChordPoint;

    /** Definition point of the second chord */
    private Point3 secondChordPoint;

    /**
     * Constructor.
     */
    public DiametricDimensionContext()
    {
        // Both chord points start as the same origin reference.
        this.firstChordPoint = this.secondChordPoint = Point3.ORIGIN;
    }

    /**
     * Copy constructor.
     * @param other the object to copy from.
     * @param copyToSession the session to copy to
     */
    public DiametricDimensionContext(@NotNull final DiametricDimensionContext other,
                                     @NotNull final DatabaseSession copyToSession)
    {
        // The base class copies the shared dimension fields, including copying the block into the
        // target session.
        super(other, copyToSession);
        this.firstChordPoint = other.firstChordPoint;
        this.secondChordPoint = other.secondChordPoint;
    }

    @Override
    public @NotNull DiametricDimensionContext copyFor(@NotNull final DatabaseSession session)
    {
        return new DiametricDimensionContext(this, session);
    }

    /**
     * Processes the group code which has been read from the input
     * parser and an actual value
     *
     * @param code          the group code
     * @param value         the value
     * @param currentObject the object we're parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readDouble(
            final short code,
            final double value,
            @NotNull final ParseContext currentObject)
    {
        // Chord codes are only taken while the parser is within the diametric subclass; in every
        // other case they fall through to the base class, which handles codes such as 10, 20 and
        // 140.
        if (currentObject.isSubclass("AcDbDiametricDimensionObjectContextData"))
        {
            switch (code)
            {
                case 11:
                case 21:
                case 31:
                    firstChordPoint = AxisScaling.withCoordinate(firstChordPoint, code, value);
                    return true;
                case 12:
                case 22:
                case 32:
                    secondChordPoint = AxisScaling.withCoordinate(secondChordPoint, code, value);
                    return true;
                default:
                    // do nothing
                    break;
            }
        }
        // Also reached for unmatched codes inside the subclass, so base fields keep being read.
        return super.readDouble(code, value, currentObject);
    }

    /**
     * Writes the content of the object to the output stream.
     *
     * @param writer the parser writer to use
     */
    @Override
    public void writeTo(@NotNull final TrackingWriter writer)
    {
        // The base data with its own subclass marker comes first, then this subclass marker and
        // the chord points, in the same order in which the subclasses are read.
        super.writeTo(writer);
        AbstractDbObject.writeOptionalString(writer, "AcDbDiametricDimensionObjectContextData");
        writer.writePoint3D(11, firstChordPoint);
        writer.writePoint3D(12, secondChordPoint);
    }

    /**
     * Checks whether this context has the AnnotationScale attribute.
     *
     * @param currentObject the current object
     * @return {@code true} if this subclass has the AnnotationScale attribute in this version
     */
    @Override
    public boolean readRecord(@NotNull final ParseContext currentObject)
    {
        // True inside either the diametric or the base dimension subclass.
        return currentObject.isSubclass("AcDbDiametricDimensionObjectContextData") || super.readRecord(currentObject);
    }

    // setters for the "build" phase

    public void setFirstChordPoint(@NotNull final Point3 firstChordPoint)
    {
        // Stores the result of copy() rather than the argument, while the copy constructor shares
        // references.
        this.firstChordPoint = firstChordPoint.copy();
    }

    public void setSecondChordPoint(@NotNull final Point3 secondChordPoint)
    {
        this.secondChordPoint = secondChordPoint.copy();
    }
}
