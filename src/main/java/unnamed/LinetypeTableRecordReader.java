/*
 * Reads one linetype record, which is looked up in the document by name. The body holds a
 * description, an alignment and a count of pattern elements, and each element carries a length, a
 * shape-or-text offset, offsets, scale, rotation and flags. Embedded text is then decoded from a
 * trailing text area whose layout depends on the format. Finally, one text style reference per
 * element is resolved into that element.
 */
package unnamed;

import de.torrino.ac.database.PatternTypeFlags;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyle.PatternElement;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

@SuppressWarnings({"WeakerAccess", "Duplicates"})
class LinetypeTableRecordReader extends SymbolTableRecordReaderBase<TextStyle> {
    @Override
    public String getDxfName() {
        return "LTYPE";
    }

    @Override
    public Integer getTypeCode() {
        return 0x39;
    }

    @Override
    public String getClassName() {
        return "AcDbLinetypeTableRecord";
    }

    @Override
    protected TextStyle createRecord(DwgReader reader, long handle, String name) {
        return  reader.getDocument().getLineType(name);
    }

    @Override
    protected void readRecordBody(DwgReader reader, TextStyle obj) {
        obj.setDescription(reader.readStringB());
        // This double is read only to advance the stream, and its value is dropped.
        reader.readDouble();
        obj.setAlignment((short) reader.readRawChar());
        int numDescr = reader.readRawChar();
        if (numDescr > 0) {
            boolean hasChars = false;
            int[] charOffsets = new int[numDescr];
            PatternElement[] le = new PatternElement[numDescr];
            for (int i = 0; i < numDescr; i++) {
                PatternElement el = new PatternElement(reader.readDouble());
                // One short serves two roles: it is a shape number when the element embeds a
                // shape, or an offset into the text area when it embeds text.
                int shapeNumber = reader.readRawShort();
                el.setOffsetX(reader.readRawDouble());
                el.setOffsetY(reader.readRawDouble());
                el.setScale(reader.readDouble());
                el.setRotationDegrees(reader.readDouble());
                Iterables flags = PatternTypeFlags.fromFlags(reader.readRawShort());
                el.setFlags(flags);
                if (flags.contains(PatternTypeFlags.EmbeddedShape)) {
                    el.setShapeNumber((short)shapeNumber);
                } else if (flags.contains(PatternTypeFlags.EmbeddedText)) {
                    hasChars = true;
                    charOffsets[i] = shapeNumber;
                }
                le[i] = el;
            }
            // Without object counts, a 256-byte single-byte text area in the default charset is
            // always read, even when no element has text.
            if (!reader.hasObjectCount()) {
                byte[] textData = new byte[256];
                reader.readBytesFully(textData);
                FontTypes.FontEncoding encoding = reader.getDefaultCharset();
                for (int i = 0; i < numDescr; i++) {
                    if (le[i].getFlags().contains(PatternTypeFlags.EmbeddedText)) {
                        int p = charOffsets[i];
                        // An offset outside the buffer skips the element. Otherwise the string
                        // runs to the first zero byte or to the buffer end, so offset 10 with a
                        // zero at byte 14 yields 4 bytes.
                        if (p < 0 || p > textData.length) {
                            continue;
                        }
                        int l = p;
                        while (l < textData.length && textData[l] != 0) {
                            l++;
                        }
                        le[i].setText(encoding.decode(textData, p, l-p));
                    }
                }
            } else if (hasChars) {
                // two bytes per character, terminated by a zero character
                byte[] textData = new byte[512];
                reader.readBytesFully(textData);
                FontTypes.FontEncoding encoding = FontTypes.UNICODE;
                for (int i = 0; i < numDescr; i++) {
                    if (le[i].getFlags().contains(PatternTypeFlags.EmbeddedText)) {
                        // Offsets count two-byte characters, so they are doubled to byte
                        // positions: offset 3 starts at byte 6.
                        int p = 2 * charOffsets[i];
                        if (p < 0 || p > textData.length) {
                            continue;
                        }
                        int l = p;
                        // The scan steps two bytes at a time and stops at a zero pair, or when a
                        // full pair no longer fits in the buffer.
                        while (l + 1 < textData.length && (textData[l] != 0 || textData[l + 1] != 0)) {
                            l += 2;
                        }
                        le[i].setText(encoding.decode(textData, p, l-p));
                    }
                }
            }
            obj.setPattern(le);
            long handle = obj.getHandle().getValue();
            reader.getHandleEntry(handle);
            for (int i = 0; i < numDescr; i++) {
                // idx copies the loop index so that the callback, which may run later, sets the
                // style on the matching element. A target that is not a TextStyleRecord only
                // produces a warning.
                final int idx = i;
                reader.resolveReference(handle, v -> {
                    TextStyleRecord s = v.getObject(TextStyleRecord.class);
                    if (s == null) {
                        reader.warnUnhandled(v, "STYLE");
                        return;
                    }
                    obj.getElementList().get(idx).setTextStyle(s);
                });
            }
        }
    }
}
