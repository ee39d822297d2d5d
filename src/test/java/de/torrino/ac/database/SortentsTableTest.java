/*
 * Checks that cloning a sort-entities table into a session that remaps handles leaves the target
 * block's entity list as it was. Two blocks each hold two lines. A map pairs the source block
 * record and source lines with their target counterparts, and a stub session answers every handle
 * lookup from that map. The clone is activated, and the target entities must match the list copied
 * before cloning.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SortentsTableTest {
    /**
     * Builds one block: its name goes into groups 2 and 3. It holds two lines with handles handle
     * and handle + 1, written in decimal, so 100 gives "100" and "101".
     */
    private static String block(String name, int handle) {
        return "0\nBLOCK\n8\n0\n2\n" + name + "\n70\n0\n10\n0.0\n20\n0.0\n30\n0.0\n3\n" + name + "\n"
                + "0\nLINE\n5\n" + handle + "\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n1.0\n21\n0.0\n31\n0.0\n"
                + "0\nLINE\n5\n" + (handle + 1) + "\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n0.0\n21\n1.0\n31\n0.0\n0\nENDBLK\n8\n0\n";
    }

    @Test
    void cloneWithNewHandlesKeepsTheEntitiesOfItsBlock() throws Exception {
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n"
                + "0\nSECTION\n2\nBLOCKS\n" + block("SOURCE", 100) + block("TARGET", 200) + "0\nENDSEC\n0\nEOF\n";
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        final BlockBegin source = drawing.getBlock("SOURCE");
        final BlockBegin target = drawing.getBlock("TARGET");
        final List<Entity<?>> sourceEntities = new ArrayList<>(source.getEntities(false));
        final List<Entity<?>> targetEntities = new ArrayList<>(target.getEntities(false));
        final Map<Handle, Handle> clones = new HashMap<>();
        clones.put(source.getBlockRecord().getHandle(), target.getBlockRecord().getHandle());
        // Pairs source and target lines by position, which relies on both blocks returning their
        // two lines in the same order.
        for (int i = 0; i < sourceEntities.size(); i++) {
            clones.put(sourceEntities.get(i).getHandle(), targetEntities.get(i).getHandle());
        }
        final SortentsTable table = new SortentsTable(drawing);
        table.setBlockRecord(source.getBlockRecord());
        // Only the second source line gets a sort key, 1. Through the map it corresponds to the
        // second target line.
        table.getSortKeys().put(sourceEntities.get(1).getHandle(), 1L);

        // Stub session: mapHandle returns the mapped handle, or null for any handle not in the
        // map. mapObject and mapBlock return their argument. cloneHandle reports the mapped handle
        // as the clone. finishCloning reports each handle as its own copy. needsRemapping is
        // always true.
        final SortentsTable clone = table.cloneInto(new DatabaseSession() {
            public Drawing getDrawing() { return drawing; }
            public Handle mapHandle(Handle handle) { return clones.get(handle); }
            public <T extends CopyTarget<?>> T mapObject(T object) { return object; }
            public void registerClone(Handle original, Handle copy) { }
            public BlockBegin mapBlock(BlockBegin block) { return block; }
            public void cloneHandle(Handle handle, CreateMode mode, CloneListener listener) { listener.createdClone(handle, clones.get(handle)); }
            public void finishCloning(Handle handle, CloneFinishListener listener) { listener.finishedCloning(handle, handle, this); }
            public void close() { }
            public boolean needsRemapping() { return true; }
        });
        // Activating the clone is the step that could change the target block. The assertion
        // compares against the list copied before cloning, in order.
        clone.activate();
        assertEquals(targetEntities, new ArrayList<>(target.getEntities(false)));
    }
}
