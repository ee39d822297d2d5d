package de.torrino.ac.io.dwg;

import de.torrino.cad.Document;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.SummaryInfo;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.ClassDef;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.DwgObjectFactory;
import de.torrino.ac.database.PointVertex;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.Group;
import de.torrino.ac.database.Geometry;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.HeaderVariables;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.Ole2Frame;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.NamedPlotSettings;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.SortentsTable;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import unnamed.BitPosition;
import unnamed.ByteSentinelSearch;
import unnamed.ByteSource;
import unnamed.DwgSectionLoader;
import unnamed.EntityHandleSink;
import unnamed.ObjectEntry;
import unnamed.ObjectReader;
import unnamed.ObjectReaders;
import unnamed.ObjectTypeReader;
import unnamed.OrderedPair;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.Vector2;
import unnamed.Vector3D;

/**
 * Reads a DWG file into a {@link Drawing}: the file container, header, classes, handle map and objects.
 * All object readers read their values through the current stream of this reader.
 */
public class DwgReader implements Dumper {

  /**
   * Called when an object has been read completely.
   */
  public interface Finisher {
    /**
     * Finishes the object just read.
     *
     * @throws IOException on read problems
     */
    void finish() throws IOException;
  }

  /**
   * The first version written in the R2004 type container of section pages.
   */
  public static final DocumentVersion EXPECTED_VERSION = DocumentVersion.V2004;

  /**
   * Stream position after the version string and the fixed bytes of the file header.
   */
  public static final BitPosition startPosition = BitPosition.fromByteOffset(0x0DL);

  /**
   * Byte offset behind the code page field of the file header.
   */
  private static final long CODE_PAGE_END = 0x15L;

  /**
   * Sentinel that starts the preview image section.
   */
  private static final ByteSentinelSearch SYNC_PREVIEW = DwgUtils.SYNC_BEFORE_PREVIEW;

  private final Drawing drawing;
  private final InputStream input;
  private final LocationInfo info;
  private final Document document;
  private final String title;

  private Iterables<ReaderOption> options = ReaderOption.DEFAULT_OPTIONS;
  private ReadErrorData errorData;
  private ByteSource source;
  private DocumentVersion version = DocumentVersion.R13;
  private DwgBitStream stream;
  private final Deque<DwgBitStream> readers = new ArrayDeque<>();
  private final Deque<String> sections = new ArrayDeque<>();
  private boolean containerMode;
  private boolean dataStore;
  private FontTypes.FontEncoding charset = FontTypes.DEFAULT_ENCODING;
  private short codePage;
  private int maintenanceVersion;
  private PrintStream traceOut;
  private SummaryInfo summaryInfo;

  private final Map<Integer, ClassDef> classes = new HashMap<>();
  private final List<Runnable> postReadTasks = new ArrayList<>();
  private final Set<Long> handled = new HashSet<>();
  private final Map<Long, SortEntry> sortEntities = new HashMap<>();
  private final Map<Long, Long> blockHandles = new HashMap<>();
  private long objectHandle;
  private DictionaryTable dictionaryTable;
  private DwgBitStream strings;
  private DwgBitStream handles;
  private BitPosition dataEnd;

  /**
   * Creates a reader that fills the given drawing from the given stream.
   *
   * @param drawing  the drawing to fill
   * @param input    the DWG data
   * @param info     where the data comes from, may be {@code null}
   * @param options  the drawing options (the reader needs none of them)
   * @param document the document receiving messages
   * @param title    the title of the file, may be {@code null}
   */
  public DwgReader(final Drawing drawing, final InputStream input, final LocationInfo info,
                   final DrawingOptions options, final Document document, final String title) {
    this.drawing = drawing;
    this.input = input;
    this.info = info;
    this.document = document;
    this.title = title;
  }

  /* ************************************************************************
   * document level
   * ***********************************************************************/

  /**
   * Reads the preview image of a DWG stream without reading the drawing.
   *
   * @param input the DWG data
   * @return the preview image, or {@code null} if there is none
   */
  public static BufferedImage readPreviewImage(final InputStream input) {
    try {
      final DwgReader reader = new DwgReader(null, input, null, null, null, null);
      return reader.openContainer().readPreview();
    }
    catch (IOException | RuntimeException e) {
      Debug.debug(e);
      return null;
    }
  }

  /**
   * Reads the whole document.
   *
   * @return the filled drawing
   * @throws IOException on read problems
   */
  public Drawing readDocument() throws IOException {
    drawing.setLoading(true);
    final DwgSectionReader container = openContainer();
    try {
      container.readHeader();
      if (options.contains(ReaderOption.KeepSummaryInfo)) {
        summaryInfo = container.readSummaryInfo();
      }
      container.readClasses();
      final Collection<HandleLocation> objects = container.readHandles();
      container.readObjects(objects);
    }
    finally {
      container.close();
    }
    runPostReadTasks();
    drawing.setLoading(false);
    return drawing;
  }

  private DwgSectionReader openContainer() throws IOException {
    source = DwgUtils.openStream(input, 0);
    stream = createStream(source);
    final byte[] magic = new byte[6];
    stream.readBytes(magic);
    version = DocumentVersion.parse(new String(magic, StandardCharsets.US_ASCII));
    if (version == null || version.getCode() < DocumentVersion.R13.getCode()) {
      throw new UnexpectedGroupException("Unsupported DWG version " + new String(magic, StandardCharsets.US_ASCII));
    }
    stream = createStream(source);
    stream.seekToHandle(BitPosition.fromByteOffset(6));
    stream.seekToHandle(BitPosition.fromByteOffset(0x0B));
    maintenanceVersion = stream.readChar();
    if (!isR2004Plus()) {
      stream.seekToHandle(startPosition);
      containerMode = true;
      try {
        return new FileSectionReader(new SectionTable(this));
      }
      finally {
        containerMode = false;
      }
    }
    stream.seekToHandle(BitPosition.fromByteOffset(0x13));
    setCodePage(stream.readRawShort());
    stream.seekToHandle(BitPosition.fromByteOffset(6));
    containerMode = true;
    if (version.equals(DocumentVersion.V2007)) {
      return new PagedDwgReader(this);
    }
    if (version.getCode() >= DocumentVersion.V2010.getCode()) {
      return new PrototypeSectionReader(this);
    }
    return new EncryptedDwgReader(this);
  }

  /**
   * Adapts the section table of R13 to R2000 files to the section reader interface.
   */
  private static final class FileSectionReader implements DwgSectionReader {
    private final DwgFile file;

    FileSectionReader(final DwgFile file) {
      this.file = file;
    }

    @Override
    public void readHeader() throws IOException {
      file.load();
    }

    @Override
    public SummaryInfo readSummaryInfo() {
      return null;
    }

    @Override
    public void readClasses() throws IOException {
      file.close();
    }

    @Override
    public Collection<HandleLocation> readHandles() throws IOException {
      return file.getObjects();
    }

    @Override
    public void readObjects(final Collection<HandleLocation> objects) throws IOException {
      file.setObjects(objects);
      file.finish();
    }

    @Override
    public BufferedImage readPreview() throws IOException {
      return file.getThumbnail();
    }

    @Override
    public void close() {
      // the section table reads everything through the sections above
    }
  }

  private DwgBitStream createStream(final ByteSource data) throws IOException {
    if (version.getCode() >= DocumentVersion.V2010.getCode()) {
      return new ObjectReaderV3(data, 0);
    }
    if (version.getCode() >= DocumentVersion.V2007.getCode()) {
      return new ObjectReaderText(data, 0);
    }
    if (version.getCode() >= DocumentVersion.V2004.getCode()) {
      return new ObjectReaderExt(data, 0);
    }
    if (version.getCode() >= DocumentVersion.V2000.getCode()) {
      return new ObjectReaderBase(data, 0);
    }
    return new DwgBitReader(data, 0);
  }

  /**
   * Gets the reader options.
   *
   * @return the options
   */
  public Iterables<ReaderOption> getOptions() {
    return options;
  }

  /**
   * Sets the reader options.
   *
   * @param options the options
   */
  public void setOptions(final Iterables<ReaderOption> options) {
    this.options = options;
  }

  /**
   * Sets the handler that receives read errors.
   *
   * @param errorData the handler, may be {@code null}
   */
  public void setErrorHandler(final ReadErrorData errorData) {
    this.errorData = errorData;
  }

