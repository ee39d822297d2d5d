/*
 * Picks a loader for a drawing, font or image stream by detecting its format from content rather
 * than trusting a file name, then dispatches on the detected format. A static block fills a
 * format-to-loader registry once, either with a built-in DWG class found by reflection or with
 * ServiceLoader providers, and DWG and DWF work is delegated to those registered loaders. load
 * opens a resource and loadFromStream takes an open stream; both funnel into loadByType, which
 * recurses through ZIP, GZip and BZip2 containers via loadFromArchive. ACIS data is only converted
 * when the debug property is set, and SHX fonts only by instances built with caching enabled.
 */
package de.torrino.cad;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ByteEncoding;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.DrawingFormat;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisExceptionBase;
import de.torrino.i18n.Messages;
import de.torrino.util.StreamUtil;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileFormat;
import de.torrino.util.io.FormatDetector;
import de.torrino.util.io.ResourceException;
import de.torrino.util.io.Locator;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.WrappedIoException;
import de.torrino.util.io.ZipEntrySource;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import lombok.SneakyThrows;

import unnamed.Option;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.PointCollector;
import unnamed.ListLike;
import unnamed.SampleSettings;
import unnamed.ShxFont;
import unnamed.ParametricSurface;
import unnamed.SurfaceElement;
import unnamed.ThrowingSupplier;

/** Loads any type of drawings.
 */
public class BasicAcDrawingLoader implements DocumentLoader {

    /**
     * Read once at class initialisation from the debug property. It gates the ACIS paths in
     * loadByType and loadFromArchive, which otherwise yield null.
     */
    private static final boolean debugEnabled = ImageUtils.getBoolean("debug", false);
    /**
     * Filled only by the static initialiser below and afterwards only read, by readWithLoader and
     * loadWithFormatLoader, which use its values as DocumentLoader instances.
     */
    private static final Map<DrawingFormat, DrawingSource> loaders = new HashMap<>();
    /**
     * Resolved once from the codepage property. ByteEncoding.DEFAULT_ENCODING is the value when
     * the property is absent and is also the fallback argument given to byCodePageName.
     */
    private static final ByteEncoding codepage;

    static {
        // Initialize the message class.
        Messages.addBundle("de.torrino.cad.AcResourceBundle");

        // The built-in DWG loader is looked up by class name through reflection, so whether it
        // exists is decided at runtime and not at compile time.
        DrawingSource dwgLoader = null;
        try {
            // Try to create a local, "hard-linked" loader.
            dwgLoader = (DrawingSource) Class.forName("de.torrino.ac.io.dwg.DwgFileLoader").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // A missing class or no-arg constructor is treated as the expected absence of the
            // built-in loader and is only traced; the ServiceLoader search below then runs.
            Debug.trace(e);
        } catch (InstantiationException | IllegalAccessException | ClassCastException | InvocationTargetException e) {
            // Any other reflective failure, including a class that is not a DrawingSource, is
            // reported as an error. dwgLoader stays null, so the external lookup still runs.
            Debug.error(e);
        }

        // External providers are consulted only when the built-in loader is missing. Once the
        // built-in loader exists it is the sole registry entry, so other formats such as DWF then
        // have no loader.
        if (dwgLoader == null) {
            // No? Then let's see if some external DedicatedAcDrawingLoader is available...
            for (DrawingSource drawingSource : ServiceLoader.load(DrawingSource.class)) {
                Debug.message("Found external DedicatedAcDrawingLoader for format %1: %0", drawingSource, drawingSource.getStore());
                // Providers whose getTitle() compares below Drawing.RELEASE_DATE are skipped with
                // a warning and never registered.
                if (drawingSource.getTitle().compareTo(Drawing.RELEASE_DATE) < 0) {
                    Debug.warn("Outdated %1 lib %0, please update!", drawingSource, drawingSource.getStore().toString().toUpperCase());
                    continue;
                }
                // The provider's store format is translated to a DrawingFormat by constant name;
                // see drawingFormatOf.
                final DrawingFormat format = drawingFormatOf(drawingSource.getStore());
                // When two providers serve the same format, the one met later in ServiceLoader
                // iteration wins; the error message only records the replacement.
                if (loaders.get(format) != null) {
                    Debug.error("New loader %1 for format %0 replaces old loader %2!", drawingSource.getStore(), drawingSource, loaders.get(format));
                }
                loaders.put(format, drawingSource);
            }
        } else {
            loaders.put(DrawingFormat.Dwg, dwgLoader);
        }

        // An absent property arrives as null, which leaves the default encoding in place.
        String ecp = ImageUtils.getStringProperty("codepage", (String) null);
        // default codepage
        ByteEncoding cp = ByteEncoding.DEFAULT_ENCODING;
        if (ecp != null) {
            cp = ByteEncoding.byCodePageName(ecp, cp);
        }
        codepage = cp;
    }

