/*
 * Reads a group: a description, then two raw shorts turned into the anonymous and selectable flags
 * (any non-zero value counts as true), then a counted list of entity references.
 */
package unnamed;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Group;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class GroupReader extends DxfObjectReaderBase<Group> {
	@Override
	protected Group createObject(DwgReader reader) {
		return reader.newGroup();
	}

	@Override
	protected void readFields(DwgReader reader, ReadContext context, Group object) {
		object.setDescription(reader.readStringB());
		object.setAnonymous(reader.readRawShort() != 0);
		object.setSelectable(reader.readRawShort() != 0);
		int c = reader.readInt();
		long current = object.getHandle().getValue();
		for (int i = 0; i < c; i++) {
			// References that do not resolve to an Entity produce a warning and are dropped, so a
			// group can hold fewer entities than its count.
			reader.resolveReference(current, e -> {
				Entity entry = e.getObject(Entity.class);
				if (entry == null) {
					Debug.warn("Not an entity: %0!", e.toString());
				} else {
					object.getEntities().add(entry);
				}
			});
		}
	}

	@Override
	public String getClassName() {
		return "GROUP";
	}

	@Override
	public Integer getTypeCode() {
		return 72;
	}

	@Override
	public String getDxfName() {
		return "AcDbGroup";
	}
}
