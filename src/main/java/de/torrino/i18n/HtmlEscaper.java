package de.torrino.i18n;

/**
 * Escapes text for use inside HTML.
 */
public final class HtmlEscaper {

    private HtmlEscaper() {
    }

    /** The text with {@code & < > "} replaced by entities. */
    public static String escape(String text) {
        // The 16 spare chars leave room for a few entities before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        // A null text throws NullPointerException here, and so does the Throwable overload when
        // the message and class name path is bypassed.
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Single quotes pass through unchanged.
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The localized message of a throwable (or its class name when it has none), escaped. */
    public static String escape(Throwable t) {
        String msg = t.getLocalizedMessage();
        return escape(msg == null ? t.getClass().getName() : msg);
    }
}
