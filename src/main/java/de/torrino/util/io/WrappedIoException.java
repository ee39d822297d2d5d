/*
 * Unchecked exception that passes its message and cause straight to IoRuntimeException.
 */
package de.torrino.util.io;

/**
 * Specialized {@link IoRuntimeException}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class WrappedIoException extends IoRuntimeException {

    public WrappedIoException(String message, Throwable cause) {
        super(message, cause);
    }

}
