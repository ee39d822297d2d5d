package de.torrino.version;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.stream.Stream;

/**
 * Service that tells the name and version of one module. Modules register their implementation
 * in {@code META-INF/services/de.torrino.version.ModuleVersionService}.
 */
public interface ModuleVersionService {

  /**
   * Get the name of the module.
   *
   * @return module name
   */
  String getModuleName();

  /**
   * Get the version of the module.
   *
   * @return module version
   */
  Version getModuleVersion();

  /**
   * Get all registered module version services.
   *
   * @return iterator over the services
   */
  static Iterator<ModuleVersionService> services() {
    // Providers are created lazily while iterating; a broken registration throws
    // ServiceConfigurationError from the iterator.
    return ServiceLoader.load(ModuleVersionService.class).iterator();
  }

  /**
   * Get all registered module version services.
   *
   * @return stream of the services
   */
  static Stream<ModuleVersionService> getAllServices() {
    // Each call makes a new ServiceLoader, so every call creates new provider instances.
    return ServiceLoader.load(ModuleVersionService.class).stream().map(ServiceLoader.Provider::get);
  }
}
