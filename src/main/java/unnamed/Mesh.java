package unnamed;

import de.torrino.cad.UnexpectedGroupException;

import java.io.PrintStream;

/**
 * Proxy graphics command 8: a mesh of rows × columns vertices, stored row by row. The edge, face
 * and vertex traits that may follow the vertices are not read; the reader skips them.
 */
public class Mesh extends AbstractPrintable
{
  private final int rowCount;
  private final int columnCount;
  private final Point3[] vertices;

  /**
   * Reads the row count, the column count and the vertices.
   */
  public Mesh(final ProxyDataReader reader)
  {
    rowCount = reader.readInt();
    columnCount = reader.readInt();
    // Negative counts, and products above Integer.MAX_VALUE such as 65536 × 65536, are rejected
    // before the multiplication below, so it cannot overflow.
    if (rowCount < 0 || columnCount < 0 || (long) rowCount * columnCount > Integer.MAX_VALUE)
      throw new UnexpectedGroupException(String.format("Invalid mesh size %d x %d", rowCount, columnCount));
    // Zero rows or columns give an empty mesh, and no vertices are read.
    vertices = new Point3[rowCount * columnCount];
    for (int i = 0; i < vertices.length; i++)
    {
      vertices[i] = reader.readPoint3();
    }
  }

  @Override
  public int getTypeCode()
  {
    return 8;
  }

  @Override
  public String getTypeName()
  {
    return "Mesh";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    renderer.drawMesh(this);
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    out.printf("%s%20s: %d x %d\n", indent, "rows x columns", rowCount, columnCount);
    for (Point3 vertex : vertices)
    {
      out.printf("%s%20s: %s\n", indent, "vertex", vertex);
    }
  }

  /** Returns the number of rows. */
  public int getRowCount()
  {
    return rowCount;
  }

  /** Returns the number of columns. */
  public int getColumnCount()
  {
    return columnCount;
  }

  /** Returns the vertex in the row and column. */
  public Point3 getVertex(final int row, final int column)
  {
    // Without this check, column == columnCount would return the first vertex of the next row.
    // Rows need no check of their own, because with the column in range a bad row puts the index
    // outside the array.
    if (column < 0 || column >= columnCount)
      throw new IndexOutOfBoundsException("column " + column + " of " + columnCount);
    // Row-major storage: with 3 columns, row 1, column 2 is vertex 5.
    return vertices[row * columnCount + column];
  }
}
