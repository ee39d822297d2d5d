/*
 * Builds a triangle through the polygon factory and checks that a transform moves its bounds.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.awt.geom.AffineTransform;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Tests the vertex storage shared by polygons and polylines.
 */
class AbstractPolygonTest
{
	@Test
	void transformMovesTheBounds()
	{
		final SubPath polygon = Shapes.newPolygon();
		polygon.addPoint(0, 0);
		polygon.addPoint(1, 0);
		polygon.addPoint(1, 1);
		assertEquals(0, polygon.getBounds2D().getMinX());
		// A translation by 10 along x moves the minimum x from 0 to 10.
		polygon.transform(AffineTransform.getTranslateInstance(10, 0));
		assertEquals(10, polygon.getBounds2D().getMinX());
	}
}
