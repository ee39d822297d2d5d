/*
 * Keeps up to three object handles, read from string groups 332, 333 and 348 and written back
 * under the same codes. Reading resolves each handle through the parse context, so a field is set
 * when its callback runs rather than inside readString itself. The copy constructor maps each
 * handle through a DatabaseSession in the same callback style. Subclasses such as
 * LightingProperties add their own codes and call these methods for the handles.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;

/**
 * Properties holding three optional object references.
 */
public class ReferenceProperties implements PropertyCollector, ReaderNode {
  public static final DocumentVersion DEFAULT_STATE = DocumentVersion.V2007;


  private Handle primaryRef;
  private Handle secondaryRef;
  private Handle tertiaryRef;

  public ReferenceProperties() {
  }

  public ReferenceProperties(ReferenceProperties other, DatabaseSession session) {
    // A null handle in the source is skipped, so the copy leaves that field null too.
    if (other.primaryRef != null)
      session.copyReference(other.primaryRef, DatabaseSession.CreateMode.SharedCreate, (handle, target) -> primaryRef = target);
    if (other.secondaryRef != null)
      session.copyReference(other.secondaryRef, DatabaseSession.CreateMode.SharedCreate, (handle, target) -> secondaryRef = target);
    if (other.tertiaryRef != null)
      session.copyReference(other.tertiaryRef, DatabaseSession.CreateMode.SharedCreate, (handle, target) -> tertiaryRef = target);
  }

  ///////////////////////////////////////////////////////////////////////////
  // DrawingReader node
  ///////////////////////////////////////////////////////////////////////////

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
    return false;
  }

  @Override
  public boolean readLong(short code, long value, ParseContext context) {
    return false;
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    switch (code) {
      case 332: {
        // A parsed value of 0 means no reference: the group still counts as handled, but nothing
        // is resolved and the field stays null.
        Long handle = Handle.parseHandle(value);
        if (handle != 0) {
          context.resolveHandle(handle, reference -> primaryRef = reference);
        }
        return true;
      }
      case 333: {
        Long handle = Handle.parseHandle(value);
        if (handle != 0) {
          context.resolveHandle(handle, reference -> secondaryRef = reference);
        }
        return true;
      }
      case 348: {
        Long handle = Handle.parseHandle(value);
        if (handle != 0) {
          context.resolveHandle(handle, reference -> tertiaryRef = reference);
        }
        return true;
      }
    }
    // Codes other than the three handle codes return false, so a subclass or caller can handle
    // them.
    return false;
  }

  @Override
  public boolean readBytes(short code, byte[] bytes, ParseContext context) {
    return false;
  }

  @Override
  public boolean readObject(ParseContext context) {
    return true;
  }

  /**
   * Has no child nodes to report.
   */
  @Override
  public void collectChildren(PreparationListener listener) {
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    // Each handle is passed with null as the comparison value, so a reference read as 0 and kept
    // null is left out again.
    writer.writeHandleIfChanged(332, primaryRef, null);
    writer.writeHandleIfChanged(333, secondaryRef, null);
    writer.writeHandleIfChanged(348, tertiaryRef, null);
  }

  /**
   * Populates the given properties collection with this objects properties.
   *
   * @param collector the collection for the properties of this object.
   */
  @Override
  public void collectProperties(Consumer<Property> collector) {
  }

}
