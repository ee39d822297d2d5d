/*
 * Forwards each EntityHandleSink call to a current delegate that starts as an ObjectBase buffer.
 * pushContext copies what the buffer collected into a StreamWriterAdapter bound to the target
 * object and makes that adapter the delegate. From then on, calls go straight to the object.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Delegating sink: collects values in an {@link ObjectBase} until {@link #pushContext} switches to the real object.
 */
class ChainedStreamWriter implements EntityHandleSink {
    private final DwgReader reader;
    /**
     * Starts as an ObjectBase buffer and is replaced by a StreamWriterAdapter in pushContext.
     */
    private EntityHandleSink delegate;

    public ChainedStreamWriter(DwgReader reader) {
        this.delegate = new ObjectBase();
        this.reader = reader;
    }

    @Override
    public void setOwner(Handle owner) {
        delegate.setOwner(owner);
    }

    @Override
    public Handle resolve(Drawing drawingContext) {
        return delegate.resolve(drawingContext);
    }

    @Override
    public void setHandle(long value) {
        delegate.setHandle(value);
    }

    @Override
    public long getHandle() {
        return delegate.getHandle();
    }

    @Override
    public void setReactor(Handle reactor) {
        delegate.setReactor(reactor);
    }

    @Override
    public void addBlockEntry(Dictionary dictionary) {
        delegate.addBlockEntry(dictionary);
    }

    @Override
    public void addEntry(EedGroup eedGroup) {
        delegate.addEntry(eedGroup);
    }

    public void pushContext(CopyTarget<?> target) {
        // This works only while the delegate is still the initial ObjectBase; a second call would
        // fail the cast below with a ClassCastException. The buffered values are copied before the
        // swap, so none are lost.
        StreamWriterAdapter writerAdapter = new StreamWriterAdapter(this.reader, target);
        ((ObjectBase)delegate).copyTo(writerAdapter);
        delegate = writerAdapter;
    }
}
