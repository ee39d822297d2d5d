package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy all bytes from an input stream to an output stream.
 * Run-able object will copy all bytes; {@link #start(java.io.InputStream, java.io.OutputStream)}
 * starts a new thread.
 *
 */
public class StreamCopier implements Runnable {
    private final InputStream input;
    private final OutputStream output;

    private final LongCounter bytesMeter = LongCounter.ATOMIC_FACTORY.create();
    private IOException ioError;

    public StreamCopier(InputStream in, OutputStream out) {
        this.input  = in;
        this.output = out;
    }

    /**
     * Run method which copies all data from input to output and returns.
     */
    @Override
    public void run() {
        // Data is copied in chunks of at most 256 bytes.
        byte[] buf = new byte[256];
        try {
            int bytesRead;

            // The loop ends at end of stream. Neither stream is flushed or closed here; the caller
            // owns both.
            while ((bytesRead = input.read(buf)) > 0) {
                // Bytes are counted before the write, so a chunk whose write fails is still
                // counted.
                bytesMeter.add(bytesRead);
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            // The first exception stops copying and is kept. It is not rethrown from this thread.
            ioError = e;
            Debug.debug(e);
        }
    }

    /**
     * Static factory method to copy from an input to an
     * {@link java.io.OutputStream}.
     * <p>
     * This will return a new instance of {@link StreamCopier},
     * having started a new {@link java.lang.Thread} which
     * executes that instance's {@link #run()} method.
     * @param in the {@link java.io.InputStream} to copy bytes from
     * @param out the {@link java.io.OutputStream} to copy bytes to
     * @return a new {@link StreamCopier} instance referencing the
     *   {@link InputStream} and {@link OutputStream}, having started
     *   copying in a new thread.
     */
    public static StreamCopier start(InputStream in, OutputStream out) {
        StreamCopier sc = new StreamCopier(in, out);
        // The thread is neither named nor joined. The returned instance is the caller's only
        // handle to the copy.
        new Thread(sc).start();
        return sc;
    }
}
