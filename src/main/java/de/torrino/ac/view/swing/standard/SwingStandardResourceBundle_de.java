/*
 * Supplies the German display texts and icon references for the Swing viewer's table headers, pick
 * results, view labels and toolbar actions, in the form a ListResourceBundle expects. One static
 * key/value table is the whole content, and getContents hands it to the inherited lookup code,
 * which turns it into a map on the first request for a key. ResourceBundle.getBundle chooses this
 * class for German locales through the _de suffix of its name. A key not listed here is looked up
 * in its parent bundles, ending at the base SwingStandardResourceBundle, and if no bundle has it,
 * getObject throws MissingResourceException.
 */
package de.torrino.ac.view.swing.standard;

import java.util.ListResourceBundle;

/**
 * The class adds nothing but its table, so getBundle creates it through the implicit public
 * no-argument constructor. Adding only constructors with parameters would stop this class from
 * being loaded as the bundle. Callers must ask for the exact full key because String keys match
 * case-sensitively and include every character of the bracketed suffix; for example,
 * pickState-NAME[ACTION] yields Auswahl durch Anklicken. Entries that share a prefix before the
 * first hyphen, such as zoomInState with its NAME, TTT and ICON keys, belong to one action. An
 * action need not have every variant, as resetRotCenterAction has no ICON key.
 */
