package de.torrino.ac.view;

/**
 * A listener for view errors.
 *
 */
public interface ErrorListener {
    /**
     * Called after an error occured.
     *
     * @param t error
     */
    void onError(final Throwable t);
}
