package unnamed;

import de.torrino.ac.database.TextEntity2;
import de.torrino.ac.database.TextLineType;
import de.torrino.ac.database.TextProperties;
import de.torrino.ac.database.TextStyled;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Shared reader for text-like entities; two body layouts exist, chosen by whether the reader is
 * packed.
 */
abstract class AbstractTextReader<T extends TextEntity2<T>> extends EntityReaderBase<T> {
    /**
     * Plain layout: every field is present. The elevation read first becomes the Z of both
     * insertion and alignment points.
     */
    protected void readGeometryV(DwgReader reader, T text) {
        double elevation = reader.readDouble();
        Point23 pp = reader.readPoint23();

        text.setInsertionPoint(pp.getX(), pp.getY(), elevation);
        pp = reader.readPoint23();
        text.setAlignmentPoint(new Point3Impl(pp.getX(), pp.getY(), elevation));
        text.setNormal(reader.readNormal());
        text.setThickness(reader.readThickness());
        text.setHeight(reader.readDouble());
        text.setRotation(reader.readDouble());
        text.setWidthFactor(reader.readDouble());
        text.setObliqueAngle(reader.readDouble());
        text.setGenerationFlags(reader.readLong());
        text.setHorizontalAlignment(TextProperties.TextHorizontalAlignment.fromIndex(reader.readShort()));
        text.setVerticalAlignment(TextProperties.TextVerticalAlignment.fromIndex(reader.readShort()));
        text.setTextMode(TextLineType.fromBitsOrDefault(reader.readShort(), TextLineType.SingleLine));
    }

    /**
     * Flagged layout: each set bit in the flag byte marks a field as absent, so it is skipped and
     * the entity keeps its default. For example, flags 0x06 skip the alignment point and height.
     */
    protected void readGeometryFlagged(DwgReader reader, T text) {
        char dataFlags = reader.readFlags();

        double elevation;
        if ((dataFlags & 0x01) == 0) {
            elevation = reader.readBitDouble();
        } else {
            // Bit 0x01 set means elevation is zero and not stored.
            elevation = 0;
        }
        Point23 pp = reader.readPoint23();
        text.setInsertionPoint(pp.getX(), pp.getY(), elevation);
        if ((dataFlags & 0x02) == 0) {
            // The alignment point is stored as deltas relative to the insertion point's X and Y.
            text.setAlignmentPoint(new Point3Impl(reader.readDoubleDelta(pp.getX()),
                    reader.readDoubleDelta(pp.getY()), elevation));
        }
        text.setNormal(reader.readNormal());
        text.setThickness(reader.readThickness());
        if ((dataFlags & 0x04) == 0)
            text.setHeight(reader.readBitDouble());
        if ((dataFlags & 0x08) == 0)
            text.setRotation(reader.readBitDouble());
        // Width factor and generation flags carry no flag bit and are always read.
        text.setWidthFactor(reader.readBitDouble());
        if ((dataFlags & 0x10) == 0)
            text.setObliqueAngle(reader.readBitDouble());
        text.setGenerationFlags(reader.readLong());
        if ((dataFlags & 0x20) == 0)
            text.setHorizontalAlignment(TextProperties.TextHorizontalAlignment.fromIndex(reader.readShort()));
        if ((dataFlags & 0x40) == 0)
            text.setVerticalAlignment(TextProperties.TextVerticalAlignment.fromIndex(reader.readShort()));
        if ((dataFlags & 0x80) == 0)
            text.setTextMode(TextLineType.fromBitsOrDefault(reader.readShort(), TextLineType.SingleLine));
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, T text) {
        if (reader.isPacked()) {
            readGeometryV(reader, text);
        } else {
            readGeometryFlagged(reader, text);
        }

        // The text style handle is read after the geometry for both layouts.
        ObjectReaders.readTextStyleHandle(reader, text.getHandle().getValue(), (TextStyled) text);
    }
}