  /**
   * Gets the handler that receives read errors.
   *
   * @return the handler, may be {@code null}
   */
  public ReadErrorData getErrorData() {
    return errorData;
  }

  /**
   * Gets the summary information read with {@link ReaderOption#KeepSummaryInfo}.
   *
   * @return the summary information or {@code null}
   */
  public SummaryInfo getSummaryInfo() {
    return summaryInfo;
  }

  /**
   * Gets the file version.
   *
   * @return the version
   */
  public DocumentVersion getVersion() {
    return version;
  }

  /**
   * Gets the drawing being read.
   *
   * @return the drawing
   */
  public Drawing getDocument() {
    return drawing;
  }

  /**
   * Gets the drawing being read.
   *
   * @return the drawing
   */
  public Drawing getDrawing() {
    return drawing;
  }

  /**
   * Gets the drawing being read.
   *
   * @return the drawing
   */
  public Drawing getDatabase() {
    return drawing;
  }

  /**
   * Gets the source of the whole file.
   *
   * @return the byte source
   */
  public ByteSource getSource() {
    return source;
  }

  /* ************************************************************************
   * version dependent layout
   * ***********************************************************************/

  private boolean atLeast(final DocumentVersion v) {
    return version.getCode() >= v.getCode();
  }

  /** @return whether the file is older than R2000 */
  public boolean isBeforeR2000() {
    return !atLeast(DocumentVersion.V2000);
  }

  /** @return whether the file is R2000 or later */
  public boolean isR2000Plus() {
    return atLeast(DocumentVersion.V2000);
  }

  /** @return whether the file is R2004 or later */
  public boolean isR2004Plus() {
    return atLeast(DocumentVersion.V2004);
  }

  /** @return whether the file is R2007 or later */
  public boolean isR2007Plus() {
    return atLeast(DocumentVersion.V2007);
  }

  /** @return whether points are stored as full 3BD values (R13 and R14) */
  public boolean hasNewStringFormat() {
    return isBeforeR2000();
  }

  /** @return whether the R2010 fields are present */
  public boolean hasBlockFlag() {
    return atLeast(DocumentVersion.V2010);
  }

  /** @return whether the R2000 fields are present */
  public boolean hasEmbeddedHeaderFlag() {
    return isR2000Plus();
  }

  /** @return whether the R2004 fields are present */
  public boolean hasSectionFlag() {
    return isR2004Plus();
  }

  /** @return whether the R2007 fields are present */
  public boolean hasObjectCount() {
    return isR2007Plus();
  }

  /** @return whether the R2000 data fields are present */
  public boolean hasDataFlag() {
    return isR2000Plus();
  }

  /** @return whether the R2007 extra fields are present */
  public boolean hasExtraFlag() {
    return isR2007Plus();
  }

  /** @return whether the R2010 annotation fields are present */
  public boolean hasSummaryFlag() {
    return atLeast(DocumentVersion.V2010);
  }

  /** @return whether the R2018 fields are present */
  public boolean hasLargeHandle() {
    return atLeast(DocumentVersion.V2018_2023);
  }

  /** @return whether strings are stored as wide characters (R2007 and later) */
  public boolean isWide() {
    return isR2007Plus();
  }

  /** @return whether the R2010 layout of tables is used */
  public boolean usesLayoutFormat() {
    return atLeast(DocumentVersion.V2010);
  }

  /** @return whether the R2013 extended fields are present */
  public boolean isExtended() {
    return atLeast(DocumentVersion.V2013_2017);
  }

  /** @return whether text data flags are stored (R2000 and later) */
  public boolean isPacked() {
    return isR2000Plus();
  }

  /** @return whether the object header has the size of the handle stream (R2010 and later) */
  public boolean hasExtendedHeader() {
    return atLeast(DocumentVersion.V2010);
  }

  /** @return whether objects carry the bit size of their data (R2000 and later) */
  public boolean needsObjectHeader() {
    return isR2000Plus();
  }

  /** @return whether the "no dictionary" bit is stored (R2004 and later) */
  public boolean hasReactorHandles() {
    return isR2004Plus();
  }

  /** @return whether the binary data flag is stored (R2013 and later) */
  public boolean hasDictionary() {
    return atLeast(DocumentVersion.V2013_2017);
  }

  /** @return whether objects store the size of their data behind their extended data (R13 and R14) */
  public boolean hasHandleRef() {
    return isBeforeR2000();
  }

  /** @return whether handle positions are given relative to the data start (R2007 and later) */
  public boolean isRelative() {
    return isR2007Plus();
  }

  /** @return whether the R13/R14 extra data are present */
  public boolean hasExtraData() {
    return isBeforeR2000();
  }

  /** @return whether solids carry ACIS data in this file */
  public boolean hasAcisData() {
    return !atLeast(DocumentVersion.V2013_2017);
  }

  /**
   * Tells whether the header and classes sections store a high part of their size: from R2013,
   * and in R2010 files of a maintenance version above 3.
   *
   * @return whether the high part is stored
   */
  private boolean hasLargeSectionSize() {
    return atLeast(DocumentVersion.V2013_2017) || atLeast(DocumentVersion.V2010) && maintenanceVersion > 3;
  }

  /** @return whether objects have a separate string stream */
  public boolean hasStringStream() {
    return isR2007Plus();
  }

  /** @return whether string stream sizes may span more than two words */
  public boolean supportsLongStringSizes() {
    return atLeast(DocumentVersion.V2010);
  }

  /** @return whether symbol table records store their xref flags as a short */
  public boolean isXRefMode() {
    return isR2007Plus();
  }

  /* ************************************************************************
   * stream handling
   * ***********************************************************************/

  /**
   * Makes the given stream the current one.
   *
   * @param reader the stream
   */
  public void pushReader(final DwgBitStream reader) {
    readers.push(stream);
    stream = isTracing() ? new DwgTracingReader(traceOut, reader, readers.size()) : reader;
    stream.setFontSource(charset);
  }

  /**
   * Returns to the stream that was current before the last {@link #pushReader}.
   */
  public void popReader() {
    stream = readers.pop();
  }

  /**
   * Notes the start of a part of the file, for tracing.
   *
   * @param name the name of the part
   */
  public void enterSection(final String name) {
    sections.push(name);
    trace("<" + name + ">");
  }

  /**
   * Notes the end of the part started last.
   */
  public void exitSection() {
    trace("</" + sections.pop() + ">");
  }

  /**
   * Sets the stream that receives a trace of all values read.
   *
   * @param out the trace stream, {@code null} to stop tracing
   */
  public void setTraceOutput(final PrintStream out) {
    this.traceOut = out;
  }

  /** @return whether a trace is written */
  public boolean isTracing() {
    return traceOut != null;
  }

  /** @return whether a trace is written */
  public boolean isDumping() {
    return isTracing();
  }

  /**
   * Writes a line to the trace.
   *
   * @param line the line
   */
  public void trace(final String line) {
    if (traceOut != null) {
      traceOut.println(line);
    }
  }

  /**
   * Writes a line to the trace.
   *
   * @param line the line
   */
  public void printLine(final String line) {
    trace(line);
  }

  @Override
  public void print(final String line) {
    trace(line);
  }

  @Override
  public void group(final String name, final Consumer<Dumper> content) {
    trace("[" + name + "]");
    content.accept(new Dumper() {
      @Override
      public void print(final String line) {
        trace("  " + line);
      }

      @Override
      public void group(final String inner, final Consumer<Dumper> innerContent) {
        DwgReader.this.group("  " + inner, innerContent);
      }
    });
  }

  /**
   * Writes a block of bytes as hex dump to the trace.
   *
   * @param title the title of the dump
   * @param data  the bytes
   */
  public void dump(final String title, final byte[] data) {
    if (isTracing()) {
      trace("// " + title);
      trace(DwgUtils.toHexDump(data));
    }
  }

  /** @return the current stream position */
  public BitPosition getPosition() {
    return stream.readPosition();
  }

  /** @return the current stream position */
  public BitPosition getStreamPosition() {
    return stream.readPosition();
  }

  /** @return the current stream position as text, for error reports */
  public String getBitOffset() {
    return String.valueOf(stream.readPosition());
  }

  /**
   * Moves the current stream to the given position.
   *
   * @param position the position
   * @throws EOFException the position is behind the data
   */
  public void seek(final BitPosition position) throws EOFException {
    stream.seekToHandle(position);
  }

