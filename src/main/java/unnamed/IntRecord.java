package unnamed;

/**
 * A record of an integer group: the integer that opened the group (code 95) is its value.
 */
public class IntRecord extends AbstractRecord<Integer> {
    IntRecord(final int value) {
        super(value);
    }

    @Override
    protected void writeContent(final TrackingWriter t) {
        // Group code 95 is the code of the integer that opens the group.
        t.writeInt(95, value);
    }
}
