package de.torrino.cad;

import de.torrino.i18n.LocalizedException;

/**
 * All constructors pass their arguments unchanged to LocalizedException; those with params treat the
 * message as a format.
 */
public class DocumentException extends LocalizedException
{
    public DocumentException(String message)
    {
        super(message);
    }

    public DocumentException(String messageFormat, Object... params)
    {
        super(messageFormat, params);
    }

    public DocumentException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public DocumentException(Throwable cause, String messageFormat, Object... params)
    {
        super(cause, messageFormat, params);
    }
}
