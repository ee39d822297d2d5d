package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * An object of the entity world that describes itself as an attribute list and names the curves
 * and the describable objects it is made of, for display as a tree.
 */
public interface DescribableNode extends Describable {
    /** The empty collection of referenced objects. */
    Collection<Described<DescribableNode>> NO_REFERENCES = Collections.emptyList();

    /** Returns the properties of this object for the file version. */
    default AttributeList getProperties(int version) {
        // Reads through describe, so an implementation that defines only describe still answers
        // here.
        return describe(version);
    }

    /** Returns the labelled curves this object is made of; by default none. */
    default Collection<Described<CurveBearing>> getAttributes() {
        return Collections.emptyList();
    }

    /** Returns the labelled describable objects this object is made of; by default none. */
    default Collection<Described<DescribableNode>> getSubIndexes() {
        // This is the shared immutable empty list. Callers must copy it before adding.
        return NO_REFERENCES;
    }
}
