package de.torrino.acis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Formats and parses the tagged booleans of SAT files.
 */
class BooleanTagTest {

  @Test
  void formatsAndParsesBothTags() throws AcisParseException {
    // The second tag of each pair stands for true.
    assertEquals("reversed", BooleanFormat.FORWARD_REVERSED.format(true));
    assertEquals("forward", BooleanFormat.FORWARD_REVERSED.format(false));
    // Matching is on the tag text, and "double" is the true tag.
    assertTrue(BooleanFormat.SINGLE_DOUBLE.parse("double"));
    assertFalse(BooleanFormat.SINGLE_DOUBLE.parse("single"));
  }

  @Test
  void unknownTagIsAReadError() {
    // Tags are matched exactly, so a different case is rejected; the error is an AcisException.
    final AcisException ex = assertThrows(AcisParseException.class, () -> BooleanFormat.OUT_IN.parse("IN"));
    // The message names both accepted tags in order.
    assertTrue(ex.getMessage().contains("expected out or in"));
  }
}