public class SwingStandardResourceBundle_de extends ListResourceBundle
{
	/**
	 * Each row is a two-element array with a String key first and its value second. The inherited
	 * loader treats the first element as a String and throws NullPointerException for a null key
	 * or value, so every row needs both. ICON values keep one shape: a fully qualified class name,
	 * a vertical bar, then an absolute resource path, and the keys shared with the Portuguese
	 * bundle use the same paths. The MNEMO value S is the first letter of the button text
	 * Schließen. Umlauts and ß are written literally, so the file must be read with its real
	 * source encoding, while the degree sign in the rotate texts is written as a Unicode escape.
	 */
	private static final Object[][] entries =
		{
			/*
			 * Labels and other things
			 */
			{ "tableHeaderProperty",		"Eigenschaft" },
			{ "tableHeaderGroups",		"Gruppe(n)" },
			{ "tableHeaderValue",		"Wert" },
			{ "tableItemImage",		"Bild" },
			{ "tableEntryLinked",		"Anklicken zum Sehen ..." },
			{ "tableEntryMore1",		"%0... (Klicken für mehr)" },

			// resource keys for the copy action on the value table
			{ "miValueTableCopyCellValue-NAME[ACTION]",		"Zelleninhalt kopieren" },
			{ "miValueTableCopyCellValue-TTT[ACTION]",		"Kopiert den Inhalt der Zelle in die Zwischenablage" },
			
			{ "msgNoPickResults",		"Keine Treffer gefunden" },
			
			{ "PickResult.ButtonOk-NAME[ACTION]",				"Schließen" },
			{ "PickResult.ButtonOk-TTT[ACTION]",				"Schließt diesen Dialog" },
			{ "PickResult.ButtonOk-MNEMO[ACTION]",			"S" },

			{ "PickResult.ColorInfo", "Farbe" },
			{ "PickResult.EffectiveLayer", "Tatsächlicher Layer" },
			{ "PickResult.ModelBoundsMin", "Modelausdehnung: Minimale Ecke" },
			{ "PickResult.ModelBoundsMax", "Modelausdehnung: Maximale Ecke" },
			{ "PickResult.ModelBoundsExtent", "Modelausdehnung: Ausdehnung" },
			{ "PickResult.DxfGroups", "DXF-Gruppen" },

			{ "lbViews-NAME[ACTION]",					"Ansicht:" },
			{ "lbResetView-NAME[ACTION]",				"Rücksetzen auf:" },
			{ "lbResetViewXY-NAME[ACTION]",			"X-Y" },
			{ "lbResetViewYZ-NAME[ACTION]",			"Y-Z" },
			{ "lbResetViewXZ-NAME[ACTION]",			"X-Z" },
			{ "lbPrevious-NAME[ACTION]",				"Vorherige" },
			{ "lbNext-NAME[ACTION]",					"Nächste" },

			{ "perspectiveState-NAME[ACTION]",		"Perspektive" },
			{ "perspectiveState-TTT[ACTION]",		"Perspektivische Ansicht" },
			{ "perspectiveState-ICON[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Perspective.vic" },
			{ "projectionState-NAME[ACTION]",		"Parallelprojektion" },
			{ "projectionState-TTT[ACTION]",		"Parallelprojektionsansicht" },
			{ "projectionState-ICON[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Parallel.vic" },
			{ "rotateState-NAME[ACTION]",				"Rotieren (3D)" },
			{ "rotateState-TTT[ACTION]",				"Rotieren des Modells in 3D mit der Maus" },
			{ "rotateState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Rotate3D.vic" },
			{ "pickState-NAME[ACTION]",				"Auswahl durch Anklicken" },
			{ "pickState-TTT[ACTION]",					"Gibt Information über ein angeklicktes Entity aus" },
			{ "pickState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Hand.vic" },
			{ "zoomInState-NAME[ACTION]",				"Hineinzoomen" },
			{ "zoomInState-TTT[ACTION]",				"Hineinzoomen durch Auswahl eines Ausschnitts" },
			{ "zoomInState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ZoomIn.vic" },
			{ "zoomOutState-NAME[ACTION]",			"Herauszoomen" },
			{ "zoomOutState-TTT[ACTION]",				"Herauszoomen durch Auswahl eines Ausschnitts" },
			{ "zoomOutState-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ZoomOut.vic" },
			{ "scaleState-NAME[ACTION]",				"Skalieren" },
			{ "scaleState-TTT[ACTION]",				"Skalieren der Ansicht durch Bewegen der Maus" },
			{ "scaleState-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Zoom.vic" },
			{ "distanceState-NAME[ACTION]",			"Entfernung" },
			{ "distanceState-TTT[ACTION]",			"Verändern der Entfernung zum Modell durch Bewegen der Maus" },
			{ "distanceState-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Distance.vic" },
			{ "panState-NAME[ACTION]",					"Verschieben" },
			{ "panState-TTT[ACTION]",					"Verschieben der Ansicht durch Bewegen der Maus" },
			{ "panState-ICON[ACTION]",					"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Pan.vic" },

			{ "resetAction-NAME[ACTION]",				"Rücksetzen" },
			{ "resetAction-TTT[ACTION]",				"In den Ursprungszustand zurückversetzen" },
			{ "resetAction-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Reset.vic" },
			{ "forwardAction-NAME[ACTION]",			"Vorwärts" },
			{ "forwardAction-TTT[ACTION]",			"Geht in der Ansichtenliste voran" },
			{ "forwardAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Forward.vic" },
			{ "backwardAction-NAME[ACTION]",			"Rückwärts" },
			{ "backwardAction-TTT[ACTION]",			"Geht in der Ansichtenliste zurück" },
			{ "backwardAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Backward.vic" },
			{ "rotateCcwAction-NAME[ACTION]",		"Rotieren 90\u00B0 links" },
			{ "rotateCcwAction-TTT[ACTION]",			"Rotiert die Ansicht  90\u00B0 gegen den Uhrzeigersinn" },
			{ "rotateCcwAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/RotateCCW.vic" },
			{ "rotateCwAction-NAME[ACTION]",			"Rotieren 90\u00B0 rechts" },
			{ "rotateCwAction-TTT[ACTION]",			"Rotiert die Ansicht 90\u00B0 im Uhrzeigersinn" },
			{ "rotateCwAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/RotateCW.vic" },
			{ "rotateAnyState-NAME[ACTION]",			"Rotieren" },
			{ "rotateAnyState-TTT[ACTION]",			"Um beliebige Winkel drehen durch Ziehen der Maus" },
			{ "rotateAnyState-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Rotate2D.vic" },
			
			{ "fitToSizeAction-NAME[ACTION]",			"Einpassen" },
			{ "fitToSizeAction-TTT[ACTION]",			"Passt die Ansicht ins Fenster ein" },
			{ "fitToSizeAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/FitToSize.vic" },

			{ "clearSelectionAction-NAME[ACTION]",	"Treffer Löschen" },
			{ "clearSelectionAction-TTT[ACTION]",		"Entfernt die angeklickten Elemente" },
			{ "clearSelectionAction-ICON[ACTION]",	"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Close.vic" },

			{ "resetRotCenterAction-NAME[ACTION]",	"Rotationszentrum zurücksetzen" },
			{ "resetRotCenterAction-TTT[ACTION]",	"Setzt das Rotationszentrum wieder in die Mitte" },
			
			{ "displayModeWireframeState-NAME[ACTION]",	"Flächen nicht füllen" },
			{ "displayModeWireframeState-ICON[ACTION]",	"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DisplayWireframe.vic" },
			{ "displayModeWireframeState-TTT[ACTION]",	"Zeigt Flächen ungefüllt (besser für 3D)" },
			{ "displayModeFilledState-NAME[ACTION]",		"Flächen füllen" },
			{ "displayModeFilledState-ICON[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/DisplayFilled.vic" },
			{ "displayModeFilledState-TTT[ACTION]",		"Zeigt bestimmte Flächen gefüllt (ungeeignet für 3D-Modus)" },
			{ "lineWeightOn-NAME[ACTION]",				"Linienweite anzeigen" },
			{ "lineWeightOn-ICON[ACTION]",				"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LineWeightsOn.vic" },
			{ "LineWeightOn-ICON-INACT[ACTION]",		"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/LineWeightsOff.vic" },
			{ "lineWeightOn-TTT[ACTION]",					"Schaltet die Anzeige von Linienweite an oder aus" },

			{ "showInvisible-NAME[ACTION]",	"Unsichtbare Entities anzeigen" },
			{ "showInvisible-ICON[ACTION]",	"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Eye.vic" },
			{ "showInvisible-ICON-INACT[ACTION]",	"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/ClosedEye.vic" },
			{ "showInvisible-TTT[ACTION]",	"Schaltet die Anzeige von unsichtbaren Entities an oder aus" },

			{ "pmtTextSearchSettings",			"Einstellungen Textsuche" },
			{ "textSearchAction-NAME[ACTION]",			"Suchen" },
			{ "textSearchAction-ICON[ACTION]",			"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Binoculars2.vic" },
			{ "textSearchAction-TTT[ACTION]",			"Text eintippen und Enter drücken zum Suchen, Kontextmenü für Einstellungen nutzen" },

			{ "actionCopyToClipboard-NAME[ACTION]",	"Kopieren" },
			{ "actionCopyToClipboard-ICON[ACTION]",	"de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/Copy.vic" },
			{ "actionCopyToClipboard-TTT[ACTION]",		"Kopiert die momentane Ansicht als Bild in die Zwischenablage" },
			{ "actionCopyToClipboard-ACCEL[ACTION]",	"Ctrl-C" },
			
			{ "actionPaperSize-NAME[ACTION]",			"Papiergrößenanzeige" },
			{ "actionPaperSize-TTT[ACTION]",				"Zeigt an, welcher Teil der Ansicht beim Drucken aufs Papier gelangt" },
			{ "actionPaperSize_P-NAME[ACTION]",			"Papiergrößenanzeige (Hochformat)" },
			{ "actionPaperSize_P-TTT[ACTION]",			"Zeigt an, welcher Teil der Ansicht beim Drucken im Hochformat aufs Papier gelangt" },
			{ "actionPaperSize_L-NAME[ACTION]",			"Papiergrößenanzeige (Querformat)" },
			{ "actionPaperSize_L-TTT[ACTION]",			"Zeigt an, welcher Teil der Ansicht beim Drucken im Querformat aufs Papier gelangt" },
			{ "actionPaperSize_C-NAME[ACTION]",			"Papermittenanzeige" },
			{ "actionPaperSize_C-TTT[ACTION]",			"Zeigt den Druckmittelpunkt der Zeichnung an" },
			{ "actionPaperSize_PC-NAME[ACTION]",		"Papiergrößenanzeige (Hochformat)" },
			{ "actionPaperSize_PC-TTT[ACTION]",			"Zeigt an, welcher Teil der Ansicht beim Drucken im Hochformat aufs Papier gelangt" },
			{ "actionPaperSize_LC-NAME[ACTION]",		"Papiergrößenanzeige (Querformat)" },
			{ "actionPaperSize_LC-TTT[ACTION]",			"Zeigt an, welcher Teil der Ansicht beim Drucken im Querformat aufs Papier gelangt" },
			{ "actionPaperSize_PL-NAME[ACTION]",		"Papiergrößenanzeige" },
			{ "actionPaperSize_PL-TTT[ACTION]",			"Zeigt an, welcher Teil der Ansicht beim Drucken im Hochformat oder Querformat aufs Papier gelangt" },
			{ "actionPaperSize_PLC-NAME[ACTION]",		"Papiergrößenanzeige" },
			{ "actionPaperSize_PLC-TTT[ACTION]",		"Zeigt an, welcher Teil der Ansicht beim Drucken im Hochformat oder Querformat aufs Papier gelangt" },

			{ "ppTextSearchBackward-NAME[ACTION]",			"Rückwärts suchen" },
			{ "ppTextSearchCaseSensitive-NAME[ACTION]",	"Groß-/Kleinschreibung beachten" },
			{ "ppTextSearchMatchWord-NAME[ACTION]",		"Nur ganze Wörter" },

			{ "cbModelView-TTT[ACTION]",				"Benannte Ansichten: Erlaubt die Auswahl einer in der Datei definierten Ansicht." },

			{ "infBoundsMin", "Modellausdehnung (Minimum)" },
			{ "infBoundsMax", "Modellausdehnung (Maximum)" },
			{ "infBoundsExt", "Modellausdehnung (Größe)" },

			{ "markerUnsupported", "(nicht unterstützt)" }
		};
	
	/**
	 * Called by the inherited ListResourceBundle code when the first key is looked up or the keys
	 * are enumerated; the rows are then copied into a lookup map that serves all later requests of
	 * this instance. Because getBundle caches bundle instances, this normally runs once per
	 * bundle. The paper size rows show that the table may repeat texts under different keys:
	 * actionPaperSize_PC carries the same name and text as actionPaperSize_P, and
	 * actionPaperSize_LC the same as actionPaperSize_L, so each of these variant keys resolves
	 * here without going to a parent bundle.
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the static array itself, not a copy, so every instance of this class reads the
		// same rows. Row order does not affect lookup, since the inherited code reads the rows
		// into a map keyed by the String key; the grouping by comments is only for readers of this
		// file. Values come back unchanged, so the tableEntryMore1 text still holds its %0 token
		// as written.
		return entries;
	}
}
