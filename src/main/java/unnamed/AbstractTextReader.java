package unnamed;

import de.torrino.ac.database.TextEntityBase;
import de.torrino.ac.database.TextLineType;
import de.torrino.ac.database.TextProperties;
import de.torrino.ac.database.TextStyled;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Shared reader for text-like entities; two body layouts exist, chosen by whether the reader is
 * packed.
 */
abstract class AbstractTextReader<T extends TextEntityBase<T>> extends EntityReaderBase<T> {
    /**
     * Plain layout of R13 and R14: every field is present. The elevation read first becomes the Z
     * of both insertion and alignment points.
     */
    protected void readGeometryV(DwgReader reader, T text) {
        double elevation = reader.readDouble();
        PlanePoint pp = reader.readPlanePoint();

        text.setPosition(pp.getX(), pp.getY(), elevation);
        pp = reader.readPlanePoint();
        text.setAdjustPoint(new Point3Impl(pp.getX(), pp.getY(), elevation));
        text.setUpwardDir(reader.readNormal());
        text.setThickness(reader.readThickness());
        text.setSlant(Angle.of(reader.readDouble()));
        text.setRotation(Angle.of(reader.readDouble()));
        text.setHeight(reader.readDouble());
        text.setAspectRatio(reader.readDouble());
        text.setText(reader.readStringB());
        text.setMirror(TextProperties.TextDirection.fromFlags(reader.readShort()));
        text.setHAdjust(TextProperties.TextHorizontalAlignment.fromIndex(reader.readShort()));
        text.setVAdjust(TextProperties.TextVerticalAlignment.fromIndex(reader.readShort()));
    }

    /**
     * Flagged layout of R2000 and later: each set bit in the flag byte marks a field as absent, so
     * it is skipped and the entity keeps its default. For example, flags 0x06 skip the alignment
     * point and the oblique angle.
     */
    protected void readGeometryFlagged(DwgReader reader, T text) {
        char dataFlags = reader.readFlags();

        double elevation;
        if ((dataFlags & 0x01) == 0) {
            elevation = reader.readRawDouble();
        } else {
            // Bit 0x01 set means elevation is zero and not stored.
            elevation = 0;
        }
        PlanePoint pp = reader.readPlanePoint();
        text.setPosition(pp.getX(), pp.getY(), elevation);
        if ((dataFlags & 0x02) == 0) {
            // The alignment point is stored as deltas relative to the insertion point's X and Y.
            text.setAdjustPoint(new Point3Impl(reader.readDoubleDelta(pp.getX()),
                    reader.readDoubleDelta(pp.getY()), elevation));
        }
        text.setUpwardDir(reader.readNormal());
        text.setThickness(reader.readThickness());
        if ((dataFlags & 0x04) == 0)
            text.setSlant(Angle.of(reader.readRawDouble()));
        if ((dataFlags & 0x08) == 0)
            text.setRotation(Angle.of(reader.readRawDouble()));
        // The height carries no flag bit and is always read.
        text.setHeight(reader.readRawDouble());
        if ((dataFlags & 0x10) == 0)
            text.setAspectRatio(reader.readRawDouble());
        text.setText(reader.readStringB());
        if ((dataFlags & 0x20) == 0)
            text.setMirror(TextProperties.TextDirection.fromFlags(reader.readShort()));
        if ((dataFlags & 0x40) == 0)
            text.setHAdjust(TextProperties.TextHorizontalAlignment.fromIndex(reader.readShort()));
        if ((dataFlags & 0x80) == 0)
            text.setVAdjust(TextProperties.TextVerticalAlignment.fromIndex(reader.readShort()));
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, T text) {
        if (reader.isPacked()) {
            readGeometryFlagged(reader, text);
        } else {
            readGeometryV(reader, text);
        }

        // The text style handle is read after the geometry for both layouts.
        ObjectReaders.readTextStyleHandle(reader, text.getHandle().getValue(), (TextStyled) text);
    }
}
