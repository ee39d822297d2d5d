/*
 * Receives the common entity properties decoded by a DWG reader and applies each one directly to
 * the wrapped database entity; connect hands the entity to a separately supplied connector for
 * linking.
 */
package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class EntityReadData extends StreamWriterAdapter implements EntityDataReceiver {
    private final Entity<?> entity;
    /**
     * Set through setConnector; if connect runs before that, the entity is only logged and stays
     * unconnected.
     */
    private EntityConnector connector;

    public EntityReadData(DwgReader reader, Entity<?> entity) {
        super(reader, entity);
        this.entity = entity;
    }

    @Override
    public void setConnector(EntityConnector connector) {
        this.connector = connector;
    }

    @Override
    public void connect() {
        if (connector == null) {
            Debug.debug("Connecting entity %0 without connector!", entity);
            return;
        }
        connector.connect(reader, entity);
    }

    @Override
    public void setLayer(DbRecord layer) {
        entity.setLayer(layer);
    }

    @Override
    public void setColor(AciColor color) {
        entity.setColor(color);
    }

    @Override
    public void setLtScale(double d) {
        entity.setLtScale(d);
    }

    @Override
    public void setVisible(boolean z) {
        // The received flag goes unchanged to setFlaggedInvisible, with no inversion.
        entity.setFlaggedInvisible(z);
    }

    @Override
    public void setPlotStyle(Handle handle) {
        entity.setPlotStyle(handle);
    }

    @Override
    public void setMaterial(Material material) {
        entity.setMaterial(material);
    }

    @Override
    public void setLineWeight(short s) {
        entity.setLineWeight(s);
    }

    @Override
    public void setProxyGraphics(byte[] bs) {
        entity.setProxyGraphics(bs);
    }

    @Override
    public void setTextStyle(TextStyle style) {
        // The text style is stored through setLineType rather than a text-style setter.
        entity.setLineType(style);
    }

    @Override
    public Handle getEntityHandle() {
        // Returns the handle held by the entity itself, so it reflects whatever the entity was
        // given before this call.
        return entity.getHandle();
    }
}
