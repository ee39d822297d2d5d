package de.torrino.ac.view.standard;

import unnamed.Point23;

/**
 * Ability to visit an element.
 *
 */
public interface ElementVisitor {

    /**
     * Called once per element; a VisitorChain forwards each call to both of its visitors.
     */
    void visit(Point23 element);

}
