package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * ACIS utility class for the read/write of Shaders.
 */
public abstract class Shader implements AcisEntity {
    /**
     * Lets readCoordinates build either points or vectors from the same three doubles.
     */
    @FunctionalInterface
    private interface Factory<C extends Coord3D> {
        C create(double x, double y, double z);
    }

    /**
     * Each property value is preceded by one of these integer codes in the stream; the codes must
     * stay unique because BY_CODE is keyed on them.
     */
    enum PropertyType {
        Integer(-1),
        Double(-2),
        Color(-4),
        Coordinates(-5),
        Boolean(-6),
        ;

        private final int code;
        private PropertyType(int code) {
            this.code = code;
        }

        private static final PropertyType[] VALUES = PropertyType.values();
        private static final Map<Integer, PropertyType> BY_CODE;

        static {
            BY_CODE = new HashMap<>();
            for(PropertyType pt: VALUES) {
                BY_CODE.put(pt.code, pt);
            }
        }

        /**
         * Unknown codes fail fast instead of returning null, so callers can rely on a non-null
         * result.
         */
        public static PropertyType read(AcisTokenInput i) throws AcisException {
            int code = i.readInt();
            PropertyType pt = BY_CODE.get(code);
            if(pt == null) throw new AcisException("Unsupported shader property storage type: " + code);
            return pt;
        }

        public void write(AcisWriter o) {
            o.writeInt(code);
        }
    }

    /**
     * Map from shader type labels to shader factories, filled on first use.
     */
    private static final Map<String, SafeSupplier<Shader>> FACTORIES = new HashMap<>();

    /**
     * Read a shader from the given {@link AcisTokenInput} based on its header label.
     *
     * @param i The {@code AcisTokenInput}
     * @return The instantiated {@link Shader}, or {@code null} if the label is {@code none}
     * @throws AcisException Thrown if reading fails, e.g. invalid file format. Also thrown if a shader type name is
     *         encountered that is not supported.
     */
    public static Shader readShader(AcisTokenInput i) throws AcisException {
        // The type label comes first; "none" stands for a null shader and is the counterpart of
        // write(o, null).
        String label = i.readString();
        if("none".equals(label)) return null;

        SafeSupplier<Shader> shaderFactory;
        // Lazy filling is guarded by the lock so concurrent first reads do not see a half-filled
        // map.
        synchronized(FACTORIES) {
            // An emptiness test marks the first use; this holds only because entries are never
            // removed.
            if(FACTORIES.isEmpty()) {
                FACTORIES.put("chrome 2D", Chrome2DShader::new);
                FACTORIES.put("chrome", ChromeShader::new);
                FACTORIES.put("distant", DistantLightShader::new);
                FACTORIES.put("marble", MarbleShader::new);
                FACTORIES.put("mirror", MirrorShader::new);
                FACTORIES.put("phong", PhongShader::new);
                FACTORIES.put("plain", PlainShader::new);
                FACTORIES.put("simple wood", SimpleWoodShader::new);
                FACTORIES.put("wrapped checker", WrappedCheckerShader::new);
            }
            shaderFactory = FACTORIES.get(label);
        }

        if(shaderFactory == null) {
            throw new AcisException("Unknown type of shader: " + label + "!");
        } else {
            // A new instance for every read, since shaders hold mutable state.
            Shader shader = shaderFactory.fetch();
            // The subclass reads its own properties right after the label; the token order must
            // match write().
            shader.read(i);
            return shader;
        }
    }

    /**
     * Write a shader to the given {@link AcisWriter} based on its {@link #getTypeName}.
     *
     * @param o The {@code AcisWriter}
     * @param shader The Shader to write. May be {@code null}, in which case a {@code none} label is written.
     * @throws AcisException Thrown if writing fails.
     */
    public static void write(AcisWriter o, Shader shader) throws AcisException {
        if(shader == null) {
            o.writeSizedString("none");
        } else {
            // Label first, then properties, mirroring read(); the version is passed so that
            // typeName can vary with it.
            o.writeSizedString(shader.getTypeName(o.version()));
            shader.write(o);
        }
    }

    // region Utility Methods

    /**
     * Reads the next type token from the given {@code input} and ensures that it conforms to the expected {@code type}.
     *
     * @param i The stream to read from
     * @param type The expected property type
     * @throws AcisException If an underlying IO error occurs, or if an invalid token is read, or if the type read is
     *         different to {@code type}
     */
    private static void expectType(AcisTokenInput i, PropertyType type) throws AcisException {
        // Throws for unknown codes before this comparison, so found is never null here.
        PropertyType found = PropertyType.read(i);
        if(found != type) {
            throw new AcisException(String.format("Trying to read %s, but found %s!", type, found));
        }
    }

