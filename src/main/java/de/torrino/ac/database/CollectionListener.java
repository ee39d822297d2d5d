/*
 * Callbacks a collection sends when an item is added, removed or replaced; getKey groups
 * listeners.
 */
package de.torrino.ac.database;

public interface CollectionListener<T extends CopyTarget>
{
	void onItemAdded(ObservableCollection<? extends T> list, T item);

	void onItemRemoved(ObservableCollection<? extends T> list, T item);

	void onItemReplaced(ObservableCollection<? extends T> list, T oldItem, T newItem);

    Object getKey();
}
