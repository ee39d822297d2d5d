/*
 * Supplies German display labels for the same context-data property keys as
 * AcContextResourceBundle, as a ListResourceBundle that ResourceBundle.getBundle selects for
 * German locales through its _de suffix. When loaded that way its parent is the base bundle. A key
 * missing here therefore falls back to the English label, and a key present here hides the English
 * one. Labels keep the %0 and %1 markers of the English texts but may place them differently in
 * the sentence, e.g. "%0 Start von Unterbrechung #%1" against "%0 Break #%1 Start".
 */
package de.torrino.ac.db.context;

import java.util.ListResourceBundle;

/**
 * getBundle builds candidate names from the locale, e.g. for de_AT it tries the _de_AT suffix,
 * then _de, so any German-language locale without a more specific bundle reaches this class.
 */
public class AcContextResourceBundle_de extends ListResourceBundle {

  /**
   * Same row format as the base bundle: key first, German label second, with a null key or value
   * rejected by ListResourceBundle with a NullPointerException. Only the keys must match the base
   * bundle exactly. Labels are free text, and where a marker moves within the sentence, as in the
   * break start and end rows, the markers are told apart by their number, not by their position.
   */
  private static final Object entries[][] = {
    { "ContextData:Annot:Scale", "Annotation-Skalierung" },
    { "ContextData:MLeaderAnnot:overallScale", "Gesamtskalierung" },
    { "ContextData:MLeaderAnnot:contentBasePoint", "Basispunkt des Inhalts" },
    { "ContextData:MLeaderAnnot:textHeight", "Texthöhe" },
    { "ContextData:MLeaderAnnot:arrowHeadSize", "Pfeilspitzengröße" },
    { "ContextData:MLeaderAnnot:landingGap", "Verlängerungsabstand" },
    { "ContextData:MLeaderAnnot:leftAttachmentType", "Linker Anschlusstyp" },
    { "ContextData:MLeaderAnnot:rightAttachmentType", "Rechter Anschlusstyp" },
    { "ContextData:MLeaderAnnot:textAdjustmentType", "Textausrichtung" },
    { "ContextData:MLeaderAnnot:contentAttachmentType", "Inhaltsanschlusstyp" },
    { "ContextData:MLeaderAnnot:textContent", "Textinhalt" },
    { "ContextData:MLeaderAnnot:blockContent", "Blockinhalt" },
    { "ContextData:MLeaderAnnot:planeOrigin", "Ebenenursprung" },
    { "ContextData:MLeaderAnnot:planeXDirection", "X-Richtung der Ebene" },
    { "ContextData:MLeaderAnnot:planeYDirection", "Y-Richtung der Ebene" },
    { "ContextData:MLeaderAnnot:planeNormalReversed", "Ebenennormale is invertiert" },
    { "ContextData:MLeaderAnnot:bottomTextAttachment", "Unter Textanschluss" },
    { "ContextData:MLeaderAnnot:topTextAttachment", "Oberer Textanschluss" },

    { "ContextData:MLeaderAnnot:TextContenttextLabel", "Textaufschrift" },
    { "ContextData:MLeaderAnnot:TextContentnormal", "Normale" },
    { "ContextData:MLeaderAnnot:TextContenttextStyle", "Textstil" },
    { "ContextData:MLeaderAnnot:TextContentlocation", "Ort" },
    { "ContextData:MLeaderAnnot:TextContentdirection", "Richtung" },
    { "ContextData:MLeaderAnnot:TextContentrotation", "Rotation" },
    { "ContextData:MLeaderAnnot:TextContentboundaryWidth", "Begrenzungsbreite" },
    { "ContextData:MLeaderAnnot:TextContentboundaryHeight", "Begrenzungshöhe" },
    { "ContextData:MLeaderAnnot:TextContentlineSpacingFactor", "Zeilenabstandsfaktor" },
    { "ContextData:MLeaderAnnot:TextContentlineSpacing", "Zeilenabstandstyp" },
    { "ContextData:MLeaderAnnot:TextContenttextColor", "Textfarbe" },
    { "ContextData:MLeaderAnnot:TextContentjustification", "Textausrichtung" },
    { "ContextData:MLeaderAnnot:TextContentflowDirection", "Textrichtung" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundFillColor", "Hintergrundfarbe" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundScaleFactor", "Hintergrundskalierung" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundTransparency", "Hintergrundtransparenz" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundFill", "Hintergrund füllen?" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundMaskFill", "Hintergrundmaske füllen?" },
    { "ContextData:MLeaderAnnot:TextContentcolumnType", "Spaltentyp" },
    { "ContextData:MLeaderAnnot:TextContentautomaticTextHeight", "Automatische Texthöhe?" },
    { "ContextData:MLeaderAnnot:TextContenttextColumnWidth", "Spaltenbreite" },
    { "ContextData:MLeaderAnnot:TextContenttextColumnGutterWidth", "Spaltenabstand" },
    { "ContextData:MLeaderAnnot:TextContentcolumnFlowReversed", "Spalten umgekehrt füllen?" },
    { "ContextData:MLeaderAnnot:TextContenttextColumnHeight", "Höhe von Spalte %0" },
    { "ContextData:MLeaderAnnot:TextContentwordBreak", "Worttrennung aktiv?" },

    { "ContextData:MLeaderAnnot:Block:blockRecord", "Block-Record" },
    { "ContextData:MLeaderAnnot:Block:normal", "Normale" },
    { "ContextData:MLeaderAnnot:Block:location", "Ort" },
    { "ContextData:MLeaderAnnot:Block:scaling", "Skalierung" },
    { "ContextData:MLeaderAnnot:Block:rotation", "Rotation" },
    { "ContextData:MLeaderAnnot:Block:blockColor", "Einfügefarbe" },

    { "ContextData:MLeaderAnnot:Leader:leaderNode", "Führungslinie %0:" },
    { "ContextData:MLeaderAnnot:Leader:lastPoint", "%0 Letzer Führungslinienpunkt" },
    { "ContextData:MLeaderAnnot:Leader:dogLeg", "%0 Hakenvektor" },
    { "ContextData:MLeaderAnnot:Leader:breakStart", "%0 Start von Unterbrechung #%1" },
    { "ContextData:MLeaderAnnot:Leader:breakEnd", "%0 Ende von Unterbrechung #%1" },
    { "ContextData:MLeaderAnnot:Leader:branchIndex", "%0 Führungslinienverzweigungsindex Index" },
    { "ContextData:MLeaderAnnot:Leader:dogLegLength", "%0 Hakenlänge" },
    { "ContextData:MLeaderAnnot:Leader:sttachmentDirection", "%0 Führungslinienanschlussrichtung" },

    { "ContextData:HatchScaleData:hatchDirection", "Füllmusterrichtung" },
    { "ContextData:HatchScaleData:boundaryOverride", "Begrenzungsxüberschreibung" },
    { "ContextData:HatchScaleData:valNoBoundaryOverride", "Keine Überscheibung" },
    { "ContextData:HatchScaleData:valMultiBoundaryOverride", "Multiple Überschreibung" },
    { "ContextData:HatchScaleData:valPolyBoundaryOverride", "Polylinien-Überschreibung" },

    { "ContextData:HatchViewContext:viewport", "Zugehöriger Viewport" },
    { "ContextData:HatchViewContext:viewDirection", "Ansichtsrichtung" },
    { "ContextData:HatchViewContext:viewTwistAngle", "Musterrotation" },
    { "ContextData:HatchViewContext:fixRotation", "Unbekannter Wert?" },

    { "ContextData:DimContext:flag", "Flag?" },
    { "ContextData:DimContext:defaultTextLocation", "Default-Textposition?" },
    { "ContextData:DimContext:textOutsideExtensions", "Text außerhalb der Maßhilfslinien?" },
  };

  /**
   * @see java.util.ListResourceBundle#getContents()
   */
  @Override
  protected Object[][] getContents() {
    // Returns the static array itself, as the base bundle does; ListResourceBundle only reads it
    // while building its lookup table on first use.
    return entries;
  }
}
