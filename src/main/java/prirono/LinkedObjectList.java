package prirono;

import java.util.NoSuchElementException;

/**
 * A linked list implementation with optimized recycling.
 */
public final class LinkedObjectList extends Waiter implements Container {


	/**
	 * Circular doubly linked list: head.prev is the last node, and head is null exactly when size
	 * is 0.
	 */
	private ListNode	head	= null;
	private int					size	= 0;

	/**
	 * Singly linked stack of released nodes that newNode reuses.
	 */
	private ListNode	freeHead	= null;
	private int					freeCount = 0;


	private final int			recycleRatio;
	private final int			recycleMin;

	/**
	 * Creates a new empty linked list
	 */
	public LinkedObjectList() {
	
		recycleRatio = 128;
		recycleMin = 8;

	}

	/**
	 * Creates a new linked list with the same content as the given list.
	 * 
	 * @param other
	 */
	public LinkedObjectList(LinkedObjectList other) {
		this();
		addAll(other);
	}

	/**
	 * Creates a new node which is not part of the list.
	 */
	private final ListNode newNode(Object value) {
		// size is counted here, before the node is linked, so callers must always link the node
		// they get.
		size++;
		if (freeCount == 0) return new ListNode(value);
		ListNode node = freeHead;
		freeHead = freeHead.next;
		freeCount--;
		node.value = value;
		return node;
	}

	/**
	 * Recycles a node.
	 */
	private final void releaseNode(ListNode node) {

		// Keeps at least recycleMin free nodes, or one per recycleRatio list entries.
		if (freeCount >= recycleMin && freeCount >= size / recycleRatio) return;
		freeCount++;
		node.next = freeHead;
		node.prev = null;
		node.value = null; // for GC
		freeHead = node;

	}

	/**
	 * Unlinks a node from the list. It must not be used after!
	 */
	private final void unlink(ListNode node) {
		// With a single node, its next and prev point to itself, so only head needs resetting.
		if (--size == 0)
			head = null;
		else {
			node.next.prev = node.prev;
			node.prev.next = node.next;
			if (head == node) head = head.next;
		}
		releaseNode(node);

	}

	/**
	 * Returns the node which is index'th from the beginning.
	 * 
	 * @param index
	 *          must be in 0..size-1
	 */
	private ListNode nodeAt(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException(new StringBuffer("Linkedlist does not have an entry ").append(index)
					.toString());
		ListNode node = head;
		// Walks forward only for the first quarter of the list; otherwise it goes backwards from
		// head, e.g. size 8 and index 6 takes 2 steps back.
		if (index <= size >>> 2) {
			int steps = index;
			while (steps != 0) {
				steps--;
				node = node.next;
			}

		} else {
			int steps = size - index;
			while (steps != 0) {
				steps--;
				node = node.prev;
			}
		}
		return (node);

	}

	/**
	 * Clears the list.
	 */
	public void clear() {
		// Nodes are not handed to the free list; they are just dropped.
		head = null;
		size = 0;

	}

	/**
	 * Current size of the list.
	 */
	public int size() {
		return size;
	}

	/**
	 * Checks whether the list is empty.
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	private boolean linkFirst(ListNode node) {
		head = node;
		node.next = node;
		node.prev = node;
		return true;

	}

	private boolean linkBeforeHead(ListNode node) {
		if (head == null) return linkFirst(node);
		node.next = head;
		node.prev = head.prev;
		head.prev = node;
		node.prev.next = node;
		return true;

	}

	/**
	 * Inserts an element at the end of the list.
	 */
	public boolean addLast(Object value) {
		return linkBeforeHead(newNode(value));
	}

	/**
	 * Inserts an element at the beginning of the list.
	 */
	public boolean addFirst(Object value) {
		ListNode node = newNode(value);
		boolean result;
		if (head == null) result = linkFirst(node);
		else {
			node.next = head;
			node.prev = head.prev;
			head.prev.next = node;
			head.prev = node;
			head = node;
			result = true;
		}
		return result;
	}

	/**
	 * Inserts an element at the end of the list.
	 */
	public boolean add(Object value) {
		return addLast(value);
	}

