package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.ByteBufferInputStream;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import unnamed.Bounds3DBuilder;
import unnamed.BinaryReader;
import unnamed.ByteSentinelSearch;
import unnamed.CfbDirectory;
import unnamed.ClipboardFormat;
import unnamed.CompObjHeader;
import unnamed.ComposableFunction;
import unnamed.CompoundDocument;
import unnamed.DocumentEntry;
import unnamed.EmptyArrays;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.Matrix3x3;
import unnamed.MultiResImage;
import unnamed.Ole10Native;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.Sink3D;
import unnamed.ThumbnailKind;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.WmfData;
import unnamed.WmfPainter;

/**
 * Common ancestor of OLE representations.
 */

@SuppressWarnings("WeakerAccess")
public abstract class OleObject<T extends OleObject<T>>
		extends Entity<T> {

    /**
     * The maximum size for the longer axis of the preview image in pixels.
     * Retrieved as the integer value for the property <code>ole.max.size</code>;
     * default is 2048.
     */

    static public final int MAX_PREVIEW_SIZE;
    /**
     * The minimum size for the longer axis of the preview image in pixels.
     * Retrieved as the integer value for the property <code>ole.min.size</code>;
     * default is 512.
     */

    @SuppressWarnings("WeakerAccess")
    static public final int MIN_PREVIEW_SIZE;

    static {
        int maxSetting = ImageUtils.getIntProperty("ole.max.size", 2048);
        int minSetting = ImageUtils.getIntProperty("ole.min.size", 512);
        int max = Math.max(maxSetting, minSetting);
        int min = Math.min(maxSetting, minSetting);
        if (2 * min > max) {
            min = max / 2;
        }
        MAX_PREVIEW_SIZE = max;
        MIN_PREVIEW_SIZE = min;
    }
	
	private short oleVersion;
	// 3
	private String applicationName = "Unknown";
	// Order of compound file stream names: presentation streams, Ole10Native, Package, CONTENT streams, then the rest
	private static final Comparator<String> STREAM_ORDER = (left, right) -> {
		boolean leftIsPres = left.startsWith("/\u0002OlePres");
		boolean rightIsPres = right.startsWith("/\u0002OlePres");

		if (!leftIsPres && !rightIsPres) {
			boolean leftIs10 = "/\u0001Ole10Native".equals(left);
			boolean rightIs10 = "/\u0001Ole10Native".equals(right);
			if (!leftIs10 && !rightIs10) {
				boolean leftIsPackage = "/Package".equals(left);
				boolean rightIsPackage = "/Package".equals(right);
				if (!leftIsPackage && !rightIsPackage) {
					boolean leftIsContent = left.startsWith("/CONTENT");
					boolean rightIsContent = right.startsWith("/CONTENT");
					if (!leftIsContent && !rightIsContent) {
						return left.compareTo(right);
					}
					return leftIsContent ? (rightIsContent ? left.compareTo(right) : -1) : 1;
				}
				return leftIsPackage ? (rightIsPackage ? 0 : -1) : +1;
			}
			return leftIs10 ? (rightIs10 ? 0 : -1) : +1;
		}
		return leftIsPres ? (rightIsPres ? left.compareTo(right) : -1) : +1;
	};

    
	private byte[] presentationData = EmptyArrays.EMPTY_BYTES;

    private static class PreviewCache {
        private final MultiResImage image;
        private final PreviewFormat format;

        private PreviewCache() {
            this.image = null;
            this.format = PreviewFormat.Unknown;
        }

        private PreviewCache(MultiResImage image, PreviewFormat format) {
            this.image = image;
            this.format = format;
        }
    }

    /**
     * The cached preview image
     */

    private PreviewCache cachedPreview;

    private static final PreviewCache EMPTY_CACHE = new PreviewCache();

	/**
	 * Construct an empty entity.
	 *
	 */
	protected OleObject(Drawing drawing) {
		super(drawing);
        Debug.message("Current class loader: %0\nContext class loader: %1\nExtension class loader: %2", getClass().getClassLoader(), Thread.currentThread().getContextClassLoader(), ImageUtils.getExtensionClassLoader());
	}

	@Override
	protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
		super.copyFrom(source, session);
		@SuppressWarnings("unchecked") final OleObject<?> other = (OleObject<?>)source;
		oleVersion = other.oleVersion;
		this.applicationName = other.applicationName;
		if (other.presentationData != null)
			this.presentationData = other.presentationData.clone();
	}

	public void setOleVersion(short oleVersion) {
		this.oleVersion = oleVersion;
	}

	public void setPresentationData(byte[] presentationData) {
		this.presentationData = presentationData;
	}

	public String getApplicationName() {
		return applicationName;
	}

    public Point3 getUpperLeft() {
	    return readPoint(2);
    }

    public Point3 getUpperRight() {
        return readPoint(26);
    }

    public Point3 getLowerRight() {
        return readPoint(50);
    }

    public Point3 getLowerLeft() {
        return readPoint(74);
    }

	public Vector3D getDiagonal() {
	    return getLowerRight().vectorFrom(getLowerLeft());
	}

    public Vector3D getReverseDiagonal() {
        return getUpperLeft().vectorFrom(getLowerLeft());
    }

	public int getHighMetricsWidth() {
		return readWord(98);
	}

	public int getHighMetricsHeight() {
		return readWord(100);
	}

	public int getItemVersion() {
		return readDword(106);
	}

	public int getItemId() {
		return readDword(110);
	}

	public Iterables<ThumbnailKind> getAdviseType() {
		return ThumbnailKind.fromInt(readDword(114));
	}

	public boolean isMonikerFlag() {
		return readWord(118) != 0;
	}

	public Iterables<ThumbnailKind> getDrawAspect() {
		return ThumbnailKind.fromInt(readDword(120));
	}
	

	public boolean hasExtraData() {
		return presentationData.length > 128;
	}

    protected boolean hasPreview() {
        return presentationData.length >= 128;
    }
	
	@Override
	public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean selected) {
        sink.addPoint(transform.transform(getUpperLeft()));
        sink.addPoint(transform.transform(getUpperRight()));
        sink.addPoint(transform.transform(getLowerRight()));
        sink.addPoint(transform.transform(getLowerLeft()));
	}

	@Override
	public boolean readShort(short code, short value, ParseContext context) {
		switch (code) {
		case 70: { // version of OLE2 file format
			oleVersion = value;
			break;
		}
		default:
			return super.readShort(code, value, context);
		}
		return true;
	}

	@Override
	public boolean readString(short code, String value, ParseContext context) {
		switch (code) {
		case 1:
			if (!"OLE".equals(value))
				Debug.warn("Expecting %0, but got %1", "OLE", value);
			break;
		case 3:
			applicationName = value;
			break;
		default:
			return super.readString(code, value, context);
		}
		return true;
	}

	@Override
	public boolean readInt(short code, int value, ParseContext context) {
		switch (code) {
		case 90: { // OLE data size in bytes.
			context.attachReader(this, "BINARY_310", new de.torrino.ac.db.FixedBinaryReader<OleObject<?>>(this, value) {
				@Override
				protected void onComplete(OleObject<?> object, byte[] data) {
					object.presentationData = data;
				}
			});
			break;
		}
		default:
			return super.readInt(code, value, context);
		}
		return true;
	}

	@SuppressWarnings("SameParameterValue")
    protected abstract void writeBody(TrackingWriter writer);

	@Override
	public void writeDxf(TrackingWriter writer) {
		final String className = getClassName();
		assert className != null;
		writeEntity(writer, className);
		writer.writeShort(70, oleVersion);
		writeBody(writer);
		if (presentationData.length > 0) {
			writer.writeInt32(90, presentationData.length);
			writer.writeBytes(310, presentationData);
		}
		writer.writeString(1, "OLE");
		writeData(writer);
	}

	@Override
	public void collectProperties(Consumer<Property> consumer) {
		super.collectProperties(consumer);
		consumer.accept(PropertyFactory.createCoded("infOLEversion", oleVersion, 70));
		consumer.accept(PropertyFactory.createCoded("infOLEapplication", applicationName, 3));
		consumer.accept(PropertyFactory.createCoded("infOLEdataLength", presentationData.length, 90));
        if (presentationData.length >= 128) {
            consumer.accept(PropertyFactory.create("infPreviewType", getPreviewType()));
            consumer.accept(PropertyFactory.create("infOLEupperLeft", getUpperLeft()));
            consumer.accept(PropertyFactory.create("infOLEupperRight", getUpperRight()));
            consumer.accept(PropertyFactory.create("infOLElowerRight", getLowerRight()));
            consumer.accept(PropertyFactory.create("infOLElowerLeft", getLowerLeft()));
            consumer.accept(PropertyFactory.create("infOLEhighMetricsWidth", getHighMetricsWidth()));
            consumer.accept(PropertyFactory.create("infOLEhighMetricsHeight", getHighMetricsHeight()));
            consumer.accept(PropertyFactory.create("infOLEitemVersion", getItemVersion()));
            consumer.accept(PropertyFactory.create("infOLEitemId", getItemId()));
            consumer.accept(PropertyFactory.create("infOLEadviseType", getAdviseType()));
            consumer.accept(PropertyFactory.createBoolean("infOLEmonikerFlag", isMonikerFlag()));
            consumer.accept(PropertyFactory.create("infOLEdrawAspect", getDrawAspect()));
            try {
                final CompoundDocument document = readCompoundFile();
                if (document != null) {
                    consumer.accept(PropertyFactory.create("infOLEcfDir", Lists.join("\n", Lists.transform(document.getEntryNames(), new ComposableFunction<String, String>() {
                        public String formatEntry(String name) {
                            CfbDirectory.DirectoryEntry entry = document.findEntry(name);
                            if (entry != null) {
                                return String.format("%-32s %-8s %s %8d bytes", BinaryReader.decodeName(name), entry.getType(), entry.getClsid(), entry.getSize());
                            }
                            return BinaryReader.decodeName(name);
                        }

                        @Override
                        public String apply(String s) {
                            return formatEntry(s);
                        }
                    }))));
                    consumer.accept(PropertyFactory.create("infOLEstream", document.getSummaryInformation().toString()));
                    final CompObjHeader compObj = document.getCompObj();
                    if (compObj != null) {
                        consumer.accept(PropertyFactory.create("infOLEcompObj", compObj.toString()));
                    }
                    for (DocumentEntry entry : document.getEntries()) {
                        consumer.accept(PropertyFactory.createRaw(BinaryReader.decodeName(entry.getName()), entry.toString()));
                    }
                }
            } catch (IOException e) {
                // Ignore exception: CompoundDocument is not parsable
            }
        }
	}

	private int readWord(int offset) {
		if (offset >= presentationData.length - 2) return 0;
		return (presentationData[offset+1] & 0xff) << 8 | (presentationData[offset] & 0xff);
	}

	private int readDword(int offset) {
		if (offset >= presentationData.length - 4) return 0;
		return decodeInt(presentationData, offset);
	}

	private static int decodeInt(byte[] data, int offset) {
		return (data[offset + 3] & 0xff) << 24
	 		 | (data[offset + 2] & 0xff) << 16
	 		 | (data[offset + 1] & 0xff) << 8
	 		 | (data[offset    ] & 0xff);
	}

	private double readDoubleAt(int offset) {
		if (offset >= presentationData.length - 8) return Double.NaN;
		final long l0 = presentationData[offset  ] & 0xff;
		final long l1 = presentationData[offset+1] & 0xff;
		final long l2 = presentationData[offset+2] & 0xff;
		final long l3 = presentationData[offset+3] & 0xff;
		final long l4 = presentationData[offset+4] & 0xff;
		final long l5 = presentationData[offset+5] & 0xff;
		final long l6 = presentationData[offset+6] & 0xff;
		final long l7 = presentationData[offset+7] & 0xff;
		return Double.longBitsToDouble((l7 << 56) | (l6 << 48) | (l5 << 40) | (l4 << 32) |
			 (l3 << 24) | (l2 << 16) | (l1 << 8 ) | (l0       )
		);
	}
	
	private  Point3 readPoint(int offset) {
		return new Point3Impl(readDoubleAt(offset), readDoubleAt(offset+8), readDoubleAt(offset+16));
	}

	@Override
	public Bounds3DBuilder getGeometry() {
        return super.getGeometry();
    }
    
    /**
     * Get a transformation which places the preview image in the frame.
     * It is anchored at the lower-left corner of the frame and scales
     * the dimensions of the preview image to the lengths of the frame's sides.
     * @return The transformation, or the identity if there is no preview
     */
    
    public Transform getFrameTransform() {
        MultiResImage fs = loadPreview();
        if (fs == null) return Transform.IDENTITY;
        double w = fs.getWidth();
        double h = fs.getHeight();
        Point3 origin = getLowerLeft();
        Vector3D dir1 = getLowerRight().vectorFrom(origin);
        Vector3D dir2 = getUpperLeft().vectorFrom(origin);
        double l1 = dir1.length();
        double l2 = dir2.length();
        dir1 = dir1.scale(1/l1);
        dir2 = dir2.scale(1/l2);
        Vector3D dir3 = dir1.cross(dir2).normalize();
        return Geometries.translation(origin)
            .multiply(new Matrix3x3(
                dir1.getX(), dir2.getX(), dir3.getX(),
                dir1.getY(), dir2.getY(), dir3.getY(),
                dir1.getZ(), dir2.getZ(), dir3.getZ()))
            .multiply(Geometries.scaling(l1/w, l2/h, 1));
    }

    public enum PreviewFormat {
        Unknown,
        WMF,
        BMP
    }

    public synchronized PreviewFormat getPreviewType() {
        if (cachedPreview == null) {
            loadPreview();
        }
        assert cachedPreview != null;
        return cachedPreview.format;
    }
    

    /**
     * Construct a closed polygon for the bounding box of this object.
     * The polygon starts in the upper-left corner.
     * @return The polygon
     */

    public PolylinePath buildBounds() {
        PolylinePath polygon = new PolylinePath(4, getUpwardDir());
        polygon.addVertex(getUpperLeft());
        polygon.addVertex(getUpperRight());
        polygon.addVertex(getLowerRight());
        polygon.addVertex(getLowerLeft());
        polygon.close();
        return polygon;
    }

    public CompoundDocument readCompoundFile() throws IOException {
        if (presentationData.length > 128) {
            return new CompoundDocument(ByteBuffer.wrap(presentationData, 128, presentationData.length - 128).slice());
        }
        return null;
    }

    /**
     * Get a preview image of the data contained in the object.
     * WMF previews are rendered with their longer side capped at
     * {@link #MAX_PREVIEW_SIZE}.
     *
     * @return The preview image (or <code>null</code>)
     */
    public synchronized MultiResImage loadPreview() {
        if (cachedPreview == null) {
            cachedPreview = EMPTY_CACHE;
            try {
                final CompoundDocument document = readCompoundFile();
                if (document != null) {
                    ClipboardFormat.StandardClipboardFormat format = null;
                    InputStream in = null;
                    final DocumentEntry[] entries = document.getEntries();
                    if (entries.length > 0) {
                        DocumentEntry entry = null;
                        if (entries.length > 1) {
                            entry = selectPresentationStream(entries);
                            if (entry == null) {
                                Debug.warn("Filtering OLE Presentation Streams failed!");
                                // Use best-fit
                                final double targetAspect = getReverseDiagonal().length() / getDiagonal().length();
                                double minRatio = entries[0].getAspectRatio() / targetAspect;
                                if (minRatio < 1) {
                                    minRatio = 1 / minRatio;
                                }

                                int minIndex = 0;
                                for (int i = 1; i < entries.length; i++) {
                                    double ratio = entries[i].getAspectRatio() / targetAspect;
                                    if (ratio < 1) {
                                        ratio = 1 / ratio;
                                    }
                                    if (ratio < minRatio) {
                                        minIndex = i;
                                        minRatio = ratio;
                                    }
                                }

                                entry = entries[minIndex];
                            }
                        } else {
                            entry = entries[0];
                        }

                        if (entry != null) {
                            ClipboardFormat clipboard = entry.getClipboardFormat();
                            if (clipboard.isPresent()) {
                                format = clipboard.getStandardFormat();
                                if (format != null) {
                                    final ByteBuffer data = entry.getData();
                                    in = new ByteBufferInputStream(data);
                                }
                            }
                        }
                    }

                    if (format == null) {
                        final CompObjHeader compObj = document.getCompObj();
                        if (compObj != null) {
                            ClipboardFormat clipboard = compObj.getClipBoardFormat();
                            if (clipboard.isPresent()) {
                                format = clipboard.getStandardFormat();
                                if (format != null) {
                                    final byte[] contents = document.getContents();
                                    if (contents == null) {
                                        final Ole10Native ole10Native = document.getOle10Native();
                                        if (ole10Native != null) {
                                            final ByteBuffer data = ole10Native.getData();
                                            in = new ByteBufferInputStream(data);
                                        }
                                    } else {
                                        in = new ByteArrayInputStream(contents);
                                    }
                                } else {
                                    final byte[] contents = document.getContents();
                                    if (contents == null) {
                                        final Ole10Native ole10Native = document.getOle10Native();
                                        if (ole10Native != null) {
                                            final ByteBuffer data = ole10Native.getData();
                                            final byte[] init = new byte[4];
                                            data.get(init);
                                            format = detectFormat(init);
                                            if (format != null)
                                            {
                                                BinaryReader.skip(data, -4);
                                                in = new ByteBufferInputStream(data);
                                            }
                                        }
                                    } else {
                                        format = detectFormat(contents);
                                        if (format != null)
                                        {
                                            in = new ByteArrayInputStream(contents);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (format != null && in != null) {
                        BufferedImage image = null;
                        PreviewFormat type = PreviewFormat.Unknown;
                        switch (format) {
                            case BitMap:
                            case DeviceIndependentBitMap:
                                type = PreviewFormat.BMP;
                                image = ImageIO.read(in);
                                break;
                            case MetaFilePict:
                            case EnhancedMetaFile:
                                type = PreviewFormat.WMF;
                                image = renderWmf(in);
                                break;
                        }
                        if (image != null) {
                            Drawing drawing = getDrawing();
                            DrawingOptions opt = drawing.getEffectiveSettings();
                            MultiResImage wrapper = new MultiResImage(opt.getScheduler(), opt.getTolerance(), drawing, image, true);
                            cachedPreview = new PreviewCache(wrapper, type);
                        }
                    } else {
                        Debug.error("Couldn't find usable stream in OLE compund file of %0!", this);
                    }
                }
            } catch (Throwable e) {
                Debug.error(e);
            }
        }
        return cachedPreview.image;
    }

    /**
     * Filter the presentation streams by draw aspect and advise type.
     * @param entries The candidate entries
     * @return The selected entry, or <code>null</code> if no decision can be made.
     */

    private DocumentEntry selectPresentationStream(DocumentEntry[] entries) {
        Iterables<ThumbnailKind> drawAspect = getDrawAspect();
        List<DocumentEntry> sel = Lists.filter(entries, input -> input.getDrawAspects().intersects(drawAspect));

        if (sel.isEmpty()) {
            return null;
        }

        if (sel.size() > 1) {
            Iterables<ThumbnailKind> adviseType = getAdviseType();
            sel = Lists.filter(sel, input -> input.getAdviseTypes().intersects(adviseType));
        }

        return sel.size() == 1 ? sel.get(0) : null;
    }

    public static final ByteSentinelSearch WMF_HEADER = new ByteSentinelSearch(0x01, 0x00, 0x09, 0x00);
    public static final ByteSentinelSearch WMF_PLACEABLE_KEY = new ByteSentinelSearch(0xd7, 0xcd, 0xc6, 0x9a);
    public static final ByteSentinelSearch BMP_SIGNATURE = new ByteSentinelSearch(66, 77);

    /**
     * Detect the format of the file from the initial bytes
     * @param contents The data to check
     * @return The standard clipboard format, or <code>null</code>
     */

    private static ClipboardFormat.StandardClipboardFormat detectFormat(byte[] contents) {
        if (WMF_HEADER.matchesAt(contents, 0, WMF_HEADER.length())) {
            return ClipboardFormat.StandardClipboardFormat.MetaFilePict;
        } else if (WMF_PLACEABLE_KEY.matchesAt(contents, 0, WMF_PLACEABLE_KEY.length())) {
            return ClipboardFormat.StandardClipboardFormat.MetaFilePict;
        } else if (BMP_SIGNATURE.matchesAt(contents, 0, BMP_SIGNATURE.length())) {
            return ClipboardFormat.StandardClipboardFormat.BitMap;
        }
        return null;
    }

    private static BufferedImage renderWmf(InputStream in) throws IOException {
        final DataInputStream data = new DataInputStream(in);
        final WmfData wmf = new WmfData();
        wmf.read(data);

        final BufferedImage image;
        {
            float scale = 1;
            final float left = wmf.getLeft();
            final float top = wmf.getTop();
            int offx = 0;
            int offy = 0;
            float dpiScale = scale * wmf.getScale();
            int x = (int) (wmf.getOriginX()*dpiScale);
            int y = (int) (wmf.getOriginY()*dpiScale);
            int w = (int) (wmf.getWidth()*dpiScale);
            int h = (int) (wmf.getHeight()*dpiScale);
            int max = Math.max(w, h);
            if (max > MAX_PREVIEW_SIZE) {
                int div = (max+MAX_PREVIEW_SIZE-1)/MAX_PREVIEW_SIZE;
                scale /= div;
                w /= div;
                h /= div;
            } else if (max < MIN_PREVIEW_SIZE) {
                if (max <= 0) {
                    w = h = MAX_PREVIEW_SIZE;
                    scale = dpiScale;
                } else {
                    int factor = 2;
                    while (factor*max < MIN_PREVIEW_SIZE) {
                        factor *= 2;
                    }
                    scale *= factor;
                    w *= factor;
                    h *= factor;
                }
            }
            final WmfPainter painter = new WmfPainter(wmf, offx, offy, scale);
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            painter.paint(g);
            g.dispose();
        }
        return image;
    }

}