  /**
   * Moves the current stream to the given position.
   *
   * @param position the position
   * @throws EOFException the position is behind the data
   */
  public void seekPosition(final BitPosition position) throws EOFException {
    stream.seekToHandle(position);
  }

  /**
   * Moves the current stream to the given position.
   *
   * @param position the position
   * @throws EOFException the position is behind the data
   */
  public void seekTo(final BitPosition position) throws EOFException {
    stream.seekToHandle(position);
  }

  /**
   * Moves the current stream to the given position.
   *
   * @param position the position
   * @throws EOFException the position is behind the data
   */
  public void setPosition(final BitPosition position) throws EOFException {
    stream.seekToHandle(position);
  }

  /**
   * Moves the current stream to a given number of bits behind a position.
   *
   * @param start the position
   * @param bits  the number of bits
   * @throws EOFException the position is behind the data
   */
  public void skipBits(final BitPosition start, final int bits) throws EOFException {
    stream.seekToHandle(start.addBits(bits));
  }

  /**
   * Skips the given number of bytes.
   *
   * @param count the number of bytes
   * @throws EOFException not enough data
   */
  public void skip(final long count) throws EOFException {
    stream.seekBits(8L * count);
  }

  /**
   * Skips the given number of bytes.
   *
   * @param count the number of bytes
   * @throws EOFException not enough data
   */
  public void skipBytes(final long count) throws EOFException {
    skip(count);
  }

  /**
   * Skips a color value (CMC) that is not kept, such as the ambient color of views.
   */
  public void skipBytes() {
    stream.readOwnerHandle(strings != null ? strings : stream);
  }

  /**
   * Skips the padding bits up to the next byte.
   */
  public void skipPadding() {
    final int inByte = stream.readPosition().getBitShift();
    if (inByte != 0) {
      stream.readBits(8 - inByte);
    }
  }

  /**
   * Reads the object header of an embedded object record.
   *
   * @param start the start of the record
   * @param bits  the size of the record in bits
   * @return the position of the record data and its size in bits
   * @throws EOFException not enough data
   */
  public OrderedPair<BitPosition, Long> readObjectHeader(final BitPosition start, final int bits) throws EOFException {
    stream.seekToHandle(start);
    final long size = stream.readBitLong() & 0xffff_ffffL;
    return OrderedPair.of(stream.readPosition(), Long.valueOf(Math.min(size, bits)));
  }

  /**
   * Continues reading at a position, skipping some bits first.
   *
   * @param position  the position
   * @param bitOffset the number of bits to skip
   * @throws EOFException not enough data
   */
  public void readObjectAt(final BitPosition position, final int bitOffset) throws EOFException {
    stream.seekToHandle(position.addBits(bitOffset));
  }

  /** @return whether the stream is the one objects are read from */
  public boolean isObjectPosition() {
    return !readers.isEmpty() || !isR2004Plus();
  }

  /* ************************************************************************
   * primitive values
   * ***********************************************************************/

  /** @return whether the file container itself or its data store is read, where values are raw */
  private boolean inContainer() {
    return containerMode && (readers.isEmpty() || dataStore);
  }

  /** @return a bit (B) */
  public boolean readBit() {
    return stream.readBoolean();
  }

  /** @return a bit (B) */
  public boolean readBool() {
    return stream.readBoolean();
  }

  /**
   * Reads the given number of bits.
   *
   * @param count the number of bits
   * @return the bits
   */
  public int readBits(final int count) {
    return stream.readBits(count);
  }

  /** @return a raw byte (RC) */
  public byte readByte() {
    return (byte) stream.readChar();
  }

  /** @return a raw byte (RC) */
  public char readRawChar() {
    return stream.readChar();
  }

  /** @return a raw byte (RC) */
  public char readRawByte() {
    return stream.readChar();
  }

  /** @return a flag byte (RC) */
  public char readFlags() {
    return stream.readChar();
  }

  /** @return a character, a raw short for wide strings and a raw byte else */
  public int readChar() {
    return isWide() ? (stream.readRawShort() & 0xffff) : stream.readChar();
  }

  /** @return a short: raw (RS) in the file container, a bit short (BS) else */
  public short readShort() {
    return inContainer() ? stream.readRawShort() : stream.readBitShort();
  }

  /** @return a bit short (BS) */
  public short readBitShort() {
    return stream.readBitShort();
  }

  /** @return a bit short (BS) */
  public short readRawShort() {
    return stream.readBitShort();
  }

  /** @return a raw short (RS) */
  public short readShortValue() {
    return stream.readRawShort();
  }

  /** @return an int: raw (RL) in the file container, a bit long (BL) else */
  public int readInt() {
    return inContainer() ? stream.readRawInt() : stream.readBitLong();
  }

  /** @return an int: raw (RL) in the file container, a bit long (BL) else */
  public int readBitLong() {
    return readInt();
  }

  /** @return a raw long (RL) */
  public int readRawInt() {
    return stream.readRawInt();
  }

  /** @return an unsigned bit long (BL) */
  public long readUnsignedInt() {
    return stream.readBitLong() & 0xffff_ffffL;
  }

  /** @return a long: raw (RLL) in the file container, a bit long (BL) else */
  public long readLong() {
    return inContainer() ? stream.readRawLong() : stream.readBitLong();
  }

  /** @return a bit long long (BLL) */
  public long readBitLongLong() {
    return stream.readLong();
  }

  /** @return a raw long long (RLL) */
  public long readRawLong() {
    return stream.readRawLong();
  }

  /** @return a count (BL) */
  public long readCount() {
    return readUnsignedInt();
  }

  /** @return a handle count (BL) */
  public int readHandleCount() {
    return stream.readBitLong();
  }

  /**
   * Gets a length: in the file container the number of bytes from the current position up to the
   * end of the code page field of the file header; elsewhere a bit long (BL).
   *
   * @return the length
   */
  public int readLength() {
    return inContainer() ? (int) (CODE_PAGE_END - stream.readPosition().getByteOffset()) : stream.readBitLong();
  }

  /**
   * Reads a modular char (MC).
   *
   * @param signed whether the value carries a sign
   * @return the value
   */
  public int readFlaggedInt(final boolean signed) {
    return stream.readBitEncoded(signed);
  }

  /** @return a bit double (BD) */
  public double readDouble() {
    return stream.readBitDouble();
  }

  /** @return a bit double (BD) */
  public double readBitDouble() {
    return stream.readBitDouble();
  }

  /** @return a raw double (RD) */
  public double readRawDouble() {
    return stream.readRawDouble();
  }

  /** @return a raw double (RD) */
  public double readReal() {
    return stream.readRawDouble();
  }

  /**
   * Reads a bit double with default (DD).
   *
   * @param defaultValue the default value
   * @return the value
   */
  public double readScaledDouble(final double defaultValue) {
    return stream.readDoubleWithDefault(defaultValue);
  }

  /**
   * Reads a bit double with default (DD).
   *
   * @param defaultValue the default value
   * @return the value
   */
  public double readDoubleDelta(final double defaultValue) {
    return stream.readDoubleWithDefault(defaultValue);
  }

  /** @return a bit thickness (BT) */
  public double readBitDoubleAlt() {
    return readThickness();
  }

  /** @return a bit thickness (BT) */
  public double readThickness() {
    if (isR2000Plus() && stream.readBoolean()) {
      return 0.0;
    }
    return stream.readBitDouble();
  }

  /**
   * Reads a scale: a bit double, preceded by a flag bit if {@code flagged} is set.
   *
   * @param flagged whether a flag bit telling the default 1.0 comes first
   * @return the scale
   */
  public double readScale(final boolean flagged) {
    if (flagged && stream.readBoolean()) {
      return 1.0;
    }
    return stream.readBitDouble();
  }

  /** @return a 3BD point */
  public Point3 readPoint3dDouble() {
    return stream.readVector3d();
  }

  /** @return a 3BD point */
  public Point3D readPoint3D() {
    return new Point3D(stream.readVector3d());
  }

  /** @return a 3BD point */
  public Point3 readPoint() {
    return stream.readVector3d();
  }

  /** @return a 3BD vector */
  public Vector3D readPoint3dRaw() {
    return stream.readPoint3D();
  }

  /** @return a 3BD vector */
  public Vector3D readVector3D() {
    return stream.readPoint3D();
  }

