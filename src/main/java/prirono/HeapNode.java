package prirono;

/**
 * Interface for items that can be stored in an indexed heap
 */
public interface HeapNode {

	/**
	 * @return <code>true</code> if the item's owner is the specified object
	 *         (usually an IndexedHeap)
	 */
	public boolean isOwnedBy(Object heap);

	/**
	 * Set the owner of the item, or <code>null</code> when it is removed.
	 * 
	 * @param owner
	 */
	public void setOwner(Object owner);

	/**
	 * Set the position of the item
	 */
	public void setIndex(int position);

	/**
	 * @return The position of the item in the heap, starting from 1
	 */
	public int getIndex();

	/**
	 * @return The value compared when ordering the heap
	 */
	public Object getKey();

	/**
	 * @return The value stored with the key
	 */
	public Object getValue();

}
