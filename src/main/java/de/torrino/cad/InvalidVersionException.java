/*
 * Exception whose three constructors pass their arguments unchanged to LocalizedException: a plain
 * message, or a message key with format arguments and an optional cause.
 */
package de.torrino.cad;

import de.torrino.i18n.LocalizedException;

public class InvalidVersionException extends LocalizedException
{
    public InvalidVersionException(String message)
    {
        super(message);
    }

    public InvalidVersionException(String messageKey, Object... args)
    {
        super(messageKey, args);
    }

    public InvalidVersionException(Throwable cause, String messageKey, Object... args)
    {
        super(cause, messageKey, args);
    }
}
