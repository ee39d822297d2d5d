/*
 * Checks the capability flag sets built from masks and constants, and the labels of single flags.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.util.Iterables;
import org.junit.jupiter.api.Test;

class ObjectCapabilityTest {

    @Test
    void masksSelectTheFlagsOfTheirBits() {
        // ERASE_CLONE_PROXY holds the erase, cloning and proxy warning flags but not the transform
        // flag.
        final Iterables<ObjectCapability> flags = ObjectCapability.ERASE_CLONE_PROXY;
        assertTrue(flags.contains(ObjectCapability.EraseAllowed));
        assertTrue(flags.contains(ObjectCapability.CloningAllowed));
        assertTrue(flags.contains(ObjectCapability.DisablesProxyWarning));
        assertFalse(flags.contains(ObjectCapability.TransformAllowed));
        // A zero mask selects no flag at all.
        assertTrue(ObjectCapability.fromMask(0).isEmpty());
        assertTrue(ObjectCapability.R13_PROXY.contains(ObjectCapability.R13FormatProxy));
    }

    @Test
    void labelsAreBracketedNames() {
        // The label is the constant's name inside angle brackets.
        assertEquals("<CloningAllowed>", ObjectCapability.CloningAllowed.getLabel());
    }
}
