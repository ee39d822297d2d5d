/*
 * Shared reading sequence for non-entity objects. read creates the object, links it to the header
 * record, reads the common entity data and then the subclass fields, registers the handle and adds
 * the object to the document's objects section. readWithHandle instead reads an embedded object
 * with only the subclass fields, supplying an anonymous context that reports the given position
 * and length and marks itself embedded.
 */
package unnamed;

import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.DwgObjectFactory;
import de.torrino.ac.database.DxfObject;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/** Liest ein Objekt */
public abstract class DxfObjectReaderBase<T extends DxfObject> implements ObjectTypeReader {
	/** Das Objekt erzeugen */
	protected abstract T createObject(DwgReader reader);

	/** Felder im Objekt lesen */
	protected abstract void readFields(DwgReader reader, ReadContext context,
			T object) throws IOException;

	/** Das Objekt lesen */
	@Override
	public void read(DwgReader reader, ObjectEntry record) throws IOException {
		T object = createObject(reader);
		// The owner is set before any data is read, so the record that is later passed as read
		// context already reports this object.
		record.setOwnerObject(object);
		ObjectReaders.readEntityData(reader, new StreamWriterAdapter(reader, object), record);
		readFields(reader, record, object);
		reader.registerObject(object.getHandle());
		ObjectsSection cod = reader.getDocument().getObjects();
		assert cod != null;
		addToOwner(cod, object);
	}

	/** Liest ein eingebettetes Objekt mit der gegebenen Position und Länge */
	public T readWithHandle(DwgReader reader, BitPosition target, long length)
			throws IOException {
		// Unlike read, no common entity data is read, no handle is registered and nothing is added
		// to the objects section; the caller receives the object and owns it.
		T res = createObject(reader);
		readFields(reader, new ReadContext() {
			@Override
			public AbstractDbObject getOwnerObject() {
				return res;
			}

			@Override
			public BitPosition getTarget() {
				return target;
			}

			@Override
			public long getLength() {
				return length;
			}

			@Override
			public boolean isEmbedded() {
				return true;
			}
		}, res);
		return res;
	}

	/** Fügt das gelesene Objekt der Objekt-Sektion hinzu */
	protected void addToOwner(ObjectsSection cod, T object) {
		DwgObjectFactory.addObject(cod, object);
	}

	@Override
	public WritePriority getPriority() {
		return WritePriority.Lowest;
	}
}
