package de.torrino.ac.view.standard.print;

import java.util.ListResourceBundle;

/**
 * Resources for print stuff
 *
 *
 */
public class PrintResourceBundle_de extends ListResourceBundle {

  /**
   * The values follow the English table's formats. The unit entry holds the same six abbreviations
   * in a different order. Each ICON value is identical to its English counterpart. The overwrite
   * question keeps the token %0 and its \n break. Values beginning with <html> keep their <br/>
   * tags for Swing rendering. The same loading rules apply: a null entry throws
   * NullPointerException on the first lookup, and a repeated key keeps only its last value.
   */
  private static final Object[][] CONTENTS = {
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#provided.length.units", "mm|cm|in|ft|pt|pp"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.printer", "Druckereinstellungen"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.printer.name-NAME[ACTION]", "Drucker:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width-NAME[ACTION]", "Linienbreite:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width-TTT[ACTION]", "Setzt die Druckbreite f\u00fcr Linien mit Minimalbreite"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.scaling", "Druckskalierung"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fix.scale-NAME[ACTION]", "Feste Skalierung:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fit.page-NAME[ACTION]", "Einpassen in Seite:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.model.unit-NAME[ACTION]", "Druckgr\u00f6\u00dfe einer Modelleinheit:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.fit.area-NAME[ACTION]", "Einpassareal:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.view", "Momentane Sicht"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.extent", "Alles"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.info", "Informationen"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size-NAME[ACTION]", "Modell/Layout-Ausdehnung (BxH):"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size-TTT[ACTION]", "Gibt die Gesamtgr\u00f6\u00dfe des zu druckenden " +
                  "Modells/Layouts in Modelleinheiten an"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch-NAME[ACTION]", "Druckbarer Papierbereich (WxH):"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch-TTT[ACTION]", "Gibt die Gr\u00f6\u00dfe des druckbaren Bereichs auf " +
                  "dem Papier an"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm-NAME[ACTION]", "Ausdehnung gedrucktes Modell (WxH):"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm-TTT[ACTION]",
                  "<html>Gibt die Gr\u00f6\u00dfe an, die das Modell mit den momentanen" +
                          "<br/>Einstellungen auf dem Papier einnehmen wird.<br/>Rote Farbe bedeutet, dass nicht " +
                          "alles gedruckt werden kann."},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.align", "Ausrichtung"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_nw.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-TTT[ACTION]", "Zur nordwestlichen Ecke ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_n.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-TTT[ACTION]", "An der Mitte der n\u00f6rdlichen Kante ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_ne.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-TTT[ACTION]", "Zur nord\u00f6stlichen Ecke ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_w.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-TTT[ACTION]", "An der Mitte der westlichen Kante ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_c.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-TTT[ACTION]", "Zentrieren"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_e.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-TTT[ACTION]", "An der Mitte der \u00f6stlichen Kante ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_sw.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-TTT[ACTION]", "Zur s\u00fcdwestlichen Ecke ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_s.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-TTT[ACTION]", "An der Mitte der s\u00fcdlichen Kante ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_se.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-TTT[ACTION]", "Zur s\u00fcd\u00f6stlichen Ecke ausrichten"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print-NAME[ACTION]", "Drucken"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print-TTT[ACTION]", "Druckt mit den aktuellen Einstellungen auf den ausgew\u00e4hlten Drucker"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel-NAME[ACTION]", "Schlie\u00dfen"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel-TTT[ACTION]", "Schlie\u00dft diesen Dialog ohne zu Drucken"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout-NAME[ACTION]", "PDF-Ausgabe ..."},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout-TTT[ACTION]", "Schreibt eine PDF-Datei mit den aktuellen Einstellungen"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#pdfout.filechooser.desc", "Datei f\u00fcr PDF-Ausgabe ausw\u00e4hlen"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#pdf.file.overwrite?", "Datei %0 ist bereits vorhanden.\n\u00dcberschreiben?"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.pdf.file.overwrite", "Existierende Datei \u00fcberschreiben?"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.misc", "Verschiedenes"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome-NAME[ACTION]", "Einfarbig drucken?"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome-TTT[ACTION]", "Wenn gew\u00e4hlt wird alles in Schwarz gedruckt"},
          {"ZeroMarginHelper#enforceZeroMargin-NAME[ACTION]", "Randloser Druck:"},
          {"ZeroMarginHelper#enforceZeroMargin-TTT[ACTION]", "Umgeht die Druckereinstellungen und druckt ohne Rand"},
  };

  /**
   * ListResourceBundle copies these pairs into its lookup map on the first query of an instance.
   * Every instance shares this one static array.
   */
  @Override
  protected Object[][] getContents() {
    return CONTENTS;
  }
}
