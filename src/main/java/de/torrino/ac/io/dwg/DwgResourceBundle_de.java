/*
 * German translations of the DWG messages, chosen by ResourceBundle lookup for German locales. Any
 * key left out here falls back to the English text of the base bundle. The placeholders keep the
 * numbers used in the English strings, because the same arguments are passed whatever the locale.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

/**
 * German bundle for DWG resources.
 */
public class DwgResourceBundle_de extends ListResourceBundle {

  /**
   * Keys must match the base bundle character for character, otherwise the lookup falls back to
   * the English text.
   */
  private static final Object[][] CONTENTS = {
          {"de.torrino.dwg.BitReader.err!InvalidValue", "Ungültiger Wert %0!"},
          {"err!noDwg", "Dies scheint keine DWG-Datei zu sein!"},
          {"err!DwgTooOld", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu alt und wird nicht unterstützt."},
          {"err!UnknownVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist unbekannt."},
          {"err!FutureVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu neu und wird noch nicht unterstützt."},
          {"err!IO", "Ein Lesefehler ist aufgetreten!"},
          {"err!Unsupported", "Noch nicht unterstützte Formatversion %0!"},
          {"err!Early", "DWG-Lesen scheiterte sehr früh! Vermutlich ist diese Datei doch kein DWG. Fehlergrund: %0"},
          {"err!HeaderSync", "Datei-Heaer-Synchronisations-Problem!"},
          {"err!CorruptDataStore", "Data-Store ist kaputt! ACHTUNG: Dies führt zu fehlenden ACIS-basierten Entities!"},
          {"warn!Handle", "Ein Handle sollte zu einem %0-Objekt zeigen, aber zeigt zu %1! "},
          {"warn!Skipped", "Überspringe vernachlässigbares Objekt %0 nach Lesefehler (%1)!"},

          {"msg:version", "DWG-Version %0.%1 (AutoCAD %2)"},
          {"msg:#objects", "Datei enthält %0 Objekte."},

          {"ExtraClassInfo.description", "Zusätzliches AC-Klassen-Info"},
          {"ExtraLocationInfo.description", "Datei-Lokations-Info"},
          {"ExtraTypeInfo.description", "Objekt-Typ"},
          {"ExtraStringStreamInfo.description", "Extrahierbare Texte in den Binärdaten"},
  };

  @Override
  protected Object[][] getContents() {
    // The array is returned as is, exactly as in the base bundle.
    return CONTENTS;
  }
}
