/*
 * Reads an object whose type is known only from a class definition. The descriptor supplies the
 * name of each created UnknownTypeEntity and the value of getDxfName, and its DXF name is returned
 * as the class name. Reading the body consumes no fields; it only reports the object to the
 * drawing as unknown.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader for named objects which are reported as unknown.
 */
class NamedEntryReader extends EntityReaderBase<de.torrino.ac.database.UnknownTypeEntity> {
    private final de.torrino.ac.database.ClassDef descriptor;

    public NamedEntryReader(de.torrino.ac.database.ClassDef descriptor) {
        // Only an assertion guards validity, so with assertions disabled an invalid descriptor is
        // accepted.
        assert descriptor.isValid();
        this.descriptor = descriptor;
    }

    @Override
    public de.torrino.ac.database.UnknownTypeEntity createObject(DwgReader reader) {
        return new de.torrino.ac.database.UnknownTypeEntity(reader.getDrawing(), descriptor.getName());
    }

    @Override
    public String getDxfName() {
        return descriptor.getName();
    }

    @Override
    public Integer getTypeCode() {
        // There is no numeric type code here, unlike the fixed codes of the other readers.
        return null;
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, de.torrino.ac.database.UnknownTypeEntity entity) {
        // The second argument tells whether the entity already carries proxy graphics.
        reader.getDrawing().reportUnknownEntity(descriptor.getName(), entity.getProxyGraphics() != null);
    }

    @Override
    public String getClassName() {
        return descriptor.getDxfName();
    }
}
