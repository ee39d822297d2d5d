package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Data sink forwarding to a delegate, which can run an action once its owner is known
 */
class DeferredDataSink implements DataSink {
    /**
     * Delegate receiving all data
     */
    private DataSink delegate;

    /**
     * Runnable to run once the owner is set
     */
    private Runnable onResolved;

    /**
     * Creates a deferred data sink
     *
     * @param drawing the drawing used to resolve object references
     */
    public DeferredDataSink(final Drawing drawing) {
        // Starts with an EntityAccessor, and switchToReader casts the delegate back to that type
        // to copy its data.
        delegate = new EntityAccessor(drawing);
    }

    @Override
    public void setOwner(final Handle owner) {
        delegate.setOwner(owner);
        // the owner is known now, so run the deferred action
        onResolved.run();
    }

    @Override
    public Handle resolve(final Drawing doc) {
        return delegate.resolve(doc);
    }

    @Override
    public void setHandle(final long h) {
        delegate.setHandle(h);
    }

    @Override
    public long getHandle() {
        return delegate.getHandle();
    }

    @Override
    public void setReactor(final Handle reactor) {
        delegate.setReactor(reactor);
    }

    @Override
    public void addBlockEntry(final Dictionary entry) {
        delegate.addBlockEntry(entry);
    }

    @Override
    public void addEntry(EedGroup eed) {
        delegate.addEntry(eed);
    }

    @Override
    public void addPendingReference(final PendingReader reference) {
        delegate.addPendingReference(reference);
    }

    /**
     * Flushes the collected data
     */
    @Override
    public void flush() {
        delegate.flush();
    }

    /**
     * Runs the {@code action} immediately if the delegate resolves in {@code dwg},
     * otherwise keeps it to be run once the owner is set.
     * @param dwg The drawing
     * @param action the action to run
     */
    public void resolveOrDefer(final Drawing dwg, final Runnable action) {
        if (delegate.resolve(dwg) != null) {
            // already resolved, nothing to delay
            action.run();
        } else {
            // Only one action is kept, and a later deferral replaces an earlier one.
            this.onResolved = action;
        }
    }

    @Override
    public void setLayer(final DbRecord layer) {
        delegate.setLayer(layer);
    }

    @Override
    public void setColor(final AciColor color) {
        delegate.setColor(color);
    }

    @Override
    public void setDouble(final double value) {
        delegate.setDouble(value);
    }

    @Override
    public void setFlag(final boolean value) {
        delegate.setFlag(value);
    }

    @Override
    public void setObjectRef(final Handle value) {
        delegate.setObjectRef(value);
    }

    @Override
    public void setValue(final Material value) {
        delegate.setValue(value);
    }

    @Override
    public void setShort(final short value) {
        delegate.setShort(value);
    }

    @Override
    public void setBytes(final byte[] value) {
        delegate.setBytes(value);
    }

    @Override
    public void lineTypeChanged(final TextStyle lineType) {
        delegate.lineTypeChanged(lineType);
    }

    @Override
    public Handle getObject() {
        return delegate.getObject();
    }

    /**
     * Switches to a sink connected to the given reader, copying the data collected so far
     *
     * @param opener    the Dwg reader which continues setting data properties
     * @param container the container for subsequent objects
     */
    public void switchToReader(final DwgReader opener, final Entity<?> container) {
        final ConnectedEntity sink = new ConnectedEntity(opener, container);
        ((EntityAccessor) delegate).copyTo(sink);
        this.delegate = sink;
    }
}
