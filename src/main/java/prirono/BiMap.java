package prirono;

/**
 * A one-to-one map. forward and backward must always hold the same pairs in reverse.
 */
public class BiMap
{
  ObjectHashMap forward = new ObjectHashMap();
  ObjectHashMap backward = new ObjectHashMap();

  public void clear()
  {
    this.forward.clear();
    this.backward.clear();
  }

  public int size()
  {
    return this.forward.size();
  }

  /**
   * Duplicate keys and duplicate values are both rejected, keeping the mapping invertible. Replace
   * a pair by removing it first.
   */
  public void put(Object key, Object value)
  {
    Assert.ensure(!this.forward.containsKey(key));
    Assert.ensure(!this.backward.containsKey(value));
    this.forward.put(key, value);
    this.backward.put(value, key);
  }

  public boolean remove(Object key)
  {
    if (!this.forward.containsKey(key))
      return false;
    // Removes the reverse entry through the value the forward map held, so both sides stay in
    // step.
    this.backward.remove(this.forward.remove(key));
    return true;
  }

  public Object getByKey(Object key)
  {
    return this.forward.get(key);
  }

  public Object getByValue(Object value)
  {
    return this.backward.get(value);
  }
}
