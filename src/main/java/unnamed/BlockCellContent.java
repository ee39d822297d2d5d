/*
 * A cell content whose payload is a block table record. It is read from group 340, copied between
 * sessions and written back as a handle under the same code. Every other string group is passed on
 * to CellContent.readString.
 */
package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;

public class BlockCellContent extends CellContent<BlockCellContent> {
  private BlockTableRecord block;

  public BlockCellContent() {
    super();
  }

  @SuppressWarnings("Convert2MethodRef")
  public BlockCellContent(BlockCellContent other, DatabaseSession session) {
    super(other, session);
    if (other.block != null) {
      // mapObject is tried first, so a block the session already copied is reused; only when it
      // yields null is copyReference asked to copy the block and set the field through its
      // callback.
      this.block = session.mapObject(other.block);
      if (this.block == null) {
        session.copyReference(other.block.getObject(), DatabaseSession.CreateMode.SharedCreate, (hOld, hNew) -> {
          this.block = hNew.getObject(BlockTableRecord.class);
        });
      }
    }
  }

  @Override
  public BlockCellContent copy(DatabaseSession session) {
    return new BlockCellContent(this, session);
  }

  public void setBlock(BlockTableRecord block) {
    this.block = block;
  }

  @Override
  public ContentType getType() {
    return ContentType.Block;
  }

  @Override
  public void readChild(ParseContext context, ReaderHandler handler) {

  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    switch (code) {
      case 340: { // block handle
        Long ref = Handle.parseHandle(value);
        // A zero handle is consumed without setting the block; an unknown handle is bound later
        // through resolveHandleLater.
        if (ref != 0) {
          Handle reference = context.lookupHandle(ref);
          if (reference != null) {
            this.block = reference.getObject(BlockTableRecord.class);
          } else {
            context.resolveHandleLater(ref, handle -> this.block = handle.getObject(BlockTableRecord.class));
          }
        }
        return true;
      }
    }
    return super.readString(code, value, context);
  }

  @Override
  protected void writeContent(TrackingWriter writer) {
    writer.writeHandle(340, block);
  }
}
