/*
 * Maps object keys to primitive long values with separate chaining, storing a null key under a
 * private sentinel and answering defaultValue for any absent key. put and remove keep count and a
 * running hash, the XOR of stored key hashes, which serve as hashCode and as a quick reject in
 * equals. put calls resize once count reaches threshold times loadFactor, and resize relinks every
 * entry into a new table placed by indexFor.
 */
package prirono;

public class LongValueHashMap {

	private static final Object NULL_KEY = new Object();
	private final long defaultValue;
	private final float loadFactor;
	private int threshold;
	private int size;
	volatile LongHashEntry[] table;
	volatile int count;
	/**
	 * XOR of every stored key's hash over the constructor's seed; adding and then removing a key
	 * restores it.
	 */
	volatile int hash;

	// Grows the table and rehashes every node into it.
	public void resize(){
		int flag = ObjectHashMap.debugFlag;

		// The new threshold is also the new table length: for example 17 becomes 33, and the max
		// keeps at least 2 slots.
		this.threshold = Math.max(2, 2 * this.threshold - 1);
		LongHashEntry[] oldTable = this.table;
		this.table = new LongHashEntry[this.threshold];
		int index = 0;
		boolean checkBound;
		if(flag != 0){
			checkBound = false;
		} else {
			checkBound = true;
		}

		while(true) {
			if(checkBound) {
				if(index >= oldTable.length) {
					return;
				}
				checkBound = false;
				continue;
			}

			LongHashEntry entry = oldTable[index];
			boolean checkEntry;
			if(flag != 0){
				checkEntry = false;
			} else {
				checkEntry = true;
			}

			while(true) {
				if(checkEntry) {
					if(entry == null) {
						++index;
						checkBound = true;
						break;
					}
					checkEntry = false;
					continue;
				}

				// next is saved before relinking because the entry is pushed onto the head of its
				// new bucket, overwriting entry.next; chains come out in reverse order.
				LongHashEntry next = entry.next;
				int slot = this.indexFor(entry.hash);
				entry.next = this.table[slot];
				this.table[slot] = entry;
				entry = next;
				checkEntry = true;
			}
		}

	}

	/**
	 * Java's % keeps the sign of a negative hash, so the length is added back; for example hash -5
	 * with 17 slots gives -5, then 12.
	 */
	private int indexFor(int keyHash) {
		int index;
		return (index = keyHash % this.table.length) < 0 ? index + this.table.length : index;
	}

	public boolean matchesDefault(long value) {
		if(value != defaultValue) {
			return false;
		}
		return true;
	}

	/**
	 * With capacity 17 and load factor 0.75, the first resize comes on the 13th new key, since 13
	 * >= 12.75.
	 */
	public LongValueHashMap(long defaultValue) {
		this(defaultValue, 17, 0.75F);
	}

	public LongValueHashMap(long defaultValue, int capacity, float loadFactor) {
		this.size = 0;
		this.count = 0;
		this.hash = 1052688;
		// The threshold is at least 1, but the table uses capacity as given, so it must be positive.
		this.threshold = Math.max(capacity, 1);
		this.loadFactor = loadFactor;
		this.defaultValue = defaultValue;
		this.table = new LongHashEntry[capacity];
	}

	private Object maskNull(Object key) {
		return key == null ? NULL_KEY : key;
	}

	public int hashCode() {
		return this.hash;
	}

	public long get(Object key) {
		Object maskedKey = this.maskNull(key);
		int keyHash = maskedKey.hashCode();
		int index = this.indexFor(keyHash);

		for(LongHashEntry entry = this.table[index]; entry != null; entry = entry.next) {
			// Compares the stored key; the stored hash is checked first as a cheap
			// filter.
			if(keyHash == entry.hash && (maskedKey == entry || maskedKey.equals(entry.key))) {
				return entry.value;
			}
		}

		return this.defaultValue;
	}

	/**
	 * Returns the old value when the key exists, leaving count and hash unchanged. Otherwise it
	 * prepends a new entry and returns defaultValue, so the caller cannot tell a new key from a
	 * stored default.
	 */
	public long put(Object key, long value) {
		int flag = ObjectHashMap.debugFlag;
		Object maskedKey = this.maskNull(key);
		int keyHash = maskedKey.hashCode();
		int index = this.indexFor(keyHash);
		int depth = 0;
		LongHashEntry entry = this.table[index];
		boolean checkEntry;
		if(flag != 0) {
			Waiter.debugFlag = !Waiter.debugFlag;
			checkEntry = false;
		} else {
			checkEntry = true;
		}

		while(true) {
			if(checkEntry) {
				if(entry == null) {
					this.table[index] = new LongHashEntry(maskedKey, keyHash, value, this.table[index]);
					this.hash ^= keyHash;
					++this.count;
					if(this.count >= this.threshold * this.loadFactor) {
						this.resize();
					}

					return this.defaultValue;
				}

				checkEntry = false;
				continue;
			}

			if(keyHash == entry.hash && (maskedKey == entry || maskedKey.equals(entry.key))) {
				long previous = entry.value;
				entry.value = value;
				return previous;
			}

			entry = entry.next;
			++depth;
			checkEntry = true;
		}
	}

