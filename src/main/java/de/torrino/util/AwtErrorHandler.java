package de.torrino.util;

import java.awt.AWTEvent;

/**
 * Handles exceptions that nobody caught, see {@link ImageUtils#setExceptionHandler(AwtErrorHandler)}.
 */
public interface AwtErrorHandler {

    /**
     * Called for an uncaught exception.
     *
     * @param event the AWT event being dispatched when it was thrown, or null
     * @param ex    the exception
     */
    void onError(AWTEvent event, Throwable ex);
}
