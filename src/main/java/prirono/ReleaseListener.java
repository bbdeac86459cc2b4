/*
 * Adapts LifecycleGate.release to Callback, so that each notification releases one hold on the
 * gate.
 */
package prirono;

/**
 * Calls {@link LifecycleGate#release} when notified
 */
final class ReleaseListener implements Callback {
  final LifecycleGate owner;

  ReleaseListener(LifecycleGate owner) {
    this.owner = owner;
  }

  public void accept(Object o)
  {
    owner.release();
  }
}
