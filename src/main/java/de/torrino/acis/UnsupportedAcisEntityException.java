/*
 * Localized parse error that names an entity type that cannot be read.
 */
package de.torrino.acis;

public class UnsupportedAcisEntityException extends LocalizedAcisException {
  public UnsupportedAcisEntityException(String entityName) {
    super(MessageKey.UnsupportedAcisEntity, entityName);
  }
}
