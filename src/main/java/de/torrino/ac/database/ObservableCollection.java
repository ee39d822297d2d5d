package de.torrino.ac.database;

import java.util.Iterator;
import java.util.List;

/**
 * An iterable collection of database objects whose changes are reported to CollectionListeners.
 */
public interface ObservableCollection<T extends CopyTarget> extends Iterable<T>
{
	List<T> getItems();

	void addListener(CollectionListener<? super T> l);

	boolean removeListener(CollectionListener<? super T> listener);

    @Override
	Iterator<T> iterator();

	int size();

	boolean isEmpty();
}
