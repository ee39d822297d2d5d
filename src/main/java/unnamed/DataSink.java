package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LineTypeListener;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.ObjectHolder;

/**
 * A component which accepts data of various types
 */
public interface DataSink extends LineTypeListener, ObjectHolder, EntityHandleSink {

	/**
	 * Adds a pending reference
	 *
	 * @param reference the reference itself
	 */
	void addPendingReference(PendingReader reference);

	/**
	 * Flushes the collected data
	 */
	void flush();

	/**
	 * Sets a layer record
	 *
	 * @param layer the layer record
	 */
	void setLayer(DbRecord layer);

	/**
	 * Sets a color
	 *
	 * @param color a color
	 */
	void setColor(AciColor color);

	/**
	 * Sets a double value
	 *
	 * @param value the value
	 */
	void setDouble(double value);

	/**
	 * Sets a flag value
	 *
	 * @param flag the flag
	 */
	void setFlag(boolean flag);

	/**
	 * Sets a reference to another object
	 *
	 * @param handle the handle
	 */
	void setObjectRef(Handle handle);

	/**
	 * Sets a value
	 *
	 * @param value the value
	 */
	void setValue(Material value);

	/**
	 * Sets a short value
	 *
	 * @param value the value
	 */
	void setShort(short value);

	/**
	 * Sets a byte array value
	 *
	 * @param value the value
	 */
	void setBytes(byte[] value);
}