    /**
     * Writes a string and a property type to the given {@link AcisWriter}.
     *
     * @param o The output to write to
     * @param propertyLabel The property label to write
     * @param type The property type to write
     */
    private static void writeType(AcisWriter o, String propertyLabel, PropertyType type) {
        // Every property is stored as a label, then a type code, then its value.
        o.writeSizedString(propertyLabel);
        type.write(o);
    }
    // endregion

    // region PropertyType#Double
    /**
     * Reads a type token and a {@code double} value from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Double}.
     *
     * @param i The input stream to read the value from
     * @return A double value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, the first non-whitespace
     *         token is not followed directly by a property type token signifying a double value (i.e.
     *         {@link PropertyType#Double}), or if a malformed double is read
     */
    protected static double readDouble(AcisTokenInput i) throws AcisException {
        expectType(i, PropertyType.Double);
        // The type check must come before the value, matching the order writeType produced.
        return i.readDouble();
    }

    /**
     * Writes a property type token and a {@code double} value to the given {@code output}.
     *
     * @param o The output to write the value to
     * @param propertyLabel The label to prepend to the value written
     * @param d The double value to write
     */
    protected static void writeDouble(AcisWriter o, String propertyLabel, double d) {
        writeType(o, propertyLabel, PropertyType.Double);
        o.writeDouble(d);
    }
    // endregion

    // region PropertyType#Color
    /**
     * Reads a type token and a {@link Color} instance from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Color}.
     *
     * @param i The input stream to read the value from
     * @return A {@link Color} value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, or the first non-whitespace
     *         token is not followed directly by a property type token signifying a color value (i.e.
     *         {@link PropertyType#Color})
     */
    protected static Color readColor(AcisTokenInput i) throws AcisException {
        expectType(i, PropertyType.Color);
        return AcisUtil.readColor(i);
    }

    /**
     * Writes a property type token and a {@link Color} value to the given {@code output}.
     *
     * @param o The output to write the value to
     * @param propertyLabel The label to prepend to the value written
     * @param color The java.awt Color to write.
     */
    protected static void writeColor(AcisWriter o, String propertyLabel, Color color) {
        writeType(o, propertyLabel, PropertyType.Color);
        AcisUtil.writeColor(o, color);
    }
    // endregion

    // region PropertyType#Coordinates
    /**
     * Reads a type token and a {@link Coord3D} instance from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Coordinates}.
     *
     * @param i The input stream to read the value from
     * @param factory The function to create objects which implement the {@link Coord3D} interface
     * @return A {@link Coord3D} value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, or the first non-whitespace
     *         token is not followed directly by a property type token signifying a coordinate value (i.e.
     *         {@link PropertyType#Coordinates}).
     */
    protected static <C extends Coord3D> C readCoordinates(AcisTokenInput i, Factory<C> factory) throws AcisException {
        expectType(i, PropertyType.Coordinates);
        // Arguments are evaluated left to right in Java, so the reads fill x, y, z in stream
        // order.
        return factory.create(i.readDouble(), i.readDouble(), i.readDouble());
    }

    /**
     * Reads a type token and a {@link Vector3D} instance from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Coordinates}.
     *
     * @param i The input stream to read the value from
     * @return A {@link Vector3D} value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, or the first non-whitespace
     *         token is not followed directly by a property type token signifying a coordinate value (i.e.
     *         {@link PropertyType#Coordinates}).
     */
    protected static Vector3D readVector(AcisTokenInput i) throws AcisException {
        return readCoordinates(i, Vector3::new);
    }

    /**
     * Reads a type token and a {@link Point3} instance from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Coordinates}.
     *
     * @param i The input stream to read the value from
     * @return A {@link Point3} value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, or the first non-whitespace
     *         token is not followed directly by a property type token signifying a coordinate value (i.e.
     *         {@link PropertyType#Coordinates}).
     */
    protected static Point3 readLocation(AcisTokenInput i) throws AcisException {
        return readCoordinates(i, Point3Impl::new);
    }

