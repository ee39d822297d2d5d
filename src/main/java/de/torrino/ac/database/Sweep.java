package de.torrino.ac.database;

import unnamed.Angle;
import unnamed.TrackingWriter;

/**
 * The draft of a revolved surface: an angle and a value at its start and at its end (groups 43 to 46).
 */
public class Sweep {
    /**
     * The angles start at ZERO, so a fresh sweep writes without a null angle.
     */
    private Angle firstAngle = Angle.ZERO;
    private double firstValue;
    private double secondValue;
    private Angle secondAngle = Angle.ZERO;

    /** Takes all values of another sweep. */
    public void copyFrom(final Sweep other) {
        firstAngle = other.firstAngle;
        firstValue = other.firstValue;
        secondValue = other.secondValue;
        secondAngle = other.secondAngle;
    }

    public Angle getFirstAngle() {
        return firstAngle;
    }

    public void setFirstAngle(final Angle firstAngle) {
        this.firstAngle = firstAngle;
    }

    public double getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(final double firstValue) {
        this.firstValue = firstValue;
    }

    public double getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(final double secondValue) {
        this.secondValue = secondValue;
    }

    public Angle getSecondAngle() {
        return secondAngle;
    }

    public void setSecondAngle(final Angle secondAngle) {
        this.secondAngle = secondAngle;
    }

    /**
     * Writes the first angle, the first value, the second value and the second angle with consecutive group
     * codes starting at the given one.
     */
    public void write(final TrackingWriter out, final int code) {
        // Angles are written in radians; with code 43 the groups are 43, 44, 45 and 46.
        out.writeDouble(code, firstAngle.getRadians());
        // Both values sit between the two angles in the written order.
        out.writeDouble(code + 1, firstValue);
        out.writeDouble(code + 2, secondValue);
        out.writeDouble(code + 3, secondAngle.getRadians());
    }
}
