package de.torrino.ac.database;

import de.torrino.cad.Drawing;

/**
 * An {@link ObservableList} of database objects that holds each object at most once.
 *
 * @param <E> the type of the objects
 */
public class ObjectSet<E extends CopyTarget<E>> extends ObservableList<E>
{
	/**
	 * Creates an empty set for objects of the drawing.
	 */
	public ObjectSet(Drawing drawing)
	{
		super(drawing);
	}

	/**
	 * Creates a set of the copies of the other set's objects made through the session.
	 */
	public ObjectSet(ObjectSet<E> other, DatabaseSession session)
	{
		super(other, session);
	}

	/**
	 * Adds the object unless the set already holds it.
	 */
	@Override
	public void add(E item)
	{
		// Adding an object the set already holds changes nothing.
		addIfAbsent(item);
	}
}
