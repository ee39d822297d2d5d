/*
 * Checks the DXF group tags of a looked-up layer record; each tag prints as code:value.
 */
package de.torrino.ac.database;

import java.util.List;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;
import unnamed.Tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DbRecordTest {
    @Test
    void layerGroupsStartWithTypeAndCarryName() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2007, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final List<Tag> groups = drawing.lookupLayer("WALLS").getDxfGroups();
        // The record's type group comes first, as code 0 with the value LAYER.
        assertEquals("0:LAYER", groups.get(0).toString());
        // The name is carried in group code 2, which may appear anywhere in the list.
        assertTrue(groups.stream().anyMatch(tag -> "2:WALLS".equals(tag.toString())));
    }
}
