/*
 * Supplies the default English message templates for localized ACIS exceptions as a list resource
 * bundle, keyed by each message key's bundleKey. The templates carry numbered placeholders %0 and
 * %1 for the message arguments.
 */
package de.torrino.acis;

import java.util.ListResourceBundle;

public class AcisResourceBundle extends ListResourceBundle {

    /**
     * Key/value pairs in ListResourceBundle form. In the UnexpectedLowLevelItem entry the found
     * item is argument %1 and the expected item is %0, so arguments are passed expected first.
     */
    private static final Object[][] contents = new Object[][]{
            {LocalizedAcisException.MessageKey.UnsupportedAcisEntity.bundleKey, "Unsupported ACIS entity type: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedCurvePrimitive.bundleKey, "Unsupported ACIS curve primitive type: %0! "},
            {LocalizedAcisException.MessageKey.UnsupportedSurfacePrimitive.bundleKey, "Unsupported ACIS surface primitive type: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedSubCurvePrimitive.bundleKey, "Unsupported ACIS subcurve primitive type: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedSubSurfacePrimitive.bundleKey, "Unsupported ACIS subsurface primitive type: %0!"},
            {LocalizedAcisException.MessageKey.UnsupportedLowLevelItem.bundleKey, "Unsupported ACIS low level item: %0!"},
            {LocalizedAcisException.MessageKey.UnexpectedLowLevelItem.bundleKey, "Unexpected ACIS low level item: %1 (expected: %0)!"},
            {LocalizedAcisException.MessageKey.SurplusSubPrimitiveData.bundleKey, "Subprimitive %0 contains surplus data: %1!"},
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
