package prirono;

/**
 * Growing sequence scaled by a constant factor per step and capped at end, with random jitter
 * added; it never finishes.
 */
public class PercentDecay implements Sequence {

  final double factor;

  final int start;

  final int end;

  final int jitterPercent;

  int steps = 0;

  double next;

  public static boolean debug;

  /**
   * @param start
   *            Initial value.
   * @param end
   *            Upper bound of the value.
   * @param base
   *            Reference value for the growth factor.
   * @param jitterPercent
   *            Random jitter in percent of the current value.
   */
  public PercentDecay(final int start, final int end, final int base,
      final int jitterPercent) {
    this.start = start;
    this.end = end;
    this.jitterPercent = jitterPercent;
    // Factor is (base-start)/(base-end): start 10, end 100, base 200 gives 190/100 = 1.9; base
    // equal to end divides by zero.
    factor = (double) (base - start) / (double) (base - end);
    reset();
  }

  /**
   * Reset to initial state.
   */
  public void reset() {
    steps = 0;
    next = start;
  }

  public double nextValue() {
    steps++;
    final int cur = (int) next;
    next *= factor;
    if (next > end)
      next = end;

    // Jitter adds jitterPercent of a random value below the current one, so the result can exceed
    // end.
    final int rnd = RandomSource.nextBounded(cur);
    int rnp = rnd * jitterPercent / 100;
    int rndRet = cur + rnp;

    return rndRet;
  }

  public int nextInt() {

    return (int) nextValue();
  }

  public boolean isFinished() {

    return false;
  }
}
