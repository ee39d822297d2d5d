package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * A pending reference which is completed later
 */
interface PendingReader {

	/**
	 * Reads the pending data with the given reader
	 *
	 * @param reader     the file reader
	 * @param blockChain the current container
	 */
	void readWith(DwgReader reader, Entity<?> blockChain);

	/**
	 * Attempts to resolve the referenced object
	 *
	 * @param doc the Dwg document
	 * @return the resolved object, or null if not resolved
	 */
	Handle resolve(Drawing doc);
}
