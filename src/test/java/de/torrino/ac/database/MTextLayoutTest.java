/*
 * Checks how TextLayout.layoutMText splits MText into paragraph lines below the insertion point,
 * and that it gives null without a drawing.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MTextLayoutTest {
    @Test
    void paragraphsStackDownFromTheAttachmentPoint() {
        final Drawing drawing = Drawing.create(DocumentVersion.DEFAULT, true, null, LoaderSettings.DEFAULT_INSTANCE);
        // In Java source \\P is the two characters backslash and P, the MText paragraph break, so
        // the text splits into one and two.
        final ProtoText[] texts = TextLayout.layoutMText(drawing, drawing.getStandardTextStyle(), "one\\Ptwo", 2.5,
                AciColor.BY_LAYER, 0, 0, MTextEntity.Attachment.TopLeft, null);
        assertNotNull(texts);
        assertEquals(2, texts.length);
        assertEquals("one", texts[0].getText());
        // With a top left attachment at y 0, the first line starts below 0 and each later
        // paragraph starts lower still.
        assertTrue(texts[0].startY() < 0);
        assertTrue(texts[1].startY() < texts[0].startY());
    }

    @Test
    void noFontWithoutDrawing() {
        // Without a drawing there is no font to lay out with, and the result is null instead of an
        // exception.
        assertNull(TextLayout.layoutMText(null, null, "x", 2.5, AciColor.BY_LAYER, 0, 0, MTextEntity.Attachment.TopLeft, null));
    }
}
