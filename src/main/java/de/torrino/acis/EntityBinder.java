package de.torrino.acis;

import java.util.function.Consumer;

import unnamed.Entity;

/**
 * This interface is used to bind an {@linkplain unnamed.Entity} to an {@linkplain AcisEntity ACIS entity}.
 */
public interface EntityBinder
{
  void bindEntity(Entity entity) throws AcisParseException;

  /**
   * Adapts a typed consumer by casting the entity with Entity.castOrNull to entityClass before
   * passing it on.
   */
  static <T extends Entity> EntityBinder forEntityClass(Class<T> entityClass, Consumer<T> binder)
  {
    return entity -> binder.accept(Entity.castOrNull(entity, entityClass));
  }
}
