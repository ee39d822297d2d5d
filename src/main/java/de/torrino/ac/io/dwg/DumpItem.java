/*
 * Lets an object write its own contents out through a DumpWriter.
 */
package de.torrino.ac.io.dwg;

public interface DumpItem {
    void dump(DumpWriter dw);
}
