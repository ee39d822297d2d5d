package de.torrino.ac.database;

/**
 * Visitor for entities kept as proxies because their class is not known here.
 */
public interface ProxyEntityVisitor extends EntityVisitor {
    /** Visits a proxy entity. */
    void visitProxyEntity(AcProxyEntity entity);

    // Each overload of EntityVisitor leads to the method above for its class.
    @Override
    default void visit(AcProxyEntity entity) {
        // Implementers override only visitProxyEntity; this default routes the common visit call
        // there.
        visitProxyEntity(entity);
    }
}
