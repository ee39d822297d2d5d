/*
 * Fills an existing entity with values read from a DWG file: each typed sink setter is routed to
 * exactly one entity property (a double becomes the linetype scale, a flag the visibility, a short
 * the line weight, bytes the proxy graphics). A pending reference is stored as the connector, and
 * flush() calls connect().
 */
package unnamed;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Data sink writing the entity data read from a DWG file straight into an existing entity.
 */
class ConnectedEntity extends EntityReadData implements DataSink {
    /**
     * The superclass gets the same entity; this copy lets lineTypeChanged set the line type on it
     * directly.
     */
    private final Entity<?> entity;

    public ConnectedEntity(DwgReader reader, Entity<?> entity) {
        super(reader, entity);
        this.entity = entity;
    }

    /**
     * The pending reference becomes the connector, run when the sink is flushed.
     */
    @Override
    public void addPendingReference(PendingReader reference) {
        setConnector(reference::readWith);
    }

    @Override
    public void flush() {
        connect();
    }

    @Override
    public void setDouble(double value) {
        setLtScale(value);
    }

    @Override
    public void setFlag(boolean flag) {
        setVisible(flag);
    }

    @Override
    public void setObjectRef(Handle handle) {
        setPlotStyle(handle);
    }

    @Override
    public void setValue(Material value) {
        setMaterial(value);
    }

    @Override
    public void setShort(short value) {
        setLineWeight(value);
    }

    @Override
    public void setBytes(byte[] value) {
        setProxyGraphics(value);
    }

    @Override
    public void lineTypeChanged(TextStyle lineType) {
        // Unlike the other setters, the line type goes straight to the entity.
        entity.setLineType(lineType);
    }

    @Override
    public Handle getObject() {
        // The sink reports the handle of the entity it fills.
        return getEntityHandle();
    }
}
