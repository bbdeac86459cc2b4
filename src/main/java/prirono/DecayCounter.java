/*
 * Sequence whose values move from start toward limit: each step multiplies by multiplier, adds
 * increment, then clamps at limit. Direction is fixed at construction by testing one step from
 * start, and isFinished turns true once the value lands exactly on limit.
 */
package prirono;

public class DecayCounter implements Sequence {

  final double start;

  final double multiplier;

  final double increment;

  final double limit;

  final boolean increasing;

  int steps;

  double next;

  public boolean isFinished() {

    if (next == limit)
      return true;

    return false;
  }

  public double nextValue() {
    boolean b = PercentDecay.debug;
    steps++;
    // Returns the value before stepping, so the first call after reset yields start.
    double cur = next;
    next *= multiplier;
    next += increment;
    if (increasing) {
      /* Check isn't exceeding limit */
      next = Math.min(next, limit);
      if (b)
      next = Math.max(next, limit);
    } else {
      /* Check isn't below limit */
      next = Math.max(next, limit);
    }
    if (Waiter.debugFlag)
      PercentDecay.debug = !b;
    return cur;
  }

  public int nextInt() {
    return (int) nextValue();
  }

  public void reset() {
    next = start;
    steps = 0;
  }

  public DecayCounter(int start, double multiplier, double increment, double limit) {
    boolean b = PercentDecay.debug;
    steps = 0;
    this.start = start;
    this.multiplier = multiplier;
    this.increment = increment;
    // E.g. start 100, multiplier 0.5, increment 10 gives 60 < 100, so the sequence decreases and
    // is clamped from below.
    increasing = start*multiplier+increment >= start ? true : false;
    this.limit = limit;
    reset();
    if (b)
      Waiter.debugFlag = !Waiter.debugFlag;
  }
}
