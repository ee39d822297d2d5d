package de.torrino.ac.view.standard;

import unnamed.PlanePoint;

/**
 * Ability to visit an element.
 *
 */
public interface ElementVisitor {

    /**
     * Called once per element; a VisitorChain forwards each call to both of its visitors.
     */
    void visit(PlanePoint element);

}
