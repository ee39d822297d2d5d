/*
 * Database object type holding column context data in a context holder, like its sibling
 * context-data types, that can also read one embedded object. createEmbeddedReader asks the column
 * data for a separate holder and returns a reader that forwards every group value, the end-of-load
 * step, preparation and writing to that holder. The embedded content therefore lives in its own
 * holder and is not mixed into this object's holder.
 */
package de.torrino.ac.database;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

public class MTextAttributeObjectContextDataClass extends DbObjectBase<MTextAttributeObjectContextDataClass, de.torrino.ac.db.context.ColumnContextData> {

  public MTextAttributeObjectContextDataClass(de.torrino.cad.Drawing document) {
    super(document, new de.torrino.ac.db.context.ContextHolder<>(document, new de.torrino.ac.db.context.ColumnContextData()));
  }

  @Override
  protected MTextAttributeObjectContextDataClass createEmpty(de.torrino.cad.Drawing document) {
    return new MTextAttributeObjectContextDataClass(document);
  }

  @Override
  public void accept(DbVisitor v) {
    v.visit(this);
  }

  @Override
  public String getTypeName() {
    return "ACDB_MTEXTATTRIBUTEOBJECTCONTEXTDATA_CLASS";
  }

  @Override
  public String getObjectName() {
    return "AcDbMTextAttributeObjectContextData";
  }

  /**
   * Create a reader which forwards the embedded data to a holder created by the context data.
   *
   * @param context parsing context
   * @return an {@link EmbeddedReader} for the embedded object
   */
  @Override
  public EmbeddedReader createEmbeddedReader(ParseContext context) {
    final de.torrino.ac.db.context.ContextHolder<de.torrino.ac.db.context.ColumnContextData> holder = getHolder();
    final de.torrino.ac.db.context.ColumnContextData d = holder.getData();
    // A new delegate holder is made on each call, so every embedded reader fills and writes its
    // own holder.
    final de.torrino.ac.db.context.ContextHolder<?> delegate = d.createEmbeddedHolder(holder.getDocument());
    return new EmbeddedReader() {
      @Override
      public EmbeddedReader createEmbeddedReader(ParseContext context) {
        // An embedded object nested inside this embedded object is refused with an exception
        // instead of being read.
        throw new de.torrino.cad.UnexpectedGroupException("Nested embedded objects are not supported here!");
      }

      @Override
      public boolean readDouble(short code, double value, ParseContext context) {
        return delegate.readDouble(code, value, context);
      }

      @Override
      public boolean readShort(short code, short value, ParseContext context) {
        return delegate.readShort(code, value, context);
      }

      @Override
      public boolean readInt(short code, int value, ParseContext context) {
        return delegate.readInt(code, value, context);
      }

      @Override
      public boolean readLong(short code, long value, ParseContext context) {
        return delegate.readLong(code, value, context);
      }

      @Override
      public boolean readString(short code, String value, ParseContext context) {
        return delegate.readString(code, value, context);
      }

      @Override
      public boolean readBytes(short code, byte[] value, ParseContext context) {
        return delegate.readBytes(code, value, context);
      }

      @Override
      public boolean finishLoading(ParseContext context) {
        // Loading ends by handing over to the delegate's readObject, and its result becomes this
        // reader's result.
        return delegate.readObject(context);
      }

      @Override
      public void prepare(PreparationListener external) {
        // Preparation collects the delegate's children for the given listener.
        delegate.collectChildren(external);
      }

      @Override
      public void writeData(TrackingWriter t) {
        // Output comes from the same delegate holder that was filled while reading, so the
        // embedded data is written back from where it was stored.
        delegate.writeTo(t);
      }
    };
  }
}
