/*
 * Base for object types whose data is not parsed at all. Depending on the enabled flag, the reader
 * either reports the type to the document as unknown or just logs a skip message.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

abstract class SkippableReader implements ObjectTypeReader {
	
	/**
	 * Chooses between reporting the type as unknown (true) and logging only (false).
	 */
	private final boolean enabled;
	
	protected SkippableReader(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void read(final DwgReader reader, final ObjectEntry collector) {
		if (enabled) {
			reader.getDocument().reportUnknownEntity(getDxfName());
		}
		else {
			Debug.message("Skipping %0 ...", getDxfName());			
		}
	}

	@Override
	public WritePriority getPriority() {
		return WritePriority.Highest;
	}
}
