/*
 * A tag whose value lives in an inner ObjectTag, which resetDelegate swaps for a new one with the
 * same group code so the handle can be filled in later. The value, its string form and writing all
 * pass through to the current inner tag.
 */
package unnamed;

import de.torrino.ac.database.Handle;

/**
 * Tag holding an object handle which can be replaced later via {@link #resetDelegate}.
 */
class ObjectBinding extends Tag {
    private ObjectTag delegate;

    public ObjectBinding(short groupCode) {
        this(groupCode, null);
    }

    private ObjectBinding(short groupCode, Handle value) {
        super(groupCode);
        this.delegate = new ObjectTag(groupCode, value);
    }

    @Override
    public Object getValue() {
        return delegate.getValue();
    }

    @Override
    public String getValueString() {
        return delegate.getValueString();
    }

    @Override
    public void write(DataWriter writer) {
        delegate.write(writer);
    }

    @Override
    public Tag withGroupCode(short groupCode) {
        // The copy gets its own inner tag, so resetting one binding leaves the other unchanged.
        return new ObjectBinding(groupCode, delegate.getValue());
    }

    void resetDelegate(Handle value) {
        delegate = new ObjectTag(getGroupCode(), value);
    }
}
