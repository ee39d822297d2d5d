package de.torrino.ac.database;

import unnamed.AbstractMatrix;

/**
 * Utility class for building a matrix element by element.
 */
public class MatrixBuilder extends AbstractMatrix {
    /**
     * The stored data
     */
    private final double[] elements = new double[16];

    /**
     * Number of filled elements in {@link #elements}
     */
    private int count = 0;

    /**
     * Adds an element to this. If all 16 elements are set, no more can be added
     *
     * @param value the value to add
     * @return true if successful
     */
    public boolean add(double value) {
        // Once 16 values are in, further values are dropped and false is returned.
        if (count == elements.length) return false;
        // count is the next free index and stays within 0 to 16.
        elements[count++] = value;
        return true;
    }

    /**
     * Checks, if enough elements have been added.
     *
     * @return true if all elements are set
     */
    public boolean isFull() {
        return count == elements.length;
    }

    /**
     * Elements are read in row-major order at index 4 * row + column, so m12 reads elements[6].
     * Elements not yet added read as 0.0, because the array starts zeroed.
     */
    @Override
    public double getM00() {
        return elements[0];
    }

    @Override
    public double getM01() {
        return elements[1];
    }

    @Override
    public double getM02() {
        return elements[2];
    }

    @Override
    public double getM03() {
        return elements[3];
    }

    @Override
    public double getM10() {
        return elements[4];
    }

    @Override
    public double getM11() {
        return elements[5];
    }

    @Override
    public double getM12() {
        return elements[6];
    }

    @Override
    public double getM13() {
        return elements[7];
    }

    @Override
    public double getM20() {
        return elements[8];
    }

    @Override
    public double getM21() {
        return elements[9];
    }

    @Override
    public double getM22() {
        return elements[10];
    }

    @Override
    public double getM23() {
        return elements[11];
    }

    @Override
    public double getM30() {
        return elements[12];
    }

    @Override
    public double getM31() {
        return elements[13];
    }

    @Override
    public double getM32() {
        return elements[14];
    }

    @Override
    public double getM33() {
        return elements[15];
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
