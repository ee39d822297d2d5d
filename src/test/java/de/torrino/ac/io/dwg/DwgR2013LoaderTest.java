/*
 * Loads the bundled resource basic_r2013.dwg through BasicAcDrawingLoader.cachingLoader and checks
 * what it holds. Model space must contain six entities, among them a line ending at x 100 on layer
 * WALLS, a circle of radius 10 and a text reading "Hello DWG". Building a TableStyle over the
 * loaded drawing must also yield cell styles.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Circle;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.TextEntity;
import de.torrino.cad.BasicAcDrawingLoader;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Opens an R2013 file (paged sections, handle stream sizes, data store) through the viewer's loader.
 */
class DwgR2013LoaderTest {

  @Test
  void readsTheEntitiesOfAnR2013File() throws Exception {
    final Drawing drawing;
    // The resource is looked up relative to this test's package, and a missing file gives null,
    // hence the check before loading.
    try (InputStream in = getClass().getResourceAsStream("basic_r2013.dwg")) {
      assertNotNull(in);
      // The stream is closed when the try block ends, and the drawing is used after that, so
      // everything the assertions need must already be read.
      drawing = BasicAcDrawingLoader.cachingLoader.loadFromStream(in, null, LoaderSettings.DEFAULT_INSTANCE, null, null, null);
    }
    // List.copyOf makes a fixed list to filter, and it fails if an entity is null.
    final List<Entity<?>> entities = List.copyOf(drawing.getEntities().getModelSpaceEntities());
    assertEquals(6, entities.size());
    final Line line = (Line) entities.stream().filter(e -> e instanceof Line).findFirst().orElseThrow();
    assertEquals(100.0, line.getEndPoint().getX(), 1e-9);
    // The line's layer has to equal the layer the drawing returns for the name WALLS.
    assertEquals(drawing.getLayer("WALLS"), line.getLayer());
    final Circle circle = (Circle) entities.stream().filter(e -> e instanceof Circle).findFirst().orElseThrow();
    assertEquals(10.0, circle.getRadius(), 1e-9);
    final TextEntity text = (TextEntity) entities.stream().filter(e -> e instanceof TextEntity).findFirst().orElseThrow();
    assertEquals("Hello DWG", text.getContent());
    assertNotNull(new TableStyle(drawing).getCellStyles());
  }
}
