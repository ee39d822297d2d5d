/*
 * Reads and writes the five double-valued properties of the "mirror" shader. The labels match the
 * "chrome 2D" shader except "mirror factor". Shader.readShader creates an instance for the label
 * and calls read; Shader.write writes the label and then calls write.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class MirrorShader extends Shader {
    private double ambientFactor;
    private double diffuseFactor;
    private double specularFactor;
    private double mirrorFactor;
    private double roughness;

    @Override
    public String getTypeName(int version) {
        return "mirror";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Five pairs are read, in any order. Each value must carry the Double type tag. A repeated
        // label overwrites its value and leaves another field at 0.0. An unknown label throws
        // through unexpectedProperty.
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

                case "mirror factor":
                    mirrorFactor = readDouble(i);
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
        writeDouble(o, "mirror factor", mirrorFactor);
        writeDouble(o, "roughness", roughness);
    }
}