  /** @return a 3BD vector */
  public Vector3D readPoint2D() {
    return stream.readPoint3D();
  }

  /** @return a 3BD vector */
  public Vector3D readVector() {
    return stream.readPoint3D();
  }

  /** @return a 3RD point */
  public Point3 readPoint3dAlt2() {
    return stream.readRawPoint3d();
  }

  /**
   * Reads a 3DD point.
   *
   * @param defaults the default values
   * @return the point
   */
  public Point3 readPointWithDefaults(final Point3 defaults) {
    return new Point3Impl(stream.readDoubleWithDefault(defaults.getX()),
            stream.readDoubleWithDefault(defaults.getY()),
            stream.readDoubleWithDefault(defaults.getZ()));
  }

  /** @return a 2RD point */
  public PlanePoint readPoint2dAlt() {
    return stream.readRawVector2d();
  }

  /** @return a 2RD point */
  public PlanePoint readPlanePoint() {
    return stream.readRawVector2d();
  }

  /** @return a 2RD vector */
  public Vector2 readPoint3dAlt() {
    return stream.readRawPoint2d();
  }

  /** @return a 2BD point */
  public PlanePoint readPoint2d() {
    return stream.readVector2d();
  }

  /** @return a 2BD vector */
  public Vector2 readPoint3d() {
    return stream.readPoint2d();
  }

  /** @return a 2RD point of table data */
  public PlanePoint readPoint2DData() {
    return stream.readRawVector2d();
  }

  /** @return a 3RD point of table data */
  public Point3 readPoint3DData() {
    return stream.readRawPoint3d();
  }

  /** @return a bit extrusion (BE) */
  public Vector3D readNormal() {
    if (isR2000Plus() && stream.readBoolean()) {
      return Vector3D.Z_AXIS;
    }
    return stream.readPoint3D();
  }

  /** @return a bit extrusion (BE) */
  public Vector3D readPoint2dAlt2() {
    return readNormal();
  }

  /** @return an entity color (ENC, or CMC before R2004) */
  public AciColor readColor() {
    return stream.readNameRef();
  }

  /** @return a color (CMC) */
  public AciColor readTextStringA() {
    return stream.readObjectHandle(strings != null ? strings : stream);
  }

  /** @return a true color (CMTC, a CMC in its R2004 form in every version) of a table cell style: background, content or border color */
  public AciColor readFontStyle() {
    return stream.readOwnerHandle(strings != null ? strings : stream);
  }

  /** @return a variable text (TV, TU from R2007) */
  public String readStringB() {
    return readVariableText();
  }

  /** @return a variable text (TV, TU from R2007) */
  public String readString() {
    return readVariableText();
  }

  /** @return a variable text (TV, TU from R2007) */
  public String readText() {
    return readVariableText();
  }

  /**
   * Reads a variable text.
   *
   * @param unicode whether the text is stored as wide characters (TU)
   * @return the text
   */
  public String readText(final boolean unicode) {
    return unicode ? stream.readUnicodeString() : stream.readString();
  }

  /**
   * Reads a variable text.
   *
   * @param unicode whether the text is stored as wide characters (TU)
   * @return the text
   */
  public String readString(final boolean unicode) {
    return readText(unicode);
  }

  /** @return a variable text (TV, TU from R2007) */
  public String readName() {
    return readVariableText();
  }

  /** @return a wide text (TU) */
  public String readTextUnicode() {
    return (strings != null ? strings : stream).readUnicodeString();
  }

  /**
   * Reads bytes into the given array.
   *
   * @param data the array to fill
   */
  public void readBytes(final byte[] data) {
    stream.readBytes(data);
  }

  /**
   * Reads bytes into the given array.
   *
   * @param data the array to fill
   */
  public void readBytesFully(final byte[] data) {
    stream.readBytes(data);
  }

  /**
   * Reads bytes into the given array.
   *
   * @param data the array to fill
   */
  public void readFully(final byte[] data) {
    stream.readBytes(data);
  }

  /**
   * Reads bytes into a part of the given array.
   *
   * @param data   the array to fill
   * @param offset the first index to fill
   * @param length the number of bytes
   */
  public void readFully(final byte[] data, final int offset, final int length) {
    stream.readBytesRange(data, offset, length);
  }

  /** @return the 16 byte sentinel at the current position */
  public ByteSentinelSearch readSentinel() {
    return new ByteSentinelSearch(stream.readByteArray(16));
  }

  /** @return the 16 byte sentinel at the current position */
  public ByteSentinelSearch readSyncMarker() {
    return readSentinel();
  }

  /** @return an object type (OT) */
  public short readObjectType() {
    return stream.readObjectType();
  }

  /** @return the size of an object (MS) */
  public long readObjectStart() {
    return stream.readHandleRef();
  }

  /* ************************************************************************
   * text encoding
   * ***********************************************************************/

  /** @return the code page number, read from the file header at the current position */
  public short getCodePage() {
    codePage = stream.readRawShort();
    return codePage;
  }

  /**
   * Sets the code page of the texts to read.
   *
   * @param codePage the code page number from the file header
   */
  public void setCodePage(final short codePage) {
    this.codePage = codePage;
    switch (codePage) {
      case 29:
        setCharset(FontTypes.CYRILLIC);
        break;
      case 34:
        setCharset(FontTypes.HEBREW);
        break;
      case 38:
        setCharset(FontTypes.BIGFONT_ENCODING);
        break;
      case 39:
        setCharset(FontTypes.GBCBIG_ENCODING);
        break;
      case 40:
        setCharset(FontTypes.WHGTXT_ENCODING);
        break;
      case 41:
        setCharset(FontTypes.CHINESET_ENCODING);
        break;
      default:
        setCharset(FontTypes.DEFAULT_ENCODING);
        break;
    }
  }

  /** @return the encoding of texts */
  public FontTypes.FontEncoding getDefaultCharset() {
    return charset;
  }

  /** @return the encoding of the current stream */
  public FontTypes.FontEncoding getCharset() {
    return stream.getFontSource();
  }

  /**
   * Sets the encoding of texts.
   *
   * @param charset the encoding
   */
  public void setCharset(final FontTypes.FontEncoding charset) {
    this.charset = charset;
    if (stream != null) {
      stream.setFontSource(charset);
    }
  }

  /* ************************************************************************
   * handles
   * ***********************************************************************/

  /**
   * Reads a handle reference (H), relative to the given handle.
   *
   * @param handle the handle of the object being read
   * @return the reference
   */
  public HandleReference getHandleEntry(final long handle) {
    return handleStream().resolve(handle);
  }

  /**
   * Reads a handle reference (H), relative to the given handle.
   *
   * @param handle the handle of the object being read
   * @return the reference
   */
  public HandleReference readHandleFor(final long handle) {
    return handleStream().resolve(handle);
  }

  /** @return a handle of the data (H): first the object's own, later those of its extended data */
  public HandleReference readObjectHandle() {
    final HandleReference ref = stream.resolve(0L);
    if (objectHandle == 0L) {
      objectHandle = ref.getHandle();
    }
    return ref;
  }

  /** @return a handle reference relative to the object being read, as value */
  public long readHandle() {
    return handleStream().resolve(objectHandle).getHandle();
  }

  /** @return the owner of entities of owner mode 1: the paper space block record, which is not stored */
  public Handle readOwnerHandle() {
    return getPaperSpace();
  }

  /** @return the owner of entities of owner mode 2: the model space block record, which is not stored */
  public Handle readSoftHandle() {
    final BlockTableRecord record = drawing.findBlockRecord("*Model_Space");
    return record == null ? null : record.getHandle();
  }

  /**
   * Reads a handle reference and discards it.
   *
   * @param handle the handle of the object being read
   */
  public void skipHandle(final long handle) {
    handleStream().resolve(handle);
  }

  /**
   * Reads a handle reference that is resolved only when it is used.
   *
   * @param handle the handle of the object being read
   */
  public void queueReference(final long handle) {
    handleStream().resolve(handle);
  }

  /**
   * Notes that a symbol table or one of its records has been read completely; its handle data
   * end with the references read before.
   *
   * @param owner the handle of the table or record
   */
  public void readOwnedHandle(final Handle owner) {
    handled.add(owner.getValue());
  }

  /**
   * Gets the handle registered with the given value.
   *
   * @param value the handle value
   * @return the handle or {@code null}
   */
  public Handle getObjectByHandle(final long value) {
    return drawing.getObject(value);
  }

