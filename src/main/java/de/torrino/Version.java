package de.torrino;

import de.torrino.version.ModuleVersionService;

import java.util.Comparator;

/**
 * Application to print out versions of all {@link ModuleVersionService}s.
 */
public final class Version {

  private Version() {
  }

  /**
   * Main.
   *
   * @param args
   *          (ignored)
   */
  public static void main(final String[] args) {
    // Modules are sorted by name so the listing order is stable; each name is right-aligned in 40
    // columns.
    ModuleVersionService.getAllServices().sorted(Comparator.comparing(ModuleVersionService::getModuleName))
        .forEach(c -> System.out.printf("%40s: %s\n", c.getModuleName(), c.getModuleVersion()));
  }
}
