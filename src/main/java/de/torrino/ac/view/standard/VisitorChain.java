/*
 * Builds a chain of element visitors as a tree of pairs, where each pair passes an element to its
 * first part, then its second. combine and remove are static and return the new head, with null
 * standing for no visitor; visitAll skips a null head.
 */
package de.torrino.ac.view.standard;

import unnamed.PlanePoint;

/**
 * Combines two visitors
 *
 */
public class VisitorChain implements ElementVisitor {

    private final ElementVisitor first;
    private final ElementVisitor second;

    private VisitorChain(final ElementVisitor first, final ElementVisitor second) {
        this.first = first;
        this.second = second;
    }

    public static ElementVisitor combine(final ElementVisitor first, final ElementVisitor second) {
        // With a null first, the second is returned unwrapped, so adding one visitor to null
        // yields that visitor itself.
        return (first == null) ? second : new VisitorChain(first, second);
    }

    public static ElementVisitor remove(final ElementVisitor combination, final ElementVisitor visitor) {
        if (visitor == combination || combination == null) {
            return null;
        }
        if (combination instanceof VisitorChain) {
            return ((VisitorChain)combination).without(visitor);
        }
        return combination; // combination != visitor
    }

    private ElementVisitor without(final ElementVisitor visitor) {
        // Matching is by identity, and only the first match found is removed.
        if (visitor == first) return second;
        if (visitor == second) return first;
        final ElementVisitor ff = (first instanceof VisitorChain) ? ((VisitorChain)first).without(visitor) : first;
        final ElementVisitor fs = (second instanceof VisitorChain) ? ((VisitorChain)second).without(visitor) : second;
        // When nothing matched, this same chain is returned, so removing an unknown visitor leaves
        // the combination unchanged.
        return (first == ff && second == fs) ? this : new VisitorChain(ff, fs);
    }

    public static void visitAll(final ElementVisitor visitor, final PlanePoint element) {
        if (visitor != null) {
            visitor.visit(element);
        }
    }

    @Override
    public void visit(final PlanePoint element) {
        first.visit(element);
        second.visit(element);
    }
}
