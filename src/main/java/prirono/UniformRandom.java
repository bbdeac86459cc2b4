package prirono;

import java.util.Random;

/**
 * A subclass of java.util.Random with its own nextInt(int).
 */
public final class UniformRandom extends Random {
	public UniformRandom() {
		super();
	}
	public UniformRandom(long seed) {
		super(seed);
	}

	/**
	 * Returns a value in [0, n); n must be positive.
	 */
	public int nextInt(int n) {
		if (n <= 0)
			throw new IllegalArgumentException("n must be positive");

		// For a power of two the top bits are used directly: n=8 gives next(31)*8 >> 31.
		if ((n & -n) == n) // i.e., n is a power of 2
			return (int) ((n * (long) next(31)) >> 31);

		int bits, val;
		do {
			bits = next(31);
			val = bits % n;
		}
		while (bits - val + (n - 1) < 0);
		return val;
	}
}
