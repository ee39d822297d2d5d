/*
 * Reads, writes and describes a refinement entity in one of two layouts chosen by the ACIS
 * version. From eyeRefinementVersion on, the fields are tagged: each key read from the input
 * selects a handler in the static handlers map, which reads the value into this object, until an
 * end_fields key. Writing walks the same map in insertion order and emits only the fields that are
 * set. Older versions use a fixed positional sequence of nine values. describe follows the same
 * version split, so the version given to each call decides which fields appear.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.PrematureEndException;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ACIS refinement entity.
 *
 */

public class Refinement extends Entity {

    /**
     * These tagged fields are boxed so that null can mean the tag was never read;
     * writeIntegerField and writeDoubleField skip null values, so unset fields are left out of
     * tagged output.
     */
    private Integer gridMode;
    private Integer triMode;
    private Integer surfMode;
    private Integer adjustMode;
    private Integer gradingMode;
    private Integer postCheckMode;
    private Double surfaceTolerance;
    private Double normalTolerance;
    private Double maxEdgeLength;
    private Double gridAspectRatio;
    private Integer maxGridLines;
    private Integer minUGridLines;
    private Integer minVGridLines;
    private Double silhouetteTolerance;
    private Double flatnessTolerance;
    private Double pixelAreaTolerance;
    private Integer calcMode;
    private Integer convMode;

    /**
     * These four fields belong only to the positional layout of versions before
     * eyeRefinementVersion; no tagged handler reads or writes them.
     */
    private int minLevel;
    private int maxLevel;
    private double maxAspectRatio;
    private int maxSidesMode;

    /**
     * From this version on the entity is written as eye_refinement.
     */
    private static final int eyeRefinementVersion = VERSION_2_0;

    public Refinement(AcisDocument owner) {
        super(owner);
    }

    @Override
    public String tagFor(int acisVersion) {
        // The same comparison picks the layout in readFields, writeFields and describe, so any
        // version at or above VERSION_2_0 gives eye_refinement and the tagged layout, and any
        // lower version gives refinement and the positional layout.
        return acisVersion >= eyeRefinementVersion ? "eye_refinement" : "refinement";
    }

    /**
     * Reads this entity's fields.
     *
     * @param input input
     * @throws AcisException on read errors
     */
    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        // This holds what input.getVersion() returns, compared with eyeRefinementVersion as a
        // version number.
        int acisVersion;

