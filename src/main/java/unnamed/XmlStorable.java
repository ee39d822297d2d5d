package unnamed;

/**
 * Something which can write itself to an {@link XmlWriter}.
 */
@FunctionalInterface
public interface XmlStorable {
    /**
     * Implementations must close every element they open. writeCollection() checks the closing tag
     * by name.
     */
    void storeXml(XmlWriter xw);
}
