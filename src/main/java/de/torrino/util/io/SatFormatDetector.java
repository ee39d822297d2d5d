/*
 * Recognizes SAT data by its text header; the stream is reset afterwards whether or not it
 * matched.
 */
package de.torrino.util.io;

import java.io.IOException;
import java.io.InputStream;

import de.torrino.acis.AcisUtil;

/**
 * Detector for SAT files.
 */
class SatFormatDetector implements FormatDetector {
    @Override
    public FormatStreamInfo detect(InputStream stream, long length) {
        try {
            // Up to 128 bytes may be read for the check; reset rewinds them, and an IOException
            // from either step yields null.
            stream.mark(128);
            try {
                if (AcisUtil.isTextHeader(stream)) {
                    return new de.torrino.util.io.FormatStreamInfo(FileFormat.Sat, stream, length);
                }
            } finally {
                stream.reset();
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
