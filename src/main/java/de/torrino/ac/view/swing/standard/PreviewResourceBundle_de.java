/*
 * Supplies German texts for the same three preview keys; ResourceBundle.getBundle picks this
 * bundle for German locales by its _de suffix.
 */
package de.torrino.ac.view.swing.standard;

import java.util.ListResourceBundle;

/**
 * German resources for the preview manager.
 */
public class PreviewResourceBundle_de extends ListResourceBundle {

	/**
	 * Keys must match those of PreviewResourceBundle exactly, or lookups fall back to the default
	 * bundle's text.
	 */
	private static final Object[][] contents =
		{
			{"de.torrino.ac.view.swing.standard.PreviewManager#ttt#emptyFile", "Datei definiert keine nicht-leeren Anssichten"},
			{"de.torrino.ac.view.swing.standard.PreviewManager#ttt#fatFile", "<html>Datei ist zu groß.<br/>Anpassen unter Optionen > Einstellungen > Verschiedenes."},
			{"de.torrino.ac.view.swing.standard.PreviewManager#ttt#wait", "Warte auf Vorschauberechnung..."}
		};

	protected Object[][] getContents() {
		return contents;
	}

}
