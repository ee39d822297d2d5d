/*
 * Supplies the English display labels for context-data properties as a java.util
 * ListResourceBundle: each key names a property and maps to the text shown for it. Keys are built
 * from ContextData, a section such as MLeaderAnnot, HatchScaleData, HatchViewContext or
 * DimContext, and a field name. Text-content fields are joined straight onto TextContent, while
 * block and leader fields get their own Block or Leader section. ContextHolder in this package
 * passes the ContextData:Annot:Scale key to PropertyFactory when it collects its properties. As
 * the base bundle of the family, ResourceBundle.getBundle falls back to it for locales without a
 * bundle of their own, and for keys a locale bundle lacks.
 */
package de.torrino.ac.db.context;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds bundle classes by base name plus a locale suffix, which ties this
 * class name to AcContextResourceBundle_de; renaming one without the other breaks the lookup for
 * that locale.
 */
@SuppressWarnings("unused")
public class AcContextResourceBundle extends ListResourceBundle {

  /**
   * Each row is a key followed by its label. ListResourceBundle reads the rows into a lookup table
   * and throws NullPointerException for a null key or value; where a key appears twice, the later
   * row wins. Some labels contain markers such as %0 and %1, e.g. "%0 Break #%1 Start", which this
   * bundle returns unchanged. A key must match the German bundle's key character for character, or
   * the German label is never found for it.
   */
  private static final Object entries[][] = {
    { "ContextData:Annot:Scale", "Annotation Scale" },
    { "ContextData:MLeaderAnnot:overallScale", "Overall Scale" },
    { "ContextData:MLeaderAnnot:contentBasePoint", "Content Base Point" },
    { "ContextData:MLeaderAnnot:textHeight", "Text Height" },
    { "ContextData:MLeaderAnnot:arrowHeadSize", "Arrow Head Size" },
    { "ContextData:MLeaderAnnot:landingGap", "Landing Gap" },
    { "ContextData:MLeaderAnnot:leftAttachmentType", "Left Attachment Type" },
    { "ContextData:MLeaderAnnot:rightAttachmentType", "Right Attachment Type" },
    { "ContextData:MLeaderAnnot:textAdjustmentType", "Text Adjustment Type" },
    { "ContextData:MLeaderAnnot:contentAttachmentType", "Content Attachment Type" },
    { "ContextData:MLeaderAnnot:textContent", "Text Content" },
    { "ContextData:MLeaderAnnot:blockContent", "Block Content" },
    { "ContextData:MLeaderAnnot:planeOrigin", "Plane Origin" },
    { "ContextData:MLeaderAnnot:planeXDirection", "Plane X Direction" },
    { "ContextData:MLeaderAnnot:planeYDirection", "Plane Y Direction" },
    { "ContextData:MLeaderAnnot:planeNormalReversed", "Plane Normal is Reversed" },
    { "ContextData:MLeaderAnnot:bottomTextAttachment", "Bottom Text Attachment" },
    { "ContextData:MLeaderAnnot:topTextAttachment", "Top Text Attachment" },

    { "ContextData:MLeaderAnnot:TextContenttextLabel", "Text Label" },
    { "ContextData:MLeaderAnnot:TextContentnormal", "Normal" },
    { "ContextData:MLeaderAnnot:TextContenttextStyle", "Text Style" },
    { "ContextData:MLeaderAnnot:TextContentlocation", "Location" },
    { "ContextData:MLeaderAnnot:TextContentdirection", "Direction" },
    { "ContextData:MLeaderAnnot:TextContentrotation", "Rotation" },
    { "ContextData:MLeaderAnnot:TextContentboundaryWidth", "Boundary Width" },
    { "ContextData:MLeaderAnnot:TextContentboundaryHeight", "Boundary Height" },
    { "ContextData:MLeaderAnnot:TextContentlineSpacingFactor", "Line Spacing Factor" },
    { "ContextData:MLeaderAnnot:TextContentlineSpacing", "Line Spacing Type" },
    { "ContextData:MLeaderAnnot:TextContenttextColor", "Text Color" },
    { "ContextData:MLeaderAnnot:TextContentjustification", "Text Justification" },
    { "ContextData:MLeaderAnnot:TextContentflowDirection", "Flow Direction" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundFillColor", "Background Fill Color" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundScaleFactor", "Background Scale Factor" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundTransparency", "Background Transparency" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundFill", "Fill Background?" },
    { "ContextData:MLeaderAnnot:TextContentbackgroundMaskFill", "Fill Background Mask?" },
    { "ContextData:MLeaderAnnot:TextContentcolumnType", "Column Type" },
    { "ContextData:MLeaderAnnot:TextContentautomaticTextHeight", "Automatic Text Height?" },
    { "ContextData:MLeaderAnnot:TextContenttextColumnWidth", "Column Width" },
    { "ContextData:MLeaderAnnot:TextContenttextColumnGutterWidth", "Gutter Width" },
    { "ContextData:MLeaderAnnot:TextContentcolumnFlowReversed", "Column Flow Reversed?" },
    { "ContextData:MLeaderAnnot:TextContenttextColumnHeight", "Height of Column %0" },
    { "ContextData:MLeaderAnnot:TextContentwordBreak", "Enable Word Break?" },

    { "ContextData:MLeaderAnnot:Block:blockRecord", "Block Record" },
    { "ContextData:MLeaderAnnot:Block:normal", "Normal" },
    { "ContextData:MLeaderAnnot:Block:location", "Location" },
    { "ContextData:MLeaderAnnot:Block:scaling", "Scaling" },
    { "ContextData:MLeaderAnnot:Block:rotation", "Rotation" },
    { "ContextData:MLeaderAnnot:Block:blockColor", "Insertion Color" },

    { "ContextData:MLeaderAnnot:Leader:leaderNode", "Leader %0:" },
    { "ContextData:MLeaderAnnot:Leader:lastPoint", "%0 Last Leader Point" },
    { "ContextData:MLeaderAnnot:Leader:dogLeg", "%0 Dog Leg Vector" },
    { "ContextData:MLeaderAnnot:Leader:breakStart", "%0 Break #%1 Start" },
    { "ContextData:MLeaderAnnot:Leader:breakEnd", "%0 Break #%1 End" },
    { "ContextData:MLeaderAnnot:Leader:branchIndex", "%0 Leader Branch Index" },
    { "ContextData:MLeaderAnnot:Leader:dogLegLength", "%0 Dog Leg Length" },
    { "ContextData:MLeaderAnnot:Leader:sttachmentDirection", "%0 Leader Attachment Direction" },

    { "ContextData:HatchScaleData:hatchDirection", "Hatch Pattern Direction" },
    { "ContextData:HatchScaleData:boundaryOverride", "Boundary Override Type" },
    { "ContextData:HatchScaleData:valNoBoundaryOverride", "No Override" },
    { "ContextData:HatchScaleData:valMultiBoundaryOverride", "Multiple Override" },
    { "ContextData:HatchScaleData:valPolyBoundaryOverride", "Polyline Override" },

    { "ContextData:HatchViewContext:viewport", "Associated Viewport" },
    { "ContextData:HatchViewContext:viewDirection", "View Direction" },
    { "ContextData:HatchViewContext:viewTwistAngle", "Pattern Twist Angle" },
    { "ContextData:HatchViewContext:fixRotation", "Unknown Flag?" },

    { "ContextData:DimContext:flag", "Flag?" },
    { "ContextData:DimContext:defaultTextLocation", "Default Text Location?" },
    { "ContextData:DimContext:textOutsideExtensions", "Text outside extensions?" },
  };

  /**
   * @see java.util.ListResourceBundle#getContents()
   */
  @Override
  protected Object[][] getContents() {
    // Returns the static array itself, not a copy; ListResourceBundle reads it once per bundle
    // instance, on first lookup, to build its table.
    return entries;
  }
}