    /**
     * When false, SHX fonts never produce a result, so loading one ends in ResourceException.
     */
    private final boolean cacheShxFonts;

    /**
     * The two shared instances at the end of the class cover both settings of the flag.
     */
    public BasicAcDrawingLoader(final boolean cacheShxFonts) {
        this.cacheShxFonts = cacheShxFonts;
    }

    /**
     * Opens the resource, detects its format using the known length and delegates to loadByType.
     * Unrecognised content, or a format that yields nothing, ends in ResourceException.
     */
    @Override
    public Drawing load(final String resourceId, final DrawingOptions settings, final Document syncDialog, final ReadErrorData ignored, final Drawing associatedDrawing) throws DocumentException, AcisExceptionBase, ResourceException, IOException {
        final Locator locator = settings.getLocationOpener();
        final LocationInfo locationInfo = locator.open(
                resourceId,
                Locator.MatchMode.Strict,
                Locator.Visibility.Everywhere);
        // The try-with-resources closes the opened stream once loadByType returns or throws. Every
        // loader reached from here must therefore finish reading before it returns.
        try(final InputStream in = locationInfo.openStream()) {
            // Wrapping only when mark is unsupported hands the detector a markable stream.
            // useStream, not in, must be passed on, so that bytes already pulled into the
            // BufferedInputStream buffer are not lost.
            final InputStream useStream = in.markSupported() ? in : new BufferedInputStream(in);
            // Unlike loadFromStream and decodeImage, this path knows the resource length and
            // passes it to detection and on to loadByType.
            final FormatDetector.FormatStreamInfo fmt = FileFormat.detectFormat(useStream, locationInfo.length());
            if (fmt == null) {
                throw new ResourceException();
            }
            return loadByType(fmt, locationInfo, useStream, locationInfo.length(), settings, syncDialog, ignored, associatedDrawing);
        }
    }

    /**
     * Detects the format with unknown length (-1) and returns an image, or null when the format
     * carries none or no loader is registered. Only unrecognised content throws.
     */
    @Override
    public BufferedImage decodeImage(final InputStream in) throws ResourceException, IOException {
        final InputStream useStream = in.markSupported() ? in : new BufferedInputStream(in);
        final FormatDetector.FormatStreamInfo fmt = FileFormat.detectFormat(useStream, -1L);
        if (fmt == null) {
            throw new ResourceException();
        }
        switch (fmt.getFormat()) {
            case Zip: case GZip: case BZip2:
                // Archives are searched entry by entry through readFromArchive, which calls back
                // into decodeImage for each entry.
                return readFromArchive(fmt);
            // DXF and SHX content is recognised but yields no image, so the result is null rather
            // than an exception.
            case TextDxf: case BinaryDxf:
                return null;
            case Dwg:
                // DWG and DWF images come from the registered loader; with none registered the
                // result is null.
                return readWithLoader(useStream, DrawingFormat.Dwg);
            case Dwf:
                return readWithLoader(useStream, DrawingFormat.Dwf);
            case Shx_1_0: case Shx_1_1: case ShxBigfont_1_0: case ShxUnicode_1_0:
                return null;
            default:
                return null;
        }
    }

    /**
     * Delegates to the registry entry for the format; a missing entry gives null rather than an
     * exception.
     */
    private static BufferedImage readWithLoader(final InputStream in, final DrawingFormat fmt) throws ResourceException, IOException {
        final DocumentLoader loader = loaders.get(fmt);
        return loader != null ? loader.decodeImage(in) : null;
    }

