/*
 * German counterpart of the English bundle, picked by ResourceBundle for German locales. It
 * defines the same keys, so none of the keys shown falls back to the English texts. The two
 * duration texts are padded to equal length: "Lesen dauerte" (13 characters) plus 8 spaces and
 * "Konvertieren dauerte" (20) plus 1 space both reach 21, so %0 starts in the same column in both.
 */
package de.torrino.cad;

import java.util.ListResourceBundle;

/**
 * A {@link java.util.ResourceBundle} with German messages.
 *
 */
public class AcResourceBundle_de extends ListResourceBundle {

  /**
   * Internal message store.
   */
  private static final Object[][] CONTENTS = new Object[][]{
      {"msgReadDuration", "Lesen dauerte        %0 ms."
      },
      {"msgConvDuration", "Konvertieren dauerte %0 ms."
      },
      {"msgStartingConv", "Starte Konvertieren in internes Modell"
      },
      {"msgFinishedConv", "Konvertieren erfolgreich abgeschlossen."
      },
      {"askDirectBlockNesting", "<html>%0 fügt sich selbst ein mit %2.<br/>Einfügung entfernen?"
      },
      {"askIndirectBlockNesting", "<html>Die Einfügung von %0 über %2 erzeugt eine unendliche Rekursion.<br/>Einfügung entfernen?"
      },
      {"msgRemovedNestedInsertion", "Die Einfügung %0 von Block \"%2\" wurde entfernt, um eine unendliche Rekursion zu vermeiden!"
      },
      {"askTableHasEmptyName1", "<html>Eintrag %0 hat einen leeren Namen.<br/>Soll dies repariert werden?"
      },
      {"msgFixedEmptyName", "Zuvor namenloser Eintrag %0 heißt ab jetzt \"%1\"."
      },
      {"msgAutoRepairedNothing", "Automatische Reparatur fand keine Probleme."
      },
      {"msgAutoRepairedIssues", "%0 Probleme wurden automatisch repariert. "
      },
      {"msgAutoRepaired1Issue", "Ein Problem wurde automatisch repariert. "
      },
      {"de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR", "Nicht unterstütztes ZIP-Format! Bitte entpacken Sie das ZIP anderweitig."
      }
  };

  /**
   * Returns the shared static array itself rather than a copy, so every call gives the same table
   * instance.
   */
  @Override
  public Object[][] getContents() {
    return CONTENTS;
  }
}
