/*
 * Entity holding a list of integer indices, stored as a count followed by that many ints; describe
 * lists them as Value #0, Value #1 and so on.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Arrays;

public class VertexTemplate extends Entity {
  private int[] templateIndices;

  public VertexTemplate(AcisDocument document) {
    super(document);
  }

  @Override
  public String tagFor(int version) {
    return "vertex_template";
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    final int num = in.readInt();
    // A negative count reads no values, and the entity then writes a count of 0.
    final int count = Math.max(num, 0);
    // grow the array while reading, so its size follows the values actually present
    int[] values = new int[Math.min(count, 16)];
    for (int i = 0; i < count; i++) {
      if (i == values.length) {
        // Capacity doubles but never past the count; for example, a count of 40 grows 16, 32, 40.
        // Using 2L keeps the doubling from overflowing int.
        values = Arrays.copyOf(values, (int) Math.min(count, 2L * values.length));
      }
      values[i] = in.readInt();
    }
    templateIndices = values.length == count ? values : Arrays.copyOf(values, count);
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    out.writeInt(templateIndices.length);
    for (int value : templateIndices) {
      out.writeInt(value);
    }
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AttributeList describe(int version) {
    final AttributeList list = super.describe(version);
    for (int i = 0; i < templateIndices.length; i++) {
      list.addAttribute("Value #" + i, templateIndices[i]);
    }
    return list;
  }

}
