package de.torrino.cad;

import de.torrino.util.io.LocationInfo;

import java.util.function.Supplier;

/**
 * A strategy for how to load images.
 */
public interface LoadStrategy {

  /**
   * Strategy which just uses the given loader.
   */
  LoadStrategy IDENTITY = (l, c) -> c.get();

  /**
   * Get the loader for a location.
   *
   * @param location the location
   * @param loader the supplier of the default loader
   * @return the loader to use
   */
  ImageLoader get(LocationInfo location, Supplier<ImageLoader> loader);
}
