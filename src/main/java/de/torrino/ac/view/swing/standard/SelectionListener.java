/*
 * Receives the result node selected in ResultBrowserPanel, or null.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.ac.model.standard.ModelTreeNode;

public interface SelectionListener {
	void nodeSelected(ModelTreeNode node);
}
