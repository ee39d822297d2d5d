/*
 * Marker type combining Described and ReaderNode for block-insertable elements.
 */
package de.torrino.ac.database;

import unnamed.ReaderNode;

public interface BlockInsertable extends Described, ReaderNode
{
}
