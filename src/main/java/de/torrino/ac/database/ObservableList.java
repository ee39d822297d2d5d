/*
 * A list of drawing objects that reports each addition, removal and replacement to registered
 * listeners. Items are held in a SynchronizedList. Listeners sit in a map from each listener's key
 * to a synchronized group, so a whole group can be dropped by key. Items added through addItem are
 * checked against the owning drawing. attach registers the drawing as a listener and activates
 * items; detach drops that key's group and deactivates them.
 */
package de.torrino.ac.database;

import de.torrino.cad.BackReferenceLostError;
import de.torrino.cad.Drawing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.Lists;
import unnamed.Ref;
import unnamed.SynchronizedList;

public class ObservableList<T extends CopyTarget> implements ObservableCollection<T>
{

	/**
	 * Points back to the owning drawing; getDocument throws BackReferenceLostError when it yields
	 * null.
	 */
	private final transient Ref<Drawing> context;
	protected List<T> items;


	public ObservableList(Drawing drawing)
	{
		this(drawing, new LinkedList<>());
	}

	public ObservableList(Drawing drawing, int initialCapacity)
	{
		this(drawing, new ArrayList<>(initialCapacity));
	}

	public ObservableList(ObservableList<T> other, DatabaseSession session)
	{
		// The new list is sized to the source. Each copy made by item.visit(session) goes through
		// addItem, so it is checked and announced.
		this(session.getDrawing(), other.items.size());

		for (CopyTarget<?> item : other.items)
		{
			//noinspection unchecked
			addItem((T) item.visit(session));
		}
	}

	protected ObservableList(Drawing drawing, List<T> items)
	{
		context = drawing.getListeners();
		// A list that is already a SynchronizedList is kept as is instead of being wrapped again.
		this.items = items instanceof SynchronizedList ? items : new SynchronizedList<>(items);
	}

	public Drawing getDocument()
	{
		final Drawing document = context.get();
		if (document == null)
		{
			throw new BackReferenceLostError();
		}
		return document;
	}

	/**
	 * Returns an unmodifiable list of all items
	 *
	 * @return value
	 */
	@Override
	public List<T> getItems()
	{
		return Collections.unmodifiableList(items);
	}

	/**
	 * Appends the item and reports it to the listeners.
	 *
	 * @param item the item to add
	 */
	public void add(T item)
	{
		addItem(item);
	}

	protected void addItem(T item)
	{
		AbstractDbObject.assertDrawing(getDocument(), item);

		items.add(item);
		fireAdded(item);
	}

	public boolean removeItem(T item)
	{
		return removeItemInternal(item);
	}

	protected boolean removeItemInternal(T item)
	{
		final boolean removed = items.remove(item);
		if (removed)
		{
			fireRemoved(item);
		}
		return removed;
	}

	protected boolean addIfAbsent(T item)
	{
		// Presence is judged by indexOf, so an item equal to one already held blocks the add.
		if (items.indexOf(item) < 0)
		{
			addItem(item);
			return true;
		}
		return false;
	}

	protected void replaceItem(T oldItem, T newItem)
	{
		final int indexOf = items.indexOf(oldItem);
		if (indexOf < 0)
		{
			addItem(newItem);
		}
		else
		{
			items.set(indexOf, newItem);
			fireReplaced(oldItem, newItem);
		}
	}

	// listeners stuff

	// listeners grouped by their key
	private final Map<Object, Collection<CollectionListener<? super T>>> listeners = new HashMap<>();

	@Override
	public void addListener(CollectionListener<? super T> listener)
	{
		synchronized (listeners)
		{
			// Listeners with the same key share one group, which is created on first use.
			Collection<CollectionListener<? super T>> list = listeners.get(listener.getKey());
			if (list == null)
			{
				list = Lists.synchronizedOf(new LinkedList<>());
				listeners.put(listener.getKey(), list);
			}

			list.add(listener);
		}
	}

	@Override
	public boolean removeListener(CollectionListener<? super T> listener)
	{
		synchronized (listeners)
		{
			Collection<CollectionListener<? super T>> list = listeners.get(listener.getKey());
			if (list != null)
			{
				final boolean removed = list.remove(listener);
				// An emptied group is dropped, so its key no longer counts toward clear's check
				// for listeners.
				if (removed && list.isEmpty())
				{
					listeners.remove(listener.getKey());
				}
				return removed;
			}
		}
		return false;
	}

