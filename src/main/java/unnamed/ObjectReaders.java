/*
 * Registers one reader per DWG object type and reads objects from the object stream, including the
 * common entity and table-entry headers that come before each type's own data. A static block
 * builds the reader list and indexes it by fixed type code and by DXF name. readObject seeks to an
 * object, reads its size and type, looks up a reader through findReader, and then either reads the
 * object at once or queues it with its ObjectEntry. readObjectWithRecovery runs the type reader
 * and, on failure, reports the error, offers the raw bytes to the reader's error handler, or
 * rethrows. The static helpers read handles, extended data, reactors, owner, color, layer, line
 * type, material and plot style in a fixed bit order, and resolve referenced objects through
 * callbacks on the reader.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.AcProxyEntity;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Category;
import de.torrino.ac.database.ClassDef;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.DictionaryEntry;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LineTypeListener;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.LookupOption;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.Options;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.ac.database.StyleListener;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.NameTag;
import de.torrino.ac.io.dwg.HandleReference;
import de.torrino.ac.io.dwg.SectionTag;
import de.torrino.ac.io.dwg.TypeTag;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The list of all object readers.
 */
public final class ObjectReaders
{
    /**
     * When an object fails to read and its category compares at or below this level, the failure
     * is only reported and reading goes on. The level comes from the dwg.ignore.severity property
     * and defaults to Venial.
     */
    private static final Category ignoreSeverity = ImageUtils.getProperty("dwg.ignore.severity", Category.Venial);

    /**
     * Holds every registered reader in registration order, plus the fallback when verification is
     * on; findReader consults only the two maps below.
     */
    private static final ListLike<ObjectTypeReader> readers;
    /**
     * Maps a fixed type code to its reader. When two readers share a code, the later one silently
     * replaces the earlier, unless dwg.setup.check is set; in that case a duplicate makes class
     * initialization fail.
     */
    private static final Map<Integer, ObjectTypeReader> readersByType = new HashMap<>();
    /**
     * DXF name to reader; used for variable object types (500 and above) that are resolved
     * through the file's class definitions.
     */
    private static final Map<String, ObjectTypeReader> readersByName = new HashMap<>();

