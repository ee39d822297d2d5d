/*
 * Cell content of the Field type that holds one handle reference. The handle is copied through the
 * session, written under group code 340, and parsed from its string form when read.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;

public class FieldObject extends CellContent<FieldObject> {
    private Handle fieldHandle;

    public FieldObject() {
    }

    protected FieldObject(FieldObject other, DatabaseSession session) {
        // The copy's handle is set in the session's callback; a source without a handle leaves the
        // copy without a reference.
        if (other.fieldHandle != null) {
            session.copyReference(other.fieldHandle, DatabaseSession.CreateMode.SeparateCreate, (oldHandle, newHandle) -> fieldHandle = newHandle);
        }
    }

    @Override
    public FieldObject copy(DatabaseSession session) {
        return new FieldObject(this, session);
    }

    @Override
    public ContentType getType() {
        return ContentType.Field;
    }

    public void setFieldHandle(Handle fieldHandle) {
        this.fieldHandle = fieldHandle;
    }

    @Override
    protected void writeContent(TrackingWriter t) {
        t.writeHandle(340, fieldHandle);
    }

    @Override
    public void readChild(ParseContext q, ReaderHandler w) {

    }

    @Override
    public boolean handleString(short groupCode, String value, ParseContext q) {
        switch (groupCode) {
            case 340:
                Long h = Handle.parseHandle(value);
                // A parsed value of zero means no reference and leaves fieldHandle untouched; any
                // other value is filled in when the context resolves it.
                if (h != 0) {
                    q.resolveHandle(h, fieldHandle -> this.fieldHandle = fieldHandle);
                }
                return true;

            default:
                return super.handleString(groupCode, value, q);
        }
    }

    @Override
    public boolean readObject(ParseContext q) {
        return false;
    }
}
