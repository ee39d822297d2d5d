package de.torrino.util;

/**
 * A source of items of a type.
 *
 * @param <T> the type of the items
 */
public interface ItemSource<T> {
}