  /**
   * Hands the version and the binary data read for an OLE frame to it.
   *
   * @param entity  the OLE frame
   * @param version the OLE version read in front of the data
   * @param data    the binary data
   * @param <T>     the type of the frame
   */
  public <T extends de.torrino.ac.database.OleObject<T>> void applyBinaryData(final T entity, final short version,
                                                                            final byte[] data) {
    entity.setOleVersion(version);
    entity.setPresentationData(data);
  }

  /**
   * Gets the handle registered with the given value.
   *
   * @param value the handle value
   * @return the handle or {@code null}
   */
  public Handle findHandle(final long value) {
    return drawing.getObject(value);
  }

  /**
   * Calls the consumer with the object of the given handle value once all objects are read.
   *
   * @param value    the handle value
   * @param consumer receives the handle
   */
  public void resolveOrDefer(final long value, final Consumer<Handle> consumer) {
    final Handle h = drawing.getObject(value);
    if (h != null && h.getOwner() != null) {
      consumer.accept(h);
    }
    else {
      postReadTasks.add(() -> {
        final Handle later = drawing.getObject(value);
        if (later == null) {
          reportUnresolved(value);
        }
        else {
          consumer.accept(later);
        }
      });
    }
  }

  private void reportUnresolved(final long value) {
    Debug.debug("Unresolved handle %0", Handle.toHexString(value));
  }

  /**
   * Reads a handle reference and calls the consumer with its object once all objects are read.
   *
   * @param handle   the handle of the object being read
   * @param consumer receives the handle
   */
  public void resolveReference(final long handle, final Consumer<Handle> consumer) {
    final long value = handleStream().resolve(handle).getHandle();
    if (value != 0L) {
      postReadTasks.add(() -> {
        final Handle h = drawing.getObject(value);
        if (h == null) {
          reportUnresolved(value);
        }
        else {
          consumer.accept(h);
        }
      });
    }
  }

  /**
   * Reads a handle reference and calls the consumer with its object once all objects are read.
   *
   * @param handle   the handle of the object being read
   * @param consumer receives the handle
   */
  public void resolveHandle(final long handle, final Consumer<Handle> consumer) {
    resolveReference(handle, consumer);
  }

  /**
   * Reads a handle reference and calls the consumer with its object once all objects are read.
   *
   * @param handle   the handle of the object being read
   * @param consumer receives the handle
   * @return the handle value, {@code 0} for a null reference
   */
  public long forHandle(final long handle, final Consumer<Handle> consumer) {
    return readHandle(handle, consumer);
  }

  /**
   * Reads a handle reference and calls the consumer with its object once all objects are read.
   *
   * @param handle   the handle of the object being read
   * @param consumer receives the handle
   */
  public void findObject(final long handle, final Consumer<Handle> consumer) {
    resolveReference(handle, consumer);
  }

  /**
   * Calls the consumer with the object of a handle value once all objects are read.
   *
   * @param value    the handle value
   * @param consumer receives the handle
   */
  public void lookupHandle(final long value, final Consumer<Handle> consumer) {
    resolveOrDefer(value, consumer);
  }

  /**
   * Reads a handle reference and calls the consumer with its object once all objects are read.
   *
   * @param handle   the handle of the object being read
   * @param consumer receives the handle
   */
  public void readReference(final long handle, final Consumer<Handle> consumer) {
    resolveReference(handle, consumer);
  }

  /**
   * Reads a handle reference and calls the consumer with its object once all objects are read.
   *
   * @param handle   the handle of the object being read
   * @param consumer receives the handle
   * @return the handle value, {@code 0} for a null reference
   */
  public long readHandle(final long handle, final Consumer<Handle> consumer) {
    final long value = handleStream().resolve(handle).getHandle();
    if (value != 0L) {
      resolveOrDefer(value, consumer);
    }
    return value;
  }

  /**
   * Copies the properties of the object of a handle value into the given properties once all
   * objects are read.
   *
   * @param value  the handle value
   * @param target the properties to fill
   */
  public void resolveInto(final long value, final EntityProps target) {
    resolveOrDefer(value, h -> {
      final BlockBegin begin = h.getObject(BlockBegin.class);
      if (begin != null) {
        target.applyTo(begin);
      }
    });
  }

  /**
   * Marks a handle value as handled, so it is not reported as unused.
   *
   * @param value the handle value
   */
  public void markHandled(final long value) {
    handled.add(value);
  }

  /**
   * Checks whether a handle value has been marked as handled.
   *
   * @param value the handle value
   * @return whether it is marked
   */
  public boolean isRegistered(final long value) {
    return handled.contains(value) || drawing.getObject(value) != null;
  }

  /**
   * Creates a reader for an object's values that reads from the handle stream of that object.
   *
   * @param position the handle of the object being read
   * @return the reader
   */
  public ObjectReader createObjectCursor(final long position) {
    return new PositionedReader(this, position);
  }

  /* ************************************************************************
   * post processing
   * ***********************************************************************/

  /**
   * Adds a task run after all objects have been read.
   *
   * @param task the task
   */
  public void addPostReadTask(final Runnable task) {
    postReadTasks.add(task);
  }

  private void runPostReadTasks() {
    // tasks may add further tasks
    for (int i = 0; i < postReadTasks.size(); i++) {
      postReadTasks.get(i).run();
    }
    postReadTasks.clear();
  }

  /**
   * Notes that an object has been read completely.
   *
   * @param handle the handle of the object
   */
  public void finishObject(final Handle handle) {
    handled.add(handle.getValue());
  }

  /**
   * Notes that an object has been read completely.
   *
   * @param handle the handle of the object
   */
  public void registerObject(final Handle handle) {
    handled.add(handle.getValue());
  }

  /**
   * Adds a block begin entity to the drawing.
   *
   * @param begin the entity
   */
  public void registerObject(final BlockBegin begin) {
    handled.add(begin.getHandle().getValue());
  }

  /**
   * Notes the owner of an entity.
   *
   * @param entity the entity
   * @param owner  the owner handle value
   */
  public void linkEntity(final EntityHandleSink entity, final long owner) {
    blockHandles.put(entity.getHandle(), owner);
  }

  /**
   * Notes the owner of an entity of R13 to R2000 files, which also link to their neighbours.
   *
   * @param entity   the entity
   * @param owner    the owner handle value
   * @param previous the handle value of the previous entity
   * @param next     the handle value of the next entity
   */
  public void linkEntity(final EntityHandleSink entity, final long owner, final long previous, final long next) {
    blockHandles.put(entity.getHandle(), owner);
    trace(String.format("// links %s <- %s -> %s", Handle.toHexString(entity.getHandle()),
            Handle.toHexString(previous), Handle.toHexString(next)));
  }

  /**
   * Notes the handles owned by an object.
   *
   * @param owner   the owner handle value
   * @param handles the owned handles
   */
  public void linkHandles(final long owner, final Collection<HandleReference> handles) {
    for (final HandleReference h : handles) {
      blockHandles.put(h.getHandle(), owner);
    }
  }

  /**
   * Notes the first and last handle owned by an object.
   *
   * @param owner  the owner handle value
   * @param first  the first owned handle
   * @param second the last owned handle
   */
  public void linkHandles(final long owner, final HandleReference first, final HandleReference second) {
    blockHandles.put(first.getHandle(), owner);
    blockHandles.put(second.getHandle(), owner);
  }

  /**
   * Gets the owner noted for an object.
   *
   * @param object the object, usually a block record
   * @return the owner handle value, {@code 0} if none is known
   */
  public long findBlockHandle(final BlockTableRecord object) {
    final Long owner = blockHandles.get(object.getHandle().getValue());
    return owner == null ? 0L : owner;
  }

  /**
   * Gives an object the handle value it has in the file, so that references to it resolve.
   *
   * @param object the handle of the object
   * @param value  the handle value read from the file
   */
  public void setBlockHandle(final Handle object, final long value) {
    object.setValue(value);
  }

  /**
   * Takes a reactor of an object as its owner if it has none yet.
   *
   * @param object  the object
   * @param reactor the reactor
   */
  public void setEntityOwner(final CopyTarget<?> object, final Handle reactor) {
    if (object.getOwnerHandle() == null) {
      object.setOwnerHandle(reactor);
    }
  }

