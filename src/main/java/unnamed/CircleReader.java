package unnamed;

import de.torrino.ac.database.Circle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads CIRCLE entities (DWG type 18); the body is the center, radius, thickness and extrusion
 * that every circular entity starts with.
 */
class CircleReader extends AbstractElevatedEntityReader<Circle> {
    @Override
    public Circle createObject(DwgReader reader) {
        // This only creates an empty circle in the reader's document. It reads no fields.
        return new Circle(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "CIRCLE";
    }

    @Override
    public Integer getTypeCode() {
        return 18;
    }

    @Override
    public String getDxfName() {
        return "AcDbCircle";
    }
}
