package de.torrino.acis;

public interface EntityRegistry
{
  /**
   * Receives binders keyed by entity id; SabReader forwards its registerEntity calls here.
   */
  void register(int id, EntityBinder binder) throws AcisParseException;
}
