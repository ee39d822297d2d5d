/*
 * Keeps the ACIS solid data of a drawing entity and moves it between DXF groups, DWG blocks, a
 * parsed AcisDocument and drawing output. The constructor picks one of two Storage implementations
 * from the drawing version. TextStorage holds SAT text lines in the entity itself. AcisStorage
 * keeps only a flag and an id, and reads SAB bytes from the drawing's ACDS table by this object.
 * The read methods feed groups into the storage, and validate calls flush once parsing is done.
 * writeTo, getAcisFile, drawWith and collectProperties all go through that same storage, and
 * copies get a fresh storage bound to the target entity.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisExceptionBase;
import de.torrino.acis.PrematureEndException;
import de.torrino.util.debug.Debug;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import unnamed.DxfValueType;
import unnamed.EmptyArrays;
import unnamed.Lists;
import unnamed.NamedValue;
import unnamed.Option;
import unnamed.OrderedPair;
import unnamed.ParseContext;
import unnamed.ParametricSurface;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.SampleSettings;
import unnamed.PointCollector;
import unnamed.PreparationListener;
import unnamed.RecordWritable;
import unnamed.Sink3D;
import unnamed.SurfaceElement;
import unnamed.Tolerance;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * Superclass of database records holding ACIS geometries.
 */
public abstract class AcisGeometry<T extends AcisGeometry<T>> extends Entity<T>
{
    /** Indicates whether experimental features should be enabled. */
    public static final boolean experimentalSupport =
            de.torrino.util.ImageUtils.getBoolean("acis.experimental.support", false);

    /** Indicates whether to dump the SAT/SAB data of all entities. */
    public static final boolean dumpEnabled =
            de.torrino.util.ImageUtils.getBoolean("acis.dump", false);

    /** Tolerance used for ACIS geometries. */
    public static final Tolerance tolerance = new Tolerance(0.01, false);

    /** Indicates whether to write ACIS data to stdout for debug purposes. */
    private static final boolean outputEnabled =
            de.torrino.util.ImageUtils.getBoolean("sat.output", false);

    /**
     * Matches CRLF, LF or CR; CRLF is tried first so a Windows line break counts as one break, not
     * two.
     */
    private static final Pattern newlinePattern = Pattern.compile("\r\n|\n|\r");

    @Override
    protected void copyFrom(final CopyTarget<?> source,
                            final DatabaseSession session) {
        super.copyFrom(source, session);
        final Storage sourceStorage = ((AcisGeometry<?>) source).storage;
        // The target-taking copyFor overloads make the new storage an inner instance of this copy;
        // the one-argument copyFor passes the storage's own outer entity, which is the source.
        if(sourceStorage instanceof AcisGeometry<?>.TextStorage) {
            storage = ((AcisGeometry<?>.TextStorage) sourceStorage).copyFor(this, session);
        } else if(sourceStorage instanceof AcisGeometry<?>.AcisStorage) {
            storage = ((AcisGeometry<?>.AcisStorage) sourceStorage).copyFor(this, session);
        } else {
            storage = sourceStorage.copyFor(session);
        }
    }

    /**
     * Maps each character on its own. Space and control characters below space stay as they are.
     * Characters from '?' to '_' (which includes '^') become 159 minus their code, and all others
     * are XORed with 0x5f. For example 'A' (65) becomes 94 '^', and 'a' (0x61) becomes 0x61 ^ 0x5f
     * = 0x3e '>'. readString applies it to the values of groups 1 and 3.
     */
    public static String convertText(final String text) {
        final int length = text.length();
        final StringBuilder sb = new StringBuilder(length);
        for(int i = 0; i < length; ++i) {
            final char ch = text.charAt(i);
            if(ch == ' ') {
                sb.append(ch);
            } else if(ch < ' ') {
                sb.append(ch);
            } else if(ch == '^') {
                sb.append((char)(159 - ch));
            } else if(ch >= '?' && ch <= '_') {
                sb.append((char)(159 - ch));
            } else {
                sb.append((char)(ch ^ 0x5f));
            }
        }

        return sb.toString();
    }

