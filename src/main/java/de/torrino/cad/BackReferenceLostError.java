package de.torrino.cad;

/**
 * Error raised when a back reference to the model is lost.
 *
 */
public class BackReferenceLostError extends InvalidVersionException {
  public BackReferenceLostError() {
    // The message passed on is a resource key, not literal text.
    super("de.torrino.ac.ModelBackReferenceLostError#message");
  }
}
