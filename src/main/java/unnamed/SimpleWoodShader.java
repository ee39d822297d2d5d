package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A wood grain color shader; it keeps its four properties by label.
 */
public class SimpleWoodShader extends Shader {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @Override
    public String getTypeName(int version) {
        return "simple wood";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Each property is a label, a type code and a value; the values are kept in stream order.
        properties.clear();
        // Exactly four properties are read; a repeated label replaces the earlier value but keeps
        // its first place, so fewer may be written back.
        for(int remaining = 4; remaining > 0; --remaining) {
            String next = i.readString();
            properties.put(next, readValue(i));
        }
    }

    @Override
    public void write(AcisWriter o) {
        // Written in read order, since LinkedHashMap keeps insertion order.
        properties.forEach((label, value) -> writeValue(o, label, value));
    }
}