    /**
     * TextStorage.writeTo passes each stored line through this before writing groups 1 and 3.
     */
    public static String mapText(final String text) {
        return convertText(text);
    }

    @Override
    public boolean readShort(final short groupCode,
                                     final short value,
                                     final ParseContext parser) {
        // Group 70 goes to setVersion and group 290 to setEnabled; each storage accepts only one
        // of them and logs an error for the other, yet the group still counts as consumed.
        switch(groupCode) {
            case 70:
                storage.setVersion(value);
                return true;
            case 290:
                storage.setEnabled(value != 0);
                return true;
            default:
                return super.readShort(groupCode, value, parser);
        }
    }

    @Override
    public boolean readString(final short groupCode,
                                      final String value,
                                      final ParseContext parser) {
        // Group 3 extends the current last line, and group 1 extends it and then opens a new empty
        // line, so a long line arrives as 3s ended by a 1. Groups 3 and 1 in a row give one line
        // made of both converted values, followed by an empty line that flush later drops. With
        // AcisStorage both groups throw InvalidVersionException. Group 350 sets the owner only
        // once its handle resolves.
        switch(groupCode) {
            case 1:
                storage.appendToLastLine(convertText(value));
                storage.addLine("");
                return true;
            case 2:
                storage.setUuid(value);
                return true;
            case 3:
                storage.appendToLastLine(convertText(value));
                return true;
            case 350:
                parser.whenHandleResolved(Handle.parseHandle(value), owner ->
                        ownerRef = owner);
                return true;
            default:
                return super.readString(groupCode, value, parser);
        }
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
        return getDependencies().with(EntityType.ComplexShape);
    }

    @Override
    public void collectChildren(final PreparationListener pl) {
        // Only drawings that report isAcadVersion get their storage prepared; both storages'
        // prepare methods are empty.
        if(getDrawing().isAcadVersion()) {
            storage.prepare(pl);
        }
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
        // Nothing is written unless the drawing reports isAcadVersion. The order is the entity
        // header, then the storage groups (70 and 1/3 for text, 290 and 2 for ACDS), then the
        // owner as group 350 from V2007 on.
        if(getDrawing().isAcadVersion()) {
            writeEntity(writer, true);
            storage.writeTo(writer);

            if(writer.getVersion().isAtLeast(DocumentVersion.V2007)) {
                writer.writeHandleIfChanged(350, ownerRef, null);
            }
        }
    }

    @Override
    public String getClassName() {
        return "AcDbModelerGeometry";
    }

    @Override
    public boolean validate(final ParseContext parser) {
        // flush runs after the base validation, so the empty line left by the last group 1 is
        // removed, and any dump or console output shows the complete data once.
        final boolean result = super.validate(parser);
        storage.flush();
        return result;
    }

    public void setOwner(final Handle reference) {
        ownerRef = reference;
    }

    public void addEntry(final IndexedValue entry) {
        entries.add(entry);
    }

    /**
     * Builds a new document on each call: TextStorage parses the joined lines and AcisStorage
     * parses the ACDS bytes, so repeated calls repeat the parsing.
     */
    public AcisDocument getAcisFile() throws AcisExceptionBase {
        return storage.getAcisFile();
    }

    /**
     * Writes the bytes to the path formed as drawing file, DXF name and object joined by
     * underscores, with the extension appended. Empty data or a drawing without a file name writes
     * nothing, and any failure, Throwable included, is only logged as a warning.
     */
    private void dumpToFile(final byte[] data, final String extension) {
        if(data.length == 0) {
            return;
        }
        final String drawFile = getDrawing().getFileName();
        if(drawFile != null) {
            try (final OutputStream fos = Files.newOutputStream(
                    Paths.get(String.format("%s_%s_%s.%s",
                                            drawFile, getDxfName(),
                                            getObject(), extension)))) {
                fos.write(data);
            } catch(final Throwable e) {
                Debug.warn(e);
            }
        }
    }

