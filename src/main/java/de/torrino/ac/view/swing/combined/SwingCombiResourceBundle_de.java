/*
 * German messages for the combined Swing view. ResourceBundle.getBundle picks this table for
 * German locales because of the _de suffix. Lookups are by exact key, so each key must match the
 * English base bundle character for character. Keys missing here, such as infTotal, resolve
 * through the parent chain to the English text. Icon entries repeat the base bundle's resource
 * references, so they resolve the same way under either locale.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

/**
 * Its name must stay the base bundle's name plus _de, or German locales silently get the English
 * texts.
 */
public class SwingCombiResourceBundle_de extends ListResourceBundle {
  /**
   * Values keep the same placeholders as the English rows so the same arguments fill them; only
   * the surrounding wording changes.
   */
  private static final Object[][] contents = {
          {"msgFromShx", "Erzeuge Zeichnung aus SHX-Datei %0 (%1), %2 Buchstaben/Shapes"},
          {"err!EmptyModel1", "Das aus %0 erzeugte Modell ist leider leer!"},
          {"tableHeaderEntity", "Entitytyp"},
          {"tableHeaderCount", "Anzahl"},
          {"tableHeaderModelProperty", "Eigenschaft"},
          {"tableHeaderModelValue", "Wert"},
          {"tableHeaderX", "X"},
          {"tableHeaderY", "Y"},
          {"tableHeaderZ", "Z"},
          {"tableHeaderComplete", "Gesamt"},
          {"lbModel", "Modell:"},
          {"lbPaperSpace", "Papierbereich"},
          {"lbEntities", "Entities:"},
          {"lbModelEntities", "Entities im Modellbereich:"},
          {"lbPaperEntities", "Entities im Papierbereich:"},
          {"lbLayoutEntities", "Entities im Layout \"%0\":"},
          {"lbLayers", "Layer:"},
          {"lbExternalReferences", "Externe Zeichnungen"},
          {"tabLayer-NAME[ACTION]", "Layer"},
          {"tabViews-NAME[ACTION]", "Ansichten"},
          {"tabProjection-NAME[ACTION]", "Projektion"},
          {"tabTree-NAME[ACTION]", "Baum"},
          {"tabDxfTree-NAME[ACTION]", "Struktur"},
          {"tbZoomToSelection-NAME[ACTION]", "Zeige nächsten Treffer"},
          {"tbZoomToSelection-TTT[ACTION]", "Zoomt zum nächsten Platz, wo das selektierte Element angezeigt wird"},
          {"tbZoomToSelection-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Zoom.vic"},
          {"msgNoBounds", "Element wird nicht angezeigt!"},
          {"tabEntityType-NAME[ACTION]", "Entity-Typen"},
          {"tabPicking-NAME[ACTION]", "Pickresultate"},
          {"tabPicking-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Hand.vic"},
          {"tabPicking-TTT[ACTION]", "Zeigt die Resultate des Pickens an"},
          {"tabMessages-NAME[ACTION]", "Meldungen"},
          {"tabMessages-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Info.vic"},
          {"tabMessages-TTT[ACTION]", "Zeigt die beim Laden und Konvertieren aufgelaufenen Meldungen an"},
          {"tabStatistics-NAME[ACTION]", "Statistik"},
          {"tabStatistics-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Statistics.vic"},
          {"tabStatistics-TTT[ACTION]", "Zeigt statistische Daten der Zeichnung an"},
          {"tabMetaData-NAME[ACTION]", "Metadaten"},
          {"tabMetaData-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Meta.vic"},
          {"tabMetaData-TTT[ACTION]", "Zeigt die Metadaten der Zeichnung."},

          {"infModelLines", "Modell-Linien"},
          {"infPaperLines", "Papierbereichs-Linien"},
          {"infMinPoint", "Minimale Ecke"},
          {"infMaxPoint", "Maximale Ecke"},
          {"infExtent", "Ausdehnung"},
          {"infLineLength", "Kombinierte Modelllinienlänge"},
          {"btOkay-NAME[ACTION]", "Okay"},

          {"showInTreeAction-NAME[ACTION]", "Im Baum zeigen"},
          {"showInTreeAction-TTT[ACTION]", "Zeigt den selektiereten Knoten im Struktur-Baum"},
          {"showInTreeAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LinkGo.vic"},

          {"titleInfo-NAME[ACTION]", "Information"},
          {"titleStatistics-NAME[ACTION]", "Statistik"},

          {"tabPickResults", "Resultate"},
          {"tabPickResultsTooltip", "Zeigt das Ergebnis des Pickens"},
          {"tabPickSettings", "Einstellungen"},
          {"tabPickSettingsTooltip", "Erlaubt das Einstellen von Eigenschaften fürs Picken"},
          {"ppSelectionColor-NAME[ACTION]", "Selektionsfarbe"},
          {"ppSelectionColor-TTT[ACTION]", "Definiert die Farbe, in der selektierte Elemente hervorgehoben werden"},
          {"ppPickRadius-NAME[ACTION]", "Pick Radius"},
          {"ppPickRadius-TTT[ACTION]", "Legt die Toleranz des Pickens fest. Größere Werte erfordern weniger Treffergenauigkeit, aber treffen dafür mehr Elemente."},
  };

  @Override
  public Object[][] getContents() {
    // Hands back the German table, which ListResourceBundle turns into its lookup map on first
    // access, just as it does for the base bundle.
    return contents;
  }
}
