/*
 * Detects a format by a fixed byte signature and reports whatever format was set on it, so
 * setFormat must be called before detect.
 */
package de.torrino.util.io;

import java.io.InputStream;

/**
 * Signature detection which can be configured to return
 * a specific format.
 */
class ConfigurableSignatureDetector extends SignatureDetector {

    private FileFormat format;

    public ConfigurableSignatureDetector(byte[] signature) {
        super(signature);
    }

    void setFormat(FileFormat format) {
        this.format = format;
    }

    @Override
    public FormatStreamInfo detect(InputStream stream, long length) {
        assert format != null;
        if (matchesSignature(stream)) {
            // matchesSignature resets the stream, so the returned info reads from the signature's
            // first byte.
            return new de.torrino.util.io.FormatStreamInfo(format, stream, length);
        }
        return null;
    }
}
