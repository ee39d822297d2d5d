/*
 * Reports this module's fixed name and version to the ModuleVersionService interface and derives a
 * release date string from that version.
 */
package de.torrino.util.swing;

import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.util.Objects;

import unnamed.Lists;

/**
 * Компонент {@code ModuleVersion} описывает версию модуля.
 *
 */
public class ModuleVersion implements ModuleVersionService {

  public static final String MODULE_NAME = "de·caff:common-swing";
  /**
   * If parsing returns null, class initialization fails at once instead of letting a null version
   * escape to callers.
   */
  public static final Version VERSION = Objects.requireNonNull(Version.parse("3.16.9+20231123-153511"));

  @Override
  public String getModuleName() {
    return MODULE_NAME;
  }

  @Override
  public Version getModuleVersion() {
    return VERSION;
  }

  /**
   * Возвращает дату релиза.
   *
   * @return дату релиза
   */
  public static String getReleaseDate() {
    return Lists.formatDate(VERSION.getDate());
  }

  @Override
  public String toString() {
    return String.format("%s: %s", MODULE_NAME, VERSION);
  }
}
