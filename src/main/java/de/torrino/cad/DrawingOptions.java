package de.torrino.cad;

import de.torrino.ac.database.ByteEncoding;
import de.torrino.ac.database.EntityFactory;
import de.torrino.ac.fonts.FontSettings;
import de.torrino.util.Iterables;

import unnamed.RefType;
import unnamed.ThreadPriority;

/**
 * A collection of parameters that influence how a file is read or written.
 */
public interface DrawingOptions extends FontSettings {
    // --------------------------------------------------> Nested types and constants
    /**
     * Units of length to be used.
     */
    public enum UnitSystem
    {
        Imperial,
        Metric
    }

    /**
     * Tells how the loaded drawing will be used; getReadMode returns one of these.
     */
    public enum ReadMode {
        ReadForViewing,
        ReadForWriting,
        ReadForLiveEditing
    }

    /**
     * The highest precision.
     */
    public static final ThreadPriority HIGH_PRECISION = ThreadPriority.High;

    /**
     * The default precision.
     */
    public static final ThreadPriority DEFAULT_PRECISION = HIGH_PRECISION;

    /**
     * Derived from {@link #DEFAULT_PRECISION}.
     */
    public static final ThreadPriority DEFAULT_PRECISION_VALUE = DEFAULT_PRECISION.lower();
    // --------------------------------------------------> Methods

    ReadMode getReadMode();

    /**
     * Returns the character {@link ByteEncoding} to be used to decode binary data into strings.
     * @return the character encoding for this document.
     */
    ByteEncoding getEncoding();

    /**
     * Each getter below supplies one setting for reading or writing; their names stand as they
     * are.
     */
    RefType getFormatter();

    /**
     * Returns the {@link UnitSystem} to be used in the document.
     * @return the unit system (imperial or metric) associated with the document.
     */
    UnitSystem getUnits();

    EntityFactory getFile();

    ThreadPriority getPrecision();

    ThreadPriority getTolerance();

    LoadStrategy getStatistics();

    Iterables<LoadMode> getLayers();

    FontResolver getHeader();

    Iterables<RepairStrategy> getObjects();
}
