package de.torrino.ac.db.context;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.ac.database.Scale;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;

/**
 * Wraps a type-specific delegate together with an annotation scale. This class handles the
 * AcDbAnnotScaleObjectContextData record itself. Other values go to the delegate while the parser
 * is in a record the delegate accepts, and to ObjectContextData otherwise.
 */
public class ContextHolder<T extends ContextHolder.AnnotScaleAware<T>>
  extends ObjectContextData<ContextHolder<T>> {

  /**
   * Delegates override only the read methods for groups they handle. The defaults return false, so
   * any other group counts as not understood.
   */
  public interface AnnotScaleAware<T extends AnnotScaleAware<T>> extends PropertyCollector, ReaderNode {
    /**
     * Create a (deep) copy of this object into another session.
     *
     * @param session the new session this object shall be bound to
     * @return a (deep) copy of the object bound to the new session
     */
    public T copyFor(DatabaseSession session);

    public void writeProperties(CopyTarget.CopyVisitor visitor);

    @Override
    default boolean readDouble(short group, double value, ParseContext cx) {
      return false;
    }

    @Override
    default boolean readShort(short group, short value, ParseContext cx) {
      return false;
    }

    @Override
    default boolean readInt(short group, int value, ParseContext cx) {
      return false;
    }

    @Override
    default boolean readLong(short group, long value, ParseContext cx) {
      return false;
    }

    @Override
    default boolean readString(short group, String value, ParseContext cx) {
      return false;
    }

    @Override
    default boolean readBytes(short group, byte[] value, ParseContext cx) {
      return false;
    }

    /**
     * ContextHolder uses this test to decide whether values go to the delegate. The default
     * accepts only the annotation scale record.
     */
    default boolean readRecord(ParseContext cx) {
      return cx.isObjectType("AcDbAnnotScaleObjectContextData");
    }
  }

  /**
   * This may be null. The drawing constructor leaves it unset, and a 340 handle may be resolved
   * only after reading.
   */
  private Scale annotScale;

  private final T delegate;

  public ContextHolder(Drawing drawing, T delegate) {
    super(drawing);
    this.delegate = delegate;
  }

  public ContextHolder(Scale annotScale, T delegate) {
    super(annotScale.getDrawing());
    this.annotScale = annotScale;
    this.delegate = delegate;
  }

  protected ContextHolder(ContextHolder<T> other, DatabaseSession session) {
    super(other);
    // A null scale stays null in the copy. Otherwise the scale is resolved as a shared object in
    // the new session, so copies made in one session refer to one Scale. The assignment happens in
    // the callback.
    if (other.annotScale != null) {
      session.copyReference(other.annotScale.getObject(), DatabaseSession.CreateMode.SharedCreate,
        (baseNode, handle) -> annotScale = handle.getObject(Scale.class)
        );
    }
    // The delegate is copied into the new session through its own copyFor.
    delegate = other.delegate.copyFor(session);
  }

  /**
   * Create a copy of the given source object for a target object.
   *
   * @param visitor the {@link CopyTarget.CopyVisitor} which does the actual copying
   */
  @Override
  public void writeProperties(CopyTarget.CopyVisitor visitor) {
    visitor.addObject(annotScale);
    delegate.writeProperties(visitor);
  }

  /**
   * Read a string.
   *
   * @param group the DXF group number
   * @param value the value
   * @param cx    the current parser context
   * @return {@code true} if the value has been understood.
   */
  @Override
  public boolean readString(short group, String value, ParseContext cx) {
    switch (group) {
    case 100:
      // A 100 marker is accepted in three cases: it names the annotation scale record, that record
      // is already current, or the delegate accepts the current record. Any accepted marker is
      // registered in the parse context.
      if (value.equals("AcDbAnnotScaleObjectContextData") || cx.isObjectType("AcDbAnnotScaleObjectContextData") || delegate.readRecord(cx)) {
        cx.recordString(value);
        return true;
      }
      break;
    case 340:
      if (cx.isObjectType("AcDbAnnotScaleObjectContextData")) {
        // Handle 0 means no scale. It is still consumed, and annotScale stays unchanged.
        final long handleValue = Handle.parseHandle(value);
        if (handleValue != 0L) {
          final Handle handle = cx.lookupHandle(handleValue);
          if (handle != null) {
            annotScale = handle.getObject(Scale.class);
          } else {
            // The handle may refer to an object later in the file. In that case the assignment
            // waits until the parser resolves the handle.
            cx.onHandleResolved(handleValue, h -> annotScale = h.getObject(Scale.class));
          }
        }
        return true;
      }
      break;
    }
    // Only strings not consumed above reach this point.
    if (delegate.readRecord(cx)) {
      return delegate.readString(group, value, cx);
    } else {
      return super.readString(group, value, cx);
    }
  }

  /**
   * Read a value.
   *
   * @param group the DXF group number
   * @param value the value
   * @param cx    the current {@link ParseContext}
   * @return {@code true} if the value has been understood.
   */
  @Override
  public boolean readDouble(short group, double value, ParseContext cx) {
    if (delegate.readRecord(cx)) {
      return delegate.readDouble(group, value, cx);
    } else {
      return super.readDouble(group, value, cx);
    }
  }

  @Override
  public boolean readShort(short group, short value, ParseContext cx) {
    if (delegate.readRecord(cx)) {
      return delegate.readShort(group, value, cx);
    } else {
      return super.readShort(group, value, cx);
    }
  }

  @Override
  public boolean readInt(short group, int value, ParseContext cx) {
    if (delegate.readRecord(cx)) {
      return delegate.readInt(group, value, cx);
    } else {
      return super.readInt(group, value, cx);
    }
  }

  @Override
  public boolean readLong(short group, long value, ParseContext cx) {
    if (delegate.readRecord(cx)) {
      return delegate.readLong(group, value, cx);
    } else {
      return super.readLong(group, value, cx);
    }
  }

  /**
   * Read a byte array.
   *
   * @param group the DXF group number
   * @param bytes the byte array
   * @param cx    the current parser context
   * @return {@code true} if the value has been understood.
   */
  @Override
  public boolean readBytes(short group, byte[] bytes, ParseContext cx) {
    // Unlike the other read methods, byte arrays are routed by the annotation scale record rather
    // than by delegate.readRecord.
    if (cx.isObjectType("AcDbAnnotScaleObjectContextData")) {
      return delegate.readBytes(group, bytes, cx);
    } else {
      return super.readBytes(group, bytes, cx);
    }
  }

  /**
   * Read an inner object.
   *
   * <p>The object is passed to both the delegate and the superclass.</p>
   *
   * @param cx the current {@link ParseContext}
   * @return {@code true} if the passed object has been accepted and processed.
   */
  @Override
  public boolean readObject(ParseContext cx) {
    // The non-short-circuit | makes sure the superclass also sees the object when the delegate has
    // already accepted it.
    return delegate.readObject(cx) | super.readObject(cx);
  }

  /**
   * Collect the child objects which need to be prepared before their properties can be collected.
   *
   * @param listener the {@link PreparationListener} which acts as the collector
   */
  @Override
  public void collectChildren(PreparationListener listener) {
    super.collectChildren(listener);
    delegate.collectChildren(listener);
  }

  /**
   * Write all values.
   *
   * @param t the {@link TrackingWriter}
   */
  @Override
  public void writeTo(TrackingWriter t) {
    super.writeTo(t);
    AbstractDbObject.writeOptionalString(t, "AcDbAnnotScaleObjectContextData");
    // The handle goes under group 340, as readString expects. It comes before the delegate data,
    // so a reader meets the scale before the type-specific record.
    t.writeCopyTarget(340, annotScale);
    writeDelegate(t);
  }

  public void writeDelegate(TrackingWriter t) {
    delegate.writeTo(t);
  }

  public Scale getAnnotScale() {
    return annotScale;
  }

  public void setAnnotScale(Scale annotScale) {
    this.annotScale = annotScale;
  }

  public T getDelegate() {
    return delegate;
  }

  /**
   * Collect this object's properties in a collector.
   *
   * @param collector the collector which collects the whole object (property) tree
   */
  @Override
  public void collectProperties(Consumer<Property> collector) {
    super.collectProperties(collector);
    // The key matches the resource bundles. The scale serves as both value and reference, and 340
    // is its DXF group.
    collector.accept(PropertyFactory.createGroupedSingle("ContextData:Annot:Scale", annotScale, annotScale, 340));
    delegate.collectProperties(collector);
  }

  /**
   * Create a (deep) copy of this object into another session.
   *
   * @param session the new session this object shall be bound to
   * @return a (deep) copy of the object bound to the new session
   */
  @Override
  public ContextHolder<T> copyFor(DatabaseSession session) {
    return new ContextHolder<>(this, session);
  }

  /**
   * This is true while the current record is one the delegate accepts. The read methods use the
   * same test for routing.
   */
  public boolean isAnnotScaleRecord(ParseContext cx) {
    return delegate.readRecord(cx);
  }

  /**
   * Tells whether the current record belongs to the delegate; the same as {@link #isAnnotScaleRecord(ParseContext)}.
   */
  public boolean isApplicable(ParseContext cx) {
    return isAnnotScaleRecord(cx);
  }

  /**
   * Returns the type-specific data; the same as {@link #getDelegate()}.
   */
  public T getData() {
    return delegate;
  }

  /**
   * Returns the type-specific data; the same as {@link #getDelegate()}.
   */
  public T getContextData() {
    return delegate;
  }

  /**
   * Returns the annotation scale; the same as {@link #getAnnotScale()}.
   */
  public Scale getScale() {
    return annotScale;
  }
}
