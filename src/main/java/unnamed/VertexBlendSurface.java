/*
 * Reads, writes and describes a vertex blend surface body: a count-prefixed list of geometries,
 * then an integer and an accuracy. Each geometry carries a type name and is built by a factory in
 * Geometry.readGeometry; the shared part of every geometry, which is flags from a set version on
 * and then a value, comes before the subclass fields, and write repeats read's order. Geometry
 * type names depend on the file version, with word names from version 2 and digits before, and the
 * surface name changes at version 212. Four geometry kinds exist: pcurve, plane, circle and
 * degree.
 */
package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.IndexNameResolver;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisParseException;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VertexBlendSurface extends SubSurface {
    /**
     * Encoded versions are compared as plain ints; from this version on the surface is written as
     * "VBL_SURF".
     */
    public static final int SINCE_VERSION_212 = AcisUtil.encodeVersion(212, 0);
    /**
     * Splits geometry type names: versions from 2.0 on use words such as "plane", earlier versions
     * digits such as "1".
     */
    private static final int SINCE_VERSION_2 = AcisUtil.encodeVersion(2, 0);
    /**
     * Text forms used for the cross flag and the two smoothness flags of every geometry; read and
     * write share these objects so the words stay the same in both directions.
     */
    private static final BooleanFormat CROSS_FLAG = new BooleanTag("non_cross", "cross");
    private static final BooleanFormat SMOOTH_FLAG = new BooleanTag("non_smooth", "smooth");
    /**
     * Filled by readBody; writeBody and getSubIndexes iterate over it, so it must be set before
     * either is called.
     */
    private List<Geometry> geometries;
    /**
     * Kept exactly as read and written back unchanged; describe shows it as "Unknown 1".
     */
    private int unknownValue;
    private double accuracy;

    @Override
    public int getVersion(AcisTokenInput output) {
        // Returns CURRENT_VERSION whatever input is passed.
        return CURRENT_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public String getTypeName(int version) {
        // Example: at SINCE_VERSION_212 the name is "VBL_SURF", and at any lower encoded version
        // it is "vertexblendsur".
        return version >= SINCE_VERSION_212 ? "VBL_SURF" : "vertexblendsur";
    }

    @Override
    protected void readBody(AcisTokenInput input) throws AcisException {
        int geometryCount = input.readInt();
        // A negative count is rejected before any geometry is read; zero gives an empty list and
        // goes straight on to the integer and the accuracy.
        if (geometryCount < 0) {
            throw new AcisParseException(String.format("Invalid geometry count: %d!", geometryCount));
        }
        geometries = new ArrayList<>();
        for (int i = 0; i < geometryCount; ++i) {
            geometries.add(Geometry.readGeometry(input));
        }
        // These two fields follow the last geometry, so they line up only if every geometry read
        // consumed exactly its own tokens.
        unknownValue = input.readInt();
        accuracy = input.readDouble();
    }

    @Override
    protected void writeBody(AcisWriter output) throws AcisException {
        // Mirrors readBody: the count, each tagged geometry, the integer, then the accuracy.
        output.writeInt(geometries.size());
        for (Geometry geometry : geometries) {
            Geometry.writeGeometry(output, geometry);
        }
        output.writeInt(unknownValue);
        output.writeDouble(accuracy);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        return CurveBearing.EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        // Geometries are appended after the base class's sub-nodes and numbered from 1, so the
        // first is "Geometry 1".
        Collection<Described<DescribableNode>> nodes = super.getSubIndexes();
        int i = 0;
        for (Geometry geometry : geometries) {
            nodes.add(Described.of(String.format("Geometry %d", ++i), geometry));
        }
        return nodes;
    }

    @Override
    public AttributeList describe(int version) {
        // Adds this class's two values to the base description; the geometries appear as sub-nodes
        // instead.
        return super.describe(version)
                .addAttribute("Unknown 1", unknownValue)
                .addAttribute("Accuracy", accuracy);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VertexBlendSurface)) {
            return false;
        }
        // The base-class fields must match before this class's fields are compared.
        if (!super.equals(o)) {
            return false;
        }

        VertexBlendSurface that = (VertexBlendSurface) o;
        // Accuracy uses DoubleUtil.areEqual, matched by DoubleUtil.hash in hashCode so equal
        // surfaces hash alike.
        return unknownValue == that.unknownValue && DoubleUtil.areEqual(that.accuracy, accuracy) && Objects.equals(geometries, that.geometries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), geometries, unknownValue, DoubleUtil.hash(accuracy));
    }

    /**
     * Base of the tagged geometry entries. Every subclass calls super.read and super.write before
     * handling its own fields, so the shared flags and value come first in the stream.
     */
    public abstract static class Geometry
            implements AcisEntity, DescribableNode {
        /**
         * Map for geometry factories, keyed by type name.
         * Synchronize on this map when accessing it.
         */
        private static final Map<String, SafeSupplier<Geometry>> FACTORIES = new HashMap<>();

        private double value;
        /**
         * These four are in the stream only from GEOMETRY_FLAGS_VERSION on; for older streams they
         * keep their defaults of false and null.
         */
        private boolean cross;
        private Vector3D vector;
        private boolean smoothU;
        private boolean smoothV;

        static Geometry readGeometry(AcisTokenInput input) throws AcisException {
            // The tag is read as an identifier, which matches the writeIdentifier call in
            // writeGeometry.
            String typeName = input.readIdentifier();
            SafeSupplier<Geometry> factory;
            synchronized (FACTORIES) {
                if (FACTORIES.isEmpty()) {
                    // Word and digit names map to the same class, so either spelling is accepted
                    // at any stream version; for example, "plane" and "1" both build a
                    // PlaneGeometry.
                    FACTORIES.put("pcurve", PCurveGeometry::new);
                    FACTORIES.put("0", PCurveGeometry::new);

                    FACTORIES.put("plane", PlaneGeometry::new);
                    FACTORIES.put("1", PlaneGeometry::new);

                    FACTORIES.put("circle", CircleGeometry::new);
                    FACTORIES.put("2", CircleGeometry::new);

                    FACTORIES.put("deg", DegreeGeometry::new);
                    FACTORIES.put("3", DegreeGeometry::new);
                }
                factory = FACTORIES.get(typeName);
            }
            if (factory == null) {
                throw new AcisException(String.format("Unknown type of geometry: %s!", typeName));
            }

            // The type name is consumed before read, so read must not read it again.
            Geometry geometry = factory.fetch();
            geometry.read(input);
            return geometry;
        }

        static void writeGeometry(AcisWriter output, Geometry geometry) throws AcisException {
            // The tag follows the output version, so a geometry read as "1" is written as "plane"
            // at version 2 or later.
            output.writeIdentifier(geometry.getTypeName(output.getVersion()));
            geometry.write(output);
        }

        @Override
        public void read(AcisTokenInput input) throws AcisException {
            // From GEOMETRY_FLAGS_VERSION on, the value is preceded by a cross flag, a vector and
            // the U and V smoothness flags; older streams hold only the value.
            if (input.getVersion() >= GEOMETRY_FLAGS_VERSION) {
                cross = input.readBoolean(CROSS_FLAG);
                vector = input.readVector();
                smoothU = input.readBoolean(SMOOTH_FLAG);
                smoothV = input.readBoolean(SMOOTH_FLAG);
            }
            value = input.readDouble();
        }

        @Override
        public void write(AcisWriter output) throws AcisException {
            // Must stay in step with read: the same version test and the same order, or the
            // stream misaligns.
            if (output.getVersion() >= GEOMETRY_FLAGS_VERSION) {
                output.writeBoolean(CROSS_FLAG, cross);
                output.writeVector(vector);
                output.writeBoolean(SMOOTH_FLAG, smoothU);
                output.writeBoolean(SMOOTH_FLAG, smoothV);
            }
            output.writeDouble(value);
        }

        @Override
        public AttributeList describe(int version) {
            AttributeList attributeList = new AttributeList(getClass(), String.format("<%s>", getTypeName(version)));
            // Applies the same version test as read, so the description lists only the fields the
            // stream carries at that version.
            if (version >= GEOMETRY_FLAGS_VERSION) {
                attributeList.addAttribute("Cross", cross)
                        .addAttribute("Vector", vector)
                        .addAttribute("Smooth in U", smoothU)
                        .addAttribute("Smooth in V", smoothV);
            }
            attributeList.addAttribute("Value", value);
            return attributeList;
        }
    }

    /**
     * After the shared part, a pcurve geometry holds a surface, the NURBS fields of its parametric
     * curve, a direction flag and a tolerance, in that order.
     */
    public static class PCurveGeometry extends Geometry {
        private Surface surface;
        private NurbsData parametricCurve;
        private boolean directionReversed;
        private double tolerance;

        @Override
        public String getTypeName(int version) {
            // Example: at version 2.0 or later this is "pcurve"; before that it is "0".
            return version >= SINCE_VERSION_2 ? "pcurve" : "0";
        }

        @Override
        public void read(AcisTokenInput input) throws AcisException {
            super.read(input);
            this.surface = Surface.readSurface(input);
            // readFields fills an existing NurbsData, so a fresh one is created before reading.
            this.parametricCurve = new NurbsData();
            this.parametricCurve.readFields(input);
            this.directionReversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);
            this.tolerance = input.readDouble();
        }

        @Override
        public void write(AcisWriter output) throws AcisException {
            super.write(output);
            Surface.writeSurface(output, surface);
            parametricCurve.writeFields(output);
            output.writeBoolean(BooleanFormat.FORWARD_REVERSED, directionReversed);
            output.writeDouble(tolerance);
        }

        @Override
        public Collection<Described<CurveBearing>> getAttributes() {
            Collection<Described<CurveBearing>> dependencies = new LinkedList<>();
            // Exposes the surface and the parametric curve, in that order; describe adds only the
            // direction flag and the tolerance.
            dependencies.add(Described.of("Surface", surface));
            dependencies.add(Described.of("Parametric Curve", parametricCurve));
            return dependencies;
        }

        @Override
        public Collection<Described<DescribableNode>> getSubIndexes() {
            return DescribableNode.NO_REFERENCES;
        }

        @Override
        public AttributeList describe(int version) {
            return super.describe(version)
                    .addAttribute("Direction Reversed", directionReversed)
                    .addAttribute("Tolerance", tolerance);
        }

    }

    public static class PlaneGeometry extends Geometry {
        /**
         * Holds Vector3D.DEFAULT until read replaces it.
         */
        private Vector3D normal = Vector3D.DEFAULT;
        private double low;
        private double high;

        @Override
        public String getTypeName(int version) {
            return version >= SINCE_VERSION_2 ? "plane" : "1";
        }

        @Override
        public void read(AcisTokenInput input) throws AcisException {
            super.read(input);
            // After the shared part come the normal, low and high; write keeps the same order.
            this.normal = input.readVector();
            this.low = input.readDouble();
            this.high = input.readDouble();
        }

        @Override
        public void write(AcisWriter output) throws AcisException {
            super.write(output);
            output.writeVector(this.normal);
            output.writeDouble(this.low);
            output.writeDouble(this.high);
        }

        @Override
        public Collection<Described<CurveBearing>> getAttributes() {
            return CurveBearing.EMPTY_CURVES;
        }

        @Override
        public Collection<Described<DescribableNode>> getSubIndexes() {
            return DescribableNode.NO_REFERENCES;
        }

        @Override
        public AttributeList describe(int version) {
            return super.describe(version)
                    .addAttribute("Normal", normal)
                    .addAttribute("Low", low)
                    .addAttribute("High", high);
        }

    }

    public static class CircleGeometry extends Geometry {
        /**
         * From this version on, the reversed flag is written as a forward/reversed word rather
         * than an int, and the type-specific fields stop until SINCE_VERSION_2.
         */
        private static final int VERSION_SURFACE_FIELDS = AcisUtil.encodeVersion(1, 7);

        private AbstractCurve curve;
        /**
         * torusCenter stays Point3.ORIGIN, and pipe, twist1 and twist2 stay null, unless the
         * matching surface type is read.
         */
        private Point3 torusCenter = Point3.ORIGIN;
        private SurfaceType surfaceType;
        private double low;
        private double high;
        private boolean reversed;
        private NurbsData pipe;
        private boolean pipeReversed;
        private double pipeTolerance;
        private Vector3D twist1;
        private Vector3D twist2;

        @Override
        public String getTypeName(int version) {
            return version >= SINCE_VERSION_2 ? "circle" : "2";
        }

        @Override
        public void read(AcisTokenInput input) throws AcisException {
            super.read(input);
            this.curve = AbstractCurve.readCurve(input);
            // Read before the alternatives because its value decides which fields follow.
            this.surfaceType = input.readEnum(SurfaceType.class, SurfaceType::fromCode);
            // surface alternatives
            if (input.getVersion() < VERSION_SURFACE_FIELDS || input.getVersion() >= SINCE_VERSION_2) {
                // Type fields exist only for versions below VERSION_SURFACE_FIELDS or from
                // SINCE_VERSION_2 on; between the two, none are read even for a torus. Cylinder
                // has no case and reads nothing extra.
                switch (surfaceType) {
                    case Torus: {
                        this.torusCenter = input.readPoint();
                        break;
                    }
                    case Pipe: {
                        this.pipe = new NurbsData();
                        this.pipe.readFields(input);
                        this.pipeReversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);
                        this.pipeTolerance = input.readDouble();
                        break;
                    }
                    case GivenTwist: {
                        this.twist1 = input.readVector();
                        this.twist2 = input.readVector();
                        break;
                    }
                }
            }
            // Low and high follow in every version.
            this.low = input.readDouble();
            this.high = input.readDouble();
            // Example: before VERSION_SURFACE_FIELDS an int of 2 reads as reversed, and write then
            // emits 1, so a rewrite always stores 0 or 1.
            if (input.getVersion() >= VERSION_SURFACE_FIELDS) {
                this.reversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);
            } else {
                this.reversed = input.readInt() != 0;
            }
        }

        @Override
        public void write(AcisWriter output) throws AcisException {
            super.write(output);
            AbstractCurve.writeCurve(output, this.curve);
            output.writeEnum(this.surfaceType);
            // Uses the same version window as read. For a Pipe, pipe must be non-null here.
            if (output.getVersion() < VERSION_SURFACE_FIELDS || output.getVersion() >= SINCE_VERSION_2) {
                switch (surfaceType) {
                    case Torus: {
                        output.writePoint(this.torusCenter);
                        break;
                    }
                    case Pipe: {
                        this.pipe.writeFields(output);
                        output.writeBoolean(BooleanFormat.FORWARD_REVERSED, this.pipeReversed);
                        output.writeDouble(this.pipeTolerance);
                        break;
                    }
                    case GivenTwist: {
                        output.writeVector(this.twist1);
                        output.writeVector(this.twist2);
                        break;
                    }
                }
            }
            output.writeDouble(this.low);
            output.writeDouble(this.high);
            // Same split as read: a flag word from VERSION_SURFACE_FIELDS on, otherwise 1 or 0.
            if (output.getVersion() >= VERSION_SURFACE_FIELDS) {
                output.writeBoolean(BooleanFormat.FORWARD_REVERSED, this.reversed);
            } else {
                output.writeInt(this.reversed ? 1 : 0);
            }
        }

        @Override
        public Collection<Described<CurveBearing>> getAttributes() {
            Collection<Described<CurveBearing>> dependencies = new LinkedList<>();
            dependencies.add(Described.of("Curve", this.curve));
            // pipe is set only when a Pipe type was read inside the version window, so other
            // circle geometries report only the curve.
            if (pipe != null) {
                dependencies.add(Described.of("Pipe Curve", this.pipe));
            }
            return dependencies;
        }

        @Override
        public Collection<Described<DescribableNode>> getSubIndexes() {
            return DescribableNode.NO_REFERENCES;
        }

        @Override
        public AttributeList describe(int version) {
            AttributeList attributeList = super.describe(version)
                    .addAttribute("Type", surfaceType);
            // Same version window as read and write; the pipe curve itself is listed by
            // getAttributes, so only its flag and tolerance appear here.
            if (version < VERSION_SURFACE_FIELDS || version >= SINCE_VERSION_2) {
                switch (surfaceType) {
                    case GivenTwist: {
                        attributeList.addAttribute("Twist 1", twist1)
                                .addAttribute("Twist 2", twist2);
                        break;
                    }
                    case Torus: {
                        attributeList.addAttribute("Torus Center", torusCenter);
                        break;
                    }
                    case Pipe: {
                        attributeList.addAttribute("Pipe Reversed", pipeReversed)
                                .addAttribute("Pipe Tolerance", pipeTolerance);
                        break;
                    }
                }
            }
            attributeList.addAttribute("Low", low)
                    .addAttribute("High", high)
                    .addAttribute("Reversed", reversed);
            return attributeList;
        }

        /**
         * Surface types of a circle geometry, read and written as lowercase codes; the type
         * decides which extra fields the stream holds, and fromCode gives null for an unknown
         * code.
         */
        public enum SurfaceType implements IndexNameResolver {
            Cylinder("cylinder"),
            Torus("torus"),
            Pipe("pipe"),
            GivenTwist("given_twist");
            private static final SurfaceType[] VALUES = SurfaceType.values();
            private final static Map<String, SurfaceType> BY_CODE = new HashMap<>();

            static {
                for (SurfaceType e : VALUES) {
                    BY_CODE.put(e.code, e);
                }
            }

            private final String code;

            SurfaceType(String code) {
                this.code = code;
            }

            public static SurfaceType fromCode(String code) {
                return BY_CODE.get(code);
            }

            @Override
            public String nameOf(int version) {
                return code;
            }

        }

    }

    /**
     * After the shared part, a degree geometry holds three vectors in a fixed order.
     */
    public static class DegreeGeometry extends Geometry {
        private Vector3D vector1;
        private Vector3D vector2;
        private Vector3D vector3;

        @Override
        public String getTypeName(int version) {
            return version >= SINCE_VERSION_2 ? "deg" : "3";
        }

        @Override
        public void read(AcisTokenInput input) throws AcisException {
            super.read(input);
            // write emits the vectors in the same order, starting with vector1, or the stream
            // would misalign.
            this.vector1 = input.readVector();
            this.vector2 = input.readVector();
            this.vector3 = input.readVector();
        }

        @Override
        public void write(AcisWriter output) throws AcisException {
            super.write(output);
            output.writeVector(vector1);
            output.writeVector(vector2);
            output.writeVector(vector3);
        }

        @Override
        public Collection<Described<CurveBearing>> getAttributes() {
            return CurveBearing.EMPTY_CURVES;
        }

        @Override
        public Collection<Described<DescribableNode>> getSubIndexes() {
            return DescribableNode.NO_REFERENCES;
        }

        @Override
        public AttributeList describe(int version) {
            return super.describe(version)
                    .addAttribute("Vector 1", vector1)
                    .addAttribute("Vector 2", vector2)
                    .addAttribute("Vector 3", vector3);
        }
    }
}