  /**
   * Takes a reactor of an object as its owner if it has none yet.
   *
   * @param object  the object
   * @param reactor the reactor
   */
  public void addReactor(final CopyTarget<?> object, final Handle reactor) {
    setEntityOwner(object, reactor);
  }

  /** @return the sort entries read so far, by the handle of the sorted entity */
  public Map<Long, SortEntry> getSortEntities() {
    return sortEntities;
  }

  /* ************************************************************************
   * messages
   * ***********************************************************************/

  private void warn(final String message) {
    final String text = title != null ? title + ": " + message : message;
    if (document != null) {
      document.warn(text);
    }
    else {
      Debug.warn(text);
    }
  }

  /**
   * Reports a referenced object of a wrong type.
   *
   * @param handle   the reference
   * @param expected the expected type
   */
  public void warnUnhandled(final Handle handle, final String expected) {
    warn(String.format("Object %s is not a %s", handle, expected));
  }

  /**
   * Reports a referenced object that is missing or of a wrong type.
   *
   * @param handle   the reference
   * @param expected the expected type
   */
  public void reportMissing(final Handle handle, final String expected) {
    warn(String.format("Missing %s: %s", expected, handle));
  }

  /**
   * Reports a referenced object of a wrong type.
   *
   * @param handle   the reference
   * @param expected the expected type
   */
  public void reportWrongType(final Handle handle, final String expected) {
    warnUnhandled(handle, expected);
  }

  /**
   * Reports a referenced object of an unknown type.
   *
   * @param handle   the reference
   * @param expected the expected type
   */
  public void reportUnknownObject(final Handle handle, final String expected) {
    warnUnhandled(handle, expected);
  }

  /**
   * Reports an object without its owner.
   *
   * @param handle the object's handle value
   * @param owner  the expected owner type
   */
  public void reportMissingOwner(final long handle, final String owner) {
    warn(String.format("Object %s has no %s owner", Handle.toHexString(handle), owner));
  }

  /**
   * Reports an error while reading an object that is skipped.
   *
   * @param object the object
   * @param error  the error
   */
  public void reportObjectError(final AbstractDbObject<?> object, final Throwable error) {
    warn(String.format("Error reading %s: %s", object, error));
  }

  /**
   * Reads the reference to one entry of a symbol table, whose records are found through the
   * object map.
   *
   * @param handle the handle value of the table
   */
  public void readEntryHandle(final long handle) {
    handleStream().resolve(handle);
  }

  /**
   * Reads ACIS data: for format 1 blocks of encoded SAT text, each behind its bit long size and
   * ending with size 0; for format 2 SAB bytes up to their end marker.
   *
   * @param format the format version
   * @param sink   receives each block
   */
  public void readAcisData(final int format, final Consumer<byte[]> sink) {
    if (format == 1) {
      int size;
      while ((size = stream.readBitLong()) > 0) {
        final byte[] block = stream.readByteArray(size);
        for (int i = 0; i < block.length; i++) {
          final int c = block[i] & 0xff;
          if (c > 32) {
            block[i] = (byte) (159 - c);
          }
        }
        sink.accept(block);
      }
    }
    else {
      final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
      final byte[] end = "End-of-ACIS-data".getBytes(StandardCharsets.US_ASCII);
      final byte[] asmEnd = "End-of-ASM-data".getBytes(StandardCharsets.US_ASCII);
      while (true) {
        final char c = stream.readChar();
        data.write(c);
        // both end markers end with an 'a'
        if (c == 'a') {
          final byte[] bytes = data.toByteArray();
          if (endsWith(bytes, end) || endsWith(bytes, asmEnd)) {
            sink.accept(bytes);
            return;
          }
        }
      }
    }
  }

  private static boolean endsWith(final byte[] data, final byte[] tail) {
    if (data.length < tail.length) {
      return false;
    }
    for (int i = 0; i < tail.length; i++) {
      if (data[data.length - tail.length + i] != tail[i]) {
        return false;
      }
    }
    return true;
  }

  /* ************************************************************************
   * sections
   * ***********************************************************************/

  /**
   * Reads the header section at the current position: the header variables behind their sentinel.
   *
   * @throws IOException on read problems
   */
  public void readHeader() throws IOException {
    enterSection("Header");
    readHeaderVariables();
    exitSection();
  }

  /**
   * Reads the header variables section: its size, the variables into the header of the drawing,
   * then moves behind its data and the CRC. Variables that cannot be read are reported, the rest
   * of the drawing is read anyway.
   *
   * @throws IOException on read problems
   */
  public void readHeaderVariables() throws IOException {
    final long size = stream.readRawInt() & 0xffff_ffffL;
    if (hasLargeSectionSize()) {
      stream.readRawInt(); // high part of the size
    }
    final BitPosition start = stream.readPosition();
    trace("// header size " + size + " at " + start);
    if (drawing != null) {
      try {
        DwgBitStream strings = stream;
        DwgBitStream handles = stream;
        if (isR2007Plus()) {
          // the size in bits of the data counts from here, the handles follow the data
          final BitPosition end = start.addBits(stream.readRawInt() & 0xffff_ffffL);
          handles = stream.openAt(end, start.addBytes(size).getRawBits() - end.getRawBits());
          strings = openStringStream(end);
          stream.seekToHandle(start.addBits(32));
        }
        final HeaderVariables header = drawing.getOrCreateHeader();
        new HeaderVariablesReader(this, header, stream, strings, handles).read();
        header.setMaintenanceVersion(maintenanceVersion);
      }
      catch (IOException | RuntimeException e) {
        warn("Header variables not read completely: " + e);
      }
    }
    stream.seekToHandle(start.addBytes(size));
    stream.readRawShort(); // CRC
  }

  /**
   * Opens the string stream of R2007 and later files that ends in front of the given position,
   * where the handle data begin. The position of the current stream stays as it is.
   *
   * @param end the position behind the data
   * @return the string stream, or the current stream if there is none
   * @throws EOFException the positions lie outside the data
   */
  private DwgBitStream openStringStream(final BitPosition end) throws EOFException {
    final DwgBitStream data = stream;
    final BitPosition old = data.readPosition();
    final long start = DwgUtils.findStringStream((position, count) -> {
      data.seekToHandle(new BitPosition(position));
      return data.readBits(count);
    }, end.getRawBits(), supportsLongStringSizes());
    data.seekToHandle(old);
    return start < 0 ? data : data.openAt(new BitPosition(start), end.getRawBits() - start);
  }

  /**
   * Makes the texts of the object being read come from its string stream (R2007 and later), which
   * ends in front of its handle data. Before R2007, or without a handle position, texts are read
   * from the data.
   *
   * @param handles the position of the handle data of the object, may be {@code null}
   * @throws EOFException the positions lie outside the data
   */
  public void beginStrings(final BitPosition handles) throws EOFException {
    strings = null;
    dataEnd = handles;
    if (hasStringStream() && handles != null) {
      final DwgBitStream found = openStringStream(handles);
      strings = found == stream ? null : found;
      dataEnd = strings == null ? handles.addBits(-1) : strings.readPosition();
    }
  }

  /**
   * Gets the end of the data of the object being read: where its string stream or its handle
   * data begin, as far as known.
   *
   * @return the position, or {@code null} if not known
   */
  public BitPosition getDataEnd() {
    return dataEnd;
  }

  /**
   * Starts reading an object: its own handle is read next, its texts and handle references come
   * from its string and handle streams where the position of its handle data is known.
   *
   * @param handles the position of the handle data, may be {@code null}
   * @param end     the position behind the object
   * @throws EOFException the positions lie outside the data
   */
  public void beginObject(final BitPosition handles, final BitPosition end) throws EOFException {
    objectHandle = 0L;
    beginStrings(handles);
    beginHandles(handles, end);
  }

  /**
   * Makes the handle references of the object being read come from its handle data, which follow
   * its other data. Without a position, they are read from the current stream.
   *
   * @param position the position of the handle data, may be {@code null}
   * @param end      the position behind the object
   * @throws EOFException the positions lie outside the data
   */
  public void beginHandles(final BitPosition position, final BitPosition end) throws EOFException {
    handles = position == null ? null : stream.openAt(position, end.getRawBits() - position.getRawBits());
  }

  /** @return the stream handle references are read from */
  private DwgBitStream handleStream() {
    return handles != null ? handles : stream;
  }

