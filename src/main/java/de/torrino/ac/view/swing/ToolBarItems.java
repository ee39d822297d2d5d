package de.torrino.ac.view.swing;

import de.torrino.gimmicks.resources.IconConstants;

import java.util.Collection;

/**
 * Liefert die Elemente, aus denen eine {@link ActionToolBar} aufgebaut wird.
 */
@SuppressWarnings( "unused" )
public interface ToolBarItems extends IconConstants
    {
    /**
     * Each collection feeds one section of the tool bar; null entries become separators.
     */
    Collection<Object> getToolItems();
    Collection<Object> getMouseActionItems();
    Collection<Object> getViewTypeItems();
    Collection<Object> getHistoryItems();
    Collection<Object> getTrailingItems();
    }
