/*
 * Holds a detected format together with the stream it was detected on, for files that are not
 * archives. It reports no entries and is not streaming; the length is accepted but not kept.
 */
package de.torrino.util.io;

import java.io.InputStream;
import java.util.Iterator;

import unnamed.Lists;

/**
 * Implementation of {@link FormatDetector.FormatStreamInfo} for
 * flat (i.e. non-archive) files.
 */
public class FormatStreamInfo implements FormatDetector.FormatStreamInfo {

    private final InputStream stream;
    private final FileFormat format;

    public FormatStreamInfo(FileFormat format, InputStream stream, @SuppressWarnings("UnusedParameters") long length) {
        this.format = format;
        this.stream = stream;
    }

    @Override
    public FileFormat getFormat() {
        return format;
    }

    @Override
    public InputStream getStream() {
        return stream;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Iterator<FormatDetector.FormatEntry> entries() {
        // No entries, since a flat file has nothing nested inside it.
        return Lists.emptyList();
    }
}
