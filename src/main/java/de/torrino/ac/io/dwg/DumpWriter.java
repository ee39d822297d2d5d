/*
 * Sink that takes plain lines, warnings, formatted text and named nested items.
 */
package de.torrino.ac.io.dwg;

public interface DumpWriter {
    void writeLine(String line);
    void writeWarning(String line);
    void writeFormatted(String format, Object...args);
    void writeNested(String name, DumpItem item);


}
