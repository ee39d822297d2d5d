package de.torrino.ac.database;

import java.util.Iterator;
import java.util.List;

/**
 * An iterable collection of database objects whose changes are reported to CollectionListeners.
 */
public interface ObservableCollection<T extends CopyTarget> extends Iterable<T>, ObjectContainer<T>
{
	List<T> getItems();

	void addListener(CollectionListener<? super T> l);

	boolean removeListener(CollectionListener<? super T> listener);

	/** Registers an object listener like any collection listener. */
	@Override
	default void addListener(ObjectListener<? super T> listener)
	{
		addListener((CollectionListener<? super T>) listener);
	}

	/** Removes an object listener like any collection listener. */
	@Override
	default void removeListener(ObjectListener<? super T> listener)
	{
		removeListener((CollectionListener<? super T>) listener);
	}

    @Override
	Iterator<T> iterator();

	int size();

	boolean isEmpty();
}
