package prirono;

/**
 * A chained hash map from object keys to long values. Null keys are stored under a sentinel, and a
 * missing key yields the constructor's default value. The hash field is the XOR of the key hashes.
 */
public class LongValueHashMap {

	private static final Object NULL_KEY = new Object();
	private final long defaultValue;
	private final float loadFactor;
	private int threshold;
	private int size;
	volatile LongHashEntry[] table;
	volatile int count;
	volatile int hash;

	// Grows the table and rehashes every node into it.
	public void resize(){
		int flag = ObjectHashMap.debugFlag;

		// The table grows to 2*threshold-1 slots, for example 17 to 33, so with the default size
		// 17 the length stays odd. Each node is relinked at the head of its new bucket.
		this.threshold = Math.max(2, 2 * this.threshold - 1);
		LongHashEntry[] var1 = this.table;
		this.table = new LongHashEntry[this.threshold];
		int var3 = 0;
		boolean var2;
		if(flag != 0){
			var2 = false;
		} else {
			var2 = true;
		}

		while(true) {
			if(var2) {
				if(var3 >= var1.length) {
					return;
				}
				var2 = false;
				continue;
			}

			LongHashEntry var4 = var1[var3];
			boolean var7;
			if(flag != 0){
				var7 = false;
			} else {
				var7 = true;
			}

			while(true) {
				if(var7) {
					if(var4 == null) {
						++var3;
						var2 = true;
						break;
					}
					var7 = false;
					continue;
				}

				LongHashEntry var5 = var4.next;
				int var6 = this.indexFor(var4.hash);
				var4.next = this.table[var6];
				this.table[var6] = var4;
				var4 = var5;
				var7 = true;
			}
		}

	}

	private int indexFor(int var1) {
		int var2;
		// Corrects Java's negative remainder so that negative hash codes still land in a valid
		// slot.
		return (var2 = var1 % this.table.length) < 0 ? var2 + this.table.length : var2;
	}

	public boolean matchesDefault(long p) {
		if(p != defaultValue) {
			return false;
		}
		return true;
	}

	/**
	 * Default: 17 buckets with a load factor of 0.75, so the first resize comes at 13 entries.
	 */
	public LongValueHashMap(long var1) {
		this(var1, 17, 0.75F);
	}

	public LongValueHashMap(long var1, int p, float var3) {
		this.size = 0;
		this.count = 0;
		this.hash = 1052688;
		// The threshold is at least 1, but the table uses p as given, so p must be positive.
		this.threshold = Math.max(p, 1);
		this.loadFactor = var3;
		this.defaultValue = var1;
		this.table = new LongHashEntry[p];
	}

	private Object maskNull(Object var1) {
		return var1 == null ? NULL_KEY : var1;
	}

	public int hashCode() {
		return this.hash;
	}

	public long get(Object key) {
		Object var2 = this.maskNull(key);
		int var3 = var2.hashCode();
		int var4 = this.indexFor(var3);

		for(LongHashEntry var5 = this.table[var4]; var5 != null; var5 = var5.next) {
			// Compares the stored key; the stored hash is checked first as a cheap
			// filter.
			if(var3 == var5.hash && (var2 == var5 || var2.equals(var5.key))) {
				return var5.value;
			}
		}

		return this.defaultValue;
	}

	public long put(Object key, long p) {
		int flag = ObjectHashMap.debugFlag;
		Object var2 = this.maskNull(key);
		int var3 = var2.hashCode();
		int var4 = this.indexFor(var3);
		int var6 = 0;
		LongHashEntry var7 = this.table[var4];
		boolean var8;
		if(flag != 0) {
			Waiter.debugFlag = !Waiter.debugFlag;
			var8 = false;
		} else {
			var8 = true;
		}

		while(true) {
			if(var8) {
				if(var7 == null) {
					this.table[var4] = new LongHashEntry(var2, var3, p, this.table[var4]);
					// XOR keeps the hash independent of insertion order; removing a key XORs it
					// out again.
					this.hash ^= var3;
					++this.count;
					if(this.count >= this.threshold * this.loadFactor) {
						this.resize();
					}

					// A new key returns the default value; an existing key returns its previous
					// value.
					return this.defaultValue;
				}

				var8 = false;
				continue;
			}

			if(var3 == var7.hash && (var2 == var7 || var2.equals(var7.key))) {
				long var9 = var7.value;
				var7.value = p;
				return var9;
			}

			var7 = var7.next;
			++var6;
			var8 = true;
		}
	}

