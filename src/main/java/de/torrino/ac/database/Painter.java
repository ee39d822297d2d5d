package de.torrino.ac.database;

import unnamed.Sink3D;
import unnamed.Transform;

/**
 * Class used for rendering.
 * <br>Use {@link #wrap(Entity, Scale)} to quickly instantiate an object.
 */
public interface Painter<T extends Entity<T>> {
  /**
   * Render to the given renderer using the given transform.
   *
   * @param renderer the renderer
   * @param transform transformation to apply
   */
  void draw(Sink3D renderer, Transform transform);

  /**
   * The returned painter simply forwards to entity.drawTo with the same renderer and transform.
   */
  public static <E extends Entity<E>> Painter<E> wrap(E entity, final Scale size) {
    return new Painter<E>() {
      @Override
      public void draw(Sink3D renderer, Transform transform) {
        entity.drawTo(renderer, transform);
      }
    };
  }
}
