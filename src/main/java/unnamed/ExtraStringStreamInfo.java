/*
 * Collects the strings stored in the trailing string data of one object and shows them as a file
 * info entry. The private constructor saves the reader position, reads a flag from the object's
 * last bit, walks backwards through 16-bit size words to get the data length in bits, then reads
 * texts forward to the end of that region and restores the position. addTo wraps construction so
 * that any failure, including the version check, is only logged and adds nothing.
 */
package unnamed;

import de.torrino.cad.FormatException;
import de.torrino.ac.database.FileInfo;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExtraStringStreamInfo implements FileInfo.Entry {
    /**
     * Holds only non-blank strings, in the order they appear in the data.
     */
    private final List<String> strings = new LinkedList<>();

    private ExtraStringStreamInfo(DwgReader reader, ObjectStreamEntry entry) throws EOFException {
        // Only supported for certain file versions
        if (!reader.hasStringStream())
            throw new FormatException("Not in correct version interval!");

        // Saved so the finally block can return the reader to the caller's position, whether
        // reading succeeds or throws.
        BitPosition oldPos = reader.getPosition();

        // Seek to the last bit of the object data
        BitPosition endPos = entry.startPosition.addBits(entry.getSizeInBits() - 1);

        try {
            reader.setPosition(endPos);

            // A set last bit flags trailing string data; when it is clear, nothing is read and the
            // list stays empty.
            if (reader.readBit()) {
                // We have extra data

                endPos = endPos.addBits(-16);
                reader.setPosition(endPos);
                // Size stored in the 16 bits before the flag
                int i = DoubleUtil.unsigned(reader.readShortValue());

                // Each size word carries 15 bits of length, and its high bit says that another
                // word precedes it.
                long j = i;
                if ((j & 0x8000) != 0) {
                    // Size continues in the preceding 16 bits
                    endPos = endPos.addBits(-16);
                    reader.setPosition(endPos);
                    i = DoubleUtil.unsigned(reader.readShortValue());
                    if (reader.supportsLongStringSizes()) {
                        // For example, words 0x8005 and then 0x0002 give 5 + (2 << 15) = 65541
                        // bits.
                        j = (j & 0x7fff) + ((i & 0x7fff) << 15);
                        if ((i & 0x8000) != 0) {
                            endPos = endPos.addBits(-16);
                            reader.setPosition(endPos);
                            i = DoubleUtil.unsigned(reader.readShortValue());
                            j += ((i & 0x7fff) << 30);
                            if ((i & 0x8000) != 0) {
                                endPos = endPos.addBits(-16);
                                reader.setPosition(endPos);
                                i = DoubleUtil.unsigned(reader.readShortValue());
                                // The fourth word supplies bits 45 and up; a set continuation bit
                                // on it is rejected as an illegal size.
                                j += ((i & 0x7fffL) << 45);
                                if ((i & 0x8000) != 0) {
                                    throw new FormatException("Illegal String size!");
                                }
                            }
                        }
                    } else {
                        // Without long size support only two words are combined, and the second
                        // word is shifted whole, its high bit included, with no further
                        // continuation.
                        j = (j & 0x7fffL) + (i << 15);
                    }
                }

                // Now we know how much data we have; seek to the start of those...
                endPos = endPos.addBits(-j);
                // The data lies just before the size words, so stepping back j bits reaches its
                // start and adding j again gives its end.
                reader.setPosition(endPos);
                BitPosition endDataPosition = endPos.addBits(j);

                // Whole texts are read until the position reaches the end; results that are blank
                // after trimming are skipped.
                while (reader.getPosition().compareBits(endDataPosition) < 0) {
                    String s = reader.readText(true);
                    if (!s.trim().isEmpty())
                        strings.add(s);
                }
            }
        } finally {
            // Just to be sure...
            reader.setPosition(oldPos);
        }
    }

    @Override
    public String getName() {
        return "ExtraStringStreamInfo";
    }

    @Override
    public String getDescription() {
        return Messages.getString("ExtraStringStreamInfo.description");
    }

    @Override
    public String getText() {
        return Lists.join("\n", strings);
    }

    @Override
    public JComponent createComponent() {
        return new JScrollPane(new JTextArea(getText()));
    }

    /**
     * Any Throwable, such as the FormatException for unsupported versions or an EOFException while
     * reading, is logged and the list is left unchanged.
     */
    public static void addTo(List<FileInfo.Entry> list, DwgReader reader, ObjectStreamEntry entry) {
        try {
            list.add(new ExtraStringStreamInfo(reader, entry));
        } catch (Throwable t) {
            Debug.debug(t);
        }
    }
}