    /**
     * Only non-empty text is dumped; with AcisStorage the text is parsed first, so a parse error
     * surfaces as AcisExceptionBase.
     */
    public void setSatText(final String satText) throws AcisExceptionBase {
        if(AcisGeometry.dumpEnabled && !satText.isEmpty()) {
            dumpToFile(satText.getBytes(StandardCharsets.UTF_8), "sat");
        }
        storage.setSatText(satText);
    }

    /**
     * The bytes are parsed into a document before the storage gets them; TextStorage turns that
     * document back into SAT lines.
     */
    public void setSabData(final byte[] sabData) throws AcisExceptionBase {
        if(dumpEnabled) {
            dumpToFile(sabData, "sab");
        }
        storage.setAcisFile(AcisDocument.fromBytes(sabData));
    }

    /**
     * Takes one block of ACIS data read from a DWG file: SAB bytes become the document, SAT text
     * goes to the text lines, where a block may end inside a line.
     */
    public void addAcisData(final byte[] block) {
        // A block counts as binary only if SabReader sees its header, and such a block is taken
        // whole as SAB data. Any exception from the check or the parse is logged and the block is
        // dropped.
        try {
            if(de.torrino.acis.SabReader.isBinaryHeader(new java.io.ByteArrayInputStream(block))) {
                setSabData(block);
                return;
            }
        } catch(final Exception e) {
            Debug.error(e);
            return;
        }
        // ISO-8859-1 maps each byte to one char, so no byte is lost, and limit -1 keeps trailing
        // empty parts. The first part extends the open line and each later part starts a new one.
        // After a line "x", the block "ab\ncd\n" splits into "ab", "cd" and "", giving the lines
        // "xab", "cd" and an empty line that the next block extends.
        final String[] parts = newlinePattern.split(new String(block, StandardCharsets.ISO_8859_1), -1);
        storage.appendToLastLine(parts[0]);
        for(int i = 1; i < parts.length; i++) {
            storage.addLine(parts[i]);
        }
    }

    /**
     * Tells whether the geometry carries data beyond the ACIS data that is not read; none by
     * default.
     */
    public boolean hasExtendedData() {
        return false;
    }

    /**
     * Returns the id of the ACIS geometry, or null when it has none.
     */
    public String getIdentifier() {
        return storage.getUuid();
    }

    /**
     * Stores the value as the storage's id, as group 2 does; TextStorage only logs an error.
     */
    public void loadSatText(final String value) {
        storage.setUuid(value);
    }

