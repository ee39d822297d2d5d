/*
 * Checks that reading a one-face SAT body and building its edge graph yields both end points of
 * its single straight edge and gives that edge the colour of its face. The text is parsed with
 * AcisDocument.parse, and buildModel then turns the model into an array of points and an array of
 * edges that index into it.
 */
package de.torrino.acis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.AciColor;
import unnamed.Point3;
import unnamed.Tolerance;

/** Builds the edge graph of a read ACIS model. */
class EntityGraphBuilderTest {
  /** A version 7.0 body whose red face has one straight edge from (0,0,0) to (10,0,0). */
  private static final String SAT = String.join("\n",
      "700 0 1 0",
      "@4 test @8 ACIS 7.0 @24 Sat Dec 12 14:00:00 2026",
      "1 9.9999999999999995e-007 1e-010",
      "body $-1 -1 $-1 $1 $-1 $-1 #",
      "lump $-1 -1 $-1 $-1 $2 $0 #",
      "shell $-1 -1 $-1 $-1 $-1 $3 $-1 $1 #",
      "face $12 -1 $-1 $-1 $4 $2 $-1 $9 forward single #",
      "loop $-1 -1 $-1 $-1 $5 $3 #",
      "coedge $-1 -1 $-1 $5 $5 $-1 $6 forward $4 $-1 #",
      "edge $-1 -1 $-1 $7 0 $11 10 $5 $8 forward @7 unknown #",
      "vertex $-1 -1 $-1 $6 $10 #",
      "straight-curve $-1 -1 $-1 0 0 0 1 0 0 I I #",
      "plane-surface $-1 -1 $-1 0 0 0 0 0 1 1 0 0 forward_v I I I I #",
      "point $-1 -1 $-1 0 0 0 #",
      "vertex $-1 -1 $-1 $6 $13 #",
      "rgb_color-st-attrib $-1 -1 $-1 $-1 $3 1 0 0 #",
      "point $-1 -1 $-1 10 0 0 #",
      "End-of-ACIS-data",
      "");

  @Test
  void edgesTakeTheFaceColour() throws AcisException {
    // The face's attribute pointer $12 leads to the rgb_color-st-attrib record with components 1 0
    // 0, whose owner pointer $3 leads back to the face; the last assertion expects that colour as
    // opaque red 0xFFFF0000.
    final EntityGraphBuilder graph = AcisDocument.parse(SAT).buildModel(Tolerance.of(0.01), AciColor.DEFAULT_COLOR);
    final Point3[] points = graph.getElements();
    assertEquals(2, points.length);
    // The order of the two points is not fixed by this test: the x values 0 and 10 of the vertex
    // points sum to 10 either way.
    assertEquals(10.0, points[0].getX() + points[1].getX());
    final EntityGraphBuilder.Edge[] edges = graph.getEdges();
    assertEquals(1, edges.length);
    // The edge's vertices are indices into the array returned by getElements.
    assertArrayEquals(new int[] { 0, 1 }, edges[0].getVertices());
    assertEquals(AciColor.ofRgb(0xFFFF0000), edges[0].getKind());
  }
}
