/*
 * English messages for the combined Swing view, served by ListResourceBundle from one fixed
 * key/value table. Keys ending in -NAME[ACTION], -TTT[ACTION] and -ICON[ACTION] group an action's
 * label, tooltip and icon. ICON values name a class and a resource path, separated by '|'.
 * Numbered placeholders such as %0 mark where arguments go. As the base bundle, it answers every
 * key that a locale-specific bundle of the same base name lacks.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

/**
 * Found by ResourceBundle.getBundle under its fully qualified class name, so renaming or moving it
 * breaks lookups.
 */
public class SwingCombiResourceBundle extends ListResourceBundle {
  /**
   * Each row is a key followed by its value. ListResourceBundle copies the rows into its own map
   * on first use, so a repeated key keeps only its last value, and a null key or value raises
   * NullPointerException.
   */
  private static final Object[][] contents = {
          {"msgFromShx", "Creating Drawing from SHX file %0 (%1), %2 character shapes"},
          {"err!EmptyModel1", "The model created from %0 is empty!"},
          {"tableHeaderEntity", "Entity Type"},
          {"tableHeaderCount", "Count"},
          {"tableHeaderModelProperty", "Property"},
          {"tableHeaderModelValue", "Value"},
          {"tableHeaderX", "X"},
          {"tableHeaderY", "Y"},
          {"tableHeaderZ", "Z"},
          {"tableHeaderComplete", "Complete"},
          {"lbModel", "Model:"},
          {"lbPaperSpace", "Paper Space"},
          {"lbEntities", "Entities:"},
          {"lbModelEntities", "Model Space Entities:"},
          {"lbPaperEntities", "Paper Space Entities:"},
          {"lbLayoutEntities", "Entities in Layout \"%0\":"},
          {"lbLayers", "Layers:"},
          {"lbExternalReferences", "External Drawings"},
          {"tabLayer-NAME[ACTION]", "Layer"},
          {"tabViews-NAME[ACTION]", "Views"},
          {"tabProjection-NAME[ACTION]", "Projection"},
          {"tabTree-NAME[ACTION]", "Tree"},
          {"tabDxfTree-NAME[ACTION]", "Structure"},
          {"tbZoomToSelection-NAME[ACTION]", "Zoom to Next"},
          {"tbZoomToSelection-TTT[ACTION]", "Zooms to the next appearance of the selected item"},
          {"tbZoomToSelection-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Zoom.vic"},
          {"msgNoBounds", "Item has no bounds!"},
          {"tabEntityType-NAME[ACTION]", "Entity Types"},
          {"tabPicking-NAME[ACTION]", "Pick Results"},
          {"tabPicking-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Hand.vic"},
          {"tabPicking-TTT[ACTION]", "Displays the pick results"},
          {"tabMessages-NAME[ACTION]", "Messages"},
          {"tabMessages-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Info.vic"},
          {"tabMessages-TTT[ACTION]", "Displays the messages collected during read and conversion"},
          {"tabStatistics-NAME[ACTION]", "Statistics"},
          {"tabStatistics-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Statistics.vic"},
          {"tabStatistics-TTT[ACTION]", "Displays statistics of the drawing"},
          {"tabMetaData-NAME[ACTION]", "Meta Data"},
          {"tabMetaData-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Meta.vic"},
          {"tabMetaData-TTT[ACTION]", "Display meta data of the drawing."},

          {"infModelLines", "Model Lines"},
          {"infPaperLines", "Paper Lines"},
          {"infMinPoint", "Minimal Corner"},
          {"infMaxPoint", "Maximal Corner"},
          {"infExtent", "Extents"},
          {"infLineLength", "Combined Model Line Length"},
          {"infTotal", "Total"},
          {"btOkay-NAME[ACTION]", "Okay"},

          {"showInTreeAction-NAME[ACTION]", "Show in Tree"},
          {"showInTreeAction-TTT[ACTION]", "Show the selected node in the structure tree"},
          {"showInTreeAction-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LinkGo.vic"},

          {"titleInfo-NAME[ACTION]", "Information"},
          {"titleStatistics-NAME[ACTION]", "Statistics"},

          {"tabPickResults", "Results"},
          {"tabPickResultsTooltip", "Shows the results of the picking"},
          {"tabPickSettings", "Settings"},
          {"tabPickSettingsTooltip", "Allows setting of pick properties"},
          {"ppSelectionColor-NAME[ACTION]", "Selection Color"},
          {"ppSelectionColor-TTT[ACTION]", "Defines the color in which the selected elements are painted"},
          {"ppPickRadius-NAME[ACTION]", "Pick Radius"},
          {"ppPickRadius-TTT[ACTION]", "Defines the accuracy of the pick. Greater values means easier selection but less accuracy."},
  };

  @Override
  public Object[][] getContents() {
    // Returns the table itself; the library reads it when building its lookup map.
    return contents;
  }
}
