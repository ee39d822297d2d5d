package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

import unnamed.Lists;

/**
 * Format detector that uses a byte sequence at the start of a
 * binary input stream.
 */
public abstract class SignatureDetector implements FormatDetector {

    private final byte[] signature;

    protected SignatureDetector(byte[] signature) {
        // The array is cloned so later changes by the caller do not alter the signature.
        this.signature = signature.clone();
    }

    protected SignatureDetector(int... signature) {
        this.signature = Lists.toBytes(signature);
    }

    /**
     * Tests if the input stream starts with the defined signature
     * @param stream the stream to test
     * @return {@code true} if the input stream matches the signature
     */
    protected boolean matchesSignature(InputStream stream) {
        try {
            // The mark limit equals the signature length, so reset stays valid after reading the
            // full signature.
            stream.mark(signature.length);
            try {
                for (byte b : signature) {
                    int c = stream.read();
                    // End of stream means no match. The cast compares low 8 bits, so a read of
                    // 0xFF equals byte -1.
                    if (c < 0 || (byte)c != b) {
                        return false;
                    }
                }
                return true;
            } finally {
                // The caller always gets the stream back at its start.
                stream.reset();
            }
        } catch (IOException e) {
            Debug.warnException(e);
            return false;
        }
    }
}
