/*
 * Implements EntityHandleSink by writing values into one CopyTarget directly or through the
 * reader. The owner handle, extension dictionary and extended data go onto the target, while
 * handle and reactor calls go to the reader along with the target.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Sink that writes handle information directly into a database object.
 */
class StreamWriterAdapter implements EntityHandleSink {
    protected final DwgReader reader;
    private final CopyTarget<?> context;

    public StreamWriterAdapter(DwgReader reader, CopyTarget<?> context) {
        this.reader = reader;
        this.context = context;
    }

    @Override
    public void setOwner(Handle owner) {
        context.setOwnerHandle(owner);
    }

    @Override
    public Handle resolve(Drawing drawingContext) {
        // Ignores the drawing and returns the owner handle stored on the target.
        return context.getOwnerHandle();
    }

    @Override
    public void setHandle(long value) {
        // Passes the target's own handle and the new value to the reader instead of changing the
        // target directly.
        reader.setBlockHandle(context.getHandle(), value);
    }

    @Override
    public long getHandle() {
        return context.getHandle().getValue();
    }

    @Override
    public void setReactor(Handle reactor) {
        reader.setEntityOwner(context, reactor);
    }

    @Override
    public void addBlockEntry(Dictionary dictionary) {
        context.setXDictionary(dictionary);
    }

    @Override
    public void addEntry(EedGroup group) {
        // getOrCreateXData creates the target's extended-data list on first use, so groups can be
        // appended without a null check.
        context.getOrCreateXData().add(group);
    }
}
