package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LineTypeListener;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;

/**
 * Receives the common entity fields while an entity header is read.
 */
public interface EntityBuilder extends EntityHandleSink, LineTypeListener {

    /** @param layer the layer */
    void setLayer(DbRecord layer);

    /** @param color the color */
    void setColor(AciColor color);

    /** @param lineType the line type */
    void setLineType(TextStyle lineType);

    /** @param scale the line type scale */
    void setLtScale(double scale);

    /** @param visible whether the entity is visible */
    void setVisible(boolean visible);

    /** @param lineWeight the line weight */
    void setLineWeight(short lineWeight);

    /** @param material the material */
    void setMaterial(Material material);

    /** @param data the proxy graphics */
    void setProxyGraphics(byte[] data);

    /** @param binder connects the entity to its owner once that is known */
    void setBinder(ObjectReaderBinder binder);

    /** @param handle the plot style */
    void setPlotStyle(Handle handle);
}
