package unnamed;

import de.torrino.ac.database.Solid;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Base reader for solid-like entities.
 * @param <T> entity type
 */
abstract class EntityReader<T extends Solid<T>> extends EntityReaderBase<T> {
    /**
     * Reads thickness, elevation, up to four distinct corner points and the extrusion direction.
     */
    @Override
    public void readBody(DwgReader reader, ReadContext objectDescriptor, T solid) {
        solid.setThickness(reader.readBitDoubleAlt());
        solid.setElevation(reader.readDouble());
        PlanePoint p1 = reader.readPoint2dAlt();
        PlanePoint p2 = reader.readPoint2dAlt();
        PlanePoint p3 = reader.readPoint2dAlt();
        PlanePoint p4 = reader.readPoint2dAlt();
        // Trailing corners equal to their predecessor are dropped. If p4 equals p3 but p3 differs
        // from p2, three corners are stored. Only trailing repeats count, so p1 equal to p2 still
        // keeps four corners when p3 and p4 differ.
        if (!p4.equals(p3)) {
            solid.setCorners(p1, p2, p3, p4);
        } else if (!p3.equals(p2)) {
            solid.setCorners(p1, p2, p3);
        } else if (!p2.equals(p1)) {
            solid.setCorners(p1, p2);
        } else {
            solid.setCorners(p1);
        }

        solid.setUpwardDir(reader.readPoint2dAlt2());
    }
}
