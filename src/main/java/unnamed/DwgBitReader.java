/*
 * Binds the bit decoder to an in-memory byte array covering all its bits, decoding text through
 * the drawing's code page. Full precision holds when the drawing version lies between R13 and R14
 * by isBetween, and it decides how polyline vertices are read. readSplineData decodes a
 * lightweight polyline from any BitDecoder in order: flags first, then optional fields and counts.
 * Vertices come next, and the bulges, ids and widths that follow apply to the leading vertices.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.cad.Drawing;
import de.torrino.ac.database.LwPolyline;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public class DwgBitReader extends BitReaderBase
{

  private final Drawing dwgFile;

  public DwgBitReader(Drawing parent, byte[] data) throws EOFException
  {
    super(new BitStream(new BitStream.Context(new ByteArrayStream(data),
        parent.getCodePage().getDecoder()), 0, 8 * data.length));
    dwgFile = parent;
  }

  @Override
  public boolean isFullPrecision()
  {
    return dwgFile.getVersion().isBetween(DocumentVersion.R13, DocumentVersion.R14);
  }

  /**
   * Reads flags, vertices, bulges, vertex ids and widths into the given polyline.
   */
  public static void readSplineData(BitDecoder reader, LwPolyline o)
  {
    final short flags = reader.readBitShort();
    // Bit 0x200 sets Closed and 0x100 ContinuousLineType; bits 4, 8, 2 and 1 gate the width,
    // elevation, thickness and normal read next, in that order.
    o.setFlags(LwPolyline.Flag.NONE.with(LwPolyline.Flag.Closed, (flags & 0x200) != 0).with(
        LwPolyline.Flag.ContinuousLineType, (flags & 0x100) != 0));
    if ((flags & 4) != 0)
    {
      o.setConstantWidth(reader.readBitDouble());
    }
    if ((flags & 8) != 0)
    {
      o.setElevation(reader.readBitDouble());
    }
    if ((flags & 2) != 0)
    {
      o.setThickness(reader.readBitDouble());
    }
    if ((flags & 1) != 0)
    {
      o.setNormal(reader.readPoint3D());
    }
    int vc = reader.readBitLong();
    if (vc < 0)
    {
      throw new UnexpectedGroupException("Invalid number of vertices: " + vc);
    }
    // Bulge, id and width counts stay 0 when their flag bit (16, 1024, 32) is clear; each may be
    // smaller than the vertex count but not larger, since it indexes the vertex array.
    int bc = 0;
    if ((flags & 16) != 0)
    {
      bc = reader.readBitLong();
      if (bc != vc)
      {
        Debug.warn("Difference between #vertices %0 and #bulges %1", vc, bc);
      }
      if (bc > vc)
      {
        throw new UnexpectedGroupException("More bulges than vertices: " + bc);
      }
    }
    int wc = 0;
    if ((flags & 1024) != 0)
    {
      wc = reader.readBitLong();
      if (wc != vc)
      {
        Debug.warn("Difference between #vertices %0 and #vertexIds %1", vc, wc);
      }
      if (wc > vc)
      {
        throw new UnexpectedGroupException("More vertex ids than vertices: " + wc);
      }
    }
    int vwc = 0;
    if ((flags & 32) != 0)
    {
      vwc = reader.readBitLong();
      if (vwc != vc)
      {
        Debug.warn("Difference between #vertices %0 and #widths %1", vc, vwc);
      }
      if (vwc > vc)
      {
        throw new UnexpectedGroupException("More widths than vertices: " + vwc);
      }
    }
    final List<LwPolyline.Vertex> vertexList = new ArrayList<>();
    if (reader.isFullPrecision())
    {
      for (int i = 0; i < vc; ++i)
      {
        vertexList.add(new LwPolyline.Vertex(reader.readRawDouble(), reader.readRawDouble()));
      }
    }
    else if (vc > 0)
    {
      // Only the first vertex is stored in full; each later coordinate is read against the
      // previous one through readDoubleWithDefault, which keeps its high bytes unless they are
      // replaced.
      double x, y;
      x = reader.readRawDouble();
      y = reader.readRawDouble();
      vertexList.add(new LwPolyline.Vertex(x, y));
      for (int i = 1; i < vc; ++i)
      {
        x = reader.readDoubleWithDefault(x);
        y = reader.readDoubleWithDefault(y);
        vertexList.add(new LwPolyline.Vertex(x, y));
      }
    }
    LwPolyline.Vertex[] vertices =
        vertexList.toArray(new LwPolyline.Vertex[0]);
    for (int i = 0; i < bc; ++i)
    {
      LwPolyline.Vertex v = vertices[i];
      // Vertices are rebuilt to set the bulge; the two zeros fill the slots that the width pass
      // below replaces with read values while keeping bulge and id.
      vertices[i] = new LwPolyline.Vertex(v.getX(), v.getY(),
          0.0, 0.0, reader.readBitDouble());
    }
    for (int i = 0; i < wc; ++i)
    {
      vertices[i].setId(reader.readBitLong());
    }
    for (int i = 0; i < vwc; ++i)
    {
      final LwPolyline.Vertex v = vertices[i];
      vertices[i] = new LwPolyline.Vertex(v.getX(), v.getY(),
          reader.readBitDouble(), reader.readBitDouble(),
          v.getBulge(), v.getId());
    }
    o.setVertices(vertices);
  }

}
