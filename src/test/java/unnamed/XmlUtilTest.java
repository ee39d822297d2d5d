/*
 * Checks XmlUtil's attribute readers and its element checks on elements built in memory: numbers
 * parse from attributes, a missing optional attribute gives null, a missing required one throws,
 * and a wrong tag or a newer version is rejected.
 */
package unnamed;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class XmlUtilTest {
    private static Element element(String tag, String... attributes) throws Exception {
        final Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(tag);
        // The varargs alternate name and value, so they must come in pairs.
        for (int i = 0; i < attributes.length; i += 2)
            e.setAttribute(attributes[i], attributes[i + 1]);
        return e;
    }

    @Test
    void readsAttributes() throws Exception {
        final Element e = element("knotvector", "degree", "3", "x", "1.5");
        // The attribute text "3" parses to the int 3, and "1.5" to the double 1.5.
        assertEquals(3, XmlUtil.getInt(e, "degree"));
        assertEquals(1.5, XmlUtil.readDouble(e, "x"));
        // period is absent, and the optional reader returns null instead of throwing.
        assertNull(XmlUtil.getOptionalString(e, "period"));
        // y is absent, and readDouble throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> XmlUtil.readDouble(e, "y"));
    }

    @Test
    void rejectsWrongTagAndNewerVersion() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> XmlUtil.checkElement(element("other"), "knotvector", 1));
        // Version 2 exceeds the highest accepted version 1.
        assertThrows(IllegalArgumentException.class, () -> XmlUtil.checkTag(element("knotvector", "version", "2"), "knotvector", 1));
        // Version 1 equals the limit and passes; the test fails if this call throws.
        XmlUtil.checkVersion(element("knotvector", "version", "1"), "knotvector", 1);
    }
}
