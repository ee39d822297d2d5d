package de.torrino.cad;

/**
 * Exception for an operation a drawing does not allow, such as one its version does not support.
 * The message is a message key formatted with the arguments.
 */
public class DrawingOperationException extends DocumentException
{
    /**
     * The key is formatted with the arguments, which should match its placeholders.
     */
    public DrawingOperationException(String messageKey, Object... args)
    {
        super(messageKey, args);
    }
}
