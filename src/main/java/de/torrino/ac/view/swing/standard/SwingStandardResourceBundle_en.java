package de.torrino.ac.view.swing.standard;

/**
 * English resource bundle, using the entries of the default bundle.
 */
public class SwingStandardResourceBundle_en extends SwingStandardResourceBundle
	{
	}
