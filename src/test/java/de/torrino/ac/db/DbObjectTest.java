/*
 * Checks that cloning a Scale in shared-create mode returns no copy when the session knows no
 * counterpart for it in the target drawing. Instead, the scale's handle is passed on to the
 * session to clone.
 */
package de.torrino.ac.db;

import java.util.ArrayList;
import java.util.List;

import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.CloneFinishListener;
import de.torrino.ac.database.CloneListener;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Scale;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DbObjectTest {
    @Test
    void sharedCloneWithoutCounterpartIsLeftToTheSession() {
        final Drawing source = Drawing.create(DocumentVersion.V2007, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final Drawing target = Drawing.create(DocumentVersion.V2007, true, null, LoaderSettings.DEFAULT_INSTANCE);
        // Owned by the source drawing, while the session reports the target as its drawing.
        final Scale scale = new Scale("1:7", 1, 7, source);
        final List<Handle> asked = new ArrayList<>();
        // Session stub: mapHandle answers null for every handle, so no counterpart exists, and
        // cloneHandle only records the handle it is asked to clone.
        final Scale copy = scale.cloneWithMode(new DatabaseSession() {
            public Drawing getDrawing() { return target; }
            public Handle mapHandle(Handle handle) { return null; }
            public <T extends CopyTarget<?>> T mapObject(T object) { return object; }
            public void registerClone(Handle original, Handle copy) { }
            public BlockBegin mapBlock(BlockBegin block) { return block; }
            public void cloneHandle(Handle handle, CreateMode mode, CloneListener listener) { asked.add(handle); }
            public void finishCloning(Handle handle, CloneFinishListener listener) { }
            public void close() { }
            public boolean needsRemapping() { return true; }
        }, DatabaseSession.CreateMode.SharedCreate, later -> { });
        // No copy is made here, and the session was asked exactly once, for the scale's own
        // handle.
        assertNull(copy);
        assertEquals(List.of(scale.getHandle()), asked);
    }
}
