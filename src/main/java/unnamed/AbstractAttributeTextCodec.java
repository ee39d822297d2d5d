/*
 * Reads the attribute part of an attribute text body from a DwgReader, right after the shared text
 * fields the superclass reads. Depending on reader flags it may read a version byte and an
 * embedded multiline text. It then always reads the tag, field length and flag mask, plus an mtext
 * bit when present, and each read must stay in stream order.
 */
package unnamed;

import de.torrino.ac.database.AttributeFlags;
import de.torrino.ac.database.AttributeText;
import de.torrino.ac.database.DictionaryEntry;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.TextLineType;
import de.torrino.ac.io.dwg.DwgReader;

abstract class AbstractAttributeTextCodec<T extends AttributeText<T>> extends AbstractTextReader<T> {
    @Override
    public void readBody(DwgReader reader, ReadContext context, T attText) {
        super.readBody(reader, context, attText);
        long handle = attText.getHandle().getValue();
        if (reader.hasBlockFlag()) {
            attText.setReadVersion((short) reader.readRawChar());
        }
        // The line type byte is read only when hasLargeHandle is true; unknown bits default to
        // SingleLine, and only other line types lead to reading the embedded text.
        if (reader.hasLargeHandle() &&
                TextLineType.fromBitsOrDefault(reader.readRawChar(), TextLineType.SingleLine) != TextLineType.SingleLine) {
            MTextEntity text = attText.ensureEmbeddedText();
            ObjectReaders.readTableEntry(reader, text, handle);
            new MTextReader().readBody(reader, context, handle, text);
            short size = reader.readRawShort();
            // A non-zero size is followed by that many bytes, which are skipped, then a reference
            // that is only checked for being a DictionaryEntry, then a trailing short.
            if (size != 0) {
                reader.readBytesFully(new byte[size]);
                reader.resolveReference(handle, object -> {
                    if (object.getObject(DictionaryEntry.class) == null) {
                        reader.warnUnhandled(object, "APPID");
                    }
                });
                reader.readRawShort();
            }
        }

        attText.setTag(reader.readStringB());
        attText.setFieldLength(reader.readRawShort());
        attText.setFlags(AttributeFlags.fromMask(reader.readRawChar()));
        if (reader.hasObjectCount()) {
            attText.setMTextFlag(reader.readBit());
        }
    }
}
