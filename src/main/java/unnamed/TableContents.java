package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;

/**
 * The contents of a table.
 */
public class TableContents extends FormattedTableObject
{
  // ====================================================================================================
  // ===  Construction

  /**
   * Construct an empty Table Contents Object.
   *
   * @param owner the owner Object
   */
  public TableContents(final CopyTarget<?> owner)
  {
    super(owner);
  }

  /**
   * Copy constructor, mapping the content reference through the session.
   *
   * @param owner    the owner Object
   * @param original the object to copy
   * @param session  the session used to map referenced objects
   */
  public TableContents(final CopyTarget<?> owner,
                       final TableContents original,
                       final DatabaseSession session)
  {
    // A null reference leaves the copy without content. An object already mapped in the session is
    // reused. Otherwise a shared copy is created and the callback assigns its owner.
    super(owner, original, session);
    if (original.contentRef == null)
      return;
    contentRef = session.mapObject(original.contentRef);
    if (contentRef == null)
    {
      session.copyReference(original.contentRef.getObject(), DatabaseSession.CreateMode.SharedCreate,
                         (h, r) -> contentRef = r.getOwner());
    }
  }

  // ====================================================================================================
  // ===  Access

  public void addRow(final CopyTarget<?> row)
  {
    // Each call replaces the previous reference; only one is held.
    contentRef = row;
  }

  // ====================================================================================================
  // ===  Input and Output

  @Override
  public boolean readString(final short pairId,
                            final String valueString,
                            final ParseContext context)
  {
    // Only pairs in the AcDbTableContent section are handled here; everything else goes to the
    // superclass.
    if ("AcDbTableContent".equals(context.getEntityName()))
    {
      switch (pairId)
      {
        case 340:
          // A handle of 0 means no reference. Otherwise resolution is deferred to the context,
          // which assigns the owner in the callback.
          Long handle = Handle.parseHandle(valueString);
          if (handle != 0)
          {
            context.resolveHandle(handle, c -> contentRef = c.getOwner());
          }
          return true;
        // Unknown codes in this section return false rather than going to the superclass.
        default:
          return false;
      }
    }
    return super.readString(pairId, valueString, context);
  }

  @Override
  public boolean readObject(final ParseContext context)
  {
    return super.readObject(context);
  }

  @Override
  public void writeTo(final TrackingWriter out)
  {
    // Superclass data comes first, then the section marker and the handle, matching the order
    // readString expects.
    super.writeTo(out);
    out.writeString(100, "AcDbTableContent");
    out.writeHandle(340, contentRef);
  }

  // ====================================================================================================
  // ===  Specific Properties

  private CopyTarget<?> contentRef;
}