    /**
     * Builds the reader list and optionally appends a fallback. Each reader is then indexed by its
     * type code when it has one, and by its DXF name when it has no code or a code of 0x4a or
     * more.
     */
    static
    {
        // Registration order matters: with the setup check off, a reader later in this list
        // overwrites an earlier one under the same code or name.
        ListLike<ObjectTypeReader> list = ListLike.of(
            new TextReader(),
            new AttribCodec(),
            new AttdefCodec(),
            new BlockBeginCodec(),
            new BlockEndCodec(),
            new SeqEndReader(),
            new InsertCodec(),
            new MInsertObjectReader(),
            new Vertex2dReader(),
            new Polyline3dVertexReader(),
            new PolygonMeshVertexReader(),
            new PolyFaceMeshVertexReader(),
            new FaceRecordVertexReader(),
            new Polyline2dReader(),
            new Polyline3dReader(),
            new ArcCodec(),
            new CircleReader(),
            new LineReader(),
            new OrdinateDimensionReader(),
            new RotatedDimensionReader(),
            new AlignedDimReader(),
            new Angular3PointDimReader(),
            new AngularDimensionCodec(),
            new RadialDimensionCodec(),
            new DiameterDimensionReader(),
            new PointReader(),
            new FaceCodec(),
            new PolyFaceMeshReader(),
            new PolygonMeshReader(),
            new SolidReader(),
            new TraceReader(),
            new ShapeReader(),
            new ViewportCodec(),
            new EllipseReader(),
            new SplineReader(),
            new RegionCodec(),
            new SolidCodec(),
            new BodyReader(),
            new RayCodec(),
            new XlineCodec(),
            new DictionaryReader(),
            new OleFrameReader(),
            new MTextReader(),
            new LeaderReader(),
            new ToleranceReader(),
            new MLineReader(),
            new BlockRecordTableCodec(),
            new BlockRecordCodec(),
            new LayerTableCodec(),
            new LayerCodec(),
            new TableStyleTableReader(),
            new StyleTableReader(),
            new LinetypeTableReader(),
            new LinetypeTableRecordReader(),
            new ViewTableEntries(),
            new ViewTableReader(),
            new UcsTableEntries(),
            new UcsTableReader(),
            new ViewportTableEntries(),
            new ViewportTableReader(),
            new AppIdTableReader(),
            new AppIdTableEntryReader(),
            new DimStyleControlReader(),
            new DimStyleReader(),
            new ViewportTableCodec(),
            new SymbolTableReader(),
            new GroupReader(),
            new MLineStyleReader(),
            new Ole2FrameReader(),
            new LongTransactionReader(),
            new LightweightPolylineReader(),
            new HatchReader(),
            new XrecordCodec(),
            new PlaceHolderReader(),
            new VbaProjectReader(),
            new LayoutCodec(),
            new ProxyEntityCodec(),
            new ProxyObjectCodec(),
            new BlkRefObjectContextDataCodec(),
            new TableReader(),
            new ColorObjectReader(),
            new DetailViewStyleReader(),
            new CellStyleMapReader(),
            new DataTableReader(),
            new DictionaryVarReader(),
            new DictionaryWithDefaultReader(),
            new DimAssocReader(),
            new DynamicBlockPurgePreventerReader(),
            new EvalGraphCodec(),
            new ExtrudedSurfaceReader(),
            new FcfContextDataReader(),
            new FieldListReader(),
            new FieldReader(),
            new HatchScaleContextDataReader(),
            new HatchViewContextDataReader(),
            new HelixReader(),
            new IdBlockReferenceCodec(),
            new IdBufferCodec(),
            new ImageCodec(),
            new PlotSettingsReader(),
            new ImageDefCodec(),
            new ImageDefReactorCodec(),
            new LeaderContextCodec(),
            new SortEntsTableReader(),
            new SpatialIndexReader(),
            new SpatialFilterReader(),
            new SunReader(),
            new SurfaceReader(),
            new SweptSurfaceReader(),
            new TableContentReader(),
            new TableGeometryReader(),
            new TableStyleReader(),
            new LightReader(),
            new LoftedSurfaceReader(),
            new MLeaderContextReader(),
            new MLeaderReader(),
            new MLeaderStyleReader(),
            new MTextAttributeContextReader(),
            new SectionViewStyleReader(),
            new MTextContextReader(),
            new MaterialReader(),
            new RasterVariablesCodec(),
            new BlockAlignmentGripCodec(),
            new BlockAlignmentParameterCodec(),
            new BlockArrayActionCodec(),
            new BlockBasepointParameterCodec(),
            new BlockFlipActionCodec(),
            new BlockFlipGripCodec(),
            new BlockFlipParameterCodec(),
            new BlockGripExprCodec(),
            new BlockHorizontalConstraintParameterCodec(),
            new BlockLinearGripCodec(),
            new BlockLinearParameterCodec(),
            new BlockLookupActionCodec(),
            new BlockLookupGripCodec(),
            new BlockLookupParameterCodec(),
            new BlockMoveActionCodec(),
            new BlockPointParameterCodec(),
            new BlockPolarGripCodec(),
            new BlockPolarParameterCodec(),
            new BlockPolarStretchActionCodec(),
            new BlockPropertiesTableCodec(),
            new BlockPropertiesTableGripCodec(),
            new BlockRadialConstraintParameterCodec(),
            new BlockRepresentationDataReader(),
            new BlockRotateActionReader(),
            new BlockRotationGripReader(),
            new BlockRotationParameterReader(),
            new BlockScaleActionReader(),
            new BlockStretchActionReader(),
            new BlockUserParameterReader(),
            new BlockVerticalConstraintParameterReader(),
            new BlockVisibilityGripReader(),
            new BlockVisibilityParameterReader(),
            new BlockXYGripReader(),
            new RevolvedSurfaceCodec(),
            new ScaleCodec(),
            new SectionManagerCodec(),
            new SectionObjectCodec(),
            new SectionSettingsCodec(),
            new SubDMeshReader(),
            ExtraReaders.INSTANCE,
            new VisualStyleCodec(),
            new TextObjectContextReader(),
            new AlignedDimContextReader(),
            new AngularDimContextReader(),
            new DiametricContextDataReader(),
            new OrdinateDimObjectContextReader(),
            new RadialDimensionContextCodec(),
            new WipeoutCodec(),
            new WipeoutVariablesCodec()
        );

        final ListLike<ObjectTypeReader> base;
        // With verification on, the list is wrapped in a view one element longer whose last
        // element is a FallbackReader, so the fallback is also indexed by the loop below.
        if (Options.VERIFY_READERS)
        {
            final ObjectTypeReader fallback = new FallbackReader();
            base = list;
            list = new ListLike.Base<ObjectTypeReader>()
            {
                public ObjectTypeReader getAt(int i)
                {
                    // With n base readers, get(n) returns the fallback and get(0) to get(n-1)
                    // delegate to the base list.
                    return (i == base.size()) ? fallback : base.get(i);
                }

                @Override
                public int size()
                {
                    return 1 + base.size();
                }

                @Override
                public ObjectTypeReader get(int i)
                {
                    return getAt(i);
                }
            };
        }

        readers = list;
        // dwg.setup.check is off by default; when set, it turns silent overwrites of duplicate
        // keys into an UnexpectedGroupException during static initialization.
        final boolean checkSetup = ImageUtils.getProperty("dwg.setup.check", false);
        for (final ObjectTypeReader reader : list)
        {
            // Readers without a type code are always indexed by name. A coded reader is indexed by
            // name only when its code is 0x4a or higher; for example, a reader with code 0x30 can
            // be found by code alone.
            boolean check311 = true;

            // Check objects by code:
            final Integer key = reader.getTypeCode();
            if (key != null)
            {
                if (checkSetup && readersByType.containsKey(key))
                {
                    throw new UnexpectedGroupException(String.format("Setup failure for FIX_OBJECT_READERS: duplicate key %s for both %s and %s!", key, reader.getClass().getTypeName(), readersByType.get(key).getClass().getTypeName()));
                }
                readersByType.put(key, reader);

                check311 = key >= 0x4a;
            }

            // Check objects by name:
            if (check311)
            {
                final String name = reader.getDxfName();
                if (checkSetup && readersByName.containsKey(name))
                {
                    throw new UnexpectedGroupException(String.format("Setup failure for VAR_OBJECT_READERS: duplicate key %s for both %s and %s!", name, reader.getClass().getTypeName(), readersByName.get(name).getClass().getTypeName()));
                }
                readersByName.put(name, reader);
            }
        }
    }

    /**
     * Constructor, private.
     */
    private ObjectReaders()
    {
    }

    //======================================================================
    // AutoCAD generic object header support
    //======================================================================

