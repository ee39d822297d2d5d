/*
 * A named, described value that may nest further properties through a collector.
 */
package de.torrino.ac.database;

public interface Property {
    String getName();

    Object getValue();

    String getDescription();

    PropertyCollector getSubProperties();
}