	public boolean removeListenersFor(Object key)
	{
		synchronized (listeners)
		{
			return listeners.remove(key) != null;
		}
	}

	protected void fireAdded(T item)
	{
		final Collection<Collection<CollectionListener<? super T>>> values;
		synchronized (listeners)
		{
			// The groups are copied under the lock, and each group is copied again before
			// iterating. A callback can therefore add or remove listeners without disturbing this
			// loop.
			values = new ArrayList<>(listeners.values());
		}
		for (Collection<CollectionListener<? super T>> listener : values)
		{
			for (CollectionListener<? super T> l : new ArrayList<>(listener))
			{
				//noinspection unchecked
				l.onItemAdded(this, item);
			}
		}
	}

	protected void fireRemoved(T item)
	{
		final Collection<Collection<CollectionListener<? super T>>> values;
		synchronized (listeners)
		{
			values = new ArrayList<>(listeners.values());
		}
		for (Collection<CollectionListener<? super T>> listener : values)
		{
			for (CollectionListener<? super T> l : new ArrayList<>(listener))
			{
				//noinspection unchecked
				l.onItemRemoved(this, item);
			}
		}
	}

	protected void fireReplaced(T oldItem, T newItem)
	{
		final Collection<Collection<CollectionListener<? super T>>> values;
		synchronized (listeners)
		{
			values = new ArrayList<>(listeners.values());
		}
		for (Collection<CollectionListener<? super T>> listener : values)
		{
			for (CollectionListener<? super T> l : new ArrayList<>(listener))
			{
				//noinspection unchecked
				l.onItemReplaced(this, oldItem, newItem);
			}
		}
	}

	/**
	 * Clears all items, informing listeners about each removed item.
	 */
	public void clear()
	{
		// without listeners there is nobody to inform
		final boolean empty;
		synchronized (listeners)
		{
			empty = listeners.isEmpty();
		}

		if (!empty)
		{
			// Items are cleared before any removal event, so listeners already see an empty list;
			// with no listeners the snapshot is skipped.
			List<T> allItems = new ArrayList<>(items);
			items.clear();

			for (T item : allItems)
			{
				fireRemoved(item);
			}
		}
		else
		{
			items.clear();
		}
	}

	public void attach()
	{
		//noinspection unchecked
		addListener((CollectionListener<T>) getDocument());
		for (CopyTarget<?> item : new ArrayList<>(items))
		{
			item.activate();
		}
	}

	public void detach()
	{
		// Drops the whole group keyed by the drawing object itself, whatever listeners it holds.
		removeListenersFor(getDocument());
		for (CopyTarget<?> item : items)
		{
			//noinspection unchecked
			item.deactivate();
		}
	}

	@Override
	public Iterator<T> iterator()
	{
		return items.iterator();
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public void renumber()
	{
		//noinspection unchecked
		renumberAll((Iterable) this);
	}

	void ensureCapacity(int max)
	{
		if (items.size() >= max)
		{
			return;
		}
		if (items instanceof ArrayList)
		{
			((ArrayList) items).ensureCapacity(max);
			return;
		}
		// A list that is not an ArrayList is replaced only while empty, so no items are lost; a
		// filled list keeps its type.
		if (items.isEmpty())
		{
			items = new SynchronizedList<>(new ArrayList<T>(max));
		}
	}

	static public void renumberAll(Iterable<? extends CopyTarget<?>> items)
	{
		// Handles are taken in iteration order, and their current values are sorted ascending and
		// handed back in that order. For example, handles valued 7, 3, 5 become 3, 5, 7, keeping
		// the same set of values.
		final List<Handle> toRenumber = Lists.map(items, CopyTarget.TO_HANDLE);
		final List<Long> oldValues = Lists.mapInto(new ArrayList<Long>(toRenumber.size()), toRenumber, Handle::getValue);
		Collections.sort(oldValues);
		int index = 0;
		for (Handle handle : toRenumber)
		{
			final long value = oldValues.get(index++);
			handle.setValue(value);
		}
	}
}
