package unnamed;

import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.Comparator;

/** Eine Art von Objekten */
public interface ObjectTypeReader {
	/** Vergleich nach Priorität */
	Comparator<ObjectTypeReader> BY_PRIORITY = Comparator.comparing(ObjectTypeReader::getPriority);

	/**
	 * Liest ein Objekt
	 *
	 * @param reader Der Reader, in dem die Daten vorliegen
	 * @param record Der Header-Record zu dem Objekt
	 */
	void read(DwgReader reader, ObjectEntry record) throws IOException;

	/** Der Name der Klasse */
	String getClassName();

	/** Der Typcode der Klasse oder <code>null</code> */
	Integer getTypeCode();

	/** Der DXF-Name der Klasse */
	String getDxfName();

	/** Die Priorität */
	WritePriority getPriority();

	/** Die Klassenversion, die dieser Leser verlangt, oder <code>null</code> für jede */
	default Integer getVersion() {
		// Returning null accepts every class version; a reader bound to one version overrides this
		// to return it.
		return null;
	}
}
