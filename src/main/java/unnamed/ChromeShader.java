/*
 * Holds the "chrome" shader's base colour, a 3D vector and a mix factor, and reads and writes them
 * as labelled, type-tagged properties through the Shader helpers.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;

public class ChromeShader extends Shader {
    /**
     * The non-null defaults give write a value even when read never assigns these fields, for
     * example when the stream repeats another label in place of this one; writeCoordinates calls
     * getX on the vector.
     */
    private Color baseColor = Color.black;
    private Vector3D vector = Vector3D.ZERO;
    private double mix;

    @Override
    public String getTypeName(int version) {
        return "chrome";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Three pairs are read, in any order. readVector checks for the Coordinates type tag and
        // then builds a Vector3 from three doubles.
        for(int remaining = 3; remaining > 0; --remaining) {
            String next = i.readString();
            switch(next) {
                case "base color":
                    baseColor = readColor(i);
                    break;

                case "vector":
                    vector = readVector(i);
                    break;

                case "mix":
                    mix = readDouble(i);
                    break;

                default:
                    unexpectedProperty(next);
            }
        }
    }

    @Override
    public void write(AcisWriter o) {
        writeColor(o, "base color", baseColor);
        writeCoordinates(o, "vector", vector);
        writeDouble(o, "mix", mix);
    }
}
