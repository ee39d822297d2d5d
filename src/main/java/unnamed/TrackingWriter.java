package unnamed;

import java.util.Arrays;

/**
 * Wrapper around {@linkplain DataWriter}, counting the number of values
 * written.
 */
public class TrackingWriter implements DataWriter, PreparationListener {
    /**
     * All write calls go to this delegate; the counters only observe them.
     */
    private final DataWriter delegate;
    /**
     * Incremented by preparing(), so it counts entities announced before writing begins; passed as
     * the total to the listener.
     */
    private int prepareCount;
    private final WriteListener listener;
    private int writeCount = 0;
    /**
     * Number of low-level write calls issued through this wrapper. Multi-value writes such as
     * points add one per value written.
     */
    private int operationCount;
    private final boolean sizeTracking;
    /**
     * Most recent object passed to beginEntity(); null until the first call.
     */
    private Object currentEntity;

    public TrackingWriter(DataWriter delegate, boolean sizeTracking) {
        this(delegate, sizeTracking, null);
    }

    /**
     * The listener may be null, in which case no progress is reported.
     */
    public TrackingWriter(DataWriter delegate, boolean sizeTracking, WriteListener listener) {
        this.delegate = delegate;
        this.sizeTracking = sizeTracking;
        this.listener = listener;
    }

    @Override
    public void preparing(de.torrino.ac.database.Preparable entity) {
        ++prepareCount;
    }

    /**
     * To be called for every entity, object or marker when it is written; only entities get a size hint.
     */
    public void beginEntity(Object entity) {
        // The hint is derived from the operations written so far, not from this entity. After 4
        // operations the hint is 2 * (4 + 1) = 10.
        if (sizeTracking && entity instanceof de.torrino.ac.database.Entity)
            ((de.torrino.ac.database.Entity<?>) entity).setSizeHint(2 * (operationCount+1));
        // Counted before notifying, so the first entity is reported as write 1 of prepareCount.
        ++writeCount;
        if (listener != null)
            listener.onWrite(writeCount, prepareCount);
        this.currentEntity = entity;
    }

    /**
     * Returns the current entity's name to provide some context.
     */
    public String getEntityName() {
        // Returns an empty string before any entity has begun, so callers can always use the
        // result in messages.
        if (currentEntity instanceof de.torrino.ac.database.Entity)
            return ((de.torrino.ac.database.Entity<?>) currentEntity).getObjectName();
        return currentEntity != null ? currentEntity.toString() : "";
    }

    @Override
    public de.torrino.cad.DocumentVersion getVersion() {
        return delegate.getVersion();
    }

    /**
     * The tag writes itself to the delegate, and that counts as one operation whatever the tag
     * writes.
     */
    public void writeGroupCode(Tag tag) {
        tag.write(delegate);
        ++operationCount;
    }

    @Override
    public void writeShort(int code, int value) {
        delegate.writeShort(code, value);
        ++operationCount;
    }

    /**
     * Only the value is compared, so the code does not affect whether a write happens.
     */
    public void writeShortIfChanged(int code, int value, int oldValue) {
        if (value != oldValue)
            writeShort(code, value);
    }

    public void writeIntIfChanged(int code, int value, int oldValue) {
        if (value != oldValue)
            writeInt(code, value);
    }

    @Override
    public void writeInt(int code, int value) {
        delegate.writeInt(code, value);
        ++operationCount;
    }

    @Override
    public void writeLong(int code, long value) {
        delegate.writeLong(code, value);
        ++operationCount;
    }

    @Override
    public void writeByte(int code, int value) {
        delegate.writeByte(code, value);
        ++operationCount;
    }

    @Override
    public void writeInt16(int code, int value) {
        delegate.writeInt16(code, value);
        ++operationCount;
    }

    @Override
    public void writeInt64(int code, long value) {
        delegate.writeInt64(code, value);
        ++operationCount;
    }

