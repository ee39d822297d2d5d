/*
 * Base for law data items: readLawComponent reads a type string, picks the factory for it, builds
 * an empty instance and lets that instance read its own fields. writeLawComponent writes the type
 * name for the output version before the item's body.
 */
package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisParseException;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.HashMap;
import java.util.Map;

public abstract class LawComponent
        implements AcisEntity, DescribableNode {
    private static final Map<String, SafeSupplier<? extends LawComponent>> FACTORIES = new HashMap<>();

    public static LawComponent readLawComponent(AcisTokenInput input) throws AcisException {
        String typeName = input.readString();
        SafeSupplier<? extends LawComponent> factory;
        // The map is filled on first use and read under the same lock, so no reader sees it half
        // filled.
        synchronized (FACTORIES) {
            if (FACTORIES.isEmpty()) {
                FACTORIES.put("EDGE", EdgeLawComponent::new);
                FACTORIES.put("SURF", SurfaceLaw::new);
                FACTORIES.put("TRANS", TransformLaw::new);
            }
            factory = FACTORIES.get(typeName);
        }
        if (factory == null) {
            // An unknown type string throws AcisParseException, whereas the geometry reader
            // throws plain AcisException.
            throw new AcisParseException(String.format("Undefined law data type %s!", typeName));
        }
        LawComponent instance = factory.fetch();
        instance.read(input);
        return instance;
    }

    public static void writeLawComponent(AcisWriter output, LawComponent data) throws AcisException {
        // Writing the tag first lets readLawComponent choose the class before any fields are read.
        output.writeSizedString(data.getTypeName(output.getVersion()));
        data.write(output);
    }

}
