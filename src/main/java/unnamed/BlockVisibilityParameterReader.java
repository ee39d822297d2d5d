/*
 * Reads a visibility parameter. After the base-point parameter fields come two flags and two
 * strings, then an int-counted list of entity references for the parameter itself, then an
 * int-counted list of visibility states. Each state holds a name, its own entity references and
 * references to Grips objects. Every reference is resolved through a callback keyed by this
 * object's handle, and a target of the wrong class is reported with warnUnhandled instead of
 * failing the read.
 */
package unnamed;

import de.torrino.ac.database.Grips;
import de.torrino.ac.database.BlockVisibilityParameter;
import de.torrino.ac.database.Entity;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
class BlockVisibilityParameterReader extends AbstractBasepointParameterCodec<BlockVisibilityParameter> {

    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockVisibilityParameter obj) throws IOException {
        super.readFields(reader, context, obj);
        obj.setVisible(reader.readBit());
        obj.setVisibilityName(reader.readStringB());
        obj.setDescription(reader.readStringB());
        obj.setSuppressed(reader.readBit());
        long id = obj.getHandle().getValue();
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            // One resolveReference call is made per counted item. The callback adds the entity
            // only once it has been resolved and is an Entity.
            reader.resolveReference(id, v -> {
                Entity e = v.getObject(Entity.class);
                if (e == null) {
                    reader.warnUnhandled(v, "ENTITY");
                } else {
                    obj.addEntity(e);
                }
            });
        }
        count = reader.readInt();
        for (int i = 0; i < count; i++) {
            // Each state is a new local object captured by the lambdas below, so callbacks that
            // run late still add to the state they were created for.
            BlockVisibilityParameter.VisibilityState state = new BlockVisibilityParameter.VisibilityState(reader.readStringB());
            int m = reader.readInt();
            for (int j = 0; j < m; j++) {
                reader.resolveReference(id, v -> {
                    Entity e = v.getObject(Entity.class);
                    if (e == null) {
                        reader.warnUnhandled(v, "ENTITY");
                    } else {
                        state.addEntity(e);
                    }
                });
            }
            // The variable m is reused for the second count, which comes after all entity
            // references of the same state.
            m = reader.readInt();
            for (int j = 0; j < m; j++) {
                reader.resolveReference(id, v -> {
                    Grips<?> g = v.getObject(Grips.class);
                    if (g == null) {
                        reader.warnUnhandled(v, "ACAD_EVAL_EXPR");
                    } else {
                        state.addEvaluation(g);
                    }
                });
            }
        }
    }

    @Override
    protected BlockVisibilityParameter createObject(DwgReader reader) {
        return new BlockVisibilityParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockVisibilityParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKVISIBILITYPARAMETER";
    }
}