    /**
     * Returns the first non-null image in entry order. For example, a ZIP whose first entry is DXF
     * and second is DWG gives null for the DXF, then the DWG's image if its loader produces one.
     * Each entry stream is closed before the next is tried. An entry whose format is not
     * recognised makes decodeImage throw ResourceException, which ends the search.
     */
    private BufferedImage readFromArchive(final FormatDetector.FormatStreamInfo fmt) throws ResourceException, IOException {
        assert fmt.isStreaming();
        final Iterator<FormatDetector.FormatEntry> itr = fmt.entries();
        while (itr.hasNext()) {
            final FormatDetector.FormatEntry entry = itr.next();
            try(final InputStream in = entry.getStream()) {
                final BufferedImage image = decodeImage(in);
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Central dispatch: each branch sets result or leaves it null, and the check at the end turns
     * every miss into ResourceException. The size is the resource length when known and -1
     * otherwise.
     */
    private Drawing loadByType(final FormatDetector.FormatStreamInfo fmt,
                               final LocationInfo locator,
                               final InputStream in, final long size,
                               final DrawingOptions settings,
                               final Document syncDialog,
                               final ReadErrorData ignored,
                               final Drawing associatedDrawing) throws DocumentException, AcisExceptionBase, ResourceException, IOException {
        Drawing result = null;
        switch (fmt.getFormat()) {
            case Zip:
                // A WrappedIoException while reading a ZIP is rethrown as a DocumentException
                // carrying the unsupported-ZIP message key.
                try {
                    // ZIP entries get their own locators (isZip true), and the archive size is
                    // passed on for detection.
                    result = loadFromArchive(locator, fmt, settings, size, syncDialog, ignored, associatedDrawing, true);
                } catch (WrappedIoException e) {
                    throw new DocumentException(e, "de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR");
                }
                break;
            case GZip: case BZip2:
                // A GZip or BZip2 stream wraps a single payload whose size does not follow from
                // the outer length, so -1 is passed, and the payload keeps the outer locator.
                result = loadFromArchive(locator, fmt, settings, -1L, syncDialog, ignored, associatedDrawing, false);
                break;
            case TextDxf: case BinaryDxf:
                // DXF is parsed by the Drawing constructor itself, without a registry lookup.
                result = new Drawing(in, syncDialog, locator, settings);
                break;
            case Sab: case Sat:
                // Without the debug property, SAB and SAT leave result null and so end in
                // ResourceException.
                if (debugEnabled) {
                    result = loadAcis(fmt.getFormat(), locator, in, size, syncDialog);
                }
                break;
            case Dwg:
                result = loadWithFormatLoader(DrawingFormat.Dwg, in, locator, settings, syncDialog, ignored, associatedDrawing);
                break;
            case Dwf:
                result = loadWithFormatLoader(DrawingFormat.Dwf, in, locator, settings, syncDialog, ignored, associatedDrawing);
                break;
            case Shx_1_0: case Shx_1_1: case ShxBigfont_1_0: case ShxUnicode_1_0:
                // With caching off, an SHX font leaves result null. The case then runs into the
                // empty default, which leaves result untouched.
                if (cacheShxFonts) {
                    final ShxFont fontData = new ShxFont(locator.getName(), locator.describe());
                    fontData.loadWithProgress(in, syncDialog, (int) size);
                    result = fontData.compileToFont(syncDialog);
                }
            default:
                // DO NOTHING!
        }
        // Every unhandled format, or a handler that produced nothing, ends in ResourceException.
        // Callers never receive null.
        if (result == null) {
            throw new ResourceException();
        }
        return result;
    }

    @SneakyThrows
    private Drawing loadFromArchive(final LocationInfo locator,
                                    final FormatDetector.FormatStreamInfo fmt,
                                    final DrawingOptions settings,
                                    final long length,
                                    final Document syncDialog,
                                    final ReadErrorData ignored,
                                    final Drawing associatedDrawing,
                                    final boolean isZip) {
        // Holds the deferred SHX font. Only the first cacheable SHX entry is stored, and it is
        // compiled only after the scan finds no drawing, so any DXF, DWG or DWF entry in the same
        // archive takes precedence. Example: a ZIP with font.shx then plan.dwg caches the font
        // bytes, returns the DWG drawing, and never compiles the font.
        ThrowingSupplier<? extends Drawing, ?> pending = null;
        assert fmt.isStreaming();
        Iterator<FormatDetector.FormatEntry> entries = fmt.entries();
        nextEntry:
        while (entries.hasNext()) {
            final FormatDetector.FormatEntry entry = entries.next();
            // Each entry is detected with the length passed to this call, not with the entry's own
            // size.
            final FormatDetector.FormatStreamInfo innerFormat = FileFormat.detectFormat(entry.getStream(), length);
            if (innerFormat == null) {
                // no recognized format, ignore
                continue;
            }
            final LocationInfo entryLocator;
            // ZIP entries are addressed by name inside the outer location. A compressed single
            // stream has no entry names, so it reuses the outer locator.
            if (isZip) {
                final String name = entry.getName();
                assert name != null;
                entryLocator = new ZipEntrySource(locator, name, false);
            } else {
                entryLocator = locator;
            }
            switch (innerFormat.getFormat()) {
                case GZip: case BZip2:
                    // Nested archives are scanned recursively with the entry's size. A null result
                    // means nothing loadable was found inside, and the scan moves on to the next
                    // entry.
                    final Drawing zip1Dwg = loadFromArchive(entryLocator, innerFormat, settings, entry.getSize(), syncDialog, ignored, associatedDrawing, false);
                    if (zip1Dwg != null) {
                        return zip1Dwg;
                    }
                    break;
                case Zip:
                    final Drawing zip2Dwg = loadFromArchive(entryLocator, innerFormat, settings, entry.getSize(), syncDialog, ignored, associatedDrawing, true);
                    if (zip2Dwg != null) {
                        return zip2Dwg;
                    }
                    break;
                case TextDxf: case BinaryDxf:
                    // The first DXF, DWG or DWF entry ends the scan and is returned directly, read
                    // from the detector's stream for that entry.
                    return new Drawing(innerFormat.getStream(), entry.getSize(), syncDialog, entryLocator, settings);
                case Shx_1_0: case Shx_1_1: case ShxBigfont_1_0: case ShxUnicode_1_0:
                    // Once pending is set, later SHX entries are ignored; with caching off, no SHX
                    // entry is ever kept.
                    if (cacheShxFonts && pending == null) {
                        final long entrySize = entry.getSize();
                        // The size must be known and fit a Java array. An entry of unknown size
                        // (-1) or above Integer.MAX_VALUE is skipped with pending still null, so a
                        // later SHX entry can still be cached.
                        if (entrySize < 0 || entrySize > Integer.MAX_VALUE) {
                            Debug.warn("Cannot cache internal SHX stream of size %0!", entrySize);
                            continue nextEntry;
                        }
                        // The entry is read into memory now, so the deferred lambda replays it
                        // from a ByteArrayInputStream rather than from the archive stream.
                        final byte[] data = new byte[(int) entrySize];
                        @SuppressWarnings("resource")
                        InputStream in = innerFormat.getStream();
                        // Reads until the array is full. For example, a 1000-byte entry delivered
                        // as 600 then 400 bytes moves i to 600, then to 1000, ending the loop. A
                        // read returning zero or end-of-stream before that abandons the entry
                        // without setting pending.
                        for (int i = 0; i < data.length;) {
                            final int thisTime = in.read(data, i, data.length - i);
                            if (thisTime > 0) {
                                i += thisTime;
                            } else {
                                Debug.warn("Error caching internal SHX stream at position %0 of %1!", i, data.length);
                                continue nextEntry;
                            }
                        }
                        pending = () -> {
                            final ShxFont fontData = new ShxFont(locator.getName(), locator.describe());
                            fontData.loadWithProgress(new ByteArrayInputStream(data), syncDialog, (int) length);
                            return fontData.compileToFont(syncDialog);
                        };
                    }
                    break;
                case Dwg:
                    return loadWithFormatLoader(DrawingFormat.Dwg, innerFormat.getStream(), entryLocator, settings, syncDialog, ignored, associatedDrawing);

                case Dwf:
                    return loadWithFormatLoader(DrawingFormat.Dwf, innerFormat.getStream(), entryLocator, settings, syncDialog, ignored, associatedDrawing);

                case Sab: case Sat:
                    if (debugEnabled) {
                        // For a GZip or BZip2 payload this length is -1, which loadAcis rejects
                        // with an IOException.
                        return loadAcis(innerFormat.getFormat(), entryLocator, innerFormat.getStream(), length, syncDialog);
                    }
                    // With the debug property off, an ACIS entry returns null at once. This ends
                    // the scan without looking at later entries or at a cached font.
                    return null;

                default:
                    break;
            }
        }
        // Reached only when no entry returned a drawing. Null here becomes ResourceException in
        // loadByType, or sends an enclosing archive scan on to its next entry.
        if (pending == null) {
            return null;
        }
        return pending.apply();
    }

    /** Loads a Drawing from ACIS data.
     * This is used for debugging, and it is experimental!
     * Enable with property {@code debug}.
     *
     * @param format either SAB or SAT; the actual format is not checked!
     * @param locator where the stream came from
     * @param in the stream
     * @param size the size of the stream, not negative
     * @param progressSink the object that display the progress
     * @return the created drawing
     * @throws AcisExceptionBase if something went wrong during decoding
     * @throws IOException if something went wrong during file reading
     */
    private static Drawing loadAcis(final FileFormat format,
                                    final LocationInfo locator,
                                    final InputStream in, final long size,
                                    final Document progressSink) throws AcisExceptionBase, IOException {
        // The whole file is buffered in one array, so the size must be known and fit an int.
        // Reached through loadFromStream the size is -1, which fails the second check.
        if (size > Integer.MAX_VALUE) {
            throw new IOException("ACIS file too large: " + size);
        }
        if (size < 0) {
            throw new IOException("ACIS file size unknown: " + size);
        }
        final byte[] filedata = new byte[(int) size];
        StreamUtil.readFully(in, filedata);

        final AcisDocument document;
        // SAT is text and is decoded as UTF-8 before parsing; SAB is handed over as raw bytes.
        if (format == FileFormat.Sat) {
            final String satFile = new String(filedata, StandardCharsets.UTF_8);
            document = AcisDocument.parse(satFile);
        } else {
            document = AcisDocument.fromBytes(filedata);
        }

        // A fresh drawing is created here; associatedDrawing is not used on this path, and the
        // version and default loader settings are fixed.
        final Drawing dwg = Drawing.create(DocumentVersion.V2000, true, progressSink, LoaderSettings.DEFAULT_INSTANCE);
        dwg.log(String.format("DEBUG: Read ACIS file %s [Version %s].",
                locator.describe(), document.getVersion()));
        // progressSink may be null. Progress rises to 0.33 after parsing, 0.66 after
        // post-processing, and 1.0 once all curves are added.
        if (progressSink != null) {
            progressSink.setProgress(0.3300);
        }
        dwg.setLocation(locator);
        // Each kind of curve gets its own layer, so boundary and iso curves stay separate in the
        // result.
        final DbRecord bl = dwg.getTables().addLayer("BOUNDARY");
        final DbRecord isoU = dwg.getTables().addLayer("ISO_U");
        final DbRecord isoV = dwg.getTables().addLayer("ISO_V");
        // The collector gathers prepared surfaces while applyPostProcessors walks the document, so
        // it must run before the loop below reads getPreparedSurfaces.
        final PointCollector collector = new PointCollector(document.getVersion(), Option.PreparedSurfaces);
        document.applyPostProcessors(collector, AciColor.DEFAULT_COLOR);
        if (progressSink != null) {
            progressSink.setProgress(0.6600);
        }
        for (final SurfaceElement surf : collector.getPreparedSurfaces()) {

            // Each surface is sampled into a sub-surface whose boundary, iso-U and iso-V curves
            // each become one 3D polyline on the matching layer.
            final ParametricSurface.SubSurface submesh = surf.getSurfaceData().sectionOf(8, 8, SampleSettings.EIGHT_POINTS);

            for (final PolylineCurve<Point3> path : submesh.getBoundaryCurves()) {
                addEntity(dwg, path, bl);
            }
            for (final ListLike<PolylineCurve<Point3>> path : submesh.getIsoUCurves().values()) {
                for (final PolylineCurve<Point3> p : path) {
                    addEntity(dwg, p, isoU);
                }
            }
            for (final ListLike<PolylineCurve<Point3>> path : submesh.getIsoVCurves().values()) {
                for (final PolylineCurve<Point3> p : path) {
                    addEntity(dwg, p, isoV);
                }
            }
        }
        dwg.log("DEBUG: Converted ACIS file to Drawing.");
        if (progressSink != null) {
            progressSink.setProgress(1.0);
        }
        dwg.syncActiveViewport();
        return dwg;
    }

    /**
     * Adds a new {@link Polyline3D} entity.
     *
     * @param dwg   Object to use for ID allocation etc.
     * @param path  The path defining the entity.
     * @param layer The {@link DbRecord layer} to put the entity on.
     * @see #loadAcis(FileFormat, LocationInfo, InputStream, long, Document)
     */
    private static void addEntity(final Drawing dwg, final PolylineCurve<Point3> path, final DbRecord layer) {
        // The entity is constructed against dwg and becomes part of the drawing only when it is
        // added to the entity list.
        final Polyline3D entity = new Polyline3D(dwg);
        entity.setLayer(layer);
        entity.setPath(path);
        dwg.getEntities().add(entity);
    }


    /**
     * Returns the drawing format named like a loader's file format, or null when drawings are not
     * loaded in that format.
     */
    private static DrawingFormat drawingFormatOf(final de.torrino.ac.database.FileFormat store) {
        // Matching is by enum constant name. For example, a store format named Dwg maps to
        // DrawingFormat.Dwg, and a name with no DrawingFormat counterpart yields null.
        for (DrawingFormat format : DrawingFormat.values()) {
            if (format.name().equals(store.name())) {
                return format;
            }
        }
        return null;
    }

    /**
     * Passes every argument unchanged to the registered loader's loadFromStream.
     */
    private static Drawing loadWithFormatLoader(final DrawingFormat fmt,
                                                final InputStream in,
                                                final LocationInfo locator,
                                                final DrawingOptions options,
                                                final Document progressSink,
                                                final ReadErrorData ignored,
                                                final Drawing associatedDrawing) throws DocumentException, AcisExceptionBase, ResourceException, IOException {
        final DocumentLoader loader = loaders.get(fmt);
        // Null when no loader is registered for the format. loadByType then turns that into
        // ResourceException.
        return loader != null ? loader.loadFromStream(in, locator, options, progressSink, ignored, associatedDrawing) : null;
    }

    /**
     * Entry point for an already open stream. The size is unknown (-1), and the caller keeps
     * ownership of the stream, since nothing here closes it.
     */
    @Override
    public Drawing loadFromStream(final InputStream in,
                                  final LocationInfo locationInfo,
                                  final DrawingOptions settings, final Document syncDialog,
                                  final ReadErrorData ignored, final Drawing associatedDrawing) throws DocumentException, AcisExceptionBase, ResourceException, IOException {
        final InputStream useStream = in.markSupported() ? in : new BufferedInputStream(in);
        final FormatDetector.FormatStreamInfo fmt = FileFormat.detectFormat(useStream, -1L);
        if (fmt == null) {
            throw new ResourceException();
        }
        // A null location is replaced by LocationInfo.UNKNOWN, so later code that calls getName or
        // describe, such as ZipEntrySource and the SHX and ACIS paths, always has a locator.
        final LocationInfo locator = locationInfo == null ? LocationInfo.UNKNOWN : locationInfo;
        return loadByType(fmt, locator, useStream, -1L, settings, syncDialog, ignored, associatedDrawing);
    }

    /**
     * Shared instances that differ only in whether SHX fonts are compiled.
     */
    public static final DocumentLoader cachingLoader = new BasicAcDrawingLoader(true);
    public static final DocumentLoader nonCachingLoader = new BasicAcDrawingLoader(false);
}
