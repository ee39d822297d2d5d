/*
 * Provides the default English texts for the print preview dialog and for the borderless printing
 * option, as a list bundle. Resource lookup falls back to this bundle when a locale-specific
 * variant, such as the German one, lacks a key. Each entry pairs a string key with a string value.
 * Most keys join the fully qualified PrintPreviewDialog class name, a hash sign and a resource
 * name. Two keys use the bare ZeroMarginHelper prefix and are only found when requested with
 * exactly that text. The German variant in this package holds the same keys, so adding or renaming
 * a key here needs the matching change there.
 */
package de.torrino.ac.view.standard.print;

import java.util.ListResourceBundle;

/**
 * Resources for print stuff
 *
 *
 */
public class PrintResourceBundle extends ListResourceBundle {

  /**
   * Values come in several formats. The unit entry is a pipe-separated list of six abbreviations.
   * Each ICON entry is a class name and a resource path split by a pipe. The overwrite question
   * contains the token %0 and a \n line break. A value starting with <html> is shown as HTML by
   * Swing components, so its <br/> tags become line breaks. Keys sharing a prefix with the endings
   * -NAME[ACTION], -TTT[ACTION] and -ICON[ACTION] form one group per action or label. When the
   * bundle loads, a null key or value throws NullPointerException, and a repeated key keeps only
   * its last value.
   */
  private final static Object[][] CONTENTS = {
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#provided.length.units", "in|ft|mm|cm|pt|pp"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.printer", "Printer Settings"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.printer.name-NAME[ACTION]", "Printer:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width-NAME[ACTION]", "Stroke Width:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width-TTT[ACTION]", "Sets the print width for minimal width strokes"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.scaling", "Print Scale"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fix.scale-NAME[ACTION]", "Fix Scale:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fit.page-NAME[ACTION]", "Fit to Page:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.model.unit-NAME[ACTION]", "Print Size of 1 Model Unit:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.fit.area-NAME[ACTION]", "Area to Fit:"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.view", "Current View"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.extent", "Extents"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.info", "Information"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size-NAME[ACTION]", "Model/Layout Extents (WxH):"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size-TTT[ACTION]", "Tells the size of the printing model or layout in model units"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch-NAME[ACTION]", "Extents of Printable Paper Area (WxH):"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch-TTT[ACTION]", "Tells the size of the printable area of the paper"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm-NAME[ACTION]", "Print Extents of Model/Layout (WxH):"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm-TTT[ACTION]",
                  "<html>Tells the size the model will need on paper<br/>with " +
                          "the current settings.<br/>Rote Farbe bedeutet, dass nicht alles gedruckt werden kann."},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.align", "Alignment"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_nw.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-TTT[ACTION]", "Align to northwest corner of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_n.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-TTT[ACTION]", "Align to center of northern edge of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_ne.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-TTT[ACTION]", "Align to northeast corner of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_w.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-TTT[ACTION]", "Align to center of western edge of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_c.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-TTT[ACTION]", "Center in print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_e.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-TTT[ACTION]", "Align to center of eastern edge of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_sw.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-TTT[ACTION]", "Align to southwest corner of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_s.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-TTT[ACTION]", "Align to center of southern edge of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-NAME[ACTION]", ""},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Align_se.vic"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-TTT[ACTION]", "Align to southeast corner of print area"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print-NAME[ACTION]", "Print"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print-TTT[ACTION]", "Prints to the selected printer using the current settings"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel-NAME[ACTION]", "Close"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel-TTT[ACTION]", "Closes this dialog without printing"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout-NAME[ACTION]", "Save as PDF ..."},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout-TTT[ACTION]", "Write PDF file with the current settings"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#pdfout.filechooser.desc", "Select PDF Output file"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#pdf.file.overwrite?", "File %0 already exists.\nOverwrite?"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.pdf.file.overwrite", "Overwrite existing file?"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#title.misc", "Miscellaneous"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome-NAME[ACTION]", "Print monochrome?"},
          {"de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome-TTT[ACTION]", "If checked everything is printed in black"},
          {"ZeroMarginHelper#enforceZeroMargin-NAME[ACTION]", "Borderless Printing:"},
          {"ZeroMarginHelper#enforceZeroMargin-TTT[ACTION]", "Circumvents printer settings and enforces printing without margin"},
  };

  /**
   * ListResourceBundle calls this on the first lookup or key query of an instance and copies the
   * pairs into its own map. Later lookups use that map and not the array. Every instance returns
   * this same static array, so changing an entry means editing the table above and recompiling.
   */
  @Override
  protected Object[][] getContents() {
    return CONTENTS;
  }

}