    /**
     * Writes a property type token and a {@link Coord3D} value to the given {@code output}.
     *
     * @param o The output to write the value to
     * @param propertyLabel The label to prepend to the value written
     * @param coord The coordinates to write. Its values are taken from {@link Coord3D#getX}, {@link Coord3D#getY}
     *              and {@link Coord3D#getZ}
     */
    protected static void writeCoordinates(AcisWriter o, String propertyLabel, Coord3D coord) {
        // Written as three doubles with no separate count; readCoordinates relies on exactly
        // three.
        writeType(o, propertyLabel, PropertyType.Coordinates);
        o.writeDouble(coord.getX());
        o.writeDouble(coord.getY());
        o.writeDouble(coord.getZ());
    }
    // endregion

    // region PropertyType#Integer
    /**
     * Reads a type token and an {@code int} value from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Integer}.
     *
     * @param i The input stream to read the value from
     * @return An {@code int} value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, the first non-whitespace
     *         token is not followed directly by a property type token signifying an integral value (i.e.
     *         {@link PropertyType#Integer}), or if a malformed integer is read
     */
    protected static int readInt(AcisTokenInput i) throws AcisException {
        expectType(i, PropertyType.Integer);
        return i.readInt();
    }

    /**
     * Writes a property type token and an {@code int} value to the given {@code output}.
     *
     * @param o The output to write the value to
     * @param propertyLabel The label to prepend to the value written
     * @param value The int value to write
     */
    protected static void writeInt(AcisWriter o, String propertyLabel, int value) {
        writeType(o, propertyLabel, PropertyType.Integer);
        o.writeInt(value);
    }
    // endregion

    // region PropertyType#Boolean
    /**
     * Reads a type token and a {@code boolean} value from the given {@code input}. The type token has to be of type
     * {@link PropertyType#Boolean}.
     *
     * @param i The input stream to read the value from
     * @return A {@code boolean} value as read from the given stream {@code input}
     * @throws AcisException If an underlying IO error occurs, or an invalid token is read, the first non-whitespace
     *         token is not followed directly by a property type token signifying a boolean value (i.e.
     *         {@link PropertyType#Boolean})
     */
    protected static boolean readBoolean(AcisTokenInput i) throws AcisException {
        expectType(i, PropertyType.Boolean);
        // Any nonzero value reads as true; writing emits only 0 or 1.
        return i.readInt() != 0;
    }

    /**
     * Writes a property type token and a {@code boolean} value to the given {@code output}.
     *
     * @param o The output to write the value to
     * @param propertyLabel The label to prepend to the value written
     * @param b The boolean value to write
     */
    protected static void writeBoolean(AcisWriter o, String propertyLabel, boolean b) {
        writeType(o, propertyLabel, PropertyType.Boolean);
        o.writeInt(b ? 1 : 0);
    }
    // endregion

    /**
     * Report a property label as unexpected during reading.
     *
     * @param label the label that was read but was not expected
     * @throws AcisException Always thrown
     */
    /**
     * Reads a type token and the value of that type, for shaders that keep their properties by
     * label.
     *
     * @param i The stream to read from
     * @return The value: an {@code Integer}, {@code Double}, {@link Color}, {@link Point3} or {@code Boolean}
     * @throws AcisException If an underlying IO error occurs, or if an invalid token is read
     */
    protected static Object readValue(AcisTokenInput i) throws AcisException {
        switch (PropertyType.read(i)) {
            case Integer:
                return i.readInt();
            case Double:
                return i.readDouble();
            case Color:
                return AcisUtil.readColor(i);
            case Coordinates:
                return new Point3Impl(i.readDouble(), i.readDouble(), i.readDouble());
            default:
                return i.readInt() != 0;
        }
    }

    /**
     * Writes a property read by {@link #readValue(AcisTokenInput)}, with the type that fits the value.
     *
     * @param o The output to write to
     * @param propertyLabel The property label to write
     * @param value The value
     */
    protected static void writeValue(AcisWriter o, String propertyLabel, Object value) {
        if (value instanceof Integer) {
            writeInt(o, propertyLabel, (Integer) value);
        } else if (value instanceof Double) {
            writeDouble(o, propertyLabel, (Double) value);
        } else if (value instanceof Color) {
            writeColor(o, propertyLabel, (Color) value);
        } else if (value instanceof Coord3D) {
            writeCoordinates(o, propertyLabel, (Coord3D) value);
        } else {
            writeBoolean(o, propertyLabel, (Boolean) value);
        }
    }

    protected static void unexpectedProperty(String label) throws AcisException {
        // Declared void but never returns normally, so switch defaults that call it need no break.
        throw new AcisException(String.format("Unexpected property \"%s\"!", label));
    }
}