    /**
     * Reads an object from the given reader, position, and into the given collection.
     *
     * @param reader the reader
     * @param position the position to read the object from
     * @param targetCollection the collection to add the accepted reader and collected data to
     * @param finisher the finisher to call afterwards / asynchronously
     * @throws IOException in case of read problems
     */
    public static void readObject(
        final DwgReader reader,
        final long position,
        final Collection<OrderedPair<ObjectTypeReader, ObjectEntry>> targetCollection,
        final DwgReader.Finisher finisher)
    throws IOException
    {
        // The map position is a byte offset, while the object itself is read bit by bit, so the
        // offset is converted to a bit position first.
        final BitPosition startPosition = BitPosition.fromByteOffset(position);
        reader.seekTo(startPosition);
        // The size returned here is stored in the ObjectEntry together with the three positions
        // taken below.
        final long size = reader.readObjectStart();

        final int unknown;
        // Extended headers carry an extra flagged int before the type code. For other headers the
        // entry stores 0 instead.
        if (reader.hasExtendedHeader())
        {
            unknown = reader.readFlaggedInt(false);
        }
        else
        {
            unknown = 0;
        }
        // The size counts from here, behind the handle stream size of extended headers.
        final BitPosition handlePosition = reader.getPosition();

        final short dataType = reader.readObjectType();
        // Type codes below 500 are looked up directly; higher codes go through the file's class
        // definitions. A null reader means the object is skipped, and the finisher is still
        // called.
        final ObjectTypeReader objectReader = findReader(reader, dataType);
        if (objectReader != null)
        {
            // objects with highest priority are read at once, all others are collected
            final ObjectEntry entry = new ObjectEntry(dataType,
                startPosition, handlePosition, reader.getPosition(), size, unknown);
            // Queued objects do not call the finisher here; only the immediate read and the skip
            // path below call it.
            if (objectReader.getPriority() == WritePriority.Highest)
            {
                readObjectWithRecovery(reader, objectReader, entry);
                finisher.finish();
            }
            else
            {
                targetCollection.add(OrderedPair.of(objectReader, entry));
            }
        }
        else
        {
            finisher.finish();
        }
    }

    /**
     * Reads the given object.
     *
     * @param reader the stream reader to read from
     * @param objectReader the object reader to use
     * @param entry the object entry
     * @throws IOException in case of read problems
     */
    public static void readObjectWithRecovery(final DwgReader reader,
        final ObjectTypeReader objectReader, final ObjectEntry entry)
    throws IOException
    {
        // When tracing, the header bits from the object start up to the data start are passed to
        // skipBits. For example, with data starting five bytes in, that is 40 bits.
        if (reader.isTracing())
        {
            reader.trace(String.format("<OBJECT %s (%s)>", objectReader.getDxfName(),
                Lists.valueOrDefault(objectReader.getTypeCode(), "<NOTYPE>")));

            reader.skipBits(entry.startPosition, (int) (entry.dataStart.getRawBits() -
                entry.startPosition.getRawBits()));
        }

        // Entry setup happens outside the try, so a failure there propagates without the recovery
        // below.
        entry.beginRead(reader);
        try
        {
            objectReader.read(reader, entry);
        }
        catch (Throwable ex)
        {
            final AbstractDbObject<?> object = entry.getObject();
            if ((object != null) && (object.getCategory().compareTo(ignoreSeverity) <= 0))
            {
                reader.reportObjectError(object, ex);
                return;
            }
            final ReadErrorData rerd = reader.getErrorData();
            if (rerd != null)
            {
                final BitPosition startPosition = entry.startPosition;
                final BitPosition endPosition = entry.getEndPosition();
                // Raw bytes are captured only when an object was created and the end position lies
                // after the start.
                if ((endPosition.compareBits(startPosition) > 0) &&
                    (object != null))
                {
                    // Rounds the bit length up to whole bytes; for example, 17 bits gives (17 + 7)
                    // / 8 = 3 bytes.
                    final byte[] data = new byte[(int) ((endPosition.getRawBits() - startPosition.getRawBits() + 7) / 8)];
                    try
                    {
                        // Rewinds to the object start to copy its raw bytes, so after a handled
                        // error the stream position is behind the copied block, not where the read
                        // failed.
                        reader.seekTo(startPosition);
                        reader.readBytes(data);
                        final List info = new ArrayList<>(4);
                        info.add(new NameTag(object.getDisplayName()));
                        info.add(new SectionTag("AcDb:AcDbObjects"));
                        info.add(new TypeTag(entry.typeCode, objectReader.getClassName()));
                        // Added only for files of at least MATERIAL version that have a handle
                        // position. The span passed is the bit distance from entry.owner to the
                        // handle position.
                        if (object.getDrawing().supports(DocumentVersion.MATERIAL) && entry.getHandlePosition() != null)
                        {
                            // the texts of the string stream, which ends where the handles begin
                            ExtraStringStreamInfo.addTo(info, reader, new ObjectStreamEntry(entry.owner,
                                entry.getHandlePosition().getRawBits() - entry.owner.getRawBits()));
                        }
                        // A true result swallows the exception and ends the read of this object. A
                        // false result falls through to the rethrow.
                        if (rerd.handleReadError(new ReadErrorData.ReadErrorInfo(
                            ex, FileFormat.Dwg, reader.getBitOffset(),
                            object.getCategory(), object.getDisplayFlags(),
                            object, data, info)))
                        {
                            // finally preventing this exception from killing the read...
                            return;
                        }
                    }
                    catch (Throwable ignored)
                    {
                        // A failure while gathering the diagnostic data is only logged, so the
                        // exception that is rethrown is always the original one.
                        Debug.debug(ignored);
                    }
                }
            }
            throw ex;
        }
        // Reached only when the type reader succeeded; the error paths above either return before
        // this closing trace or throw.
        reader.trace("<OBJECT/>");
    }

