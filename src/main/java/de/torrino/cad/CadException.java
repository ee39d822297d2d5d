package de.torrino.cad;

/**
 * Exception for drawing data that cannot be taken as it is, such as a tag value of the wrong
 * type or a group code a tag cannot take. The message is a message key formatted with the
 * arguments.
 */
public class CadException extends DocumentException
{
    /**
     * messageKey is a key and not a text; the arguments fill its placeholders.
     */
    public CadException(String messageKey, Object... args)
    {
        super(messageKey, args);
    }
}
