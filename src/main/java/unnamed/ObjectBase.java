/*
 * Stores the handle, owner, reactors, extension dictionary and extension group set on an object
 * while it is read, and replays them onto another EntityHandleSink with copyTo. resolve simply
 * returns the stored owner, or null if none was set.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;

import java.util.Collection;
import java.util.LinkedList;

class ObjectBase implements EntityHandleSink {
    private long handle;
    private Handle owner;
    private Collection<Handle> reactors;
    private Dictionary xdictionary;
    private EedGroup extension;

    @Override
    public void setOwner(Handle owner) {
        this.owner = owner;
    }

    @Override
    public Handle resolve(Drawing drawing) {
        return owner;
    }

    @Override
    public void setHandle(long handle) {
        this.handle = handle;
    }

    @Override
    public long getHandle() {
        return handle;
    }

    @Override
    public void setReactor(Handle reactor) {
        // The list is created on first use. It keeps duplicates and insertion order.
        if (reactors == null) {
            reactors = new LinkedList<>();
        }
        reactors.add(reactor);
    }

    @Override
    public void addBlockEntry(Dictionary block) {
        this.xdictionary = block;
    }

    /**
     * The handle is always copied, as 0 if it was never set. The other values are copied only when
     * present, and reactors in the order they were added.
     */
    public void copyTo(EntityHandleSink that) {
        that.setHandle(handle);
        if (owner != null) that.setOwner(owner);
        if (xdictionary != null) that.addBlockEntry(xdictionary);
        if (reactors != null) {
            for (Handle reactor : reactors) {
                that.setReactor(reactor);
            }
        }
        if (extension != null) that.addEntry(extension);
    }

    @Override
    public void addEntry(EedGroup extension) {
        this.extension = extension;
    }
}
