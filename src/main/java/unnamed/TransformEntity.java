/*
 * Entity wrapping an affine transform held in a TransformData: a 3x4 matrix, a scale factor, and
 * rotate, reflect and shear flags. readFields and writeFields pass straight through to
 * TransformData after the inherited fields. Equality and hashing use only that data. On read,
 * TransformData rebuilds the matrix by multiplying the diagonal by the scale; on write it divides
 * the scale back out, so a read followed by a write reproduces the stored vectors.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisParseException;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Objects;

public class TransformEntity extends Entity {
  /**
   * Created with the entity and filled in place by readFields.
   */
  private final TransformData data = new TransformData();

  public TransformEntity(AcisDocument document) {
    super(document);
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    data.read(in);
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    data.write(out);
  }

  public Transform getTransform() {
    return data.getTransform();
  }

  @Override
  public String tagFor(int version) {
    return "transform";
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AttributeList describe(int version) {
    final AttributeList list = super.describe(version);
    data.describe(list);
    return list;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TransformEntity)) return false;
    TransformEntity that = (TransformEntity) o;
    // Inherited fields are not compared; two transform entities are equal when their data matches.
    return data.equals(that.data);
  }

  @Override
  public int hashCode() {
    return Objects.hash(data);
  }

  public static class TransformData {
    private final Matrix3x4 matrix = new Matrix3x4();
    /**
     * Stays 1.0 until read, so writing unread data divides the diagonal by one.
     */
    private double scale = 1.0;
    private boolean rotated, reflected, sheared;

    public void read(AcisTokenInput in) throws AcisException, AcisParseException {
      // The file layout is three column vectors, a translation vector, the scale, and then the
      // rotate, reflect and shear flags in that order.
      final Vector3D col0 = in.readVector();
      final Vector3D col1 = in.readVector();
      final Vector3D col2 = in.readVector();
      final Vector3D trans = in.readVector();
      scale = in.readDouble();

      // the diagonal is stored without the scaling factor
      matrix.setM00(col0.getX() * scale);
      // Each vector becomes a matrix column: col0 fills M00, M10 and M20, col1 the second column,
      // col2 the third, and trans the last; only M00, M11 and M22 are scaled. Example: col0 = (1,
      // 0, 0) with scale 2 gives M00 = 2.
      matrix.setM01(col1.getX());
      matrix.setM02(col2.getX());
      matrix.setM03(trans.getX());
      matrix.setM10(col0.getY());
      matrix.setM11(col1.getY() * scale);
      matrix.setM12(col2.getY());
      matrix.setM13(trans.getY());
      matrix.setM20(col0.getZ());
      matrix.setM21(col1.getZ());
      matrix.setM22(col2.getZ() * scale);
      matrix.setM23(trans.getZ());

      rotated = in.readBoolean(NO_ROTATE);
      reflected = in.readBoolean(NO_REFLECT);
      sheared = in.readBoolean(NO_SHEAR);
    }

    public void write(AcisWriter out) {
      // Dividing the diagonal by scale inverts read, so M00 = 2 with scale 2 is written as 1
      // again; this holds only for a nonzero scale.
      out.writeVector(new Vector3(matrix.getM00() / scale, matrix.getM10(), matrix.getM20()));
      out.writeVector(new Vector3(matrix.getM01(), matrix.getM11() / scale, matrix.getM21()));
      out.writeVector(new Vector3(matrix.getM02(), matrix.getM12(), matrix.getM22() / scale));
      out.writeVector(new Vector3(matrix.getM03(), matrix.getM13(), matrix.getM23()));
      out.writeDouble(scale);
      out.writeBoolean(NO_ROTATE, rotated);
      out.writeBoolean(NO_REFLECT, reflected);
      out.writeBoolean(NO_SHEAR, sheared);
    }

    public Transform getTransform() {
      // Returns a new Matrix3x4 built from the matrix rather than the field itself.
      return new Matrix3x4(matrix);
    }

    public void describe(AttributeList list) {
      list.addAttribute("Transformation", matrix);
      list.addAttribute("Scaling", scale);
      list.addAttribute("Has Rotation?", rotated);
      list.addAttribute("Has Reflection?", reflected);
      list.addAttribute("Has Shearing?", sheared);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof TransformData)) return false;
      final TransformData that = (TransformData) o;
      // The scale is compared approximately, while the flags and the matrix use exact equality.
      return DoubleUtil.approximatelyEqual(that.scale, scale) && rotated == that.rotated &&
          reflected == that.reflected && sheared == that.sheared && Objects.equals(matrix, that.matrix);
    }

    @Override
    public int hashCode() {
      return Objects.hash(matrix, DoubleUtil.hash(scale), rotated, reflected, sheared);
    }

    @Override
    public String toString() {
      return String.format("AcisTransform.Data(%s, scale=%s, %s, %s, %s)", matrix, scale,
          rotated ? "ROT" : "!rot", reflected ? "REFLECT" : "!reflect", sheared ? "SHEAR" : "!shear");
    }

  }

  /**
   * Boolean token formats for the three flags, used by read and write in the same order.
   */
  private static final BooleanFormat NO_ROTATE = new BooleanTag("no_rotate", "rotate"),
      NO_REFLECT = new BooleanTag("no_reflect", "reflect"),
      NO_SHEAR = new BooleanTag("no_shear", "shear");

}
