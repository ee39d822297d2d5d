/*
 * Recognizes SAB data by its binary header and leaves the stream where it was, whether it matched
 * or not.
 */
package de.torrino.util.io;

import java.io.IOException;
import java.io.InputStream;

import de.torrino.acis.AcisUtil;

/**
 * Detector for SAB files.
 */
class SabFormatDetector implements FormatDetector {
    @Override
    public FormatStreamInfo detect(InputStream stream, long length) {
        try {
            // The stream must support mark; the header check may read up to 200 bytes before reset
            // rewinds them, and any IOException, including from reset, means no match.
            stream.mark(200);
            try {
                if (AcisUtil.isBinaryHeader(stream)) {
                    return new de.torrino.util.io.FormatStreamInfo(FileFormat.Sab, stream, length);
                }
            } finally {
                stream.reset();
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