    @Override
    public void writeDouble(int code, double value) {
        delegate.writeDouble(code, value);
        ++operationCount;
    }

    /**
     * Counts as one operation because it goes through writeDouble().
     */
    public void writeRotation(int code, Angle rotation) {
        writeDouble(code, rotation.getRadians());
    }

    /**
     * Writes the angle in radians, like {@link #writeRotation(int, Angle)}.
     */
    public void write(int code, Angle angle) {
        writeRotation(code, angle);
    }

    /**
     * Writes the angle in radians unless it equals the default value.
     */
    public void write(int code, Angle angle, double defaultValue) {
        writeRotationIfChanged(code, angle, defaultValue);
    }

    /** Writes the value unless it equals the default value. */
    public void write(int code, double value, double defaultValue) {
        writeDoubleIfChanged(code, value, defaultValue);
    }

    /** Writes the value as a short unless it equals the default value. */
    public void write(int code, short value, int defaultValue) {
        writeShortIfChanged(code, value, defaultValue);
    }

    /** Writes the value as an int unless it equals the default value. */
    public void writeInt(int code, int value, int defaultValue) {
        writeIntIfChanged(code, value, defaultValue);
    }

    /** Writes the flag unless it equals the default value. */
    public void write(int code, boolean value, boolean defaultValue) {
        writeBooleanIfChanged(code, value, defaultValue);
    }

    /** Writes the string unless it equals the default value (ignoring case). */
    public void write(int code, String value, String defaultValue) {
        writeStringIfChanged(code, value, defaultValue);
    }

    /** Writes the handle unless it equals the default handle. */
    public void write(int code, de.torrino.ac.database.Handle value, de.torrino.ac.database.Handle defaultValue) {
        writeHandleIfChanged(code, value, defaultValue);
    }

    /** Writes the handle of the object; see {@link #writeCopyTarget(int, de.torrino.ac.database.CopyTarget, boolean)}. */
    public void write(int code, de.torrino.ac.database.CopyTarget<?> target, boolean strict) {
        writeCopyTarget(code, target, strict);
    }

    /** Writes the handle of the object; see {@link #writeCopyTarget(int, de.torrino.ac.database.CopyTarget)}. */
    public void write(int code, de.torrino.ac.database.CopyTarget<?> target) {
        writeCopyTarget(code, target);
    }

    /** Writes a handle reference, like {@link #writeHandle(int, de.torrino.ac.database.Handle)}. */
    public void write(int code, de.torrino.ac.database.Handle handle) {
        writeHandle(code, handle);
    }

    /**
     * Writes the angle in radians unless it equals the default value.
     */
    public void writeAngle(int code, Angle angle, double defaultValue) {
        writeRotationIfChanged(code, angle, defaultValue);
    }

    @Override
    public void writeString(int code, String value) {
        // A null string is written as an empty string, so the delegate never receives null.
        if (value == null) value = "";
        delegate.writeString(code, value);
        ++operationCount;
    }

    @Override
    public void writeBytes(int code, byte[] bytes) {
        delegate.writeBytes(code, bytes);
        ++operationCount;
    }

    /**
     * Writes the bytes only if they differ from the old value. A {@code null}
     * value is written as an empty array.
     */
    public void writeBytesIfChanged(int code, byte[] value, byte[] oldValue) {
        // Skips the write when both are the same reference, including both null. A null new value
        // with a non-null old value still writes an empty array.
        if (value == oldValue || value != null && Arrays.equals(value, oldValue))
            return;
        writeBytes(code, value != null ? value : EmptyArrays.EMPTY_BYTES);
    }

    private static boolean equalOrBothNull(Object value, Object oldValue) {
        // Null equals only null. Otherwise the new value's equals() decides, so the argument order
        // matters.
        return value == null ? (oldValue == null) : value.equals(oldValue);
    }