    @Override
    public void collectProperties(final Consumer<Property> out) {
        super.collectProperties(out);
        storage.collectProperties(out);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void drawWith(final Sink3D out,
                         final Transform transform,
                         final CompletionMode mode,
                         final boolean accessTypeB) {
        // Converts the document into prepared surfaces through a PointCollector and logs each
        // conversion error with its face. It then adds to the sink every boundary point of each
        // surface's sampled section, after the transform. An ACIS failure is logged and ends
        // drawing with whatever points were already added.
        try {
            final AcisDocument adoc = getAcisFile();
            final PointCollector collector =
                    new PointCollector(adoc.getVersion(), Option.PreparedSurfaces);
            adoc.applyPostProcessors(collector, getEffectiveColor());
            for(final OrderedPair error : collector.getErrors()) {
                Debug.error("Error when converting %0 (face %1): %2",
                            this, error.first, error.second);
            }
            final Collection<?> pss = collector.getPreparedSurfaces();
            if(pss.isEmpty()) {
                Debug.warn("No surfaces created for entity %0.", this);
            } else {
                // The collector hands back an untyped collection; the cast to SurfaceElement is
                // what the unchecked suppression covers.
                for(final SurfaceElement ps : (Collection<SurfaceElement>) pss) {
                    // Each surface is sampled on an 8 by 8 grid and its outline taken.
                    final ParametricSurface.SubSurface section = ps.getSurfaceData().sectionOf(8, 8, SampleSettings.EIGHT_POINTS);
                    for(final PolylineCurve<Point3> outline : section.getBoundaryCurves()) {
                        for(final Point3 point : outline) {
                            out.add(transform.transform(point));
                        }
                    }
                }
            }
        } catch(AcisExceptionBase e) {
            Debug.error(e);
        }
    }

    /**
     * Renders toString followed by each storage line indented by two spaces, all inside braces;
     * TextStorage.flush prints this when sat.output is on.
     */
    public String describe() {
        final String indent = "  ";
        final String[] lines = storage.getLines();
        final StringBuilder output = new StringBuilder();
        output.append(toString()).append(" {\n");
        for(final String line : lines) {
            output.append(indent).append(line).append('\n');
        }
        output.append("}");

        return output.toString();
    }

    /**
     * This interface is an abstraction of the way how ACIS data is stored
     * internally.
     */
    protected interface Storage extends PropertyCollector, RecordWritable {
        void setEnabled(boolean enabled);

        void setUuid(String uuid);

        /** The geometry's id, or null when the storage keeps none. */
        String getUuid();

        void setVersion(short version);

        AcisDocument getAcisFile() throws AcisExceptionBase;

        void setAcisFile(AcisDocument doc);

        void setSatText(String satText) throws AcisExceptionBase;

        String[] getLines();

        /**
         * addLine and appendToLastLine build the text group by group while reading; flush closes
         * that building once parsing ends.
         */
        void addLine(String line);

        void appendToLastLine(String text);

        void flush();

        Storage copyFor(final DatabaseSession session);
    }

    /**
     * Storage of ACIS data as SAT text lines.
     */
    private class TextStorage implements Storage
    {
        /**
         * Group 290 has no place in text storage; the value is logged and dropped.
         */
        @Override
        public void setEnabled(final boolean value) {
            Debug.error("set() unsupported in versions before %0!",
                        DocumentVersion.V2013_2017);
        }

        /**
         * Text storage keeps no id, so getUuid returns null whatever is passed here.
         */
        @Override
        public void setUuid(final String value) {
            Debug.error("setUUID() unsupported in versions before %0!",
                        DocumentVersion.V2013_2017);
        }

        @Override
        public String getUuid() {
            return null;
        }

        public short getVersion() {
            return version;
        }

        @Override
        public void setVersion(final short value) {
            version = value;
        }

        @Override
        public AcisDocument getAcisFile() throws AcisExceptionBase {
            // Parses the lines joined by "\n" on every call.
            return AcisDocument.parse(getText());
        }

        @Override
        public void setAcisFile(final AcisDocument doc) {
            // Goes through setSatText, so a change event fires only when the text differs; a
            // conversion error is logged and the current lines stay.
            try {
                setSatText(doc.toText(false));
            } catch(AcisExceptionBase e) {
                Debug.error(e);
            }
        }

        /**
         * Replaces the stored lines, dropping a last line which is blank.
         * @param text lines of ACIS data.
         */
        /*default*/ void setLines(String... text) {
            // Needs at least one element, since text[length - 1] is read; for "a", "b", " " only
            // "a" and "b" are kept.
            int length = text.length;
            if(text[length - 1].trim().isEmpty()) {
                --length;
            }

            lines.clear();
            lines.addAll(Lists.slice(text, 0, length));
        }

        @Override
        public void setSatText(final String newText) {
            final String prevText = getText();

            // Comparing with the joined current lines means the same text neither touches the list
            // nor fires AC.ACIS.satCode; Pattern.split also drops trailing empty strings.
            if(!newText.equals(prevText)) {
                setLines(newlinePattern.split(newText));
                fireChange("AC.ACIS.satCode", prevText, newText);
            }
        }

        public String getText() {
            // Joins with "\n" whatever break the input used, so a text set with CRLF comes back
            // with LF only.
            return Lists.join("\n", lines);
        }

        @Override
        public String[] getLines() {
            return lines.toArray(EmptyArrays.EMPTY_STRINGS);
        }

        @Override
        public void addLine(final String text) {
            lines.add(text);
        }

        @Override
        public void appendToLastLine(String text) {
            // An empty list first gets a line so the text has somewhere to go.
            if(lines.isEmpty()) {
                addLine("");
            }

            int idx = lines.size() - 1;
            String existing = lines.get(idx);
            lines.set(idx, existing + text);
        }

        @Override
        public void flush() {
            // Remove the last line if it is empty.
            if(!lines.isEmpty()) {
                int lastIdx = lines.size() - 1;
                if("".equals(lines.get(lastIdx))) {
                    lines.remove(lastIdx--);
                }
                // Repair an end marker where "AC" was stored as a control character.
                if(lines.get(lastIdx).startsWith("End-of-\u001cIS-data")) {
                    Debug.warn("Trying to repair broken SAT data!");
                    lines.set(lastIdx, "End-of-ACIS-data");
                    // When the end marker sits at index 2 or later, the line at index 1 gets the
                    // same repair.
                    if(lastIdx > 1) {
                        lines.set(1, lines.get(1).replace("\u001c", "AC"));
                    }
                }
            }
            // Console and file output come after the repair so they show the final lines.
            if(outputEnabled) {
                System.out.println(describe());
            }
            if(dumpEnabled) {
                final String text = getText();
                dumpToFile(text.getBytes(StandardCharsets.UTF_8), "sat");
            }
        }

        @Override
        public void prepare(final PreparationListener pl) {
        }

        @Override
        public void writeTo(final TrackingWriter writer) {
            // Group 70 comes first, then each line is passed through mapText and written as groups
            // 1 and 3, the pair that readString joins again.
            writer.writeShort(70, getVersion());
            for(final String text : lines) {
                AbstractDbObject.writeLongString(writer, 1, 3, mapText(text));
            }
        }

        @Override
        public void collectProperties(final Consumer<Property> out) {
            // The property codes match the groups written by writeTo: 70 for the version, 1 and 3
            // for the text.
            out.accept(PropertyFactory.createCoded("infREGIONacisCodeVersion", version, 70));
            out.accept(PropertyFactory.createCoded("infREGIONsatText", getText(), 1, 3));
        }

        @Override
        public Storage copyFor(final DatabaseSession session) {
            return copyFor(AcisGeometry.this, session);
        }

        private Storage copyFor(final AcisGeometry<?> target, final DatabaseSession session) {
            // The copy gets its own list of the lines, so edits do not reach the source.
            final AcisGeometry<?>.TextStorage copy = target.new TextStorage();
            copy.lines.addAll(lines);
            copy.version = version;

            return copy;
        }

        /**
         * A new storage starts with no lines and version 1.
         */
        private TextStorage() {
            lines = new LinkedList<>();
        }

        private TextStorage(final TextStorage source) {
            lines = new ArrayList<>(source.lines);
            version = source.version;
        }

        /** The ACIS data, as text lines. */
        private final List<String> lines;
        /** The ACIS code version */
        private short version = 1;
    }

    /**
     * Storage of ACIS data in the drawing's ACDS data.
     */
    private class AcisStorage implements Storage
    {
        @Override
        public void setEnabled(final boolean value) {
            enabled = value;
        }

        @Override
        public void setUuid(final String value) {
            uuid = value;
        }

        /** The nil id marks no geometry of its own, so it counts as none. */
        @Override
        public String getUuid() {
            return "{00000000-0000-0000-0000-000000000000}".equals(uuid) ? null : uuid;
        }

        @Override
        public void setVersion(final short value) {
            // The group 70 code version is not kept here; the value is logged and dropped.
            Debug.error("setAcisCodeVersion() unsupported in " +
                                "versions %0 and newer!",
                        DocumentVersion.V2013_2017);
        }

        @Override
        public void setAcisFile(final AcisDocument doc) {
            throw new UnexpectedGroupException("Not yet implemented!");
        }


        @Override
        public AcisDocument getAcisFile() throws PrematureEndException {
            // Follows the ACDS table, this object's solid record, its ASM_Data entry and a
            // byte-array value. Any missing step, other value type or failed parse (which is
            // logged) ends in PrematureEndException, never in null.
            final DictionaryTable acds = getDrawing().getAcdsData();
            if(acds != null) {
                final AcdsRecord solidRecord = acds.getSolidRecord(getObject());
                if(solidRecord != null) {
                    final NamedValue rec = solidRecord.getRecord("ASM_Data");
                    if(rec != null) {
                        if(rec.getValue().getCore() == DxfValueType.ByteArray) {
                            try {
                                final byte[] content = (byte[]) rec.getValue().getValue();
                                if(AcisGeometry.dumpEnabled) {
                                    dumpToFile(content, "sab");
                                }
                                return AcisDocument.fromBytes(content);
                            } catch(Exception e) {
                                Debug.error(e);
                            }
                        }
                    }
                }
            }
            throw new PrematureEndException();
        }

        @Override
        public String[] getLines() {
            final String text = readText();
            // An unreadable document gives an empty array rather than null.
            return (text == null) ? EmptyArrays.EMPTY_STRINGS : newlinePattern.split(text);
        }

        @Override
        public void setSatText(final String text) throws AcisExceptionBase {
            final AcisDocument adoc = AcisDocument.parse(text);
            setAcisFile(adoc);
        }

        /**
         * Returns null instead of throwing when the document cannot be read or turned into text;
         * the error is logged either way.
         */
        private String readText() {
            AcisDocument adoc = null;
            try {
                adoc = getAcisFile();
            } catch(AcisExceptionBase e) {
                Debug.error(e);
            }
            if(adoc == null) {
                return null;
            } else {
                try {
                    return adoc.toText(false);
                } catch(AcisExceptionBase e) {
                    Debug.error(e);
                    return null;
                }
            }
        }

        @Override
        public void addLine(final String text) {
            // Text cannot be built group by group here, so groups 1 and 3 and text blocks from
            // addAcisData all end in InvalidVersionException.
            throw new InvalidVersionException("err!ForbiddenVersion");
        }

        @Override
        public void appendToLastLine(final String text) {
            throw new InvalidVersionException("err!ForbiddenVersion");
        }

        @Override
        public void flush() {
            // no op!
        }

        @Override
        public void prepare(final PreparationListener pl) {
        }

        @Override
        public void writeTo(final TrackingWriter writer) {
            // Only the flag and the id are written; the geometry itself stays in the ACDS data.
            writer.writeBoolean(290, enabled);
            writer.writeString(2, uuid);
        }

        @Override
        public void collectProperties(final Consumer<Property> out) {
            out.accept(PropertyFactory.createBooleanCoded("infREGIONflag", enabled, 290));
            out.accept(PropertyFactory.createCoded("infREGIONuuid", uuid, 2));
            // The SAT text property is added only when the ACDS data can be read.
            final String text = readText();
            if(text != null) {
                out.accept(PropertyFactory.createCoded("infREGIONsatText", text, 1, 3));
            }
        }

        private String newGuid() {
            // Puts braces around a random UUID, the same shape as the nil id.
            return String.format("{%s}", UUID.randomUUID());
        }

        @Override
        public Storage copyFor(final DatabaseSession session) {
            return copyFor(AcisGeometry.this, session);
        }

        private Storage copyFor(final AcisGeometry<?> target, final DatabaseSession session) {
            final AcisGeometry<?>.AcisStorage copy = target.new AcisStorage();

            copy.enabled = enabled;
            // With the rwtest property the id is kept as is. Otherwise a nil id stays nil and any
            // other id is replaced by a fresh one, and the source's solid record, if present, is
            // copied into the ACDS table through the session.
            if(de.torrino.util.ImageUtils.getBoolean("rwtest", false)) {
                copy.uuid = uuid;
            } else {
                copy.uuid = "{00000000-0000-0000-0000-000000000000}".equals(uuid) ?
                        "{00000000-0000-0000-0000-000000000000}" : newGuid();
                final DictionaryTable acds = getDrawing().getAcdsData();
                if(acds != null) {
                    final AcdsRecord rec = acds.getSolidRecord(getObject());
                    if(rec != null) {
                        acds.addRecord(new AcdsRecord(rec, session));
                    }
                }
            }

            return copy;
        }

        /** The flag stored in group 290. */
        private boolean enabled;
        /** The ACIS geometry's ID. */
        private String uuid = "{00000000-0000-0000-0000-000000000000}";
    }

    /**
     * Holder for parsed ACIS records: shells and faces are appended to linked lists in call order,
     * and style starts at Point3.ORIGIN until setStyle.
     */
    public static class AcisData
    {
        /**
         * Stores the copy made by mutableCopy, not the caller's point.
         */
        public void setStyle(Point3 style) {
            this.style = style.mutableCopy();
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void addShell(ShellRecord shell) {
            shells.add(shell);
        }

        public void addFace(FaceRecord face) {
            faces.add(face);
        }

        public void setAcisFile(AcisDocument doc) {
            this.acisFile = doc;
        }

        public static final class FaceRecord
        {
            /**
             * The loops list is kept as given, without a copy.
             */
            public FaceRecord(final int id,
                              final Point3 style,
                              final Vector3D origin,
                              final Vector3D normal,
                              final boolean reversed,
                              final List<ShellRecord> loops) {
                this.id = id;
                this.style = style;
                this.origin = origin;
                this.normal = normal;
                this.reversed = reversed;
                this.loops = loops;
            }

            private final int id;
            private final Point3 style;
            private final Vector3D origin;
            private final Vector3D normal;
            private final boolean reversed;
            private final List<ShellRecord> loops;
        }

        public static final class ShellRecord
        {
            public ShellRecord(final byte type, final int sense,
                               final short attrCount, final int attrLink,
                               final List<Point3> attributes,
                               final CurveRecord box) {
                this.type = type;
                this.sense = sense;
                this.attrCount = attrCount;
                this.attrLink = attrLink;
                // Keeps a read-only view of the caller's list, so this record cannot change it,
                // though the caller still can.
                this.attributes = Collections.unmodifiableList(attributes);
                this.parentBox = box;
            }

            private final byte type;
            private final int sense;
            private final short attrCount;
            private final int attrLink;
            private final List<Point3> attributes;
            private final CurveRecord parentBox;
        }

        public static final class CurveRecord
        {
            public CurveRecord(final Vector3D origin, final Vector3D xAxis,
                               final Vector3D yAxis, final Vector3D zAxis,
                               final double scale, final boolean periodic,
                               final boolean closed, final boolean planar) {
                this.origin = origin;
                this.xAxis = xAxis;
                this.yAxis = yAxis;
                this.zAxis = zAxis;
                this.scale = scale;
                this.periodic = periodic;
                this.closed = closed;
                this.planar = planar;
            }

            private final Vector3D origin;
            private final Vector3D xAxis;
            private final Vector3D yAxis;
            private final Vector3D zAxis;
            private final double scale;
            private final boolean periodic;
            private final boolean closed;
            private final boolean planar;
        }

        private Point3 style = Point3.ORIGIN;
        private int level;
        private List<ShellRecord> shells = new LinkedList<>();
        private List<FaceRecord> faces = new LinkedList<>();
        private AcisDocument acisFile;
    }

    /**
     * Pairs a material with an index and a count; addEntry appends these to the entity's entries.
     */
    public static class IndexedValue
    {
        public IndexedValue(final int index, final int count, final Material value) {
            this.index = index;
            this.count = count;
            this.value = value;
        }

        private final int index;
        private final int count;
        private final Material value;
    }

    private List<IndexedValue> entries = new LinkedList<>();
    /**
     * Set in the constructor and replaced only by copyFrom.
     */
    private Storage storage;
    /**
     * Comes from group 350 or setOwner, and is written back as group 350 from V2007 on.
     */
    private Handle ownerRef;

    protected AcisGeometry(final Drawing d) {
        super(d);
        // V2013_2017 and newer keep the geometry in the drawing's ACDS data; older versions keep
        // it as text lines in the entity.
        storage = d.getVersion().isAtLeast(DocumentVersion.V2013_2017) ?
                new AcisStorage() : new TextStorage();
    }
}
