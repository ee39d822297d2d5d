package de.torrino.support.bugreport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.XmlWriter;

/**
 * What a bug report keeps of an exception: its class, message, stack trace and cause.
 */
public class ExceptionInfo {
    private final String className;
    private final String message;
    private final List<String> stacktrace;
    private final String details;
    private final ExceptionInfo cause;

    /**
     * Constructor.
     *
     * @param exception exception
     */
    public ExceptionInfo(Throwable exception) {
        className = exception.getClass().getName();
        // The raw message, not the localized one.
        message = exception.getMessage();
        final List<String> lines = new ArrayList<>();
        for (StackTraceElement element : exception.getStackTrace()) {
            lines.add(element.toString());
        }
        // Unmodifiable, so getStacktrace hands out no way to change the report.
        stacktrace = Collections.unmodifiableList(lines);
        final StringWriter text = new StringWriter();
        // printStackTrace includes causes and suppressed exceptions, so details holds the whole
        // chain while stacktrace holds this level only.
        exception.printStackTrace(new PrintWriter(text));
        details = text.toString();
        // Each cause becomes its own ExceptionInfo, built recursively down the chain.
        cause = exception.getCause() != null && exception.getCause() != exception
                ? new ExceptionInfo(exception.getCause())
                : null;
    }

    /**
     * Get the message, or the class name if there is no message.
     *
     * @return message
     */
    public String getMessage() {
        return message != null ? message : className;
    }

    public List<String> getStacktrace() {
        return stacktrace;
    }

    /**
     * Get the full text of the stack trace, with the causes.
     *
     * @return details
     */
    public String getDetails() {
        return details;
    }

    /**
     * Get the cause.
     *
     * @return cause, or {@code null}
     */
    public ExceptionInfo getCause() {
        return cause;
    }

    /**
     * Write this exception and its causes as XML.
     *
     * @param writer XML writer
     * @param level  nesting depth of this exception in the cause chain
     */
    public void writeTo(XmlWriter writer, int level) {
        // Cause elements nest inside their exception's element, with level one higher at each
        // step. Starting at 0 gives 0, 1, 2 down the chain. A null message writes no message
        // element.
        writer.element("exception",
                       "class", className,
                       "level", level);
        if (message != null) {
            writer.element("message");
            writer.text(message);
            writer.endElement();
        }
        for (String line : stacktrace) {
            writer.element("at");
            writer.text(line);
            writer.endElement();
        }
        if (cause != null) {
            cause.writeTo(writer, level + 1);
        }
        writer.endElement();
    }
}