    private static boolean pointsEqual(Coord2D value, Coord2D oldValue) {
        return Geometries.equal(value, oldValue);
    }

    private static boolean pointsEqual(Coord3D value, Coord3D oldValue) {
        return Geometries.equal(value, oldValue);
    }

    private static boolean equalIgnoreCaseOrBothNull(String value, String oldValue) {
        // The comparison ignores case, so a change that alters only case is not written.
        return value == null ? (oldValue == null) : value.equalsIgnoreCase(oldValue);
    }

    /**
     * Writes a point in 2D space, the y coordinate under {@code code + 10}.
     * @param point point to be written.
     * @see #writePoint3D(int, Coord3D)
     */
    public void writePoint2D(int code, Coord2D point) {
        // The delegate is called directly, so the count is raised by hand. Keep the += 2 in step
        // with the number of values written.
        delegate.writeDouble(code, point.getX());
        delegate.writeDouble(code + 10, point.getY());
        operationCount += 2;
    }

    /**
     * Same as {@link #writePoint2D(int, Coord2D)}, but compares the old value
     * with the new value and doesn't write if the values do not differ.
     * @see #writePoint3DIfChanged(int, Coord3D, Coord3D)
     */
    public void writePoint2DIfChanged(int code, Coord2D newPoint, Coord2D oldPoint) {
        // The comparison is delegated to Geometries.equal(). How it handles null or a
        // tolerance is defined there.
        if (pointsEqual(newPoint, oldPoint))
            return;
        writePoint2D(code, newPoint);
    }

    public void writePoint3D(int code, Coord3D point) {
        // X, Y and Z go under code, code + 10 and code + 20. With code 10 they go under 10, 20 and
        // 30.
        delegate.writeDouble(code, point.getX());
        delegate.writeDouble(code + 10, point.getY());
        delegate.writeDouble(code + 20, point.getZ());
        operationCount += 3;
    }

    /**
     * Same as {@link #writePoint3D(int, Coord3D)}, but compares the old value
     * with the new value and doesn't write if the values do not differ.
     * @see #writePoint2DIfChanged(int, Coord2D, Coord2D)
     */
    public void writePoint3DIfChanged(int code, Coord3D newPoint, Coord3D oldPoint) {
        if (pointsEqual(newPoint, oldPoint))
            return;
        writePoint3D(code, newPoint);
    }

    @Override
    public void writeBoolean(int code, boolean b) {
        delegate.writeBoolean(code, b);
        ++operationCount;
    }

    /**
     * Compares two {@code boolean} values and only writes a new value if it has changed.
     * @param value new value of the boolean
     * @param oldValue old value
     */
    public void writeBooleanIfChanged(int code, boolean value, boolean oldValue) {
        if (value != oldValue)
            writeBoolean(code, value);
    }

    /**
     * Compares two {@code double} values for exact equality and only writes
     * the new value if it has changed.
     * @param newValue new {@code double} value.
     * @param oldValue old {@code double} value.
     */
    public void writeDoubleIfChanged(int code, double newValue, double oldValue) {
        // The comparison is exact, so values that differ only by rounding are still written.
        if (newValue != oldValue)
            writeDouble(code, newValue);
    }

    /**
     * Same as {@link #writeDoubleIfChanged(int, double, double)}, but converting
     * the {@link Angle} into its representation in radians
     * using {@link Angle#getRadians()}.
     */
    public void writeRotationIfChanged(int code, Angle value, double oldValue) {
        // The new rotation is compared in radians against a plain double old value.
        writeDoubleIfChanged(code, value.getRadians(), oldValue);
    }

    /** Writes the angle in radians unless it equals the old value, like {@link #writeRotationIfChanged}. */
    public void writeDoubleIfChanged(int code, Angle value, double oldValue) {
        writeRotationIfChanged(code, value, oldValue);
    }

