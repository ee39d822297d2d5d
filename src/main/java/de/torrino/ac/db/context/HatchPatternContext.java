package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;
import unnamed.Lists;
import unnamed.PreparationListener;
import unnamed.Vector3D;

/**
 * <i>Base class for hatch pattern context data.</i>
 */
public abstract class HatchPatternContext<T extends HatchPatternContext<T>>
        extends HatchObjectContext<T>
{
    /**
     * Starts as a LinkedList; code 78 swaps in a new ArrayList, dropping any lines collected
     * before it.
     */
    private List<Hatch.PatternLine> patternLines;
    private double patternScale;
    private Vector3D patternDirection;
    /**
     * Starts as a LinkedList; the first code 90 swaps in a new ArrayList. Boundaries and pattern
     * lines fill in file order, and the last entry of each list receives the codes that follow.
     */
    private List<HatchBoundary> boundaries;

    /**
     * Registers the resource bundle for the message keys used in collectProperties, once when the
     * class is initialized.
     */
    static
    {
        Messages.addBundle("de.torrino.ac.db.context.AcContextResourceBundle");
    }

    /**
     * Constructor.
     */
    public HatchPatternContext()
    {
        // By default there are no pattern lines, the scale is 1, the direction is the x axis, and
        // there are no boundaries.
        this.patternLines = new LinkedList<>();
        this.patternScale = 1;
        this.patternDirection = Vector3D.X_AXIS;
        this.boundaries = new LinkedList<>();
    }

    /**
     * Copy constructor.
     * @param other the object to copy data from.
     * @param copyToSession the session to copy to
     */
    HatchPatternContext(final HatchPatternContext<T> other,
                        @NotNull final DatabaseSession copyToSession)
    {
        // Pattern lines are rebuilt through the PatternLine copy constructor and boundaries
        // through copyWith, so they can follow the target session; the direction vector is shared.
        this.patternLines = Lists.map(other.patternLines, Hatch.PatternLine::new);
        this.patternScale = other.patternScale;
        this.patternDirection = other.patternDirection;
        this.boundaries = Lists.map(other.boundaries, o -> o.copyWith(copyToSession));
    }

    /**
     * Processes the group code which has been read from the input
     * parser and an actual value
     *
     * @param code          the group code
     * @param value         the value
     * @param currentObject the current object in the parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readShort(
            final short code,
            final short value,
            @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            // Code 78 holds the line count, which is not used: lines are added one by one on code
            // 53, and write() derives the count from the list size.
            case 78:
                patternLines = new ArrayList<>();
                return true;
            // Code 79 belongs to the latest pattern line; with no line yet, it is reported as
            // unhandled.
            case 79:
            {
                final Hatch.PatternLine line = lastPatternLine();
                if (line != null) return line.readShort(code, value, currentObject);
                break;
            }

            // Code 290 follows a boundary's type flags. Precondition: at least one boundary has
            // been read; otherwise the index is -1 and set() throws IndexOutOfBoundsException.
            case 290:
                if (value != 0)
                {
                    // replace the last boundary by one which only keeps its type
                    final int index = boundaries.size() - 1;
                    // The replacement keeps only the type flags, so later codes for this boundary
                    // are no longer stored.
                    boundaries.set(index, new BoundaryTypeOnly(boundaries.get(index).getBoundaryType()));
                }
                // A zero value keeps the boundary as read but still counts as handled.
                return true;

            default:
            {
                // Any other short code belongs to the latest boundary; with none, it is unhandled.
                final HatchBoundary boundary = lastBoundary();
                if (boundary != null) return boundary.readShort(code, value, currentObject);
                break;
            }
        }
        return false;
    }

    /**
     * Processes the group code which has been read from the input
     * parser and an actual value
     *
     * @param code          the group code
     * @param value         the value
     * @param currentObject the current object in the parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readDouble(final short code, final double value, @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            // Here codes 10, 20 and 30 are the pattern direction, not a point.
            case 10:
            case 20:
            case 30:
                patternDirection = AxisScaling.withCoordinate(patternDirection, code, value);
                return true;
            case 40:
                patternScale = value;
                return true;
            // Codes 43 to 46 and 49 belong to the pattern line started by the latest code 53;
            // before the first 53, they are unhandled.
            case 49:
            case 43:
            case 44:
            case 45:
            case 46:
            {
                final Hatch.PatternLine line = lastPatternLine();
                if (line != null) return line.readDouble(code, value, currentObject);
                break;
            }
            // Code 53 starts a new pattern line with its angle in degrees; the line's remaining
            // codes follow it.
            case 53:
                patternLines.add(new Hatch.PatternLine(Angle.fromDegrees(value)));
                return true;

            default:
            {
                // Other double codes go to the latest boundary; with none, they are unhandled.
                final HatchBoundary boundary = lastBoundary();
                if (boundary != null) return boundary.readDouble(code, value, currentObject);
                break;
            }
        }
        return false;
    }

    /**
     * Processes a group code which is an integer
     *
     * @param code          the group code
     * @param value         the integer value
     * @param currentObject the current database object this method is called for
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readInt(final short code, final int value, @NotNull final ParseContext currentObject)
    {
        switch (code)
        {
            // Code 90 has two meanings: its first occurrence in an object is the boundary count,
            // and each later one is the type flags of a new boundary. The parse context attribute
            // tells them apart and is not cleared here.
            case 90:
                if (currentObject.getAttribute("NumBoundariesRead") == null)
                {
                    // we're sitting at the boundary array size ==> prepare for elements
                    boundaries = new ArrayList<>();
                    // The count value itself is not used; write() derives it from the list size.
                    currentObject.setAttribute("NumBoundariesRead", true);
                }
                else
                {
                    // we're sitting at a boundary type spec
                    // we can now decide if it is simple or complicated
                    final Iterables<Hatch.BoundaryFlag> type = Hatch.BoundaryFlag.fromCode(value);
                    // A boundary with the Polyline flag gets a polyline wrapper and any other gets
                    // a compound one; the codes that follow fill it.
                    if (type.contains(Hatch.BoundaryFlag.Polyline))
                        boundaries.add(new PolylineBoundary(new Hatch.PolylineBoundary(type)));
                    else
                        boundaries.add(new NonPolylineBoundary(new Hatch.CompoundBoundary(type)));
                }
                return true;

            default:
                // Other int codes belong to the latest boundary.
                final HatchBoundary boundary = lastBoundary();
                if (boundary != null) return boundary.readInt(code, value, currentObject);
                return false;
        }
    }

    /**
     * Processes a group code which is rather long (64 bits)
     *
     * @param code         the group code
     * @param value        the long value
     * @param currentObject the current object in the parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readLong(final short code, final long value, @NotNull final ParseContext currentObject)
    {
        // Long, string and binary codes are only taken by the latest boundary; before the first
        // boundary, they are unhandled.
        final HatchBoundary boundary = lastBoundary();
        if (boundary != null) return boundary.readLong(code, value, currentObject);
        return false;
    }

    /**
     * Processes a group code which is a string
     *
     * @param code          the group code
     * @param value         the string value
     * @param currentObject the current object we're parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readString(final short code, @NotNull final String value, @NotNull final ParseContext currentObject)
    {
        final HatchBoundary boundary = lastBoundary();
        if (boundary != null) return boundary.readString(code, value, currentObject);
        return false;
    }

    /**
     * Processes a group code which is a binary array
     *
     * @param code         the group code
     * @param value        the bytes
     * @param currentObject the current object in the parsing
     * @return {@code true} if processing has been successful
     */
    @Override
    public boolean readBytes(final short code, @NotNull final byte[] value, @NotNull final ParseContext currentObject)
    {
        final HatchBoundary boundary = lastBoundary();
        if (boundary != null) return boundary.readBytes(code, value, currentObject);
        return false;
    }

    /** @inheritDoc */
    @Override
    public boolean readObject(final @NotNull ParseContext currentObject)
    {
        // The parts' return values are ignored, so this always reports success.
        patternLines.forEach(l -> l.readObject(currentObject));
        boundaries.forEach(b ->
        {
            // Null entries are skipped here and in prepare().
            if (b != null)
                b.readObject(currentObject);
        });
        return true;
    }

    /** @inheritDoc */
    @Override
    public void collectChildren(final @NotNull PreparationListener listener)
    {
        patternLines.forEach(l -> l.collectChildren(listener));
        boundaries.forEach(b ->
        {
            if (b != null)
                b.collectChildren(listener);
        });
    }

    /** @inheritDoc */
    @Override
    public void writeTo(@NotNull final TrackingWriter writer)
    {
        // The superclass writes the hatch subclass marker first.
        super.writeTo(writer);

        // The order mirrors reading: the count at 78, then each line starting with its 53.
        writer.write(78, patternLines.size());
        for (Hatch.PatternLine patternLine : patternLines) patternLine.writeTo(writer);

        writer.write(40, patternScale);

        writer.write(10, patternDirection);

        // The count is written at 90, and each boundary starts with its own 90 type code, matching
        // the two meanings of 90 when reading.
        writer.writeInt32(90, boundaries.size());
        for (HatchBoundary boundary : boundaries) boundary.writeTo(writer);
    }

    @Override
    public void collectProperties(@NotNull final Consumer<Property> sink)
    {
        sink.accept(PropertyFactory.createCoded("infHATCHpatternScale", patternScale, 40));

        patternLines.forEach(l -> l.collectProperties(sink));

        sink.accept(PropertyFactory.createCoded("ContextData:HatchScaleData:hatchDirection", patternDirection, 10, 20, 30));

        for (HatchBoundary boundary : boundaries) boundary.collectProperties(sink);
    }

    /**
     * Gets the last pattern line definition from the registered ones if any is available.
     *
     * @return the last definition line
     */
    private Hatch.PatternLine lastPatternLine()
    {
        // Null means no line has been started yet; callers then report the code as unhandled.
        if (!patternLines.isEmpty())
            return patternLines.get(patternLines.size() - 1);
        return null;
    }

    /**
     * Gets the last boundary definition from the registered ones if any is available.
     *
     * @return the last boundary
     */
    private HatchBoundary lastBoundary()
    {
        if (!boundaries.isEmpty())
            return boundaries.get(boundaries.size() - 1);
        return null;
    }

    // getters for the "use" phase

    public List<Hatch.PatternLine> getPatternLines()
    {
        // Returns the live list; changes by the caller affect this context.
        return patternLines;
    }

    // setter for the "build" phase

    public void addPatternLine(final Hatch.PatternLine patternLine)
    {
        // Appends to the current list; a code 78 read later would replace the list.
        this.patternLines.add(patternLine);
    }

    /**
     * <i>pattern scale or spacing</i>
     */
    public double getPatternScale()
    {
        return patternScale;
    }

    public void setPatternScale(final double patternScale)
    {
        this.patternScale = patternScale;
    }

    public void setPatternDirection(final Vector3D patternDirection)
    {
        this.patternDirection = patternDirection;
    }

    /**
     * <i>pattern angle</i>
     */
    public Angle getPatternAngle()
    {
        // A zero direction has no angle, so it maps to zero rotation.
        if (patternDirection.isZero())
        {
            return Angle.ZERO;
        }
        else
        {
            // Only x and y are used, so (0, 1, 5) gives the same angle as (0, 1, 0).
            return Angle.fromVector(patternDirection.getX(), patternDirection.getY());
        }
    }

    public List<HatchBoundary> getBoundaries()
    {
        // Returns the live list, as getPatternLines() does.
        return boundaries;
    }

    public void addBoundary(final HatchBoundary boundary)
    {
        this.boundaries.add(boundary);
    }

    /**
     * A per-context boundary that either carries its own geometry or holds only type flags and
     * stands for another boundary.
     */
    public interface HatchBoundary
            extends PropertyCollector, ReaderNode
    {
        Iterables<Hatch.BoundaryFlag> getBoundaryType();

        HatchBoundary copyWith(@NotNull DatabaseSession session);

        /**
         * Returns this boundary's geometry, or the given boundary when there is none to use.
         */
        Hatch.Boundary resolveBoundary(@NotNull Hatch.Boundary polyline);

        boolean isEmptyBoundary();
    }

    /**
     * <b>Wrapper for a polyline boundary</b>
     */
    public static class PolylineBoundary
            extends BoundaryWrapper<Hatch.PolylineBoundary>
    {
        public PolylineBoundary(final Hatch.PolylineBoundary polyline)
        {
            super(polyline);
        }

        /**
         * For example, a closed polyline with 2 vertices counts as empty, but an open one with 2
         * does not.
         */
        @Override
        public boolean isEmptyBoundary()
        {
            // a closed boundary needs at least 3 vertices, an open one at least 2
            return boundary.isClosed() ? boundary.getVertexCount() < 3 : boundary.getVertexCount() < 2;
        }

        @Override
        public HatchBoundary copyWith(@NotNull final DatabaseSession session)
        {
            // The polyline is copied for the session, as NonPolylineBoundary copies its compound
            // boundary.
            return new PolylineBoundary(boundary.copy(session));
        }

        @Override
        public void writeTo(@NotNull final TrackingWriter writer)
        {
            writer.write(90, getBoundaryType());
            // False tells the reader to keep this boundary; true would replace it with a type-only
            // boundary.
            writer.write(290, false);
            // not 'super.writeTo(writer)': only the vertices are written
            boundary.writePolylineData(writer);
        }

        @Override
        public void collectProperties(@NotNull final Consumer<Property> sink)
        {
            // The override label comes first, followed by the wrapped boundary's own properties.
            sink.accept(PropertyFactory.create("ContextData:HatchScaleData:boundaryOverride",
                    Messages.getString("ContextData:HatchScaleData:valPolyBoundaryOverride")));
            super.collectProperties(sink);
        }
    }

    /**
     * <b>Wrapper for a non-polyline boundary</b>
     */
    public static class NonPolylineBoundary
            extends BoundaryWrapper<Hatch.CompoundBoundary>
    {
        public NonPolylineBoundary(final Hatch.CompoundBoundary compound)
        {
            super(compound);
        }

        @Override
        public HatchBoundary copyWith(@NotNull final DatabaseSession session)
        {
            return new NonPolylineBoundary(boundary.copy(session));
        }

        @Override
        public boolean isEmptyBoundary()
        {
            // A compound boundary without edges is empty, so resolveBoundary falls back to the
            // given boundary.
            return boundary.getEdges().isEmpty();
        }

        @Override
        public void collectProperties(@NotNull final Consumer<Property> sink)
        {
            sink.accept(PropertyFactory.create("ContextData:HatchScaleData:boundaryOverride",
                    Messages.getString("ContextData:HatchScaleData:valMultiBoundaryOverride")));
            super.collectProperties(sink);
        }
    }

    /**
     * <b>Boundary with type flags only.</b>
     */
    public static class BoundaryTypeOnly
            implements HatchBoundary
    {
        /**
         * Created when code 290 is non-zero; it keeps the type flags and no geometry.
         */
        private final Iterables<Hatch.BoundaryFlag> boundaryType;

        public BoundaryTypeOnly(final Iterables<Hatch.BoundaryFlag> boundaryType)
        {
            this.boundaryType = boundaryType;
        }

        @Override
        public Iterables<Hatch.BoundaryFlag> getBoundaryType()
        {
            return boundaryType;
        }

        @Override
        public Hatch.Boundary resolveBoundary(@NotNull final Hatch.Boundary polyline)
        {
            // Always stands for the given boundary, since it has none of its own.
            return polyline;
        }

        @Override
        public boolean isEmptyBoundary()
        {
            // Never reported as empty; it resolves through its own resolveBoundary, not through an
            // emptiness check.
            return false;
        }

        @Override
        public void collectProperties(@NotNull final Consumer<Property> sink)
        {
            sink.accept(PropertyFactory.create("ContextData:HatchScaleData:boundaryOverride",
                    Messages.getString("ContextData:HatchScaleData:valNoBoundaryOverride")));
        }

        @Override
        public HatchBoundary copyWith(@NotNull final DatabaseSession session)
        {
            // Only holds a final reference, so the same instance serves as the copy.
            return this;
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
        public boolean readDouble(final short code,
                                        final double value,
                                        @NotNull final ParseContext currentObject)
        {
            // This and the other read methods take no codes: once a boundary is
            // replaced, its remaining codes are reported as unhandled.
            return false;
        }

        /**
         * Processes a group code which is a short
         *
         * @param code          the group code
         * @param value         the short value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readShort(final short code,
                                        final short value,
                                        @NotNull final ParseContext currentObject)
        {
            return false;
        }

        /**
         * Processes a group code which is an integer
         *
         * @param code          the group code
         * @param value         the integer value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readInt(final short code,
                                        final int value,
                                        @NotNull final ParseContext currentObject)
        {
            return false;
        }

        /**
         * Processes a group code which is rather long (64 bits)
         *
         * @param code          the group code
         * @param value         the long value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readLong(final short code,
                                        final long value,
                                        @NotNull final ParseContext currentObject)
        {
            return false;
        }

        /**
         * Processes a group code which is a string
         *
         * @param code          the group code
         * @param value         the string value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readString(final short code,
                                        @NotNull final String value,
                                        @NotNull final ParseContext currentObject)
        {
            return false;
        }

        /**
         * Processes a group code which is a binary array
         *
         * @param code          the group code
         * @param value         the bytes
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readBytes(final short code,
                                        @NotNull final byte[] value,
                                        @NotNull final ParseContext currentObject)
        {
            return false;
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
        }

        /** @inheritDoc */
        @Override
        public void writeTo(@NotNull final TrackingWriter writer)
        {
            // we don't have any other data but the boundary type specification
            writer.write(90, boundaryType);
            // True makes reading replace the boundary again with a type-only one, so the override
            // survives a round trip.
            writer.write(290, true);
        }
    }

    /**
     * <b>Wrapper base class delegating messages to the wrapped boundary</b>
     */
    public static abstract class BoundaryWrapper<T extends Hatch.Boundary>
            implements HatchBoundary
    {
        /**
         * All reading, finishing and writing is forwarded to this wrapped boundary.
         */
        protected final T boundary;

        protected BoundaryWrapper(final T boundary)
        {
            this.boundary = boundary;
        }

        @Override
        public Iterables<Hatch.BoundaryFlag> getBoundaryType()
        {
            return boundary.getTypeFlags();
        }

        @Override
        public Hatch.Boundary resolveBoundary(@NotNull final Hatch.Boundary parent)
        {
            // An empty wrapped boundary falls back to the given one; for example, a closed
            // polyline with 2 vertices resolves to the parent.
            return isEmptyBoundary() ? parent : boundary;
        }

        @Override
        public void collectProperties(@NotNull final Consumer<Property> sink)
        {
            boundary.collectProperties(sink);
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
        public boolean readDouble(final short code,
                                        final double value,
                                        @NotNull final ParseContext currentObject)
        {
            return boundary.readDouble(code, value, currentObject);
        }

        /**
         * Processes a group code which is a short
         *
         * @param code          the group code
         * @param value         the short value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readShort(final short code,
                                        final short value,
                                        @NotNull final ParseContext currentObject)
        {
            return boundary.readShort(code, value, currentObject);
        }

        /**
         * Processes a group code which is an integer
         *
         * @param code          the group code
         * @param value         the integer value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readInt(final short code,
                                        final int value,
                                        @NotNull final ParseContext currentObject)
        {
            return boundary.readInt(code, value, currentObject);
        }

        /**
         * Processes a group code which is rather long (64 bits)
         *
         * @param code          the group code
         * @param value         the long value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readLong(final short code,
                                        final long value,
                                        @NotNull final ParseContext currentObject)
        {
            return boundary.readLong(code, value, currentObject);
        }

        /**
         * Processes a group code which is a string
         *
         * @param code          the group code
         * @param value         the string value
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readString(final short code,
                                        @NotNull final String value,
                                        @NotNull final ParseContext currentObject)
        {
            return boundary.readString(code, value, currentObject);
        }

        /**
         * Processes a group code which is a binary array
         *
         * @param code          the group code
         * @param value         the bytes
         * @param currentObject the current database object this method is called for
         * @return {@code true} if processing has been successful
         */
        @Override
        public boolean readBytes(final short code,
                                        @NotNull final byte[] value,
                                        @NotNull final ParseContext currentObject)
        {
            return boundary.readBytes(code, value, currentObject);
        }

        /** @inheritDoc */
        @Override
        public boolean readObject(@NotNull final ParseContext currentObject)
        {
            return boundary.readObject(currentObject);
        }

        /** @inheritDoc */
        @Override
        public void collectChildren(@NotNull final PreparationListener listener)
        {
            boundary.collectChildren(listener);
        }

        /** @inheritDoc */
        @Override
        public void writeTo(@NotNull final TrackingWriter writer)
        {
            // Writes the whole wrapped boundary; PolylineBoundary overrides this to write only the
            // flags, the 290 code and the vertices.
            boundary.writeTo(writer);
        }
    }
}
