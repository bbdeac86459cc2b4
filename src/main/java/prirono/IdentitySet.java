/*
 * A set built on ObjectHashMap, storing each element as a key mapped to one shared marker object.
 */
package prirono;

public final class IdentitySet implements Container
	{
	/**
	 * One value shared by all keys; only presence matters, and because it is non-null, a null
	 * returned from put means the key was new.
	 */
	private static final Object marker = new Object();

	private final ObjectHashMap map = new ObjectHashMap();

	public boolean addIfAbsent(Object key)
		{
		return (map.put(key, marker) == null);  // return true if added
		}

	public boolean contains(Object key)
		{
		return( map.containsKey(key));
		}
	public boolean addAll(Container other)
		{
		boolean any = false;
		// addAll returns true if at least one element of the other container was not yet present.
		EntryIterator iter = other.getRoot();
		while (iter.hasNext())
			{
			Object key = iter.next();
			any |= addIfAbsent(key);
			}
		return any;
		}

	public void clear()
		{
		map.clear();
		}

	public boolean remove(Object key)
		{
		return (map.remove(key) != null);    // return true if removed  
		}

	public EntryIterator getRoot() { return map.getRoot(); }

	public int size() { return map.size(); }

	public Object[] toArray() { return map.toArray(); }

	} // end of class
