/*
 * Checks how DocumentVersion parses version strings and answers feature questions by comparing
 * versions. Strings of the form AC followed by a number map to shared constants. A number with no
 * constant gives a synthetic version for which isAcadVersion is false, and a string without the AC
 * prefix gives null. The other tests fix where each feature starts: visual styles, Unicode, raster
 * support, layouts, the LEGACY range, the text-helper range and the EXTENDED version.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DocumentVersionTest
{
    @Test
    void parsesVersionStrings()
    {
        // assertSame requires parse to return the shared constant, not an equal new object.
        assertSame(DocumentVersion.R2000, DocumentVersion.parse("AC1015"));
        assertSame(DocumentVersion.V2007, DocumentVersion.parse("AC1021"));
        assertNull(DocumentVersion.parse("1015"));
        DocumentVersion future = DocumentVersion.parse("AC1099");
        assertTrue(future.isSynthetic());
        assertFalse(future.isAcadVersion());
        assertTrue(DocumentVersion.R13.isAcadVersion());
    }

    @Test
    void checksFeaturesByVersion()
    {
        // Visual-style support starts after V2004, at V2010 at the latest.
        assertFalse(DocumentVersion.V2004.supportsVisualStyles());
        assertTrue(DocumentVersion.V2010.supportsVisualStyles());
        assertTrue(DocumentVersion.V2007.isUnicode());
        assertFalse(DocumentVersion.V2004.isUnicode());
        assertTrue(DocumentVersion.R14.isRasterSupported());
        assertFalse(DocumentVersion.R13.isRasterSupported());
        // Layouts start after R14, at V2000 at the latest.
        assertTrue(DocumentVersion.V2000.hasFeature(DocumentVersion.WITH_LAYOUTS));
        assertFalse(DocumentVersion.R14.hasFeature(DocumentVersion.WITH_LAYOUTS));
    }

    @Test
    void noKnownVersionHasTheLegacyPlot()
    {
        for (DocumentVersion version : DocumentVersion.getAll())
        {
            // The version's name is the failure message, so a failing run shows which version has
            // the feature.
            assertFalse(version.hasFeature(DocumentVersion.LEGACY_PLOT), version.toString());
        }
    }

    @Test
    void legacyMatchesR12AndOlder()
    {
        // LEGACY covers R10 through R12 and stops before R13.
        assertTrue(DocumentVersion.LEGACY.matches(DocumentVersion.R10));
        assertTrue(DocumentVersion.LEGACY.matches(DocumentVersion.R12));
        assertFalse(DocumentVersion.LEGACY.matches(DocumentVersion.R13));
    }

    @Test
    void textHelperCoversR2000ToR2004()
    {
        // TEXT_HELPER_FIRST is at most V2004, and the limit is exclusive: V2004 lies below it, and
        // the next assertion sets it to V2007.
        assertTrue(DocumentVersion.V2004.isAtLeast(DocumentVersion.TEXT_HELPER_FIRST));
        assertFalse(DocumentVersion.V2004.isAtLeast(DocumentVersion.TEXT_HELPER_LIMIT));
        assertEquals(DocumentVersion.V2007, DocumentVersion.TEXT_HELPER_LIMIT);
    }

    @Test
    void extendedVersionIsCreatedWhole()
    {
        // New drawings of every feature have objects but stay below the ACDSDATA versions,
        // which are never created whole.
        assertTrue(DocumentVersion.EXTENDED.isR13OrLater());
        assertFalse(DocumentVersion.EXTENDED.isAtLeast(DocumentVersion.ACDS_DATA));
    }
}
