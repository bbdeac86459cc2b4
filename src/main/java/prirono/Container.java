/*
 * Read-only view of a collection: root iterator, size and array form.
 */
package prirono;

public interface Container {

  EntryIterator getRoot();

  int size();

  Object[] toArray();

}