  /** @return a variable text (TV): from the string stream of the current part if there is one */
  private String readVariableText() {
    return strings != null ? strings.readUnicodeString() : stream.readVariableText();
  }

  /**
   * Reads the classes section at the current position of R13 to R2000 files.
   *
   * @throws IOException on read problems
   */
  public void readClassesSection() throws IOException {
    if (!readSentinel().equals(DwgUtils.SYNC_BEFORE_CLASSES)) {
      throw new IOException("Synchronization lost before classes!");
    }
    readClassData();
  }

  /**
   * Reads the class definitions.
   *
   * @throws IOException on read problems
   */
  public void readClassData() throws IOException {
    if (isR2004Plus() && !readSentinel().equals(DwgUtils.SYNC_BEFORE_CLASSES)) {
      throw new IOException("Synchronization lost before classes!");
    }
    final long size = stream.readRawInt() & 0xffff_ffffL;
    if (hasLargeSectionSize()) {
      stream.readRawInt(); // high part of the size
    }
    BitPosition end = stream.readPosition().addBytes(size);
    if (isR2007Plus()) {
      // the size in bits counts from here; the texts are in the string stream behind the classes
      final BitPosition dataEnd = stream.readPosition().addBits(stream.readRawInt() & 0xffff_ffffL);
      beginStrings(dataEnd);
      end = strings != null ? strings.readPosition() : dataEnd.addBits(-1);
    }
    int count = Integer.MAX_VALUE;
    if (isR2004Plus()) {
      // the classes are numbered from 500 up to the maximum class number
      count = stream.readBitShort() - 499;
      stream.readChar();
      stream.readChar();
      stream.readBoolean();
    }
    while (count-- > 0 && stream.readPosition().compareBits(end.addBits(-8)) < 0) {
      final short number = stream.readBitShort();
      final short flags = stream.readBitShort();
      final String appName = readVariableText();
      final String cppName = readVariableText();
      final String dxfName = readVariableText();
      final boolean zombie = stream.readBoolean();
      final short itemClassId = stream.readBitShort();
      if (isR2004Plus()) {
        stream.readBitLong(); // number of objects
        stream.readBitShort(); // dwg version
        stream.readBitShort(); // maintenance version
        stream.readBitLong();
        stream.readBitLong();
      }
      classes.put((int) number, new ClassDef(number, flags, appName, cppName, dxfName, zombie, itemClassId));
    }
    strings = null;
  }

  /**
   * Finds the class definition of an object type.
   *
   * @param type the object type, 500 or more
   * @return the class definition or {@code null}
   */
  public ClassDef findClass(final short type) {
    return classes.get((int) type);
  }

  /**
   * Reads the handle map: pages of (handle offset, location offset) pairs, each page with its
   * big endian size in front and a CRC behind.
   *
   * @return the handle locations
   * @throws EOFException on read problems
   */
  public Collection<HandleLocation> readHandleMap() throws EOFException {
    final List<HandleLocation> result = new ArrayList<>();
    while (true) {
      final int hi = stream.readChar();
      final int lo = stream.readChar();
      final int size = (hi << 8) | lo;
      if (size <= 2) {
        break;
      }
      final BitPosition end = stream.readPosition().addBytes(size - 2);
      long handle = 0L;
      long location = 0L;
      while (stream.readPosition().compareBits(end) < 0) {
        handle += stream.readBitEncoded(false);
        location += stream.readBitEncoded(true);
        result.add(new HandleLocation(handle, location));
      }
      stream.readChar();
      stream.readChar(); // CRC
    }
    return result;
  }

  /**
   * Reads the objects at the given locations of the current stream.
   *
   * @param locations the objects to read
   * @throws IOException on read problems
   */
  public void readObjects(final Collection<HandleLocation> locations) throws IOException {
    enterSection("Objects");
    final List<HandleLocation> sorted = new ArrayList<>(locations);
    sorted.sort(HandleLocation.BY_LOCATION);
    final List<OrderedPair<ObjectTypeReader, ObjectEntry>> deferred = new ArrayList<>();
    for (final HandleLocation location : sorted) {
      ObjectReaders.readObject(this, location.location, deferred, this::runFinishTasks);
    }
    for (final OrderedPair<ObjectTypeReader, ObjectEntry> p : deferred) {
      ObjectReaders.readObjectWithRecovery(this, p.first, p.second);
    }
    strings = null;
    handles = null;
    exitSection();
  }

  private void runFinishTasks() {
    objectHandle = 0L;
  }

  /**
   * Reads the summary information: texts, dates and user properties.
   *
   * @return the summary information
   */
  public SummaryInfo readSummaryData() {
    final String titleText = readSummaryString();
    final String subject = readSummaryString();
    final String author = readSummaryString();
    final String keywords = readSummaryString();
    final String comments = readSummaryString();
    final String lastSavedBy = readSummaryString();
    final String revision = readSummaryString();
    final String hyperlinkBase = readSummaryString();
    stream.readRawLong(); // total editing time
    final java.util.Date created = readJulianDate();
    final java.util.Date modified = readJulianDate();
    final int count = stream.readRawShort() & 0xffff;
    final Map<String, String> properties = new HashMap<>();
    for (int i = 0; i < count; i++) {
      properties.put(readSummaryString(), readSummaryString());
    }
    properties.put("LastSavedBy", lastSavedBy);
    properties.put("HyperlinkBase", hyperlinkBase);
    return new SummaryInfo(titleText, author, subject, keywords, comments, null, null,
            revision, info != null ? info.length() : -1L, created, modified, properties);
  }

  private String readSummaryString() {
    final int length = stream.readRawShort() & 0xffff;
    if (isR2007Plus()) {
      final StringBuilder sb = new StringBuilder(length);
      for (int i = 0; i < length; i++) {
        sb.append((char) stream.readRawShort());
      }
      return sb.toString().replace("\u0000", "");
    }
    final byte[] data = stream.readByteArray(length);
    return new String(data, StandardCharsets.ISO_8859_1).replace("\u0000", "");
  }

  private java.util.Date readJulianDate() {
    final long day = stream.readRawInt() & 0xffff_ffffL;
    final long millis = stream.readRawInt() & 0xffff_ffffL;
    if (day == 0L) {
      return null;
    }
    // julian day 2440588 is 1970-01-01
    return new java.util.Date((day - 2440588L) * 86_400_000L + millis);
  }

  /**
   * Reads the preview section at the current position, after its sentinel.
   *
   * @return the image or {@code null}
   * @throws IOException on read problems
   */
  public BufferedImage readPreviewBitmap() throws IOException {
    return readImage();
  }

  /**
   * Reads the preview section: sentinel, size and image entries; returns the first image Java can decode.
   *
   * @return the image or {@code null}
   * @throws IOException on read problems
   */
  public BufferedImage readImage() throws IOException {
    if (!readSentinel().equals(SYNC_PREVIEW)) {
      throw new IOException("Synchronization lost before preview!");
    }
    stream.readRawInt(); // overall size
    final int count = stream.readChar();
    final long[][] entries = new long[count][3];
    for (int i = 0; i < count; i++) {
      entries[i][0] = stream.readChar();
      entries[i][1] = stream.readRawInt() & 0xffff_ffffL;
      entries[i][2] = stream.readRawInt() & 0xffff_ffffL;
    }
    // from R2004 the addresses are file offsets, and the first entry follows this table
    final BitPosition base = stream.readPosition().addBytes(-Arrays.stream(entries).mapToLong(e -> e[1]).min().orElse(0L));
    for (final long[] entry : entries) {
      if (entry[0] == 2 || entry[0] == 6) {
        stream.seekToHandle(isR2004Plus() ? base.addBytes(entry[1]) : BitPosition.fromByteOffset(entry[1]));
        final byte[] data = stream.readByteArray((int) entry[2]);
        final BufferedImage image = entry[0] == 6 ? ImageIO.read(new ByteArrayInputStream(data)) : decodeBitmap(data);
        if (image != null) {
          return image;
        }
      }
    }
    return null;
  }

  private static BufferedImage decodeBitmap(final byte[] dib) throws IOException {
    // a device independent bitmap lacks the 14 byte file header of a BMP file
    final byte[] bmp = new byte[dib.length + 14];
    final int headerSize = (dib[0] & 0xff) | (dib[1] & 0xff) << 8;
    final int bitCount = (dib[14] & 0xff) | (dib[15] & 0xff) << 8;
    final int colors = bitCount <= 8 ? (1 << bitCount) * 4 : 0;
    final int offset = 14 + headerSize + colors;
    bmp[0] = 'B';
    bmp[1] = 'M';
    writeInt(bmp, 2, bmp.length);
    writeInt(bmp, 10, offset);
    System.arraycopy(dib, 0, bmp, 14, dib.length);
    return ImageIO.read(new ByteArrayInputStream(bmp));
  }

