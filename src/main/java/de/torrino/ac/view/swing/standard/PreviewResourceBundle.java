/*
 * Supplies the default-language texts for three preview tooltip keys; ResourceBundle lookup falls
 * back to these when a locale-specific bundle lacks a key.
 */
package de.torrino.ac.view.swing.standard;

import java.util.ListResourceBundle;

/**
 * Resources for the preview manager.
 */
public class PreviewResourceBundle extends ListResourceBundle {

	/**
	 * The fatFile text starts with <html> so that Swing renders its line break.
	 */
	private static final Object[][] contents =
		{
			{"de.torrino.ac.view.swing.standard.PreviewManager#ttt#emptyFile", "File has no non-empty view"},
			{"de.torrino.ac.view.swing.standard.PreviewManager#ttt#fatFile", "<html>File is too large.<br/>See Options > Settings > Miscellaneous for changing the maximum allowed size."},
			{"de.torrino.ac.view.swing.standard.PreviewManager#ttt#wait", "Waiting for preview calculation..."}
		};

	protected Object[][] getContents() {
		return contents;
	}

}
