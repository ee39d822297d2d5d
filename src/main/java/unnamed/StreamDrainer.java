package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Discard all bytes from an input stream.
 * Run-able object will discard all bytes;
 * {@link StreamDrainer#start(java.io.InputStream)}
 * starts a new thread.
 */
public class StreamDrainer implements Runnable {
    private final InputStream input;

    private final LongCounter bytesMeter = LongCounter.ATOMIC_FACTORY.create();
    private IOException ioError;

    public StreamDrainer(InputStream in) {
        this.input = in;
    }

    /**
     * Run method which reads and discards all data from input and returns.
     */
    @Override
    public void run() {
        // Data is read and thrown away in chunks of at most 256 bytes.
        byte[] buf = new byte[256];
        try {
            int bytesRead;

            // The loop ends at end of stream. The input is not closed here.
            while ((bytesRead = input.read(buf)) > 0) {
                bytesMeter.add(bytesRead);
            }
        } catch (IOException e) {
            // The exception ends draining and is kept. It is not rethrown from this thread.
            ioError = e;
            Debug.debug(e);
        }
    }

    /**
     * Static factory method to drain an {@link InputStream}.
     * <p>
     * This will return a new instance of {@link StreamDrainer},
     * having started a new {@link java.lang.Thread} which
     * executes that instance's {@link #run()} method.
     * @param in the {@link java.io.InputStream} to drain bytes from
     * @return a new {@link StreamDrainer} instance referencing the
     *   {@link InputStream}, having started
     *   draining in a new thread.
     */
    public static StreamDrainer start(InputStream in) {
        StreamDrainer sc = new StreamDrainer(in);
        // The thread is neither named nor joined. The returned instance is the caller's only
        // handle.
        new Thread(sc).start();
        return sc;
    }
}
