/*
 * Checks TextLayout's two text paths. layoutText turns the %% control codes of single-line text
 * into symbols and drops the underline and overline toggles. parseMText splits MTEXT into a list
 * of lines, each a list of ProtoText runs that carry text, size and underline state. Every
 * parseMText call here passes the traits from traits(), so any run outside a format code has
 * height 2.5.
 */
package de.torrino.ac.database;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextLayoutTest {
    @Test
    void textControlCodesBecomeSymbols() {
        // The %%d, %%p and %%c codes become the degree, plus-minus and diameter signs, and the
        // three percent signs after 100 come out as a single one.
        assertEquals("45\u00b0 \u00b10.1 \u23005 100%", TextLayout.layoutText(null, "45%%d %%p0.1 %%c5 100%%%"));
        // %% followed by three digits gives the character with that decimal code, so 065 yields
        // "A".
        assertEquals("A", TextLayout.layoutText(null, "%%065"));
    }

    @Test
    void underlineAndOverlineCodesAreNotShown() {
        // Both toggles vanish from the text, while the spaces around them stay.
        assertEquals("under over", TextLayout.layoutText(null, "%%uunder%%u %%Oover"));
    }

    @Test
    void incompleteCodesStayAsWritten() {
        // A lone "%", or "%%" with no code letter after it, stays as written, and null text gives
        // an empty string rather than null.
        assertEquals("50%", TextLayout.layoutText(null, "50%"));
        assertEquals("x%%", TextLayout.layoutText(null, "x%%"));
        assertEquals("", TextLayout.layoutText(null, null));
    }

    @Test
    void mtextParagraphsBreakLines() {
        // "\P" starts a new line, so the result holds two lines with one run each.
        final List<List<ProtoText>> lines = TextLayout.parseMText("first\\Psecond", traits(), null, null);
        assertEquals(2, lines.size());
        assertEquals("first", lines.get(0).get(0).getText());
        assertEquals("second", lines.get(1).get(0).getText());
    }

    @Test
    void mtextGroupsKeepFormatInside() {
        // "\H2x;" sets the height to 2 times the current 2.5, which is 5.0, and "\L" turns
        // underline on, both only inside the braces; after "}" the run "small" is back to 2.5 with
        // no underline.
        final List<List<ProtoText>> lines = TextLayout.parseMText("{\\H2x;\\Lbig}small", traits(), null, null);
        final List<ProtoText> runs = lines.get(0);
        assertEquals(2, runs.size());
        assertEquals("big", runs.get(0).getText());
        assertEquals(5.0, runs.get(0).getSize(), 1e-12);
        assertTrue(runs.get(0).hasUnderline());
        assertEquals("small", runs.get(1).getText());
        assertEquals(2.5, runs.get(1).getSize(), 1e-12);
        assertFalse(runs.get(1).hasUnderline());
    }

    @Test
    void mtextEscapesAndStacksAreText() {
        // The escaped braces and backslash become literal characters and the stack "\S1^2;"
        // becomes "1/2"; all of it lands in the first run of the only line.
        final List<List<ProtoText>> lines = TextLayout.parseMText("a\\{b\\}\\\\ \\S1^2;", traits(), null, null);
        assertEquals("a{b}\\ 1/2", lines.get(0).get(0).getText());
    }

    /**
     * Height 2.5 and colour BY_LAYER form the base format that every run starts from.
     */
    private static ProtoText.TextTraits traits() {
        return new ProtoText.TextTraits(null, 2.5, AciColor.BY_LAYER);
    }
}