  private static void writeInt(final byte[] data, final int at, final int value) {
    for (int i = 0; i < 4; i++) {
      data[at + i] = (byte) (value >>> (8 * i));
    }
  }

  /**
   * Reads the data store of the prototype section of R2013 files into the data table of the drawing.
   *
   * @throws EOFException the data end too early
   */
  public void readAcDsPrototype() throws EOFException {
    dataStore = true;
    try {
      DwgSectionLoader.load(this);
    }
    finally {
      dataStore = false;
    }
  }

  /** @return the data table of the drawing, created if needed */
  public DictionaryTable getGroupTable() {
    return getDictionaryTable();
  }

  /** @return the data table of the drawing */
  public DictionaryTable getDictionaryTable() {
    if (dictionaryTable == null) {
      dictionaryTable = drawing.createBridge().getOrCreateAcdsData();
    }
    return dictionaryTable;
  }

  /* ************************************************************************
   * object factories
   * ***********************************************************************/

  /** @return a new multiline */
  public MLine newMLine() {
    return DwgObjectFactory.newMLine(drawing);
  }

  /** @return a new multileader style */
  public MLeaderStyle newMLeaderStyle() {
    return DwgObjectFactory.newMLeaderStyle(drawing);
  }

  /** @return a new multileader */
  public Leader newMLeader() {
    return new Leader(drawing);
  }

  /** @return a new color object */
  public DbColor newColor() {
    return DwgObjectFactory.newColor(drawing);
  }

  /** @return a new shape */
  public ShapeEntity newShape() {
    return new ShapeEntity(drawing);
  }

  /** @return a new OLE frame */
  public OleFrame createOleFrame() {
    return DwgObjectFactory.newOleFrame(drawing);
  }

  /** @return a new OLE2 frame */
  public Ole2Frame newOle2Frame() {
    return DwgObjectFactory.newOle2Frame(drawing);
  }

  /** @return a new polygon mesh vertex */
  public PolygonMesh.PolygonMeshVertex createPolygonMeshVertex() {
    return new PolygonMesh.PolygonMeshVertex(drawing);
  }

  /** @return a new polyface mesh vertex */
  public PolyFaceMesh.PolyFaceVertex createPolyFaceVertex() {
    return DwgObjectFactory.newPolyFaceVertex(drawing);
  }

  /** @return a new polyface mesh face record */
  public PolyFaceMesh.FaceRecord createFaceRecord() {
    return DwgObjectFactory.newFaceRecord(drawing);
  }

  /** @return a new 3D polyline vertex */
  public Polyline3D.Vertex3D createVertex3d() {
    return DwgObjectFactory.newVertex3d(drawing);
  }

  /** @return a new 2D polyline vertex */
  public Polyline2d.Vertex2d createVertex2d() {
    return DwgObjectFactory.newVertex2d(drawing);
  }

  /** @return a new image definition */
  public ImageRef newImageDefinition() {
    return new ImageRef(drawing);
  }

  /** @return a new layout */
  public Layout newLayout() {
    return DwgObjectFactory.newLayout(drawing);
  }

  /** @return a new attribute definition */
  public AttributeDefinition newAttributeDefinition() {
    return DwgObjectFactory.newAttributeDefinition(drawing);
  }

  /** @return a new attribute */
  public Attribute newAttribute() {
    return DwgObjectFactory.newAttribute(drawing);
  }

  /** @return a new table entity */
  public TableEntity newTableEntity() {
    return DwgObjectFactory.newTableEntity(drawing);
  }

  /** @return a new plot settings object */
  public NamedPlotSettings createPlotSettingsObject() {
    return DwgObjectFactory.newPlotSettings(drawing);
  }

  /** @return a new group */
  public Group newGroup() {
    return DwgObjectFactory.newGroup(drawing);
  }

  /** @return a new material */
  public Material newMaterial() {
    return new Material(drawing);
  }

  /** @return a new visual style */
  public VisualStyle newVisualStyle() {
    return DwgObjectFactory.newVisualStyle(drawing);
  }

  /** @return a new sort entities table */
  public SortentsTable newSortEntsTable() {
    return new SortentsTable(drawing);
  }

  /** @return a new dimension association */
  public DimAssoc newDimAssoc() {
    return DwgObjectFactory.newDimAssoc(drawing);
  }

  /**
   * Gets the block record of the given name, created if needed.
   *
   * @param name the name
   * @return the block record
   */
  public BlockTableRecord getTableRecordByName(final String name) {
    return drawing.getOrCreateBlock(name).getBlockRecord();
  }

  /**
   * Gets the block begin entity of a block record.
   *
   * @param record the block record
   * @return the block begin entity
   */
  public BlockBegin getTableEntry(final BlockTableRecord record) {
    return record.getBlockDef();
  }

  /** @return the handle of the paper space block record */
  public Handle getPaperSpace() {
    final BlockTableRecord record = drawing.findBlockRecord("*Paper_Space");
    return record == null ? null : record.getHandle();
  }

  /**
   * Sets the block record of a sort entities table.
   *
   * @param table  the table
   * @param record the block record
   */
  public void attachBlockRecord(final SortentsTable table, final BlockTableRecord record) {
    DwgObjectFactory.setBlockRecord(table, record);
  }

  /**
   * Sets the owning block of a dimension association.
   *
   * @param assoc the association
   * @param owner the owner
   */
  public void setOwnerBlock(final DimAssoc assoc, final Handle owner) {
    DwgObjectFactory.setOwner(assoc, owner);
  }

  /**
   * Adds a node to an evaluation graph.
   *
   * @param graph the graph
   * @param flags the node flags
   * @param id    the node id
   * @return the node
   */
  public Geometry.GeometryNode readTableCell(final Geometry graph, final int flags, final int id) {
    final Geometry.GeometryNode node = DwgObjectFactory.addGraphNode(graph);
    node.setFlags(flags);
    node.setId(id);
    return node;
  }

  /**
   * Sets the first and last incoming and outgoing edges of an evaluation graph node.
   *
   * @param node         the node
   * @param firstIn      the first incoming edge
   * @param lastIn       the last incoming edge
   * @param firstOut     the first outgoing edge
   * @param lastOut      the last outgoing edge
   */
  public void setTableCellSize(final Geometry.GeometryNode node, final int firstIn, final int lastIn,
                               final int firstOut, final int lastOut) {
    node.setFirstInEdgeIndex(firstIn);
    node.setLastInEdgeIndex(lastIn);
    node.setFirstOutEdgeIndex(firstOut);
    node.setLastOutEdgeIndex(lastOut);
  }

  /**
   * Adds an edge to an evaluation graph.
   *
   * @param graph          the graph
   * @param flags          the edge flags
   * @param referenceCount the reference count
   * @param start          the start node
   * @param end            the end node
   * @param prevIn         the previous incoming edge
   * @param nextIn         the next incoming edge
   * @param prevOut        the previous outgoing edge
   * @param nextOut        the next outgoing edge
   * @return the edge
   */
  public Geometry.Edge readTableCellStyle(final Geometry graph, final int flags, final int referenceCount,
                                          final int start, final int end, final int prevIn, final int nextIn,
                                          final int prevOut, final int nextOut) {
    return DwgObjectFactory.addGraphEdge(graph, flags, referenceCount, start, end, prevIn, nextIn, prevOut, nextOut);
  }

  /**
   * Sets the vertex type flags of a vertex.
   *
   * @param vertex the vertex
   * @param type   the flags
   */
  public void applyVertexType(final PolylineVertex<?, ?> vertex, final Iterables<PolylineVertex.VertexType> type) {
    DwgObjectFactory.setVertexType(vertex, type);
  }

  /**
   * Sets the type flags of a polyline.
   *
   * @param polyline the polyline
   * @param flags    the flags
   */
  public void applyFlags(final Polyline<?, ?, ?> polyline, final Iterables<Polyline.TypeFlags> flags) {
    DwgObjectFactory.setTypeFlags(polyline, flags);
  }
}