	public long remove(Object p) {
		int g = ObjectHashMap.debugFlag;
		Object var2 = this.maskNull(p);
		int var3 = var2.hashCode();
		int var4 = indexFor(var3);
		LongHashEntry var5 = this.table[var4];
		LongHashEntry var6 = this.table[var4];
		boolean var7;
		if(g != 0) {
			var7 = false;
		} else {
			var7 = true;
		}

		while(true) {
			if(var7) {
				if(var6 == null) {
					return this.defaultValue;
				}
				var7 = false;
				continue;
			}

			if(var3 == var6.hash && (var2 == var6 || var2.equals(var6.key))) {
				if(var5 == var6) {
					// The head node is unlinked by moving the bucket to the next node.
					this.table[var4] = var6.next;
					if(g != 0) {
						var5.next = var6.next;
					}
				} else {
					var5.next = var6.next;
				}

				this.hash ^= var6.hash;
				--this.count;
				return var6.value;
			}

			var5 = var6;
			var6 = var6.next;
			var7 = true;
		}
	}

	public boolean equals(Object _p) {
		int g = ObjectHashMap.debugFlag;
		if(_p != null && _p instanceof LongValueHashMap){
			if(this == _p){
				return true;
			}
			LongValueHashMap var2 = (LongValueHashMap)_p;
			// Maps with a different count or XOR hash cannot be equal, so the walk is skipped.
			// Otherwise each entry must be found in the other map with the same value.
			if(this.hash == var2.hash && this.count == var2.count) {
				int var4 = 0;
				boolean var3;
				if(g != 0) {
					var3 = false;
				} else {
					var3 = true;
				}

				while(true) {
					if(var3) {
						if(var4 >= this.table.length) {
							return true;
						}
						var3 = false;
						continue;
					}

					LongHashEntry var5 = this.table[var4];
					boolean var6;
					if(g != 0) {
						var6 = false;
					} else {
						var6 = true;
					}

					while(true) {
						if(var6) {
							if(var5 == null) {
								++var4;
								var3 = true;
								break;
							}
							var6 = false;
							continue;
						}

						int var7 = var2.indexFor(var5.hash);
						LongHashEntry var8 = var2.table[var7];
						boolean var9;
						if(g != 0) {
							var9 = false;
						} else {
							var9 = true;
						}

						while(true) {
							if(var9) {
								if(var8 == null) {
									return false;
								}
								var9 = false;
								continue;
							}

							if(var5.hash == var8.hash && (var5.key == var8.key || var5.key.equals(var8.key))) {
								if(var5.value == var8.value && g == 0) {
									var5 = var5.next;
									var6 = true;
									break;
								}
								return false;
							}

							var8 = var8.next;
							var9 = true;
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

	public String toString() {
		int g = ObjectHashMap.debugFlag;
		StringBuffer var1 = new StringBuffer(this.count * 4 * 2 + 8);
		int var2 = this.table.length;
		if(this.count == 0) {
			return "{}";
		} else {
			var1.append('{');
			int var3 = 0;
			boolean var4;
			if(g != 0) {
				var4 = false;
			} else {
				var4 = true;
			}

			while(true) {
				if(var4) {
					if(var3 >= var2) {
						// The trailing comma is replaced with the closing brace; for example,
						// "{a=1,b=2}".
						var1.setCharAt(var1.length() - 1, '}');
						return var1.toString();
					}

					var4 = false;
					continue;
				}

				LongHashEntry var5 = this.table[var3];
				boolean var6;
				if(g != 0) {
					var6 = false;
				} else {
					var6 = true;
				}

				while(true) {
					if(var6) {
						if(var5 == null) {
							++var3;
							var4 = true;
							break;
						}
						var6 = false;
						continue;
					}

					if(var5.key == NULL_KEY) {
						var1.append("null");
						if(g != 0) {
							var1.append(var5.key.toString());
						}
					} else {
						var1.append(var5.key.toString());
					}

					var1.append('=');
					var1.append(var5.value);
					var1.append(',');
					var5 = var5.next;
					var6 = true;
				}
			}
		}
	}

}
