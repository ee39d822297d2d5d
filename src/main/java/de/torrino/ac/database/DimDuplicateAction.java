package de.torrino.ac.database;

import de.torrino.i18n.Messages;

import unnamed.ElementAccess;

/**
 * Enum for the handling of duplicate definitions.
 * <p>
 * A label for the enum with bundle setting {@code valDUP_*} or {@code valXREF_*} can be obtained
 * through {@link #getLabel()}.
 */
public enum DimDuplicateAction
{
    /** Not applicable */
    NotApplicable("valDUP_NOT_APPLICABLE"),
    /** Keep the existing definition */
    KeepExisting("valDUP_KEEP_EXISTING"),
    /** Use the clone */
    UseClone("valDUP_USE_CLONE"),
    /** Mangle the XREF name */
    MangleXRefName("valXREF_DO_NAME"),
    /** Mangle the name */
    MangleName("valDUP_DO_NAME"),
    /** Unmangle the name */
    Unmangle("valDUP_UNMANGLE_NAME"),
    ;

    /**
     * Bundle key, not a label. getLabel resolves it through Messages on every call.
     */
    private final String key;
    DimDuplicateAction(final String key)
    {
        this.key = key;
    }

    public String getLabel()
    {
        return Messages.get(this.key);
    }

    /**
     * Declaration order is the index encoding: 0 is NotApplicable and 5 is Unmangle. Append new
     * constants at the end.
     */
    private static final DimDuplicateAction[] VALUES = DimDuplicateAction.values();
    public static DimDuplicateAction fromIndex(int index, DimDuplicateAction defaultValue)
    {
        return ElementAccess.getOrDefault(VALUES, index, defaultValue);
    }

}
