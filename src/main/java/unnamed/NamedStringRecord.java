/*
 * Holds a single string value and writes it as a string with the number 1.
 */
package unnamed;

public class NamedStringRecord extends AbstractRecord<String> {
    NamedStringRecord(final String value) {
        super(value);
    }

    @Override
    protected void writeContent(final TrackingWriter t) {
        t.writeString(1, value);
    }
}
