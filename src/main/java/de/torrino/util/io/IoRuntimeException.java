package de.torrino.util.io;

/**
 * Runtime exception with a message and a cause.
 */
@SuppressWarnings("WeakerAccess")
public class IoRuntimeException extends RuntimeException {

    /**
     * The exception is unchecked, so it passes through methods that have no throws clause.
     */
    public IoRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
