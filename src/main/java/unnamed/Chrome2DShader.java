/*
 * Reads and writes the five double-valued properties of the "chrome 2D" shader through the Shader
 * base helpers. Shader.readShader creates an instance when it meets this label and then calls
 * read, which takes labelled, type-tagged values from the token stream. Shader.write emits the
 * label from getTypeName and then calls write, which emits the properties in a fixed order under
 * the same labels.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class Chrome2DShader extends Shader {
    private double ambientFactor;
    private double diffuseFactor;
    private double specularFactor;
    private double chromeFactor;
    private double roughness;

    @Override
    public String getTypeName(int version) {
        return "chrome 2D";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Exactly five label-and-value pairs are read, in any order. A label seen twice overwrites
        // its earlier value and leaves some other field at its default of 0.0. An unknown label
        // throws AcisException through unexpectedProperty.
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

                case "chrome factor":
                    chromeFactor = readDouble(i);
                    break;

                case "roughness":
                    roughness = readDouble(i);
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
        writeDouble(o, "chrome factor", chromeFactor);
        writeDouble(o, "roughness", roughness);
    }
}