    /**
     * Writes a color.
     * @param code1 group code for the color index
     * @param code2 group code for the true color value
     * @param code3 group code for the color book value
     * @param aciColor color to write
     */
    public void writeColor(int code1, int code2, int code3, de.torrino.ac.database.AciColor aciColor) {
        // The index is always written. True color and color book values are added only for their
        // color types, and other types write the index alone.
        writeShort(code1, aciColor.getShortIndex());
        switch (aciColor.getColorType()) {
            case TrueColor:
                writeInt(code2, aciColor.getTrueColor());
                break;
            case ColorBookColor:
                writeInt(code2, aciColor.getTrueColor());
                writeString(code3, aciColor.getName());
                break;
            default:
                break;
        }
    }

    /**
     * Compares two strings case-insensitively and writes the new value if it differs.
     * @param value new string value
     * @param oldValue old string value
     */
    public void writeStringIfChanged(int code, String value, String oldValue) {
        if (!equalIgnoreCaseOrBothNull(value, oldValue))
            writeString(code, value);
    }

    /**
     * Writes {@code value} as an uppercase string until
     * {@link de.torrino.cad.DocumentVersion#R2007} has been reached.
     * @param code code under which to write the string
     * @param value string to write
     */
    public void writeUpperStringCompat(int code, String value) {
        // Upper-casing applies only before R2007, and the value must not be null there because
        // toUpperCase() is called on it.
        if (!getVersion().isAtLeast(de.torrino.cad.DocumentVersion.R2007))
            value = value.toUpperCase();
        writeString(code, value);
    }

    /**
     * Writes the specified {@linkplain de.torrino.ac.database.Handle} (or
     * {@code "0"} if null).
     * @param code code to write under.
     * @param value value to write.
     */
    public void writeObjectHandle(int code, de.torrino.ac.database.Handle value) {
        // A null handle is written as the string "0".
        delegate.writeString(code, value != null ? value.toString() : "0");
        operationCount++;
    }

    /**
     * Only writes the new value if it is not equal to the old value.
     * @param newValue new value
     * @param oldValue old value
     */
    public void writeObjectHandleIfChanged(int code, de.torrino.ac.database.Handle newValue, de.torrino.ac.database.Handle oldValue) {
        if (equalOrBothNull(newValue, oldValue))
            return;
        writeObjectHandle(code, newValue);
    }

    /**
     * Writes a {@code CopyTarget} handle to the specified {@code groupCode}.
     * If it is {@code null}, a {@code "0"} string will be written.
     * @param groupCode group code to write to.
     * @param target target or null
     * @see #writeCopyTarget(int, de.torrino.ac.database.CopyTarget, boolean)
     */
    public void writeCopyTarget(int groupCode, de.torrino.ac.database.CopyTarget<?> target) {
        writeCopyTarget(groupCode, target, true);
    }

    /**
     * Writes a {@code CopyTarget} handle to the specified {@code groupCode}.
     * <p>
     *     If {@code strict} is {@code false} and {@code target} is {@code null}, nothing
     *     will be written. Otherwise a {@code null} target is written as {@code "0"}.
     * </p>
     * @param groupCode group code to write to
     * @param target target or null
     * @param strict whether a {@code null} target is written
     */
    public void writeCopyTarget(int groupCode, de.torrino.ac.database.CopyTarget<?> target, boolean strict) {
        // In non-strict mode a null target produces no output and no count. In strict mode it is
        // written as "0".
        if (!strict && target == null)
            return;
        delegate.writeString(groupCode, target != null ? target.getHandle().toString() : "0");
        operationCount++;
    }

    /*
     * Methods for writing possibly null wrappers of primitive types.
     */

    public void writeOptionalShort(int code, Short s) {
        // Null wrappers write nothing, and unboxing happens only after the null check.
        if (s != null)
            writeShort(code, s);
    }
    
    public void writeOptionalInt(int code, Integer i) {
        if (i != null)
            writeInt(code, i);
    }

