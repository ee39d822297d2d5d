/*
 * Supplies German translations of the ACIS exception message templates, under the same bundle keys
 * as the default English bundle.
 */
package de.torrino.acis;

import java.util.ListResourceBundle;

public class AcisResourceBundle_de extends ListResourceBundle {

    /**
     * Standard resource bundle lookup falls back to the base AcisResourceBundle for any key
     * missing here, so new keys need an entry in both bundles to be translated. The placeholder
     * numbers must match the English templates; UnexpectedLowLevelItem also expects the expected
     * item as %0 and the found item as %1.
     */
    private static final Object[][] contents = new Object[][]{
            {LocalizedAcisException.MessageKey.UnsupportedAcisEntity.bundleKey, "Nicht unterstützter ACIS-Entity-Typ: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedCurvePrimitive.bundleKey, "Nicht unterstützter ACIS-Kurvenprimitv-Typ: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedSurfacePrimitive.bundleKey, "Nicht unterstützter ACIS-Flächenprimitiv-Typ: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedSubCurvePrimitive.bundleKey, "Nicht unterstützter ACIS-Subkurvenprimitv-Typ: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedSubSurfacePrimitive.bundleKey, "Nicht unterstützter ACIS-Subflächenprimitiv-Typ: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedLowLevelItem.bundleKey, "Nicht unterstütztes Basiselement: %0!"},
            {LocalizedAcisException.MessageKey.UnexpectedLowLevelItem.bundleKey, "Unerwartetes Basiselement: %1 (erwartet: %0)!"},
            {LocalizedAcisException.MessageKey.SurplusSubPrimitiveData.bundleKey, "Subprimitiv %0 enthält überschüssige Daten: %1!"},
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