	/**
	 * Appends the elements of the given list to this list.
	 */
	public boolean addAll(LinkedObjectList other) {
		ListNode node = other.head;
		// The count is fixed beforehand, so adding a list to itself copies it once.
		for (int index = 0, count = other.size; index < count; index++) {
			addLast(node.value);
			node = node.next;
		}

		return other.size != 0;
	}

	public void addAllFrom(Container container) {
		int mode = ObjectHashMap.debugFlag;
		EntryIterator iterator = container.getRoot();

		for (boolean skipCheck = mode != 0; skipCheck || iterator.hasNext(); skipCheck = false) {
			addLast(iterator.next());
		}

	}

	/**
	 * Finds and returns the node which contains the value, compared with == or equals. Returns null if no such node
	 * is found.
	 */
	private final ListNode findNode(Object value) {
		int mode = ObjectHashMap.debugFlag;
		ListNode node = head;
		if (value == null) {
			int index = 0;
			for (boolean skipCheck = mode != 0; skipCheck || index < size; skipCheck = false) {
				if (node.value == null) return node;
				index++;
				node = node.next;
			}
			return null;
		}
		int index = 0;
		for (boolean skipCheck = mode != 0; skipCheck || index < size; skipCheck = false) {
			// Compares with == first, so the same instance matches even if equals says otherwise.
			if (value == node.value || value.equals(node.value)) return node;
			index++;
			node = node.next;
		}
		return null;
	}

	/**
	 * Returns the index'th element from the beginning.
	 */
	public Object get(int index) {
		return nodeAt(index).value;
	}

	/**
	 * Returns the first element. Throws exception if empty.
	 */
	public Object getFirst() {
		if (size == 0) throw new NoSuchElementException();
		else
			return head.value;
	}

	/**
	 * Removes the index'th element and returns it.
	 */
	public Object removeAt(int index) {
		ListNode node = nodeAt(index);
		Object value = node.value;
		unlink(node);
		return value;
	}

	/**
	 * Removes the first element and returns it. Throws NoSuchElementException if empty.
	 */
	public Object removeFirst() {
		if (size == 0) throw new NoSuchElementException();
		else
			return removeAt(0);
	}

	/**
	 * Removes the last element and returns it. Throws NoSuchElementException if empty.
	 */
	public Object removeLast() {
		if (size == 0) throw new NoSuchElementException();
		else
			return removeAt(size - 1);
	}

	/**
	 * Removes first occurence of the value. The equal method is used to compare.
	 */
	public boolean remove(Object value) {
		ListNode node = findNode(value);
		if (node == null) return false;
		unlink(node);
		return true;
	}

	/**
	 * Lists all elements.
	 */
	public String toString() {
		int mode = ObjectHashMap.debugFlag;
		if (size == 0) return "{}";
		StringBuffer buffer = new StringBuffer();
		ListNode node = head;
		buffer.append('{');
		int index = 0;
		// Appends every element but the last with a trailing comma, then the last one without.
		for (boolean skipCheck = mode != 0; skipCheck || index < size - 1; skipCheck = false) {
			buffer.append(node.value);
			buffer.append(',');
			index++;
			node = node.next;
		}

		buffer.append(node.value);
		buffer.append('}');
		return buffer.toString();
	}

	/**
	 * Copies all elements from the list into the given array.
	 * 
	 * @param buf
	 *          target array
	 * @param offset
	 *          first position written
	 * @return the number of elements.
	 */
	public int copyTo(Object[] buf, int offset) {
		int mode = ObjectHashMap.debugFlag;
		ListNode node = head;
		int index = 0;

		for (boolean skipCheck = mode != 0; skipCheck || index < size; skipCheck = false) {
			// buf must hold at least size entries starting from offset.
			buf[offset++] = node.value;
			index++;
			node = node.next;
		}

		return size;
	}

	public Object[] toArray() {
		Object[] values = new Object[size];
		copyTo(values, 0);
		return values;
	}

	/**
	 * Returns an iterator over the elements.
	 */
	public EntryIterator getRoot() {

		return new ChainIterator(this, 0);
	}

	static int sizeOf(LinkedObjectList list) {
		return list.size;
	}

	static ListNode nodeAt(LinkedObjectList list, int index) {
		return list.nodeAt(index);
	}

	static void unlinkNode(LinkedObjectList list, ListNode node) {
		list.unlink(node);
	}
}