    /**
     * Codes below 500 go through readersByType; larger codes go through the file's class
     * definition and then readersByName. An unknown proxy class gets a new NamedEntryReader on
     * each call, so its object is still partly read. An unknown non-proxy class is reported to the
     * document as an unknown object and yields null, as do a missing fixed code and a missing
     * class.
     */
    private static ObjectTypeReader findReader(final DwgReader reader, final short dataType)
    {
        if (dataType < 500)
        {
            // fixed object type
            final ObjectTypeReader result = readersByType.get((int) dataType);
            if (result == null)
            {
                Debug.warn("No reader for fix object type %0!", dataType);
            }
            return result;
        }
        final ClassDef clazz = reader.findClass(dataType);
        if (clazz == null)
        {
            Debug.debug("No class for var object type %0!", dataType);
            return null;
        }
        final ObjectTypeReader result;
        result = readersByName.get(clazz.getName());
        if (result == null)
        {
            if (clazz.isProxy())
            {
                Debug.warn("Partially reading unknown entity of type %0 (%1)!", clazz.getDxfName(), clazz.getName());
                return new NamedEntryReader(clazz);
            }
            else
            {
                Debug.warn("No reader for var object class %0 (%1)!", clazz.getName(), dataType);
                reader.getDocument().reportUnknownObject(clazz.getDxfName());
            }
        }
        return result;
    }

    /**
     * Finds a reader for a given object's name.
     *
     * @param objectName the object name
     * @return the reader or {@code null} if none has been found
     */
    public static ObjectTypeReader findReaderByName(final String objectName)
    {
        // Only name-indexed readers are found here, so a reader registered solely by a code below
        // 0x4a is not returned.
        return readersByName.get(objectName);
    }

    //======================================================================
    // AutoCAD Specific formats
    //======================================================================

    /**
     * Reads the size of the object data in bits (RL), which tells where the handle references and,
     * from R2007, the texts of the object begin, and makes the reader read them from there.
     *
     * @param reader the stream reader to read from
     * @param entry the entry to store the handle size into
     * @return the size (in bits) of the entry.
     * @throws EOFException in case of read problems
     */
    private static int readHandleRef(final DwgReader reader, final ObjectEntry entry)
    throws EOFException
    {
        // The size is stored as read, but it goes through DoubleUtil.toUnsigned before it is added
        // to entry.owner as a bit offset.
        final int size = reader.readRawInt();
        entry.setHandleSize(size);
        // The handle data start `size` bits behind the object size field, where the object's
        // size counts from.
        entry.setHandlePosition(entry.owner.addBits(DoubleUtil.toUnsigned(size)));
        // The order of these calls matters. Strings are located from the handle position first,
        // and setResolved then records the data end that this leaves. Only after that does the
        // handle stream open, between the handle position and the object end.
        reader.beginStrings(entry.getHandlePosition());
        entry.setResolved(reader.getDataEnd());
        reader.beginHandles(entry.getHandlePosition(), entry.getEndPosition());
        return size;
    }

    /**
     * Reads the reactor count and that many reactor handles, then the extended dictionary handle.
     * The dictionary handle is skipped when the reader has reactor handles and the next bit is
     * set. Last, if the reader has a dictionary flag, one more bit is read and returned; otherwise
     * the result is false. Handles resolve through forHandle callbacks, and a target that is not a
     * Dictionary is reported as missing rather than thrown.
     */
    static boolean readReactorsAndDictionary(
        final DwgReader reader, final EntityHandleSink sink)
    {
        final long handle = sink.getHandle();
        // The pre-decrement loop runs exactly size times: a count of 3 reads three handles, and 0
        // reads none.
        int size = reader.readHandleCount();
        while (--size >= 0) reader.forHandle(handle, sink::setReactor);
        boolean hasItem = true;
        if (reader.hasReactorHandles())
        {
            hasItem = !reader.readBit();
        }
        if (hasItem)
        {
            reader.forHandle(handle, object -> {
                final Dictionary reference = object.getObject(Dictionary.class);
                if (reference == null)
                {
                    reader.reportMissing(object, "DICTIONARY");
                    return;
                }
                sink.addBlockEntry(reference);
            });
        }
        if (reader.hasDictionary())
        {
            return reader.readBit();
        }
        return false;
    }

    /**
     * Reads reactors and dictionary reference from a block entry.
     *
     * @param reader the DWG stream reader
     * @param table the block entry
     * @param handle the object's handle
     */
    private static boolean readEntryReactorsAndDictionary(final DwgReader reader,
        final Entity<?> table, final long handle)
    {
        // Uses the same bit layout as readReactorsAndDictionary, but reactors go through
        // reader.addReactor and the dictionary becomes the entity's extended dictionary.
        int size = reader.readHandleCount();
        while (--size >= 0) reader.forHandle(handle, object -> reader.addReactor(table, object));
        boolean hasItem = true;
        if (reader.hasReactorHandles())
        {
            hasItem = !reader.readBit();
        }
        if (hasItem)
        {
            reader.forHandle(handle, object -> {
                final Dictionary reference = object.getObject(Dictionary.class);
                if (reference == null)
                {
                    reader.reportMissing(object, "DICTIONARY");
                    return;
                }
                table.setXDictionary(reference);
            });
        }
        if (reader.hasDictionary())
        {
            return reader.readBit();
        }
        return false;
    }

    /**
     * Queues one handle read relative to the sink's handle. If the target is not a DbRecord, it is
     * reported as a missing LAYER and the sink's layer is left unchanged.
     */
    private static void readLayerHandle(final DwgReader reader,
        final DataSink sink)
    {
        reader.forHandle(sink.getHandle(), object -> {
            final DbRecord layer = object.getObject(DbRecord.class);
            if (layer == null)
            {
                reader.reportMissing(object, "LAYER");
                return;
            }
            sink.setLayer(layer);
        });
    }

