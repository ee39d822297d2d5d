package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;

/**
 * Receives the common entity properties read from a DWG file.
 */
public interface EntityDataReceiver {
    /** Sets the connector run by {@link #connect()}. */
    void setConnector(EntityConnector connector);

    /** Connects the entity through the connector set before. */
    void connect();

    /** Sets the layer. */
    void setLayer(DbRecord layer);

    /** Sets the color. */
    void setColor(AciColor color);

    /** Sets the line type scale. */
    void setLtScale(double scale);

    /** Sets the visibility. */
    void setVisible(boolean visible);

    /** Sets the plot style handle. */
    void setPlotStyle(Handle plotStyle);

    /** Sets the material. */
    void setMaterial(Material material);

    /** Sets the line weight. */
    void setLineWeight(short lineWeight);

    /** Sets the proxy graphics data. */
    void setProxyGraphics(byte[] data);

    /** Sets the text style. */
    void setTextStyle(TextStyle style);

    /** Returns the handle of the entity receiving the data. */
    Handle getEntityHandle();
}
