/*
 * Describes a GZip stream as a streaming container with one entry holding the decompressed data,
 * while getStream keeps returning the compressed source.
 */
package de.torrino.util.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import unnamed.Lists;

/**
 * {@link FormatDetector.FormatStreamInfo} for GZip streams.
 */
class GZipStreamInfo implements FormatDetector.FormatStreamInfo {

    private final InputStream source;
    private final Collection<FormatDetector.FormatEntry> streams;

    public GZipStreamInfo(InputStream source) throws IOException{
        this.source = source;
        InputStream gz;
        // Building the GZIPInputStream reads the GZip header right away, so a non-GZip or
        // truncated source fails here with an IOException.
        gz = new GZIPInputStream(source);
        // The inflating stream does not support mark, so it is buffered to let detectors mark and
        // reset the decompressed data.
        if (!gz.markSupported()) {
            gz = new BufferedInputStream(gz);
        }
        streams = Lists.asList(new FormatDetector.FormatEntry[] { new FormatDetector.FormatEntry(gz) });
    }

    @Override
    public FileFormat getFormat() {
        return FileFormat.GZip;
    }

    @Override
    public InputStream getStream() {
        return source;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public Iterator<FormatDetector.FormatEntry> entries() {
        return streams.iterator();
    }
}