    /**
     * Queues one handle read and passes the target to the listener when it resolves as a
     * TextStyle; otherwise it reports a missing LTYPE.
     */
    static void readLineTypeHandle(final DwgReader reader,
        final long handle, final LineTypeListener sink)
    {
        reader.forHandle(handle, object -> {
            final TextStyle lt = object.getObject(TextStyle.class);
            if (lt == null)
            {
                reader.reportMissing(object, "LTYPE");
                return;
            }
            sink.lineTypeChanged(lt);
        });
    }

    /**
     * Works like readLineTypeHandle, but for TextStyleRecord targets. A mismatch is reported as a
     * missing STYLE only when the target's owner is not external; an external owner is silently
     * skipped.
     */
    static void readTextStyleHandle(final DwgReader reader,
        final long handle, final StyleListener sink)
    {
        reader.forHandle(handle, object -> {
            final TextStyleRecord ss = object.getObject(TextStyleRecord.class);
            if (ss == null)
            {
                if (!object.getOwner().isExternal())
                {
                    reader.reportMissing(object, "STYLE");
                }
                return;
            }
            sink.styleChanged(ss);
        });
    }

    /**
     * Reads the handle-ref size first, but only when the reader needs an object header and the
     * header is not extended. It then reads the object's own handle, gives it to the sink and
     * returns it, and reads the application extended data in between. readEntityData resolves the
     * owner relative to the handle it returns.
     */
    static long readEntityHeader(final DwgReader reader,
        final EntityHandleSink sink, final ObjectEntry entry)
    throws EOFException
    {
        if (reader.needsObjectHeader() && !reader.hasExtendedHeader())
        {
            readHandleRef(reader, entry);
        }
        final HandleReference handle = reader.readObjectHandle();
        sink.setHandle(handle.getHandle());
        readAppIds(reader, sink);
        return handle.getHandle();
    }

    /**
     * Reads extended data blocks until a size of zero. Each block is a short size, an application
     * handle, and size bytes of items. A block that parses is attached under the resolved
     * application's name; a block with an unknown code is skipped as a whole.
     */
    private static void readAppIds(final DwgReader reader,
        final EntityHandleSink sink)
    throws EOFException
    {
        short size = reader.readShort();
        if (size == 0) return;
        while (size > 0)
        {
            final HandleReference appId = reader.readObjectHandle();
            // The end is measured from behind the application handle; for example, a size of 12
            // puts it 96 bits past the current position.
            final BitPosition end = reader.getPosition().addBits(8 * size);
            final EedContainer appExt = readExtendedData(reader, end);
            if (appExt != null)
            {
                final EedContainer finalAppExt = appExt;
                reader.lookupHandle(appId.getHandle(), object -> {
                    final DictionaryEntry entry = object.getObject(DictionaryEntry.class);
                    if (entry == null)
                    {
                        reader.reportMissing(object, "APPID");
                        return;
                    }
                    sink.addEntry(new EedGroup(entry.getName(), finalAppExt.getChildren()));
                });
            }
            // Reads the next block's size; 0 ends the loop.
            size = reader.readShort();
        }
    }

    /**
     * Item codes are DXF group codes minus 1000, so 0 is 1000 (string), 2 is 1002 (list open or
     * close) and 10 is 1010 (first point).
     */
    private static final int EED_MARK = 0;
    private static final int EED_GROUP = 2;
    private static final int EED_POSITION = 10;

