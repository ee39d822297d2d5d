/*
 * Supplies the German texts for the same warning keys as the base bundle. ResourceBundle lookup
 * picks this class for a German locale and falls back to the base bundle, its parent, for any key
 * missing here.
 */
package de.torrino.ac.model.standard.spatial;

import java.util.ListResourceBundle;

/**
 * German resources for this package.
 *
 */
@SuppressWarnings("UtilityClass")
public class ModelStandardSpatialResourceBundle_de extends ListResourceBundle {

  /** Messages. */
  private static final Object[][] MESSAGES = {
      { "warn!XRefUnsupported", "Der BLOCK '%0', der die externe Datei '%1' referenziert, wird nicht konvertiert!" },
      { "warn!acisErrors", "%1 Fehler w\u00e4hrend der Konvertierung der ACIS-Daten von %0! Grafische Darstellung ist vermutlich nicht komplett." },
      { "warn!acisEmpty", "Leere grafische Darstellung der ACIS-Daten von %0!" },
      { "warn!acisException", "Abbruch der Konvertierung der ACIS-Daten von %0! Grund: %1" },
      { "warn!dimNoBlock", "Die Bema\u00dfung %0 kann nicht dargestellt werden, da der Bema\u00dfungsblock fehlt oder leer ist!" },
  };

  @Override
  public Object[][] getContents() {
    // Each key must equal a key of the base bundle so that one message id resolves in both
    // languages.
    return MESSAGES;
  }

}
