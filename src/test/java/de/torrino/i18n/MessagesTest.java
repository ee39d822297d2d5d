/*
 * Registers a small list bundle with the shared messages and checks positional formatting, plain
 * substitution, and how a missing key behaves.
 */
package de.torrino.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class MessagesTest {

    /** Bundle registered by the test. */
    public static class TestBundle extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            // Placeholders are positional from zero, so format("msgCount", 7, 3) puts 3 at %1 and
            // 7 at %0, and %% yields a single percent sign.
            return new Object[][]{{"msgCount", "%1 of %0 done (%%)"}};
        }
    }

    @Test
    void formatsTheTextsOfRegisteredBundles() {
        Messages.addBundle(TestBundle.class.getName());
        assertEquals("3 of 7 done (%)", Messages.format("msgCount", 7, 3));
        assertEquals("a-b", Messages.substitute("%s-%s", "a", "b"));
        // An unknown key makes translate throw, while a LocalizedException with that key still
        // localizes to the key text.
        assertThrows(MissingResourceException.class, () -> Messages.translate("noSuchKey", Locale.ROOT));
        assertEquals("noSuchKey", new LocalizedException("noSuchKey").localize(Locale.ROOT));
    }
}
