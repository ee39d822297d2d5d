package de.torrino.cad;

/**
 * Exception for drawing files that cannot be read, such as a syntax error at some line. The
 * message is a message key formatted with the arguments.
 */
public class ReadException extends DocumentException
{
    /**
     * The key names a message whose placeholders the arguments fill, such as a line number.
     */
    public ReadException(String messageKey, Object... args)
    {
        super(messageKey, args);
    }
}
