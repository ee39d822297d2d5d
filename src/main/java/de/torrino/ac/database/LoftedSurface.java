package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import unnamed.Matrix4;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A lofted surface (LOFTEDSURFACE): a surface through a series of cross sections, kept as ACIS
 * data with the transform of the loft (sixteen groups 40, row by row).
 */
public class LoftedSurface extends SurfaceBase<LoftedSurface> {
  /** Values of a 4 x 4 matrix. */
  private static final int MATRIX_SIZE = 16;

  private Matrix4 transform = new Matrix4();
  private final double[] readValues = new double[MATRIX_SIZE];
  private int readCount;

  public LoftedSurface(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Sets the transform of the loft.
   */
  public void setTransform(final Matrix4 transform) {
    this.transform = transform;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    // The source's matrix object is shared, not copied.
    transform = ((LoftedSurface) source).transform;
  }

  /**
   * Takes the transform; the matrix is set once all sixteen values are read.
   */
  @Override
  public boolean readDouble(final short code, final double value, final ParseContext context) {
    // Only the first sixteen group 40 values of the object's life go into the matrix, as readCount
    // is never reset; later ones go to the superclass.
    if (code != 40 || readCount >= MATRIX_SIZE) {
      return super.readDouble(code, value, context);
    }
    readValues[readCount++] = value;
    // Until the sixteenth value arrives, transform keeps its earlier value.
    if (readCount == MATRIX_SIZE) {
      final double[] m = readValues;
      transform = new Matrix4(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7],
          m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15]);
    }
    return true;
  }

  @Override
  protected void writeSurfaceData(final TrackingWriter writer) {
    final Matrix4 m = transform;
    // Row by row, the same order readDouble fills the matrix in, so a written surface reads back
    // to the same matrix.
    final double[] values = {
        m.getM00(), m.getM01(), m.getM02(), m.getM03(),
        m.getM10(), m.getM11(), m.getM12(), m.getM13(),
        m.getM20(), m.getM21(), m.getM22(), m.getM23(),
        m.getM30(), m.getM31(), m.getM32(), m.getM33()};
    for (final double value : values) {
      writer.writeDouble(40, value);
    }
  }

  @Override
  protected LoftedSurface createEmpty(final Drawing drawing) {
    return new LoftedSurface(drawing);
  }

  @Override
  public void accept(final EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.LOFTED_SURFACE;
  }

  @Override
  public String getDxfName() {
    return "LOFTEDSURFACE";
  }

  @Override
  public String getClassName() {
    return "AcDbLoftedSurface";
  }
}
