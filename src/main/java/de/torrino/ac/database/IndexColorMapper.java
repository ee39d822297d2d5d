package de.torrino.ac.database;

/**
 * Interface for (color palette) mapper from palette index colors to RGB values.
 */
public interface IndexColorMapper {
    /**
     * Maps ACI index color to RGB.
     * @param index index to map
     * @return rgb value
     */
    int indexToRgb(int index);
}