        // Superclass fields come first in the stream, so they must be read before the refinement
        // fields.
        super.readFields(input);
        // The layout follows the version of the input being read, not a version passed in by the
        // caller.
        acisVersion = input.getVersion();
        if (acisVersion >= eyeRefinementVersion) {
            String key;
            FieldHandler handler;

            // Each key is trimmed and lower-cased before lookup, so " STOL " matches the stol
            // handler. A key with no handler throws AcisException, and a key that appears twice
            // simply overwrites the earlier value.
            while (!"end_fields".equals(key = input.readString().trim().toLowerCase())) {
                if ((handler = handlers.get(key)) == null) {
                    throw new AcisException("Unexpected refinement tag: " + key);
                }
                handler.readValue(input, this);
            }
            // The terminator after end_fields is consumed here so that the next entity starts
            // cleanly.
            input.readTerminator();
        } else {
            // The positional order (minLevel, maxLevel, flatness, silhouette, surface, normal,
            // pixel area, aspect ratio, sides mode) must match the order used in writeFields.
            minLevel = input.readInt();
            maxLevel = input.readInt();
            flatnessTolerance = input.readDouble();
            silhouetteTolerance = input.readDouble();
            surfaceTolerance = input.readDouble();
            normalTolerance = input.readDouble();
            pixelAreaTolerance = input.readDouble();
            maxAspectRatio = input.readDouble();
            maxSidesMode = input.readInt();
            // Leftover text before the terminator is not parsed. When it is not blank it only
            // produces a warning naming the version and the text, and reading goes on.
            String terminator = input.readTerminator();
            if (!terminator.trim().equals("")) {
                Debug.warn("Encountered extra refinement data for version %0: \"%1\"",
                        input.getVersion(), terminator);
            }
        }
    }

    /**
     * Writes this entity's fields.
     *
     * @param output output
     * @throws AcisException on write errors
     */
    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);
        // The output version may differ from the one that was read, so an entity read in one
        // layout can be written in the other.
        if (output.getVersion() >= eyeRefinementVersion) {
            for (Map.Entry<String, FieldHandler> handlerEntry: handlers.entrySet()) {
                // LinkedHashMap iteration follows the put order of the static block, so keys come
                // out as grid, tri, surf and so on through conv, each one only if its field is
                // non-null, followed by end_fields.
                handlerEntry.getValue().writeValue(output, handlerEntry.getKey(), this);
            }
            output.writeSizedString("end_fields");
        } else {
            output.writeInt(minLevel);
            output.writeInt(maxLevel);
            // These five Double fields are unboxed here, so each of them must be non-null when
            // writing the positional layout.
            output.writeDouble(flatnessTolerance);
            output.writeDouble(silhouetteTolerance);
            output.writeDouble(surfaceTolerance);
            output.writeDouble(normalTolerance);
            output.writeDouble(pixelAreaTolerance);
            output.writeDouble(maxAspectRatio);
            output.writeInt(maxSidesMode);
            // maxEdgeLength goes after maxSidesMode only when it is non-null; the only code that
            // sets it is the hmax handler.
            if (maxEdgeLength != null) {
                output.writeDouble(maxEdgeLength);
            }
        }
    }

    /**
     * Entity visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Describes this entity.
     *
     * @param acisVersion ACIS version
     * @return descriptor attribute list
     */
    @Override
    public AttributeList describe(int acisVersion) {
        AttributeList attributes = super.describe(acisVersion);

        if (acisVersion >= eyeRefinementVersion) {
            // For tagged versions, every handler's label and current value is added in map order,
            // and the value is passed even when the field is null.
            for (FieldHandler handler: handlers.values()) {
                attributes.addAttribute(handler.getLabel(), handler.getValue(this));
            }
        } else {
            attributes.addAttribute("Minimum Level", minLevel);
            attributes.addAttribute("Maximum Level", maxLevel);
            attributes.addAttribute("Flatness Tolerance", flatnessTolerance);
            attributes.addAttribute("Silhouette Tolerance", silhouetteTolerance);
            attributes.addAttribute("Surface Tolerance", surfaceTolerance);
            attributes.addAttribute("Normal Tolerance", normalTolerance);
            attributes.addAttribute("Pixel Area Tolerance", pixelAreaTolerance);
            attributes.addAttribute("Maximum Aspect Ratio", maxAspectRatio);
            attributes.addAttribute("Maximum Sides Mode", maxSidesMode);
            // Maximum Edge Length is listed only when it has been set, which matches the condition
            // used in writeFields.
            if (maxEdgeLength != null) {
                attributes.addAttribute("Maximum Edge Length", maxEdgeLength);
            }
        }

        return attributes;
    }

    /** Handlers for the tagged refinement fields, keyed by tag in writing order. */
    private static final Map<String, FieldHandler> handlers;

    /**
     * Ties one tag to one field. readValue parses the value into a Refinement, writeValue emits
     * the tag and the value, and getValue returns the boxed field for describe. The label is the
     * display name used there.
     */
    private abstract static class FieldHandler {

        private final String label;

        FieldHandler(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * readFields has already consumed the key before this is called, so an implementation
         * reads only the value token.
         */
        abstract void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException;

        abstract void writeValue(AcisWriter output, String key, Refinement source);

        abstract Object getValue(Refinement refinement);

        /**
         * Writes nothing for null, so a key and its value are always written together or not at
         * all.
         */
        static void writeDoubleField(AcisWriter output, String key, Double value) {
            if (value != null) {
                output.writeSizedString(key);
                output.writeDouble(value);
            }
        }

        /**
         * Applies the same null rule as writeDoubleField to the integer mode and grid-line fields.
         */
        static void writeIntegerField(AcisWriter output, String key, Integer value) {
            if (value != null) {
                output.writeSizedString(key);
                output.writeInt(value);
            }
        }
    }

    static {
        // The LinkedHashMap keeps the put order below, which becomes both the tagged writing order
        // and the describe order.
        handlers = new LinkedHashMap<String, FieldHandler>();

        // Each key is lower-case because input keys are lower-cased before lookup. Integer fields
        // such as this one pair readInt with writeIntegerField.
        handlers.put("grid", new FieldHandler("Grid Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.gridMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.gridMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.gridMode;
            }
        });

        handlers.put("tri", new FieldHandler("Triangulation Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.triMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.triMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.triMode;
            }
        });

        handlers.put("surf", new FieldHandler("Surface Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.surfMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.surfMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.surfMode;
            }
        });

        handlers.put("adj", new FieldHandler("Adjust Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.adjustMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.adjustMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.adjustMode;
            }
        });

        handlers.put("grad", new FieldHandler("Grading Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.gradingMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.gradingMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.gradingMode;
            }
        });

        handlers.put("postcheck", new FieldHandler("Post Check Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.postCheckMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.postCheckMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.postCheckMode;
            }
        });

        // stol, ntol, dsil, flatness and pixarea fill the same fields as the positional layout, so
        // their values carry over when the entity is written in either layout.
        handlers.put("stol", new FieldHandler("Surface Tolerance") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.surfaceTolerance = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.surfaceTolerance);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.surfaceTolerance;
            }
        });

        handlers.put("ntol", new FieldHandler("Normal Tolerance") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.normalTolerance = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.normalTolerance);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.normalTolerance;
            }
        });

        // hmax is the only tagged field that the positional branch of writeFields and describe
        // also uses, and only when the field is set.
        handlers.put("hmax", new FieldHandler("Maximum Edge Length") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.maxEdgeLength = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.maxEdgeLength);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.maxEdgeLength;
            }
        });

        handlers.put("gridar", new FieldHandler("Grid Aspect Rafio") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.gridAspectRatio = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.gridAspectRatio);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.gridAspectRatio;
            }
        });

        // mgrid, ugrid and vgrid are integer counts, so they use readInt and writeIntegerField,
        // unlike the double tolerances around them.
        handlers.put("mgrid", new FieldHandler("Maximum Grid Lines") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.maxGridLines = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.maxGridLines);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.maxGridLines;
            }
        });

        handlers.put("ugrid", new FieldHandler("Minimum U Grid Lines") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.minUGridLines = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.minUGridLines);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.minUGridLines;
            }
        });

        handlers.put("vgrid", new FieldHandler("Minimum V Grid Lines") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.minVGridLines = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.minVGridLines);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.minVGridLines;
            }
        });

        handlers.put("dsil", new FieldHandler("Silhouette Tolerance") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.silhouetteTolerance = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.silhouetteTolerance);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.silhouetteTolerance;
            }
        });

        handlers.put("flatness", new FieldHandler("Flatness Tolerance") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.flatnessTolerance = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.flatnessTolerance);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.flatnessTolerance;
            }
        });

        handlers.put("pixarea", new FieldHandler("Pixel Area Tolerance") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.pixelAreaTolerance = input.readDouble();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeDoubleField(output, key, source.pixelAreaTolerance);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.pixelAreaTolerance;
            }
        });

        // calc and conv are integer modes placed at the end of the map, so when they are set they
        // are the last fields written before end_fields.
        handlers.put("calc", new FieldHandler("Calc Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.calcMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.calcMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.calcMode;
            }
        });

        // As the final put, conv fixes the end of the iteration order used by writeFields and
        // describe.
        handlers.put("conv", new FieldHandler("Conv Mode") {

            @Override
            public void readValue(AcisTokenInput input, Refinement target) throws AcisException, PrematureEndException {
                target.convMode = input.readInt();
            }

            @Override
            public void writeValue(AcisWriter output, String key, Refinement source) {
                writeIntegerField(output, key, source.convMode);
            }

            @Override
            public Object getValue(Refinement refinement) {
                return refinement.convMode;
            }
        });
    }
}
