/*
 * Declares an interface that adds no members to ObjectVisitor.
 */
package de.torrino.ac.database;

public interface LinkedEntity extends ObjectVisitor {

}
