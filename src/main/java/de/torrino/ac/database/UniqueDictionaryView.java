/*
 * Presents a Dictionary's entries as a collection of objects of one element type, each keyed by
 * its entry name. Size, emptiness and name lookups query the dictionary on every call. Iteration
 * and array conversion build a fresh list through toList, so they work on a snapshot. Adding
 * registers an element under its own name, using the dictionary's hard-owner setting, and makes
 * the dictionary its owner. Removing and clearing reset the owner of each removed object to null.
 * retainAll is not supported.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import unnamed.ComposableFunction;
import unnamed.Lists;

/**
* A view on a {@link Dictionary} as a collection of named objects.
*/
public class UniqueDictionaryView<T extends CopyTarget<T> & NamedEntity> implements NamedCollection {
   private final Dictionary dictionary;
   private final Class<T> elementType;

   /**
    * Create a new view.
    *
    * @param dict   the underlying dictionary
    * @param elementType class of the stored objects
    */
   public UniqueDictionaryView(Dictionary dict, Class<T> elementType) {
      dictionary = dict;
      this.elementType = elementType;
   }

   @Override
   public int size() {
      return dictionary.getEntries().size();
   }

   @Override
   public boolean isEmpty() {
      return dictionary.getEntries().isEmpty();
   }

   @Override
   public boolean contains(Object o) {
      // The cast means an argument that is not a NamedEntity throws ClassCastException.
      NamedEntity obj = (NamedEntity)o;
      Dictionary.Entry entry = dictionary.getEntries().get(obj.getEntryName());
      if (entry == null) {
         // no entry for object name -> non-existing object
         return false;
      }
      // Membership requires the very instance stored under that name; an equal object with the
      // same name does not count.
      return (entry.getObject() == o);     // same (syntactically) object
   }

   @Override
   public Iterator<T> iterator() {
      return toList().iterator();
   }

   private ArrayList<T> toList() {
      // Each entry's object is fetched with elementType and collected into a new list sized to the
      // current entry count.
      return Lists.mapInto(new ArrayList(size()), dictionary.getEntries().values(), (ComposableFunction<CopyTarget, Dictionary.Entry>) entry -> entry.getObject(elementType), null);
   }

   @Override
   public Object[] toArray() {
      return toList().toArray();
   }

   @Override
   public Object[] toArray(Object[] dest) {
      return toList().toArray(dest);
   }

   public boolean addUnique(T element) {
      // What happens to an existing entry with the same name is left to Dictionary.addEntry.
      // Because the method always returns true, addAll reports true for any non-empty collection.
      dictionary.addEntry(element.getEntryName(), element, dictionary.isHardOwner());
      element.setOwnerObject(dictionary);
      return true;
   }

   @Override
   public boolean remove(Object o) {
      // Removal first finds the object's name and then removes that entry. A null from either step
      // means nothing was removed. Otherwise the owner reached through the returned handle is
      // detached.
      String name = dictionary.findEntryName((CopyTarget) o);
      if (name == null) return false;
      Handle handle = dictionary.removeEntry(name);
      if (handle == null) return false;
      handle.getOwner().setOwnerObject((CopyTarget) null);
      return true;
   }

   @Override
   public boolean containsAll(Collection c) {
      return toList().containsAll(c);
   }

   @Override
   public boolean addAll(Collection c) {
      // Unchecked cast
      @SuppressWarnings("unchecked")
      Collection<? extends T> tmpCollection = (Collection<? extends T>)c;
      boolean result = false;
      for (T e : tmpCollection) {
         if (addUnique(e)) result = true;
      }
      return result;
   }

   @Override
   public boolean removeAll(Collection c) {
      boolean result = false;
      for (Object o : c) {
         if (remove(o)) result = true;
      }
      return result;
   }

   @Override
   public boolean retainAll(Collection c) {
      throw new UnsupportedOperationException("No retainAll() for UniqueDictionaryView");
   }

   @Override
   public void clear() {
      // The snapshot is taken before the entries are cleared, so each owner can still be reached
      // and detached. Entries without a handle object are skipped.
      Dictionary.Entry[] snapshot = dictionary.toEntryArray();

      for (Dictionary.Entry entry : snapshot) {
         Handle handle = entry.getHandleObject();
         if (handle != null) handle.getOwner().setOwnerObject((CopyTarget) null);
      }
      dictionary.clearEntries();
   }

   @Override
   public T getByName(String name) {
      return dictionary.getEntryObject(name, elementType);
   }

   @Override
   public boolean add(Object t) {
      // Unchecked cast
      @SuppressWarnings("unchecked")
      T tmpT = (T) t;
      return addUnique(tmpT);
   }
}