    // Returns null when an unknown code is found, the reader is then placed at the end position.
    private static EedContainer readExtendedData(final DwgReader reader, final BitPosition endPosition)
    throws EOFException
    {
        final EedContainer result = new EedList();
        final Stack<EedContainer> stack = new Stack<>();
        EedContainer current = result;
        // The loop stops once the position reaches the end, but an item that straddles the end is
        // still read in full.
        while (reader.getPosition().compareBits(endPosition) < 0)
        {
            // DXF group code minus 1000
            final char dxfCode = reader.readRawByte();
            switch (dxfCode)
            {
                case EED_MARK:
                {
                    // string: before R2007 a byte length and a code page, then wide characters from R2007
                    final String content;
                    if (reader.isR2007Plus())
                    {
                        final StringBuilder text = new StringBuilder();
                        // The length counts 16-bit characters and is read unsigned; for example,
                        // 0x0003 reads three characters.
                        for (int i = reader.readShortValue() & 0xffff; i > 0; i--)
                        {
                            text.append((char) reader.readShortValue());
                        }
                        content = text.toString();
                    }
                    else
                    {
                        // The code page value is read and discarded, and the bytes are decoded
                        // with the reader's charset instead.
                        final byte[] text = new byte[reader.readRawByte()];
                        reader.readShortValue();
                        reader.readBytes(text);
                        content = reader.getCharset().decode(text, 0, text.length);
                    }
                    current.add(new EedItemWrapper(new StringValue((short) (1000 + dxfCode), content)));
                    break;
                }
                case EED_GROUP:
                {
                    // data
                    final char value = reader.readRawByte();
                    // A value of 0 opens a nested list and any other value closes the current one.
                    // A close with nothing open pops an empty Stack, which throws
                    // EmptyStackException.
                    if (value == 0)
                    {
                        // begin
                        stack.push(current);
                        current = new EedList();
                        // The new list is added to its parent right away, so it keeps its place
                        // among the parent's items even if it is never closed.
                        stack.peek().add(current);
                    }
                    else
                    {
                        // end
                        current = stack.pop();
                    }
                    break;
                }
                case 3:
                case 5:
                {
                    // handle
                    long value = 0;
                    // Reads eight bytes with the first byte most significant; for example, six
                    // zero bytes followed by 01 2A give 0x12A. The value is stored as a hex string
                    // under 1003 or 1005.
                    for (int i = 0; i < 8; i++)
                    {
                        value = (value << 8) | reader.readRawByte();
                    }
                    current.add(new EedItemWrapper(new StringValue((short) (1000 + dxfCode), Handle.toHexString(value))));
                    break;
                }
                case 4:
                {
                    // binary data
                    // size: one byte
                    int size = reader.readRawByte();
                    // size bytes binary data
                    final byte[] data = new byte[size];
                    reader.readBytes(data);
                    // Binary chunks are always stored under code 1004, whatever the size.
                    current.add(new EedItemWrapper(new ByteArrayTag((short) 1004, data)));
                    break;
                }
                case EED_POSITION:
                case 11:
                case 12:
                case 13:
                {
                    // x,y,z
                    final Point3D point = new Point3D(reader.readPoint3dAlt2());
                    current.add(new EedItemWrapper(new DoubleTag((short) (1000 + dxfCode), point.getX())));
                    current.add(new EedItemWrapper(new DoubleTag((short) (1010 + dxfCode), point.getY())));
                    current.add(new EedItemWrapper(new DoubleTag((short) (1020 + dxfCode), point.getZ())));
                    break;
                }
                case 40:
                case 41:
                case 42:
                {
                    // Codes 1040 to 1042 each carry a single real.
                    final double value = reader.readReal();
                    current.add(new EedItemWrapper(new DoubleTag((short) (1000 + dxfCode), value)));
                    break;
                }
                case 70:
                {
                    // 1070 carries a 16-bit value and 1071 a raw 32-bit int.
                    current.add(new EedItemWrapper(new ShortValue((short) (1000 + dxfCode), reader.readShortValue())));
                    break;
                }
                case 71:
                {
                    current.add(new EedItemWrapper(new IntValue((short) (1000 + dxfCode), reader.readRawInt())));
                    break;
                }
                default:
                {
                    Debug.debug("Unknown EED code; %0", dxfCode);
                    // should continue the read operation with a repaired position,
                    // but can't think of a solution, yet
                    reader.seekTo(endPosition);
                    // Every item parsed so far in this block is dropped along with the null
                    // result.
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * Reads the common object header in this order: handle and extended data, then the handle-ref
     * size when the reader has handle refs, then the owner handle relative to the object's handle,
     * and finally reactors and dictionary. Whether the dictionary bit was set is stored in the
     * entry.
     */
    static void readEntityData(final DwgReader reader, final EntityHandleSink entity,
        final ObjectEntry entry)
    throws EOFException
    {
        final long parentHandle = readEntityHeader(reader, entity, entry);

        if (reader.hasHandleRef())
        {
            readHandleRef(reader, entry);
        }

        reader.forHandle(parentHandle, entity::setOwner);
        entry.setHasDictionary(readReactorsAndDictionary(reader, entity));
    }

    /**
     * Reads the common entity header in this order: object header, optional proxy graphics,
     * handle-ref size, owner mode, reactors and dictionary, and, with handle refs, the layer and
     * line type handles. Owner links, color and a double come next. With handle refs the header
     * then ends with a flag. Without them it goes on with layer, line type mode, plot style and
     * material, three optional handles, the flag and the line weight.
     */
    static void readEntity(final DwgReader reader, final DataSink entity,
        final ObjectEntry entry)
    throws EOFException
    {
        readEntityHeader(reader, entity, entry);
        final long handle = entity.getHandle();

        final DocumentVersion version = reader.getVersion();

        // A set bit means proxy graphics follow, as a size and then that many bytes.
        if (reader.readBit())
        {
            final long size;

            // Between LEGACY_PROXY and MATERIAL the size is a raw int converted to unsigned. Other
            // versions use a bit long-long, which can come out negative.
            if (version.isBetween(DocumentVersion.LEGACY_PROXY, DocumentVersion.MATERIAL))
            {
                size = DoubleUtil.toUnsigned(reader.readRawInt());
            }
            else
            {
                size = reader.readBitLongLong();
            }

            // A negative size aborts with an InternalError, and a size above Integer.MAX_VALUE is
            // skipped because no array can hold it. For example, 3,000,000,000 bytes is skipped
            // and 100,000 bytes is read in chunks.
            if (size < 0)
            {
                throw new InternalError(String.format("Proxy Graphics much too large: %s bytes!",
                    size));
            }
            else
            if (size > Integer.MAX_VALUE)
            {
                Debug.debug("Proxy Graphics size too large: %0", size);
                reader.skipBytes(size);
            }
            else
            {

                final byte[] data = readByteBlock(reader, (int) size);
                entity.setBytes(data);
            }
        }

        final boolean hasHandleRef = reader.hasHandleRef();
        if (hasHandleRef)
        {
            readHandleRef(reader, entry);
        }

        final long ownerValue;
        // Two-bit owner mode: 0 resolves the owner through the handle stream, 1 is paper space,
        // 2 model space; 3 is rejected.
        final int mode = reader.readBits(2);
        switch (mode)
        {
            // Each mode adds a pending owner reference and keeps the owner's value for linkEntity.
            // Mode 0 takes the handle from the handle stream, relative to the entity's handle.
            case 0:
                ownerValue = reader.forHandle(handle, object ->
                    entity.addPendingReference(new ObjectReaderBinder(object)));
                break;
            case 1:
                final Handle ownerHandle = reader.readOwnerHandle();
                entity.addPendingReference(new ObjectReaderBinder(ownerHandle));
                ownerValue = ownerHandle.getValue();
                break;
            case 2:
                final Handle softHandle = reader.readSoftHandle();
                entity.addPendingReference(new ObjectReaderBinder(softHandle));
                ownerValue = softHandle.getValue();
                break;
            default:
                // readBits(2) yields 0 to 3, so only mode 3 gets here.
                throw new UnexpectedGroupException("Unsupported value for entity mode: " + mode);
        }

        // read reactors and dictionary
        readReactorsAndDictionary(reader, entity);

        // With handle refs, the layer and line type come right after the reactors; without them,
        // they follow the double further down.
        if (hasHandleRef)
        {
            // read layer, linetype handle
            readLayerHandle(reader, entity);

            // A clear bit means an explicit line type handle follows; a set bit means none is read
            // here.
            if (!reader.readBit())
            {
                // read linetype handle
                readLineTypeHandle(reader, handle, entity);
            }
        }

        // When the reader has reactor handles, no bit is read and the entity is linked by owner
        // alone. Otherwise a set bit also means owner alone, and a clear bit means an owner-ref
        // handle and a first-reactor handle follow.
        final boolean hasReactorHandles = reader.hasReactorHandles() || reader.readBit();

        if (hasReactorHandles)
        {
            reader.linkEntity(entity, ownerValue);
        }
        else
        {
            final long ownerRef = reader.readHandleFor(handle).getHandle();
            final long firstReactor = reader.readHandleFor(handle).getHandle();
            reader.linkEntity(entity, ownerValue, ownerRef, firstReactor);
        }
        final AciColor color = reader.readColor();
        entity.setColor(color);
        // A named color means a color-book handle follows. Once resolved, its color replaces the
        // one just set; a target that is not a DbColor is only logged.
        if (color.getName() != null)
        {
            reader.forHandle(handle, object -> {
                final DbColor colorBook = object.getObject(DbColor.class);
                if (colorBook == null)
                {
                    Debug.debug("Not a DBCOLOR: %0", object.getOwner());
                    return;
                }
                entity.setColor(colorBook.getColor());
            });
        }

        entity.setDouble(reader.readDouble());

        // Files with handle refs end the header here, with the flag taken from bit 0 of a short.
        if (hasHandleRef)
        {
            entity.setFlag((reader.readShort() & 0x0001) != 0);
            return;
        }
        readLayerHandle(reader, entity);
        // Line type mode: 0 by layer, 1 by block, 2 Continuous, 3 explicit handle.
        switch (reader.readBits(2))
        {
            case 0:
                entity.lineTypeChanged(reader.getDocument().getByLayerLineType());
                break;
            case 1:
                entity.lineTypeChanged(reader.getDocument().getByBlockLineType());
                break;
            case 2:
                entity.lineTypeChanged(reader.getDocument().getLineType("Continuous"));
                break;
            case 3:
                readLineTypeHandle(reader, handle, entity);
                break;
        }
        // Only mode 3 carries a plot style handle; it follows the material handle.
        final boolean hasPlotStyle = reader.readBits(2) == 3;
        if (version.isAtLeast(DocumentVersion.MATERIAL))
        {
            // Only material mode 3 reads a handle; the raw byte after the mode is read and
            // discarded in every case.
            switch (reader.readBits(2))
            {
                case 3:
                    reader.forHandle(handle, object -> {
                        final Material material = object.getObject(Material.class);
                        if (material == null)
                        {
                            reader.reportMissing(object, "MATERIAL");
                            return;
                        }
                        entity.setValue(material);
                    });
                    break;
            }
            reader.readRawByte();
        }
        if (hasPlotStyle)
        {
            // The plot style handle is read only after the material handle, since the stream
            // stores them in that order.
            reader.forHandle(handle, entity::setObjectRef);
        }
        // Three optional handles follow, each preceded by a presence bit; they are read so the
        // position advances, and their values are not used.
        if (version.isAtLeast(DocumentVersion.EXTRA_HANDLES))
        {
            if (reader.readBit()) reader.readHandleFor(handle);
            if (reader.readBit()) reader.readHandleFor(handle);
            if (reader.readBit()) reader.readHandleFor(handle);
        }
        entity.setFlag((reader.readShort() & 0x0001) != 0);
        if (version.isAtLeast(DocumentVersion.LINE_WEIGHT))
        {
            // The raw line weight byte is converted through LineWeights.toStandard.
            entity.setShort(LineWeights.toStandard((short) reader.readRawByte()));
        }
    }

    /**
     * Blocks up to 65,536 bytes are read into one array. Larger blocks are read in 65,536-byte
     * pieces; for example, 150,000 bytes are read as 65,536 + 65,536 + 18,928.
     */
    private static byte[] readByteBlock(final DwgReader reader, final int size)
    throws EOFException
    {
        final int chunkSize = 0x10000;
        if (size <= chunkSize)
        {
            final byte[] data = new byte[size];
            reader.readBytes(data);
            return data;
        }
        // grow the buffer only as far as data is actually available
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        final byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0)
        {
            // Full pieces reuse the shared chunk array; only the last, shorter piece gets an array
            // of its own.
            final byte[] part = (remaining >= chunkSize) ? chunk : new byte[remaining];
            reader.readBytes(part);
            out.write(part, 0, part.length);
            remaining -= part.length;
        }
        return out.toByteArray();
    }

    /**
     * Reads a table entry's header. It starts with an owner mode, then reactors and dictionary,
     * color and line type scale. Layer, line type, material, plot style, visibility and line
     * weight follow, passed on through a ConnectedEntity built from the reader and the entity. The
     * reader must be at an object position, which is checked only when assertions are enabled.
     */
    static void readTableEntry(final DwgReader reader,
        final Entity<?> entity, final long handle)
    {
        assert reader.isObjectPosition();

        final DocumentVersion version = reader.getVersion();

        // Only mode 0 reads a handle here, and that handle is discarded; modes 1 to 3 read
        // nothing.
        switch (reader.readBits(2))
        {
            case 0:
                reader.readHandleFor(handle);
                break;
        }

        readEntryReactorsAndDictionary(reader, entity, handle);

        final AciColor color = reader.readColor();
        entity.setColor(color);
        if (color.getName() != null)
        {
            reader.forHandle(handle, object -> {
                final DbColor colorBook = object.getObject(DbColor.class);
                if (colorBook == null)
                {
                    Debug.debug("Not a DBCOLOR: %0", object.getOwner());
                    return;
                }
                entity.setColor(colorBook.getColor());
            });
        }

        entity.setLtScale(reader.readDouble());

        final ConnectedEntity connected = new ConnectedEntity(reader, entity);

        readLayerHandle(reader, connected);
        switch (reader.readBits(2))
        {
            case 0:
                entity.setLineType(reader.getDocument().getByLayerLineType());
                break;
            case 1:
                entity.setLineType(reader.getDocument().getByBlockLineType());
                break;
            case 2:
                entity.setLineType(reader.getDocument().getLineType("Continuous"));
                break;
            case 3:
                readLineTypeHandle(reader, handle, connected);
                break;
        }
        // From here on, the bit layout matches the non-handle-ref part of readEntity.
        final boolean hasPlotStyle = reader.readBits(2) == 3;
        if (version.isAtLeast(DocumentVersion.MATERIAL))
        {
            switch (reader.readBits(2))
            {
                case 3:
                    reader.forHandle(handle, object -> {
                        final Material material = object.getObject(Material.class);
                        if (material == null)
                        {
                            reader.reportMissing(object, "MATERIAL");
                            return;
                        }
                        connected.setMaterial(material);
                    });
                    break;
            }
            reader.readRawByte();
        }
        if (hasPlotStyle)
        {
            reader.forHandle(handle, connected::setPlotStyle);
        }
        if (version.isAtLeast(DocumentVersion.EXTRA_HANDLES))
        {
            if (reader.readBit()) reader.readHandleFor(handle);
            if (reader.readBit()) reader.readHandleFor(handle);
            if (reader.readBit()) reader.readHandleFor(handle);
        }
        connected.setVisible((reader.readShort() & 0x0001) != 0);
        if (version.isAtLeast(DocumentVersion.LINE_WEIGHT))
        {
            connected.setLineWeight(LineWeights.toStandard((short) reader.readRawByte()));
        }
    }

    /**
     * Reads size handles relative to handle and links them in read order; a size of 0 links an
     * empty collection.
     */
    public static void readHandleList(final long handle, final DwgReader reader, final int size)
    {
        final Collection<HandleReference> handles = new ArrayList<>(size);
        for (int i = 0; i < size; i++) handles.add(reader.readHandleFor(handle));
        reader.linkHandles(handle, handles);
    }

    /**
     * Links exactly two handles, in the order they were read.
     */
    public static void readTwoHandles(final long handle, final DwgReader reader)
    {
        final HandleReference first = reader.readHandleFor(handle);
        final HandleReference second = reader.readHandleFor(handle);
        reader.linkHandles(handle, first, second);
    }

    /**
     * Queues one handle read; the resolved block definition reaches action through resolveBlock.
     */
    @SuppressWarnings("unused")
    public static void readBlockHandle(final long handle, final DwgReader reader,
        final Action1<BlockBegin> action)
    {
        reader.forHandle(handle, object -> resolveBlock(reader, object, action));
    }

    /**
     * A direct BlockBegin is passed on at once, and a proxy entity is ignored. A BlockTableRecord
     * yields its stored definition or, if it has none, the definition found by handle through the
     * reader, which is delivered later by lookupHandle. Any other target is logged and ignored.
     */
    public static void resolveBlock(final DwgReader reader,
        final Handle object, final Action1<BlockBegin> action)
    {
        // Entry is a BlockDef or AcProxyEntity, or a declared BlockTableRecord.
        // In the latter case, we have to search for the BlockDef.
        {
            final BlockBegin cachedBlockDef = object.getObject(BlockBegin.class, LookupOption.ANY);
            if (cachedBlockDef != null)
            {
                action.call(cachedBlockDef);
                return;
            }
            if (object.getObject(AcProxyEntity.class, LookupOption.ANY) != null)
            {
                return;
            }
        }
        final BlockTableRecord blockRecord = object.getObject(BlockTableRecord.class);
        if (blockRecord == null)
        {
            Debug.debug("Handle %0 does not refer to " +
                "BLOCK or BLOCK_RECORD, but to %1",
                object, object.getOwner());
            return;
        }
        BlockBegin blockDef = blockRecord.getBlockDef();
        if (blockDef == null)
        {
            // A zero handle means the record has no block and aborts with
            // UnexpectedGroupException. A handle that resolves to something other than a
            // BlockBegin throws InvalidVersionException inside the callback.
            final long blockHandle = reader.findBlockHandle(blockRecord);
            if (blockHandle == 0)
            {
                throw new UnexpectedGroupException(String.format(
                    "BLOCK_RECORD %s has no associated BLOCK!",
                    blockRecord));
            }

            reader.lookupHandle(blockHandle, h -> {
                final BlockBegin bd = h.getObject(BlockBegin.class);
                if (bd == null)
                {
                    throw new InvalidVersionException("warn!Handle", "BLOCK", h.getOwner());
                }
                action.call(bd);
            });
            return;
        }
        action.call(blockDef);
    }
}