	/**
	 * Unlinks the matching entry and returns its value, or defaultValue when the key is absent;
	 * the table never shrinks.
	 */
	public long remove(Object key) {
		int flag = ObjectHashMap.debugFlag;
		Object maskedKey = this.maskNull(key);
		int keyHash = maskedKey.hashCode();
		int index = indexFor(keyHash);
		LongHashEntry previous = this.table[index];
		LongHashEntry entry = this.table[index];
		boolean checkEntry;
		if(flag != 0) {
			checkEntry = false;
		} else {
			checkEntry = true;
		}

		while(true) {
			if(checkEntry) {
				if(entry == null) {
					return this.defaultValue;
				}
				checkEntry = false;
				continue;
			}

			if(keyHash == entry.hash && (maskedKey == entry || maskedKey.equals(entry.key))) {
				// previous equals entry only at the chain's head, which is unlinked through the
				// table slot instead of a predecessor.
				if(previous == entry) {
					this.table[index] = entry.next;
					if(flag != 0) {
						previous.next = entry.next;
					}
				} else {
					previous.next = entry.next;
				}

				this.hash ^= entry.hash;
				--this.count;
				return entry.value;
			}

			previous = entry;
			entry = entry.next;
			checkEntry = true;
		}
	}

	/**
	 * Equal hash and count are required first. Then each entry here must be found in the other map
	 * with an equal value; with equal counts and unique keys, that makes the key sets match.
	 * Default values and table sizes are not compared.
	 */
	public boolean equals(Object obj) {
		int flag = ObjectHashMap.debugFlag;
		if(obj != null && obj instanceof LongValueHashMap){
			if(this == obj){
				return true;
			}
			LongValueHashMap other = (LongValueHashMap)obj;
			if(this.hash == other.hash && this.count == other.count) {
				int index = 0;
				boolean checkBound;
				if(flag != 0) {
					checkBound = false;
				} else {
					checkBound = true;
				}

				while(true) {
					if(checkBound) {
						if(index >= this.table.length) {
							return true;
						}
						checkBound = false;
						continue;
					}

					LongHashEntry entry = this.table[index];
					boolean checkEntry;
					if(flag != 0) {
						checkEntry = false;
					} else {
						checkEntry = true;
					}

					while(true) {
						if(checkEntry) {
							if(entry == null) {
								++index;
								checkBound = true;
								break;
							}
							checkEntry = false;
							continue;
						}

						// other may have a different table length, so its own indexFor finds the
						// bucket.
						int otherIndex = other.indexFor(entry.hash);
						LongHashEntry otherEntry = other.table[otherIndex];
						boolean checkOther;
						if(flag != 0) {
							checkOther = false;
						} else {
							checkOther = true;
						}

						while(true) {
							if(checkOther) {
								if(otherEntry == null) {
									return false;
								}
								checkOther = false;
								continue;
							}

							if(entry.hash == otherEntry.hash && (entry.key == otherEntry.key || entry.key.equals(otherEntry.key))) {
								if(entry.value == otherEntry.value && flag == 0) {
									entry = entry.next;
									checkEntry = true;
									break;
								}
								return false;
							}

							otherEntry = otherEntry.next;
							checkOther = true;
						}
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Lists entries as key=value in bucket and chain order, not insertion order.
	 */
	public String toString() {
		int flag = ObjectHashMap.debugFlag;
		StringBuffer buffer = new StringBuffer(this.count * 4 * 2 + 8);
		int length = this.table.length;
		// The empty case returns early because the closing step overwrites the last character,
		// which would otherwise be the opening brace.
		if(this.count == 0) {
			return "{}";
		} else {
			buffer.append('{');
			int index = 0;
			boolean checkBound;
			if(flag != 0) {
				checkBound = false;
			} else {
				checkBound = true;
			}

			while(true) {
				if(checkBound) {
					if(index >= length) {
						// Every entry ends with a comma, so the last one is replaced by the
						// closing brace; for example {a=1,b=2, becomes {a=1,b=2}.
						buffer.setCharAt(buffer.length() - 1, '}');
						return buffer.toString();
					}

					checkBound = false;
					continue;
				}

				LongHashEntry entry = this.table[index];
				boolean checkEntry;
				if(flag != 0) {
					checkEntry = false;
				} else {
					checkEntry = true;
				}

				while(true) {
					if(checkEntry) {
						if(entry == null) {
							++index;
							checkBound = true;
							break;
						}
						checkEntry = false;
						continue;
					}

					// The sentinel stands for a null key and prints as null.
					if(entry.key == NULL_KEY) {
						buffer.append("null");
						if(flag != 0) {
							buffer.append(entry.key.toString());
						}
					} else {
						buffer.append(entry.key.toString());
					}

					buffer.append('=');
					buffer.append(entry.value);
					buffer.append(',');
					entry = entry.next;
					checkEntry = true;
				}
			}
		}
	}

}
