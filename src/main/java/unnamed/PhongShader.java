/*
 * Reads and writes the "phong" shader's properties: ambient, diffuse and specular factors, an
 * exponent and a specular colour. Shader.readShader creates it for the label and calls read; write
 * emits the same labels in fixed order.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;

public class PhongShader extends Shader {
    private double ambientFactor;
    private double diffuseFactor;
    private double specularFactor;
    private double exponent;
    /**
     * Null until read assigns it, since it has no default, unlike the doubles, which start at 0.0.
     */
    private Color specularColor;

    @Override
    public String getTypeName(int version) {
        return "phong";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Five pairs are read, in any order. Only "specular color" expects the Color tag; the
        // other four labels expect Double. A mismatch or an unknown label throws AcisException.
        for(int remaining = 5; remaining > 0; --remaining) {
            String next = i.readString();
            switch(next) {
                case "ambient factor":
                    ambientFactor = readDouble(i);
                    break;

                case "diffuse factor":
                    diffuseFactor = readDouble(i);
                    break;

                case "specular factor":
                    specularFactor = readDouble(i);
                    break;

                case "exponent":
                    exponent = readDouble(i);
                    break;

                case "specular color":
                    specularColor = readColor(i);
                    break;

                default:
                    unexpectedProperty(next);
            }
        }
    }

    @Override
    public void write(AcisWriter o) {
        writeDouble(o, "ambient factor", ambientFactor);
        writeDouble(o, "diffuse factor", diffuseFactor);
        writeDouble(o, "specular factor", specularFactor);
        writeDouble(o, "exponent", exponent);
        writeColor(o, "specular color", specularColor);
    }
}
