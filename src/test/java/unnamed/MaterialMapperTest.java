/*
 * Parses an ACIS text that holds a materialmapper attribute with sixteen matrix values, then
 * checks that writing it back keeps all sixteen in order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.torrino.acis.AcisDocument;

class MaterialMapperTest
{
    @Test
    void writesAllFourMatrixRows() throws Exception
    {
        final String text = AcisDocument.parse("700 0 1 0\n@4 test @8 ACIS 7.0 @24 Sat Dec 12 14:00:00 2026\n1 1e-06 1e-10\n"
                + "materialmapper-adesk-attrib $-1 -1 $-1 $-1 $-1 1 1 1 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 #\n").toText(false);
        // The written text is passed as the failure message.
        assertTrue(text.contains(" 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 #"), text);
    }
}
