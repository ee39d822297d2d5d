package unnamed;

import java.util.Locale;
import java.util.Stack;

/**
 * A writer allowing to create XML output from a {@link TextSink}.
 * Creates an XML document with some simple writing methods.
 *
 */
public class XmlWriter implements AutoCloseable {
    private static final String[] HEX_TABLE = new String[0x100];

    static {
        // create a table of two-digit hex strings for any byte value
        for (int c = 0xff; c >= 0; c--) {
            HEX_TABLE[c] = String.format("%02X", c);
        }
    }

    private final Stack<String> openTags = new Stack<>();
    protected final TextSink sink;
    protected final boolean indenting;
    /** A string used for one level of indentation, or {@code null} for none. */
    protected final String indentString;
    /** The locale given at construction. */
    protected final Locale locale;

    /**
     * Create a {@link XmlWriter} writing to the given {@link TextSink} using the default
     * {@link #declaration() XML declaration}.
     *
     * @param sink the {@link TextSink} to write XML code to.
     * @param indent the number of spaces to use for indenting; {@code < 0} for no indentation.
     */
    public XmlWriter(TextSink sink, int indent) {
        this(sink, declaration(), indent);
    }

    /**
     * Create a {@link XmlWriter} writing to the given {@link TextSink} using the given
     * declaration.
     *
     * @param sink        the {@link TextSink} to write XML code to.
     * @param decl        the declaration to write first; {@code null} for none.
     * @param indent      the number of spaces to use for indenting; {@code < 0} for no indentation.
     */
    public XmlWriter(TextSink sink, String decl, int indent) {
        this(Locale.getDefault(), sink, decl, indent);
    }

    /**
     * Create an instance.
     *
     * @param locale the locale of this writer.
     * @param sink the {@link TextSink} to write to.
     * @param decl an optional declaration to use.
     * @param indent the number of spaces to indent; {@code < 0} to disable indenting.
     */
    public XmlWriter(Locale locale, TextSink sink, String decl, int indent) {
        this.sink = sink;
        this.locale = locale;
        this.indenting = indent >= 0;
        // An indent of 0 still turns indenting on, which inserts newlines between tags but no
        // leading spaces. A negative indent disables both.
        this.indentString = indent > 0 ? Lists.spaces(indent) : null;
        if (decl != null)
            raw(decl);
    }

    /**
     * Generate a default XML declaration.
     * <p>
     * Defaults to {@code <?xml version="1.0" encoding="utf-8"?>}
     *
     * @return a default XML declaration.
     */
    public static String declaration() {
        return declaration("utf-8");
    }

    /**
     * Generate a XML declaration with the given {@code encoding}.
     *
     * @param encoding the encoding to be written into the XML declaration.
     *                 No checks are performed.
     * @return a XML declaration using the given {@code encoding}.
     */
    public static String declaration(String encoding) {
        return String.format("<?xml version=\"1.0\" encoding=\"%s\"?>", encoding);
    }

