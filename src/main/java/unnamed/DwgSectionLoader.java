/*
 * Loads an object-data section from a DWG reader. It reads the section header at the current
 * position and then the segment address map; every other segment position is resolved through that
 * map, relative to the section start. It decodes the data index and data segments, collecting each
 * record's bytes by handle, then reads the schema index, schema data and search segments. It can
 * dump them for debugging, and finally attaches the collected bytes to the matching handles in the
 * reader's dictionary table.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgUtils;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DwgSectionLoader {
    /**
     * Chosen by the dsread.dump property: RawSegments hex-dumps every mapped segment, and
     * ReadSegments dumps the decoded ones.
     */
    private enum DumpMode {
        None,
        RawSegments,
        ReadSegments;
    }

    private static final DumpMode debugMode;

    static {
        // A missing property means None; an unknown mode name is logged and also leaves the mode
        // at None.
        final String s = ImageUtils.getProperty("dsread.dump", (String) null);
        DumpMode mode = DumpMode.None;
        if (s != null) {
            try {
                mode = DumpMode.valueOf(s);
            } catch (IllegalArgumentException e) {
                Debug.debug(e);
            }
        }
        debugMode = mode;
    }

    /**
     * Start of the section header. Segment offsets and resolved entries are counted from here, and
     * getContext throws until this is set.
     */
    private BitPosition context;
    private SectionHeader header;
    private AddressMap segmentTable;

    private DataIndexTable dataIndex;
    private ClassSchemaSection schemaIndex;
    private SchemaSection searchIndex;

    /**
     * Blob pages cached by segment index, so each page is read only once per load.
     */
    private Map<Integer, DataPage> blobs = new HashMap<>();
    private Map<Integer, Collection<DataIndexTable.DataIndex>> dataIndexes;
    private Map<Integer, SchemaSegment> schemas;

    private Collection<AbstractSegment> segments = new ArrayList<>(32);
    /**
     * Record bytes keyed by raw handle value; a later record with the same handle replaces an
     * earlier one.
     */
    private Map<Long, byte[]> handleBytes = new HashMap<>();

    private DwgSectionLoader() {
    }

    /**
     * Seeks to pos and reads a header. If expectedId is non-null and differs from the type that
     * was read, the header's type is replaced with the expected one, so later code sees the
     * segment as it was addressed. A null expectedId keeps whatever type was read.
     */
    static SegmentHeader readSegment(DwgReader r, BitPosition pos, SegmentType.SegmentTypeId expectedId) throws EOFException {
        r.seek(pos);
        SegmentHeader header = new SegmentHeader(r);
        if (header.segmentType.getType() != expectedId && expectedId != null) {
            Debug.debug("Fixing invalid segment type name. Expected: \"%0\" but got \"%1\"", expectedId, header.segmentType);
            header = header.withSegmentType(SegmentType.typesByName.get(expectedId));
        }
        return header;
    }

    // Reads a zero-terminated string of 8-bit characters.
    static String readString(DwgReader r) {
        StringBuilder b = new StringBuilder();
        int c;
        // Reads one byte per step; e.g. the bytes 0x41 0x42 0x00 give "AB", and the terminating
        // zero is consumed but not stored.
        while ((c = r.readBits(8)) != 0) {
            b.append((char)c);
        }
        return b.toString();
    }

    private void readSections(DwgReader r) throws EOFException {
        final DictionaryTable dt = r.getDictionaryTable();
        // Must be captured before the header is read, because segmentIndexOffset and every
        // resolved entry are counted from this position.
        context = r.getPosition();
        header = new SectionHeader(r);
        {
            // The segment index is read first because all later segment positions are looked up
            // through it.
            BitPosition pos = context.addBytes(header.segmentIndexOffset);
            SegmentHeader indexSegmentHeader = readSegment(r, pos, SegmentType.SegmentTypeId.SegmentIndex);
            segmentTable = new AddressMap(r, header, indexSegmentHeader);
            segments.add(segmentTable);
        }

        BitPosition pos = segmentTable.resolveEntry(context, header.dataIndexSegmentIndex);
        {
            SegmentHeader indexSegmentHeader = readSegment(r, pos, SegmentType.SegmentTypeId.DataIndex);
            dataIndex = new DataIndexTable(r, indexSegmentHeader);
        }
        // getDataIndexes answers from this map, so it is filled before any DataSection, which
        // receives this loader, is built.
        dataIndexes = dataIndex.groupBySegment();
        segments.add(dataIndex);

        for (Map.Entry<Integer, Collection<DataIndexTable.DataIndex>> e: dataIndexes.entrySet()) {
            pos = segmentTable.resolveEntry(context, e.getKey());
            SegmentHeader segmentHeader = readSegment(r, pos, SegmentType.SegmentTypeId.Data);
            DataSection s = new DataSection(r, this, segmentHeader);
            segments.add(s);
            for (DataSection.RecordEntry re: s.getRecords()) {
                // Entries without a decoded record add no bytes.
                if (re.record != null) {
                    handleBytes.put(re.handle, re.record.getData());
                }
            }
        }

        pos = segmentTable.resolveEntry(context, header.schemaIndexSegmentIndex);
        {
            SegmentHeader schemaIndexHeader = readSegment(r, pos, SegmentType.SegmentTypeId.SchemaIndex);
            schemaIndex = new ClassSchemaSection(r, schemaIndexHeader);
        }
        segments.add(schemaIndex);
        schemas = new HashMap<>();
        // Each schema data segment is stored under its own segmentIndex.
        for (Integer segmentIndex: schemaIndex.getSegmentIndexes()) {
            pos = segmentTable.resolveEntry(context, segmentIndex);
            SegmentHeader segmentHeader = readSegment(r, pos, SegmentType.SegmentTypeId.SchemaData);
            SchemaSegment s = new SchemaSegment(r, segmentIndex, segmentHeader, schemaIndex);
            schemas.put(s.segmentIndex, s);
            segments.add(s);
        }

        pos = segmentTable.resolveEntry(context, header.searchSegmentIndex);
        {
            SegmentHeader searchHeader = readSegment(r, pos, SegmentType.SegmentTypeId.Search);
            searchIndex = new SchemaSection(r, searchHeader, schemaIndex);
        }
        segments.add(searchIndex);

        // Dumping runs after every segment is read, so ReadSegments shows the decoded state; None
        // does nothing.
        switch (debugMode) {
            case RawSegments:
                dumpRawSegments(r, header, segmentTable);
                break;
            case ReadSegments:
                header.dump(r);
                for (AbstractSegment s: segments) {
                    s.dump(r);
                }
        }

        // Handles are resolved only after every segment is read; a value the reader cannot find is
        // logged and its bytes are not stored.
        for (Map.Entry<Long, byte[]> e: handleBytes.entrySet()) {
            Handle h = r.findHandle(e.getKey());
            if (h != null) {
                dt.setSolidData(h, e.getValue());
            } else {
                Debug.debug("Unresolvable handle value %0!", Handle.toHexString(e.getKey()));
            }
        }
    }

    /**
     * Reads a Blob01 segment the first time its index is asked for and caches it. The page is also
     * added to segments, so blobs read before the debug dump appear in it.
     */
    DataPage readBlob(DwgReader r, int index) throws EOFException {
        DataPage dp = blobs.get(index);
        if (dp == null) {
            BitPosition pos = segmentHandle(index);
            r.seek(pos);
            SegmentHeader segmentHeader = readSegment(r, segmentTable.resolveEntry(context, index), SegmentType.SegmentTypeId.Blob01);
            dp = new DataPage(r, segmentHeader);
            blobs.put(index, dp);
            segments.add(dp);
        }
        return dp;
    }

    private void dumpRawSegments(DwgReader r, SectionHeader header, AddressMap segmentTable) throws EOFException {
        header.dump(r);
        segmentTable.dump(r);
        int nseg = header.segmentIndexEntryCount;
        for (int i = 0; i < nseg; ++i) {
            if (segmentTable.getEntry(i).hasValue()) {
                SegmentHeader h = readSegment(r, segmentTable.resolveEntry(context, i), null);
                // Payload length is the entry value minus the file header size, truncated to int;
                // e.g. 4096 - 128 gives 3968 bytes, read right after the segment header.
                byte[] bytes = new byte[(int) (segmentTable.getEntryValue(i) - header.fileHeaderSize)];
                r.readBytes(bytes);
                r.group(String.format("Segment #%d", i), k -> {
                    h.dump(r);
                    r.printLines(DwgUtils.toHexDump(bytes));
                });
            }
        }
    }

    /**
     * Throws rather than returning null when the data index named no entry for that segment.
     */
    Collection<DataIndexTable.DataIndex> getDataIndexes(int segmentIndex) {
        Collection<DataIndexTable.DataIndex> idx = dataIndexes.get(segmentIndex);
        if (idx == null) {
            throw new UnexpectedGroupException("No data indexes for segment index " + segmentIndex + "!");
        }
        return idx;
    }


    public BitPosition getContext() {
        if (context == null) {
            throw new UnexpectedGroupException("Called too early!");
        }
        return context;
    }

    /**
     * Needs both context and the address map, so it works only after readSections has read the
     * segment index.
     */
    public BitPosition segmentHandle(int index) {
        return segmentTable.resolveEntry(getContext(), index);
    }

    /**
     * Returns nothing; the result is the solid data stored into the reader's dictionary table. A
     * new loader per call means caches and segment lists are not shared between loads.
     */
    public static void load(DwgReader r) throws EOFException {
        DwgSectionLoader l = new DwgSectionLoader();
        l.readSections(r);
    }
}
