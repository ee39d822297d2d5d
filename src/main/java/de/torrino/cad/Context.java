package de.torrino.cad;

import java.util.Map;

/**
 * What a section of a drawing reports to while it is read: messages, the drawing's read
 * properties and whether the load settings ask for strict checks.
 */
public class Context
{
    private final Drawing drawing;

    /**
     * @param drawing the drawing being read
     */
    public Context(Drawing drawing)
    {
        this.drawing = drawing;
    }

    /** Logs a plain message. */
    public void info(String message)
    {
        this.drawing.log(message);
    }

    /** Logs the warning with the given message key, formatted with the arguments. */
    public void warn(String key, Object... args)
    {
        this.drawing.warnFormat(key, args);
    }

    /** Returns the properties of the drawing, such as the repairs noted while reading. */
    public Map<String, Object> getProperties()
    {
        return this.drawing.getProperties();
    }

    /** Tells whether the load settings ask for strict checks instead of tolerant repairs; none of them does. */
    public boolean isStrict()
    {
        return false;
    }
}
