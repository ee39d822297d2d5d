package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the attributes of XML elements that store geometry.
 */
public final class XmlUtil {
    private XmlUtil() {
    }

    /**
     * Checks that the element has the tag name and a {@code version} attribute no newer than the
     * supported one.
     *
     * @throws IllegalArgumentException if the tag name differs or the version is newer
     */
    public static void checkElement(Element element, String tagName, int supportedVersion) {
        if (!tagName.equals(element.getTagName()))
            throw new IllegalArgumentException("Expected element <" + tagName + "> but found <" + element.getTagName() + ">");
        // A missing attribute reads as an empty string and passes. A value that is not a number
        // throws NumberFormatException, which is an IllegalArgumentException.
        final String version = element.getAttribute("version");
        if (!version.isEmpty() && Integer.parseInt(version) > supportedVersion)
            throw new IllegalArgumentException("Unsupported version " + version + " of <" + tagName + ">");
    }

    /** Same as {@link #checkElement(Element, String, int)}. */
    public static void checkTag(Element element, String tagName, int supportedVersion) {
        checkElement(element, tagName, supportedVersion);
    }

    /** Same as {@link #checkElement(Element, String, int)}. */
    public static void checkVersion(Element element, String tagName, int supportedVersion) {
        checkElement(element, tagName, supportedVersion);
    }

    /**
     * Returns the value of the attribute.
     *
     * @throws IllegalArgumentException if the element has no such attribute
     */
    public static String readString(Element element, String name) {
        // Checked first because getAttribute returns an empty string for a missing attribute,
        // which could not be told apart from an empty value.
        if (!element.hasAttribute(name))
            throw new IllegalArgumentException("Missing attribute " + name + " of <" + element.getTagName() + ">");
        return element.getAttribute(name);
    }

    /** Returns the value of the attribute, or {@code null} if the element has none. */
    public static String getOptionalString(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** Returns the number value of the attribute. */
    public static double readDouble(Element element, String name) {
        return Double.parseDouble(readString(element, name));
    }

    /** Returns the number value of the attribute. */
    public static double getDouble(Element element, String name) {
        return readDouble(element, name);
    }

    /** Returns the integer value of the attribute. */
    public static int getInt(Element element, String name) {
        return Integer.parseInt(readString(element, name));
    }

    /** Returns the boolean value of the attribute ({@code true} or {@code false}). */
    public static boolean readBoolean(Element element, String name) {
        // Any value other than true, in any letter case, gives false without an error.
        return Boolean.parseBoolean(readString(element, name));
    }

    /** Returns the enum constant named by the attribute. */
    public static <E extends Enum<E>> E readEnum(Element element, String name, Class<E> type) {
        // The value must match a constant name exactly; otherwise valueOf throws
        // IllegalArgumentException.
        return Enum.valueOf(type, readString(element, name));
    }

    /**
     * Checks the element like {@link #checkElement(Element, String, int)} and returns its version.
     *
     * @throws IllegalArgumentException if the element has no version
     */
    public static int readVersion(Element element, String tagName, int supportedVersion) {
        // The check accepts a missing version, but getInt then throws for it.
        checkElement(element, tagName, supportedVersion);
        return getInt(element, "version");
    }

    /** Returns the child elements of the tag name, in document order. */
    public static List<Element> readChildren(Element parent, String tagName) {
        final List<Element> children = new ArrayList<>();
        // Only direct children are visited; deeper descendants with the tag name are not returned.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Tag names are compared exactly, including case.
            if (node instanceof Element && tagName.equals(((Element) node).getTagName()))
                children.add((Element) node);
        }
        return children;
    }

    /**
     * Returns the child elements of the tag name, in document order.
     *
     * @throws IllegalArgumentException if there are not exactly {@code count} of them
     */
    public static ListLike<Element> readChildrenExactly(Element parent, String tagName, int count) {
        final List<Element> children = readChildren(parent, tagName);
        if (children.size() != count)
            throw new IllegalArgumentException("Expected " + count + " <" + tagName + "> in <" + parent.getTagName() + "> but found " + children.size());
        return ListLike.of(children);
    }

    /** Returns the first child element of the tag name, or {@code null} if there is none. */
    public static Element readOptionalElement(Element parent, String tagName) {
        final List<Element> children = readChildren(parent, tagName);
        // When there are several, the first in document order is returned.
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * Returns the first child element of the tag name.
     *
     * @throws IllegalArgumentException if there is none
     */
    public static Element readElement(Element parent, String tagName) {
        final Element child = readOptionalElement(parent, tagName);
        if (child == null)
            throw new IllegalArgumentException("Missing element <" + tagName + "> in <" + parent.getTagName() + ">");
        return child;
    }
}
