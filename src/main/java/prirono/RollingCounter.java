/*
 * Keeps running statistics over a sliding time window split into a ring of equal buckets. advance
 * rotates the ring as time passes, subtracting each expired bucket's sum and count from the totals
 * and resetting its min and max, so totalSum and totalCount track the live buckets. Modes choose
 * which arrays exist: Average pulls in Sum and Count, Rate pulls in Sum. Values enter through add
 * or addNow, and rateAt and totalAt read the totals after advancing to the query time.
 */
package prirono;

public class RollingCounter {

	/** Combination of the mode flags below */
	private final int mode;

	private final int bucketCount;

	/**
	 * Per-bucket arrays exist only for enabled modes; index names the bucket currently receiving
	 * values.
	 */
	private final long[] sums;
	private final long[] counts;
	private final long[] mins;
	private final long[] maxs;

	private int index = 0;

	private final long bucketSpan;

	private final long windowSize;

	private long windowStart = Long.MIN_VALUE;

	private long totalSum = 0;

	private long totalCount = 0;

	private long lastTime = -1;

	public static int depth = 0;

	public RollingCounter(int mode, long windowSize, int bucketCount) {

		/* Averages need sums and counts, rates need sums */
		if ((mode & Average) != 0)
			mode |= Sum | Count;
		if ((mode & Rate) != 0)
			mode |= Sum;

		if ((mode & Sum) != 0)
			sums = new long[bucketCount];
		else
			sums = null;

		if ((mode & Count) != 0)
			counts = new long[bucketCount];
		else
			counts = null;

		if ((mode & Min) != 0)
			mins = new long[bucketCount];
		else
			mins = null;

		if ((mode & Max) != 0)
			maxs = new long[bucketCount];
		else
			maxs = null;

		this.mode = mode;
		this.bucketCount = bucketCount;

		// Ceiling division so the buckets cover the whole window: 1000 over 16 buckets gives 62 +
		// 1 = 63 per bucket.
		bucketSpan = windowSize
				/ bucketCount
				+ ((windowSize % bucketCount) == 0 ? 0 : 1);

		this.windowSize = windowSize;

		// With windowStart at Long.MIN_VALUE, this runs all bucketCount rotations, setting every
		// min to Long.MAX_VALUE and every max to Long.MIN_VALUE, then sets windowStart to 0.
		advance(0);
	}

	public RollingCounter(int mode, long windowSize) {
		// Defaults to 16 buckets.
		this(mode, windowSize, 16);
	}

	public static final int Sum = 0x0001;

	public static final int Count = 0x0002;

	public static final int Min = 0x0004;

	public static final int Max = 0x0008;

	public static final int Average = 0x0010;

	public static final int Rate = 0x0020;

	public final void advance(long now) {
		int i;
		for (i = 0; i < bucketCount; i++) {
			// Stops once now falls inside the current bucket; each pass opens the next bucket and
			// moves windowStart one span. E.g. span 63, windowStart 0, now 130: two passes leave
			// windowStart at 126.
			if (now < windowStart + bucketSpan) {
				break;
			}
			index = (index + 1) % bucketCount;
			if ((mode & Sum) != 0) {
				totalSum -= sums[index];
				sums[index] = 0;
			}
			if ((mode & Count) != 0) {
				totalCount -= counts[index];
				counts[index] = 0;
			}
			if ((mode & Min) != 0) {
				mins[index] = Long.MAX_VALUE;
			}
			if ((mode & Max) != 0) {
				maxs[index] = Long.MIN_VALUE;
			}
			windowStart += bucketSpan;
		}
		// A full loop means the whole window expired, so windowStart restarts at now rather than
		// on the bucket grid, and the totals must be zero because every bucket was cleared.
		if (i == bucketCount) {
			/* More than 1 full window gap between the last and current value. */
			windowStart = now;
			Assert.ensure(totalSum == 0 && totalCount == 0);
		}
	}

	private final void addInternal(final long now, final long val,
			final long count) {
		// Advancing first puts the value in the bucket containing now; a time before windowStart
		// still lands in the current bucket.
		advance(now);
		if ((mode & Sum) != 0) {
			totalSum += val;
			sums[index] += val;
		}
		if ((mode & Count) != 0) {
			totalCount += count;
			counts[index] += count;
		}
		if ((mode & Min) != 0) {
			if (val < mins[index]) {
				mins[index] = val;
			}
		}
		if ((mode & Max) != 0) {
			if (val > maxs[index]) {
				maxs[index] = val;
			}
		}
	}

	public final void addNow(long val) {
		// Time units follow Diagnostics.currentTime.
		long now = Diagnostics.currentTime();
		add(now, val);
	}

	public final void add(long now, long val) {
		addInternal(now, val, 1);
	}

	/**
	 * Computes the summed value per second over the window at the given time.
	 */
	public final long rateAt(long at) {
    int di = depth;
		// Requires Rate mode; other modes fail the assertion.
		Assert.ensure((mode & Rate) != 0);
		advance(at);
		// Take all buckets preceding current bucket...
		long timeToCurrBucket = bucketSpan * (bucketCount - 1);
		long timeInCurrentBucket = at - windowStart;
    long result = (1000 * totalSum / (timeToCurrBucket + timeInCurrentBucket));
    if (di != 0)
      Waiter.debugFlag = !Waiter.debugFlag;
    return result;
	}

	public final long currentRate() {
		return (rateAt(Diagnostics.currentTime()));
	}

	public final long totalAt(long at) {
    int di = depth;
    // Requires Count mode; otherwise the assertion fails.
    Assert.ensure((mode & Count) != 0);
		advance(at);
		long result = totalCount;
    if (Waiter.debugFlag) {
      ++di;
      depth = di;
    }
    return result;
	}

}