    public void writeOptionalDouble(int code, Double d) {
        if (d != null)
            writeDouble(code, d);
    }

    public void writeOptionalBoolean(int code, Boolean f) {
        if (f != null)
            writeBoolean(code, f);
    }

    public void writeFlagsIfChanged(int code, de.torrino.util.Iterables<?> flags, de.torrino.util.Iterables<?> oldFlags) {
        // flags must not be null, because equals() is called on it. oldFlags may be null.
        if (flags.equals(oldFlags)) return;
        writeFlags(code, flags);
    }

    public void writeFlags(int code, de.torrino.util.Iterables<?> flags) {
        // The write method is chosen from the group code's value type. Type codes 3 and 9 write a
        // short, 6 writes int16, 7 writes int64, and any other type throws.
        int typeCode = Tag.typeOf((short)code).getTypeCode();
        switch (typeCode) {
            case 3:
                // fall through
            case 9:
                writeShort(code, flags.getMask().getValue());
                break;
            case 6:
                writeInt16(code, flags.getMask().getValue());
                break;
            case 7:
                writeInt64(code, flags.getMask().bits());
                break;
            default:
                throw new de.torrino.cad.UnexpectedGroupException(String.format(
                        "Writing enum bitmask with non-integer group: %d!", code));
        }
    }

    // ---- the same writes under the names callers use ----

    /** Returns the file version that is written. */
    public de.torrino.cad.DocumentVersion getDocumentVersion() {
        return getVersion();
    }

    /** Returns the format, given by its file version, that is written. */
    public de.torrino.cad.DocumentVersion getFormat() {
        return getVersion();
    }

    /** Writes the angle in radians unless it equals the old value. */
    public void writeAngleIfChanged(int code, Angle angle, double oldValue) {
        writeRotationIfChanged(code, angle, oldValue);
    }

