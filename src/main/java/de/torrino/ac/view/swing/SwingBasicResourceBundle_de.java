/*
 * Supplies the German texts for the Swing view under the base name SwingBasicResourceBundle, which
 * LayerListPanel registers with Messages. The _de suffix makes the standard ResourceBundle lookup
 * choose these texts for German locales. Keys are grouped by component prefix. Action keys end in
 * -NAME, -TTT, -ICON or -MNEMO with [ACTION], holding caption, tooltip, icon and mnemonic. Error
 * keys are "error#" plus an exception's runtime class name, as built by
 * LoaderPanel.localizedError. Placeholders %0, %1 and %2 are filled by position from the format
 * arguments.
 */
package de.torrino.ac.view.swing;

import java.io.FileNotFoundException;
import java.util.ListResourceBundle;

/**
 * German resources for the basic Swing view.
 */
public class SwingBasicResourceBundle_de extends ListResourceBundle
{
    /**
     * Each row is a key followed by its value. ICON values hold a class name and a resource path
     * separated by a vertical bar. The error keys are built with Class.getName(), so they match
     * the lookup in localizedError exactly. For example, a FileNotFoundException whose message is
     * "plan.dxf" gives "Datei nicht gefunden: plan.dxf", because %0 is getMessage(). An exception
     * with no entry of its own falls back to error#FALLBACK, where %1 is the localized message and
     * %2 the plain class name. The memory and stack texts take no arguments.
     */
    private static final Object[][] contents =
    {
        // Layer list
        { "LayerListSwing:tiBorder", "Layer:" }, // The border caption
        { "LayerListSwing:acInvertOn-NAME[ACTION]", "An/aus invertieren" }, // The button's caption
        { "LayerListSwing:acInvertOn-TTT[ACTION]", "Invertiert den An-Aus-Status aller selektierten Layer" }, // The button's tooltip
        { "LayerListSwing:acInvertOn-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOffOnPair.vic" }, // The button's icon
        { "LayerListSwing:acAllOn-NAME[ACTION]", "Alle an" },
        { "LayerListSwing:acAllOn-TTT[ACTION]", "Schaltet alle selektierten Layer an" },
        { "LayerListSwing:acAllOn-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOn.vic" },
        { "LayerListSwing:acAllOff-NAME[ACTION]", "Alle aus" },
        { "LayerListSwing:acAllOff-TTT[ACTION]", "Schaltet alle selektierten Layer aus" },
        { "LayerListSwing:acAllOff-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOff.vic" },
        { "LayerListSwing:acInvertFrozen-NAME[ACTION]", "Gefroren invertieren" },
        { "LayerListSwing:acInvertFrozen-TTT[ACTION]", "Invertiert den Gefroren-Status aller selektierten Layer" },
        { "LayerListSwing:acInvertFrozen-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DropSnowFlakePair.vic" },
        { "LayerListSwing:acAllThawed-NAME[ACTION]", "Alle tauen" },
        { "LayerListSwing:acAllThawed-TTT[ACTION]", "Setzt den Gefroren-Status aller selektierten Layer auf getaut" },
        { "LayerListSwing:acAllThawed-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Drop.vic" },
        { "LayerListSwing:acAllFrozen-NAME[ACTION]", "Alle gefrieren" },
        { "LayerListSwing:acAllFrozen-TTT[ACTION]", "Setzt den Status aller selektierten Layer auf gefroren" },
        { "LayerListSwing:acAllFrozen-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/SnowFlake.vic" },
        { "LayerListSwing:acAllVisible-NAME[ACTION]", "Alle anzeigen" },
        { "LayerListSwing:acAllVisible-TTT[ACTION]", "Macht alle selektierten Layer sichtbar (an und getaut)" },
        { "LayerListSwing:acAllVisible-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Eye.vic" },
        { "LayerListSwing:acRevert-NAME[ACTION]", "R\u00fccksetzen" },
        { "LayerListSwing:acRevert-TTT[ACTION]", "Stellt f\u00fcr alle selektierten Layer den in der Datei definierten Zustand wieder her" },
        { "LayerListSwing:acRevert-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Reset.vic" },
        { "LayerListSwing:acSelectAll-NAME[ACTION]", "Alle selektieren" },
        { "LayerListSwing:acSelectAll-TTT[ACTION]", "Selektiert alle Layer" },
        { "LayerListSwing:acSelectAll-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Okay.vic" },
        { "LayerListSwing:acSelectOn-NAME[ACTION]", "Angeschaltete selektieren" },
        { "LayerListSwing:acSelectOn-TTT[ACTION]", "Selektiert alle angeschalteten Layer" },
        { "LayerListSwing:acSelectOn-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOnOkay.vic" },
        { "LayerListSwing:acSelectOff-NAME[ACTION]", "Ausgeschaltete selektieren" },
        { "LayerListSwing:acSelectOff-TTT[ACTION]", "Selektiert alle ausgeschalteten Layer" },
        { "LayerListSwing:acSelectOff-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LampOffOkay.vic" },
        { "LayerListSwing:acSelectFrozen-NAME[ACTION]", "Gefrorene selektieren" },
        { "LayerListSwing:acSelectFrozen-TTT[ACTION]", "Selektiert all gefrorenen Layer" },
        { "LayerListSwing:acSelectFrozen-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/SnowFlakeOkay.vic" },
        { "LayerListSwing:acSelectThawed-NAME[ACTION]", "Getaute selektieren" },
        { "LayerListSwing:acSelectThawed-TTT[ACTION]", "Selektiert alle getauten Layer" },
        { "LayerListSwing:acSelectThawed-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DropOkay.vic" },
        { "LayerListSwing:tiBorder", "Layer:" },

        // Meta data display
        { "MetaDataDisplay:NoData-NAME[ACTION]", "Keine Metadaten gefunden." },
        { "MetaDataDisplay:Column:Data", "Datum" },
        { "MetaDataDisplay:Version:Format", "%0 (geschrieben von AutoCAD %1)" },
        { "MetaDataDisplay:UserProp:Format", "%0 (Nutzerdef. %1)" },
        { "MetaDataDisplay:Version", "Dateiformatversion" },
        { "MetaDataDisplay:Project", "Projekt" },
        { "MetaDataDisplay:Title", "Titel" },
        { "MetaDataDisplay:Subject", "Inhalt" },
        { "MetaDataDisplay:Author", "Autor" },
        { "MetaDataDisplay:Revision", "Revision" },
        { "MetaDataDisplay:Keywords", "Schl\u00fcsselworte" },
        { "MetaDataDisplay:Comments", "Kommentare" },
        { "MetaDataDisplay:LastSavedBy", "Zuletzt gesichert von" },
        { "MetaDataDisplay:HyperlinkBase", "Hyperlink-Basis" },
        { "MetaDataDisplay:TotalEditingDuration", "Gesamte Editierdauer (Tage)" },
        { "MetaDataDisplay:CreationDate", "Erzeugungsdatum" },
        { "MetaDataDisplay:LastSavedDate", "Datum der letzten Speicherung" },
        { "MetaDataDisplay:FingerPrintGUID", "Fingerprint-GUID" },
        { "MetaDataDisplay:VersionGUID", "Versions-GUID" },
        { "MetaDataDisplay:Latitude", "Geographische Breite" },
        { "MetaDataDisplay:Longitude", "Geograpphische L\u00e4nge" },
        { "MetaDataDisplay:NorthDirection", "Nordausrichtung" },

        // Several messages
        { "headWarning", "WARNUNG: " },

        // DXF tree
        { "tbDxfTreeBackward-NAME[ACTION]", "Zur\u00fcck" },
        { "tbDxfTreeBackward-TTT[ACTION]", "Geht zur\u00fcck zur letzten Selektion" },
        { "tbDxfTreeBackward-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Backward.vic" },

        { "tbDxfTreeForward-NAME[ACTION]", "Vorw\u00e4rts" },
        { "tbDxfTreeForward-TTT[ACTION]", "Geht vorw\u00e4rts zur n\u00e4chsten Selektion" },
        { "tbDxfTreeForward-ICON[ACTION]", "de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Forward.vic" },

        { "miSearchForHandle-NAME[ACTION]", "Handle suchen" },
        { "miSearchForHandle-TTT[ACTION]", "Selektiert ein Objekt \u00fcber sein Handle" },
        { "miSearchForHandle-MNEMO[ACTION]", "H" },
        { "titleSearchForHandle", "Nach Handle suchen" },

        { "miSearchForLine-NAME[ACTION]", "Zeile suchen" },
        { "miSearchForLine-TTT[ACTION]", "Selectiert ein Objekt anhand der Zeile in der Datei" },
        { "miSearchForLine-MNEMO[ACTION]", "Z" },
        { "titleSearchForLine", "Nach Zeile suchen" },

        { "menuSearchForType-NAME[ACTION]", "N\u00e4chstes Objekt vom Typ " },
        { "menuSearchForType-MNEMO[ACTION]", "T" },
        { "menuSearchForType-TTT[ACTION]", "Sucht nach dem n\u00e4chsten Objekt mit einem bestimmten Typ" },

        { "miTypeSearchAgain-NAME[ACTION]", "N\u00e4chstes %0-Objekt" },
        { "miTypeSearchAgain-MNEMO[ACTION]", "\u00e4" },
        { "miTypeSearchAgain-TTT[ACTION]", "Sucht nochmal nach einem Objekt mit dem angegebenen Typ" },

        { "miBackReferences-NAME[ACTION]", "Referenzen auf dieses Objekt" },
        { "miBackReferences-MNEMO[ACTION]", "R" },
        { "miBackReferences-TTT[ACTION]", "Sucht nach Referenzen auf das aktuelle Objekt" },
        { "questionCalcBackReferences", "Die R\u00fcckw\u00e4rtsreferenzen m\u00fcssen erst berechnet werden. Jetzt berechnen?" },
        { "titleCalcBackReferences", "R\u00fcckw\u00e4rtsreferenzen berechnen?" },
        { "msgNoBackReferences", "Es wurden keine Referenzen auf dieses Objekt gefunden." },
        { "titleNoBackReferences", "Keine Referenzen" },
        { "titleBackReferences", "R\u00fcckw\u00e4rtsreferenzen" },

        { "miAcisExplore-NAME[ACTION]", "ACIS-Daten untersuchen..." },
        { "miAcisExplore-MNEMO[ACTION]", "A" },
        { "miAcisExplore-TTT[ACTION]", "Zeigt einen Dialog mit ACIS-Daten dieses Objekts" },

        // Resources
        { "nodeResources", "Ressourcen" },
        { "nodeResourceXRefs", "Externe Zeichnungen" },
        { "nodeResourceFonts", "Fonts" },
        { "nodeResourceImages", "Bilder" },
        { "propXRef", "Externe Referenz" },
        { "propXRefRefPath", "Pfad in der Datei" },
        { "propXRefState", "Ladestatus" },
        { "propXRefRealPath", "Ladeort der Zeichnung" },
        { "propXRefLoadError", "Lade-Fehler" },
        { "propXRefReferenced", "Direkt genutzt" },
        { "propFontName", "Name des referenzierten Fonts" },
        { "propFontFont", "Tats\u00e4chlicher Font" },
        { "propFontLocation", "Ladeort des Fonts" },
        { "propFontSubst", "Ist dies ein Ersatzfont?" },
        { "propImgFileLocation", "Position des Bildes laut DXF" },
        { "propImgLoadLocation", "Tats\u00e4chliche Position des Bildes" },
        { "propImgLoadState", "Ladestatus des Bildes" },

        // Messages, error texts
        { "ttt.memory", "Speicherverbrauch: momentan/reserviert (maximal erlaubt: %0)" },

        { "error#FALLBACK", "Es ist ein Fehler aufgetreten: %1 (%2)" },
        { "error#" + FileNotFoundException.class.getName(), "Datei nicht gefunden: %0" },
        { "error#" + OutOfMemoryError.class.getName(), "Entschuldigung! Es ist nicht genug Speicher verf\u00fcgbar f\u00fcr diese Operation." },
        { "error#" + StackOverflowError.class.getName(), "Entschuldigung! Der interne Stapelspeicher reicht nicht aus f\u00fcr diese Operation." },
    };

    
    /**
     * ListResourceBundle calls this to get the key-value pairs when it first builds its lookup
     * table. Keys and values are read from this array, so each key must be a String.
     */
    @Override
    public Object[][] getContents()
    {
        // Returns the shared static array itself rather than a copy.
        return contents;
    }
}
