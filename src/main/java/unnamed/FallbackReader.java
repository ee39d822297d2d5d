package unnamed;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

/**
 * Reader added in verification mode for the unused fixed object type 0: an object of that type
 * means the object map or the stream is out of step, so it is reported as an unknown object.
 */
final class FallbackReader implements ObjectTypeReader {
    @Override
    public void read(DwgReader reader, ObjectEntry record) {
        // Reading goes on after the warning. Nothing of the object is decoded; it is only reported
        // as an unknown object named UNUSED.
        Debug.warn("Object of unused type %0 at %1!", record.typeCode, record.startPosition);
        reader.getDocument().reportUnknownObject(getDxfName());
    }

    @Override
    public String getClassName() {
        return "UNUSED";
    }

    @Override
    public Integer getTypeCode() {
        return 0;
    }

    @Override
    public String getDxfName() {
        return "UNUSED";
    }

    @Override
    public WritePriority getPriority() {
        return WritePriority.Lowest;
    }
}
