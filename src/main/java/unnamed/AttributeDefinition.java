/*
 * Holds one attribute definition entry: a reference to a database attribute definition object, a
 * label and an index. The read callbacks fill it from group-coded values while parsing. The copy
 * constructor clones it into another database session. writeTo writes it back as groups 330, 301
 * and 92. The reference can stay null until the ParseContext resolves a deferred handle, so
 * getReference may return null during parsing.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;

import de.torrino.ac.database.SessionCopyable;
import de.torrino.ac.database.Handle;

public class AttributeDefinition implements SessionCopyable<AttributeDefinition>, ReaderNode {
  private de.torrino.ac.database.AttributeDefinition reference;
  private String label;
  private int index;

  public AttributeDefinition() {
    super();
  }

  protected AttributeDefinition(AttributeDefinition other, DatabaseSession session) {
    super();

    // The reference is assigned inside the copyReference callback, so it points at the session's
    // copy of the object, not the original; it stays null when the source has none.
    if (other.reference != null) {
      session.copyReference(other.reference.getObject(), DatabaseSession.CreateMode.SharedCreate, (hOld, hNew) -> {
        this.reference = hNew.getObject(de.torrino.ac.database.AttributeDefinition.class);
      });
    }
    this.label = other.label;
    this.index = other.index;
  }

  @Override
  public AttributeDefinition copy(DatabaseSession session) {
    return new AttributeDefinition(this, session);
  }

  public de.torrino.ac.database.AttributeDefinition getReference() {
    return reference;
  }

  public void setReference(de.torrino.ac.database.AttributeDefinition reference) {
    this.reference = reference;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    return false;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    return false;
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    // Only group 92 is consumed here; any other code returns false to report it as not handled.
    switch (code) {
      case 92:                // index
        this.index = value;
        return true;
    }
    return false;
  }

  @Override
  public boolean readLong(short code, long value, ParseContext context) {
    return false;
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    switch (code) {
      // Both 300 and 301 set the label, but writeTo writes it back only under 301.
      case 300:
      case 301:       // label
        this.label = value;
        return true;
      case 330:
      case 331: { // handle of the referenced object
        Long ref = Handle.parseHandle(value);
        // A handle of zero leaves the reference as it was, yet the group still counts as consumed
        // because the case returns true.
        if (ref != 0) {
          // If the handle is already known, the reference is bound now; otherwise
          // resolveHandleLater stores a callback that binds it once the handle is known.
          Handle reference = context.lookupHandle(ref);
          if (reference != null) {
            this.reference = reference.getObject(de.torrino.ac.database.AttributeDefinition.class);
          } else {
            context.resolveHandleLater(ref, handle -> this.reference = handle.getObject(de.torrino.ac.database.AttributeDefinition.class));
          }
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext context) {
    return false;
  }

  @Override
  public boolean readObject(ParseContext context) {
    return true;
  }

  @Override
  public void collectChildren(PreparationListener listener) {

  }

  @Override
  public void writeTo(TrackingWriter writer) {
    // Group 331 is read but never written; the reference always goes out under 330.
    writer.writeReference(330, reference, false);
    writer.writeStringIfChanged(301, label, null);
    writer.writeInt(92, index);
  }
}