    /** Writes a 32-bit integer value. */
    public void writeInt32(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 32-bit integer value unless it equals the old value. */
    public void writeInt32IfChanged(int code, int value, int oldValue) {
        writeIntIfChanged(code, value, oldValue);
    }

    /** Writes a 32-bit integer value. */
    public void writeAsInt(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a count as a 32-bit integer value. */
    public void writeCount(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 32-bit integer value. */
    public void writeNumber(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 32-bit integer value. */
    public void writeIntCompat(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 16-bit integer value. */
    public void writeShortInt(int code, int value) {
        writeShort(code, value);
    }

    /** Writes a 32-bit integer value if there is one. */
    public void writeInteger(int code, Integer value) {
        writeOptionalInt(code, value);
    }

    /** Writes a 32-bit integer value. */
    public void writeValue(int code, int value) {
        writeInt(code, value);
    }

    /** Writes a 32-bit integer value if there is one. */
    public void writeValue(int code, Integer value) {
        writeOptionalInt(code, value);
    }

    /** Writes a string value. */
    public void writeValue(int code, String value) {
        writeString(code, value);
    }

    /** Writes a boolean value if there is one. */
    public void writeBool(int code, Boolean value) {
        writeOptionalBoolean(code, value);
    }

    /** Writes the group of the tag. */
    public void writeTag(Tag tag) {
        writeGroupCode(tag);
    }

    /** Writes a handle reference. */
    public void writeHandle(int code, de.torrino.ac.database.Handle handle) {
        writeObjectHandle(code, handle);
    }

    /** Writes a handle reference unless it equals the old one. */
    public void writeHandleIfChanged(int code, de.torrino.ac.database.Handle handle, de.torrino.ac.database.Handle oldHandle) {
        writeObjectHandleIfChanged(code, handle, oldHandle);
    }

    /** Writes a handle reference. */
    public void writeHandleRef(int code, de.torrino.ac.database.Handle handle) {
        writeObjectHandle(code, handle);
    }

    /** Writes a handle reference. */
    public void writeObjectId(int code, de.torrino.ac.database.Handle handle) {
        writeObjectHandle(code, handle);
    }

    /** Writes the handle of the object; {@code null} is written as "0". */
    public void writeHandle(int code, de.torrino.ac.database.CopyTarget<?> target) {
        writeCopyTarget(code, target);
    }

    /** Writes the handle of the object; {@code null} is written as "0". */
    public void writeObject(int code, de.torrino.ac.database.CopyTarget<?> target) {
        writeCopyTarget(code, target);
    }

    /** Writes the handle of the object; {@code null} is written as "0". */
    public void writeReference(int code, de.torrino.ac.database.CopyTarget<?> target) {
        writeCopyTarget(code, target);
    }

    /** Writes the handle of the object; a {@code null} object is written as "0" only if strict. */
    public void writeReference(int code, de.torrino.ac.database.CopyTarget<?> target, boolean strict) {
        writeCopyTarget(code, target, strict);
    }

    /** Writes a 3D point. */
    public void writePoint(int code, Coord3D point) {
        writePoint3D(code, point);
    }

    /** Writes a 2D point. */
    public void writePoint(int code, Coord2D point) {
        writePoint2D(code, point);
    }

    /** Writes a 3D point. */
    public void writePoint3(int code, Coord3D point) {
        writePoint3D(code, point);
    }

    /** Writes a 2D point. */
    public void writePoint2(int code, Coord2D point) {
        writePoint2D(code, point);
    }

    /** Writes a 3D vector. */
    public void writeVector(int code, Coord3D vector) {
        writePoint3D(code, vector);
    }

    /** Writes a 3D vector. */
    public void writeVector3(int code, Coord3D vector) {
        writePoint3D(code, vector);
    }

    /** Writes a 3D vector. */
    public void writeVector3D(int code, Coord3D vector) {
        writePoint3D(code, vector);
    }

    /** Writes a 3D vector. */
    public void writePath(int code, Coord3D vector) {
        writePoint3D(code, vector);
    }

    /** Writes a 2D vector. */
    public void writeVector2(int code, Coord2D vector) {
        writePoint2D(code, vector);
    }

    /** Writes a 2D vector. */
    public void writeDirection(int code, Coord2D vector) {
        writePoint2D(code, vector);
    }

    /** Writes a 2D vector unless it equals the old one. */
    public void writeVectorIfChanged(int code, Coord2D vector, Coord2D oldVector) {
        writePoint2DIfChanged(code, vector, oldVector);
    }

    /** Writes a set of flags as their bit mask. */
    public void writeFlagSet(int code, de.torrino.util.Iterables<?> flags) {
        writeFlags(code, flags);
    }

    /** Writes a set of enum values as their bit mask. */
    public void writeEnumSet(int code, de.torrino.util.Iterables<?> flags) {
        writeFlags(code, flags);
    }

    /** Writes a set of visibility flags as their bit mask. */
    public void writeVisibility(int code, de.torrino.util.Iterables<?> flags) {
        writeFlags(code, flags);
    }

    /** Writes a set of protection flags as their bit mask. */
    public void writeProtections(int code, de.torrino.util.Iterables<?> flags) {
        writeFlags(code, flags);
    }

    /** Writes a set of capability flags as their bit mask. */
    public void writeCapabilities(int code, de.torrino.util.Iterables<?> flags) {
        writeFlags(code, flags);
    }

    /** Writes a 3D point or vector. */
    public void write(int code, Coord3D value) {
        writePoint3D(code, value);
    }

    /** Writes a 3D point or vector unless it equals the default. */
    public void write(int code, Coord3D value, Coord3D defaultValue) {
        if (!Coord3D.coordsEqual(value, defaultValue)) {
            writePoint3D(code, value);
        }
    }

    /** Writes a set of flags as their bit mask. */
    public void write(int code, de.torrino.util.Iterables<?> flags) {
        writeFlags(code, flags);
    }
}
