/*
 * Reads hatch view context data. After the shared pattern and boundary data come a viewport
 * reference, the view direction, the twist angle and a fix-rotation bit.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;

import de.torrino.ac.db.DbObject;
import de.torrino.ac.database.HatchViewContextDataClass;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.db.context.HatchViewContextData;
import de.torrino.ac.io.dwg.DwgReader;

class HatchViewContextDataReader extends AbstractHatchContextReader<HatchViewContextDataClass, HatchViewContextData> {
	@Override
	protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> owner, HatchViewContextData object) {
		super.readFields(reader, context, owner, object);
		// The reference is keyed by the owner's handle, not the context object's. If it does not
		// resolve to a Viewport, a warning naming this reader's class is issued and the viewport
		// stays unset.
		long current = owner.getHandle().getValue();
		reader.resolveReference(current, d -> {
			Viewport viewport = d.getObject(Viewport.class);
			if (viewport == null) {
				reader.warnUnhandled(d, getClassName());
				return;
			}
			object.setViewport(viewport);
		});
		// The remaining fields follow the reference directly in the stream, independent of how the
		// viewport callback turns out.
		object.setViewDirection(reader.readPoint3dRaw());
		object.setViewTwistAngle(Angle.of(reader.readDouble()));
		object.setFixRotation(reader.readBit());
	}

	@Override
	public String getClassName() {
		return "AcDbHatchViewContextData";
	}

	@Override
	public String getDxfName() {
		return "ACDB_HATCHVIEWCONTEXTDATA_CLASS";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	protected HatchViewContextDataClass createObject(DwgReader reader) {
		return new HatchViewContextDataClass(reader.getDocument());
	}
}
