package de.torrino.acis;

public interface EntityRegistry
{
  /**
   * Receives binders keyed by entity id; SabReader forwards its bindReference calls here.
   */
  void bindReference(int id, EntityBinder binder) throws AcisParseException;
}
