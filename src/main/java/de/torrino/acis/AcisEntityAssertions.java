package de.torrino.acis;

/**
 * A holder class for the assertion field.
 *
 */
class AcisEntityAssertions {
  /**
   * Computed once, when this holder class loads, from the assertion status configured for
   * AcisEntity.
   */
  static final boolean assertionsOff = !AcisEntity.class.desiredAssertionStatus();
}
