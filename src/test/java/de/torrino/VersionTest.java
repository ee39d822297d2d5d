/*
 * Checks the module list that Version.main prints. It captures standard output, then requires
 * fifteen lines of a name and a build stamp, in sorted name order, with one expected module among
 * them.
 */
package de.torrino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs {@link Version#main(String[])} and reads what it prints.
 */
class VersionTest {

  @Test
  void printsEveryModuleSortedByName() {
    final PrintStream out = System.out;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Sends System.out into an in-memory UTF-8 stream with autoflush; the finally block puts the
    // old stream back even when main throws, so later tests print normally.
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      Version.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // split drops trailing empty strings, so the final line break does not add a sixteenth line.
    final String[] lines = bytes.toString(StandardCharsets.UTF_8).split("\n");
    assertEquals(15, lines.length);
    final List<String> names = new ArrayList<>();
    for (String line : lines) {
      final String[] parts = line.split(": ");
      // The stamp must be three dot-separated numbers, a plus sign, eight digits, a dash and six
      // digits.
      assertTrue(parts[1].matches("\\d+\\.\\d+\\.\\d+\\+\\d{8}-\\d{6}"), line);
      names.add(parts[0].trim());
    }
    final List<String> sorted = new ArrayList<>(names);
    // A null comparator sorts by natural String order, so equality with the printed list proves
    // the output was already sorted.
    sorted.sort(null);
    assertEquals(sorted, names);
    assertTrue(names.contains("de\u00b7caff:ac-basic"));
  }
}