    private void indent(int depth) {
        if (!indenting)
            return;

        // The action depends on the last character written. After '>' a newline is started first.
        // After '\n' only the indentation is written. Inside text nothing is added, so mixed
        // content stays on one line.
        switch (sink.lastChar()) {
            case '>':
                newLine();
                // fallthrough
            case '\n':
                if (depth > 0 && indentString != null) {
                    for (int i = 0; i < depth; i++) {
                        raw(indentString);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same as {@link #element(String, Object...)}.
     */
    public XmlWriter startElement(String name, Object... attributes) {
        return element(name, attributes);
    }

    /**
     * Same as {@link #element(String, Object...)}.
     */
    public XmlWriter writeStart(String name, Object... attributes) {
        return element(name, attributes);
    }

    /**
     * Same as {@link #element(String, Object...)}.
     */
    public XmlWriter openElement(String name, Object... attributes) {
        return element(name, attributes);
    }

    /**
     * Same as {@link #endElement(String)}.
     */
    public XmlWriter writeEnd(String name) {
        return endElement(name);
    }

    /**
     * Same as {@link #text(Object)}.
     */
    public XmlWriter writeText(Object text) {
        return text(text);
    }

    /**
     * Same as {@link #emptyElement(String, Object...)}.
     */
    public XmlWriter writeElement(String name, Object... attributes) {
        return emptyElement(name, attributes);
    }

    /**
     * Create a new element with the given name and attributes (alternating keys and values).
     *
     * @param name the tag for the element.
     * @param attributes alternating pairs of arbitrary objects as attribute keys and values; {@code null} values will be written as {@code "null"}!
     * @return {@code this} writer.
     */
    public XmlWriter element(String name, Object... attributes) {
        // start tag and then push it to the stack
        openTags.push(name);
        // The name is pushed before startTag(), so startTag() uses size - 1 as this element's
        // depth.
        return startTag(true, name, ListLike.of(attributes));
    }

    public XmlWriter endElement() {
        return endElement(null);
    }

    public XmlWriter endElement(String name) {
        // pop the current tag from the stack and check whether user wants to sanity check
        indent(openTags.size() - 1);
        String openTag = openTags.pop();
        if (name != null) {
            if (!openTag.equals(name)) {
                // The tag has already been popped when this is thrown, so the stack no longer
                // holds it.
                throw new IllegalStateException(String.format("Expected to close tag <%s>, but currently open tag is <%s>!", name, openTag));
            }
        }
        // The end tag is escaped the same way as the start tag, so both match.
        return raw("</").escapedText(openTag).raw(">");
    }

    /**
     * Create a comment.
     *
     * @param comment the string to be commented.
     * @return {@code this}.
     */
    public XmlWriter comment(String comment) {
        indent(openTags.size());
        // The comment text is written without escaping.
        return raw("<!-- ").raw(comment).raw("-->");
    }

    public XmlWriter base64Text(byte[] bytes) {
        return raw(java.util.Base64.getEncoder().encodeToString(bytes));
    }

    public XmlWriter emptyElement(String name, Object... attributes) {
        return startTag(false, name, ListLike.of(attributes));
    }

    public XmlWriter text(Object val) {
        return escapedText(val);
    }

    public XmlWriter newLine() {
        return raw("\n");
    }

    private XmlWriter startTag(boolean open,
                    String name,
                    ListLike<?> attributes) {
        int length = attributes.size();
        // An odd count is rejected before anything is written, so no partial tag reaches the sink.
        if ((length % 2) == 1) {
            throw new IllegalArgumentException("Need an even number of attributes");
        }

        // Open elements were already pushed, which is why 1 is subtracted. Empty elements are
        // never pushed.
        indent(open ? openTags.size() - 1 : openTags.size());

        raw("<").escapedText(name);
        for (int i = 0; i < length; i += 2) {
            this.raw(" ").escapedText(attributes.get(i)).raw("=\"").escapedText(attributes.get(i + 1)).raw("\"");
        }
        return raw(open ? ">" : "/>");
    }

    /**
     * Write the given string to the sink without any escaping.
     *
     * @param arg string to write to XML document.
     * @return {@code this} writer.
     */
    private XmlWriter raw(String arg) {
        sink.write(arg);
        return this;
    }

    /**
     * Write any object, escaping the characters using XML escaping mechanism.
     */
    private XmlWriter escapedText(Object arg) {
        // A null value becomes the literal text "null", both in attributes and in text.
        if (arg == null)
            return raw("null");
        else {
            String str = arg.toString();
            int strlen = str.length();
            for (int i = 0; i < strlen; i++) {
                char chr = str.charAt(i);
                // Each character is written to the sink on its own. Only these five characters are
                // replaced; all others pass through unchanged.
                switch (chr) {
                    case '&':
                        sink.write("&amp;");
                        break;
                    case '<':
                        sink.write("&lt;");
                        break;
                    case '>':
                        sink.write("&gt;");
                        break;
                    case '\'':
                        sink.write("&apos;");
                        break;
                    case '"':
                        sink.write("&quot;");
                        break;
                    default:
                        sink.write(chr);
                        break;
                }
            }

            return this;
        }
    }

    @Override
    public void close() {
        // close all tags which are still open
        while (!openTags.isEmpty()) {
            // Open elements are closed innermost first, with no name check.
            endElement();
        }
    }

    public XmlWriter writeCollection(String name, String countName, Countable<? extends XmlStorable> list) {
        try {
            // The count attribute is taken from list.size() before any item is written.
            element(name, countName, list.size());
            for (XmlStorable storable : list) {
                storable.storeXml(this);
            }
        } finally {
            // The end tag is written even if storeXml() throws. If an item left its own element
            // open, the name check throws IllegalStateException, and that replaces the original
            // exception.
            endElement(name);
        }
        return this;
    }

}
