/*
 * Checks that a new Matrix34 is the identity and that the copy constructor gives an independent
 * copy.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Matrix34Test {

    @Test
    void startsAsIdentityAndCopiesIndependently() {
        final Matrix34 m = new Matrix34();
        assertEquals(1, m.getM00());
        assertEquals(0, m.getM03());
        assertEquals(1, m.getM22());
        m.setElement7(5);
        final Matrix34 copy = new Matrix34(m);
        // setElement7 and getM13 address the same entry, as the copy reading 5 shows. Setting 6 on
        // m afterwards does not reach the copy.
        m.setElement7(6);
        assertEquals(5, copy.getM13());
        assertEquals(6, m.getElement7());
    }
}
