package de.torrino.ac.database;

/**
 * Visitor for entities kept as proxies because their class is not known here.
 */
public interface ProxyEntityVisitor {
    /** Visits a proxy entity. */
    void visitProxyEntity(AcProxyEntity entity);
}
