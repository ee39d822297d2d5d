package de.torrino.ac.io.dwg;

import java.util.function.Consumer;

/**
 * Receives the trace dump of DWG structures.
 */
public interface Dumper {

  /**
   * Writes a line.
   *
   * @param line the line
   */
  void print(String line);

  /**
   * Writes a formatted line.
   *
   * @param format the format, as of {@link String#format}
   * @param args   the values
   */
  default void printf(final String format, final Object... args) {
    // Fewer args than specifiers throws; a literal percent sign must be written as %%.
    print(String.format(format, args));
  }

  /**
   * Writes a text of several lines.
   *
   * @param lines the text
   */
  default void printLines(final String lines) {
    // split drops trailing empty strings, so a final newline prints no empty line, "a\n\nb" prints
    // three lines and "" prints one empty line.
    for (final String line : lines.split("\n")) {
      print(line);
    }
  }

  /**
   * Writes a named group whose content the given consumer writes.
   *
   * @param name    the name of the group
   * @param content writes the content
   */
  void group(String name, Consumer<Dumper> content);
}
