/*
 * Exercises the block section of a drawing in three ways: finding the model space block by name in
 * a new drawing, keeping a block's entities when it is read from DXF text, and removing an entity
 * through the model space block.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlockSectionTest {
    @Test
    void modelSpaceBlockIsFoundByNameAndContained() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2007, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final BlockSection blocks = drawing.getOrCreateBlocks();
        // A new drawing already holds the model space block under the name *model_space, so this
        // lookup must not come back null.
        final BlockBegin modelSpace = blocks.getBlock("*model_space");
        assertNotNull(modelSpace);
        assertTrue(blocks.containsBlock(modelSpace));
    }

    @Test
    void blockReadFromDxfKeepsItsEntities() throws Exception {
        // Code and value pairs in DXF order: a header with the version variable, then a BLOCKS
        // section whose block B1 holds one LINE before ENDBLK.
        final String[] groups = {
                "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1009", "0", "ENDSEC",
                "0", "SECTION", "2", "BLOCKS",
                "0", "BLOCK", "8", "0", "2", "B1", "70", "0", "10", "0", "20", "0", "30", "0", "3", "B1",
                "0", "LINE", "8", "0", "10", "0", "20", "0", "30", "0", "11", "1", "21", "1", "31", "0",
                "0", "ENDBLK", "8", "0",
                "0", "ENDSEC", "0", "EOF"};
        // Each code and each value goes on its own CRLF-ended line. ISO-8859-1 turns every
        // character into one byte, so bytes.length is the stream length handed to the reader.
        final byte[] bytes = (String.join("\r\n", groups) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        final Drawing drawing = new Drawing(new ByteArrayInputStream(bytes), bytes.length, null, null, LoaderSettings.DEFAULT_INSTANCE);
        final BlockBegin block = drawing.getOrCreateBlocks().getBlock("B1");
        assertNotNull(block);
        // Only the LINE sits between BLOCK and ENDBLK, so the block's container must count exactly
        // one entity.
        assertEquals(1, block.getEntityContainer().count());
    }

    @Test
    void entityRemovedFromModelSpaceLeavesIt() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2007, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final BlockBegin modelSpace = drawing.getOrCreateBlocks().getBlock("*model_space");
        final Line line = new Line(drawing);
        modelSpace.add(line);
        // The line is added and removed through the block, but the check reads the entities
        // section, so both must see the same model space list.
        assertTrue(modelSpace.removeEntity(line));
        assertEquals(0, drawing.getEntities().getModelSpaceList().count());
    }
}
