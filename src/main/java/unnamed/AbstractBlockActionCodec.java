/*
 * Reads the shared block action fields: the position, a counted list of entity references that are
 * added as they resolve, and a counted list of grip node ints chained in order.
 */
package unnamed;

import de.torrino.ac.database.BlockAction;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.Arrays;

abstract class AbstractBlockActionCodec<T extends BlockAction<T>> extends BaseBlockElementCodec<T> {

  @Override
  protected void readFields(DwgReader reader, ReadContext context, T blockAction) throws IOException {
    super.readFields(reader, context, blockAction);
    blockAction.setPosition(reader.readPoint3dDouble());
    long handle = blockAction.getHandle().getValue();
    int entityCount = reader.readInt();
    for (int i = 0; i < entityCount; i++)
      reader.resolveReference(handle, blockAction::addEntity);
    int gripCount = reader.readInt();
    PathChain path = PathChain.empty();
    for (int i = 0; i < gripCount; i++)
      path = path.appendTo(reader.readInt());
    blockAction.setGripNodes(path);
  }

  protected static int[] readIntArray(DwgReader reader) {
    int count = reader.readInt();
    if (count == 0)
      return EmptyArrays.EMPTY_INTS;
    // Capacity starts at no more than 1024 and doubles as values arrive, capped at count, so a
    // large count allocates only as data is read; for count 3000 the array grows 1024, 2048, 3000.
    int[] values = new int[Math.min(count, 1024)];
    for (int i = 0; i < count; i++) {
      if (i == values.length)
        values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
      values[i] = reader.readInt();
    }
    return values;
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockAction";
  }
}
