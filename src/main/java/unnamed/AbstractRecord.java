package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AcdsSchema;
import de.torrino.ac.database.DictionaryTable;

/**
 * Abstract base implementation for records.
 *
 * @param <T> the data type of the record
 *
 */
public abstract class AbstractRecord<T>
  implements Record
{
  protected final T value;
  String name;
  Valued<?> owner;
  AcdsSchema style;
  AttributeDefinition definition;


  /**
   * Constructs a new record instance.
   *
   * @param value the value
   */
  protected AbstractRecord(T value)
  {
    this.value = value;
  }

  void setName(String name)
  {
    this.name = name;
  }

  void setAccessor(Valued<?> owner)
  {
    this.owner = owner;
  }

  void setStyle(AcdsSchema style)
  {
    this.style = style;
  }

  void setDefinition(AttributeDefinition definition)
  {
    this.definition = definition;
  }

  /**
   * Returns the attribute definition the record belongs to, or null.
   */
  public AttributeDefinition getDefinition()
  {
    return definition;
  }

  /**
   * Writes the content of the record.
   *
   * @param dest the output writer
   */
  protected abstract void writeContent(TrackingWriter dest);

  /**
   * Nothing to resolve for this record.
   */
  @Override
  public void prepare(PreparationListener converter)
  {

  }

  @Override
  public void write(TrackingWriter dest)
  {
    writeContent(dest);
  }

  /**
   * Until a short with code 280 arrives, this listener handles code 2 (name), code 90 (schema
   * index) and 280 itself. After that, every value goes to the ListenerAdapter delegate, including
   * codes 2 and 90.
   */
  RecordListener buildListener()
  {
    return new RecordListener() {
      private RecordListener delegate;

      @Override
      public boolean validate(ParseContext context)
      {
        // Always reports complete, so the record never waits for more input.
        return true;
      }

      @Override
      public boolean readShort(short groupCode, short value, ParseContext context)
      {
        if (delegate != null)
        {
          return delegate.readShort(groupCode, value, context);
        }

        switch (groupCode)
        {
          case 280:
            // The delegate stores the value it reads in this record's owner.
            delegate = new ListenerAdapter(AbstractRecord.this, DxfValueType.fromCode(value));
            break;
          default:
          return false;
        }
        return true;
      }

      @Override
      public boolean readInt(short groupCode, int value, ParseContext context)
      {
        if (delegate != null)
        {
          return delegate.readInt(groupCode, value, context);
        }

        switch (groupCode)
        {
          case 90:
            Drawing drawing = context.getDrawing();
            // The schema lookup runs later through the context, not at parse time, so style stays
            // unset until the deferred action runs. The drawing is captured now.
            context.defer(() -> {
              DictionaryTable acdsdata = drawing.getAcdsData();
              assert(acdsdata != null);

              style = acdsdata.getSchema(value);
            });
            break;
          default:
            return false;
        }
        return true;
      }

      @Override
      public boolean readDouble(short groupCode, double value, ParseContext context)
      {
        // Without a delegate, doubles, longs and bytes are always rejected.
        return delegate != null && delegate.readDouble(groupCode, value, context);
      }

      @Override
      public boolean readLong(short groupCode, long value, ParseContext context)
      {
        return delegate != null && delegate.readLong(groupCode, value, context);
      }

      @Override
      public boolean readString(short groupCode, String value, ParseContext context)
      {
        if (delegate != null)
        {
          return delegate.readString(groupCode, value, context);
        }

        switch (groupCode)
        {
          case 2:
            name = value;
            break;
          default:
            return false;
        }
        return true;
      }

      @Override
      public boolean readBytes(short groupCode, byte[] value, ParseContext context)
      {
        return delegate != null && delegate.readBytes(groupCode, value, context);
      }
    };

  }
}
