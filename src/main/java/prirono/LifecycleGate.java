package prirono;

/**
 * Coordinates the lifecycle of an object.
 *
 * Tracks a hold count and a terminal state, thread-safely notifying
 * listeners when the hold count reaches zero and the state is set.
 */
public final class LifecycleGate extends Waiter implements Subscribable, Marker5, ConnectionListener {
  /* the value passed to listeners */
  private Object value;

  /** The number of outstanding holds. */
  private int holdCount = 0;
  /** The current state. */
  private int state = 10000;

  /** Notified when {@code state} is terminal and {@code holdCount} is zero */
  private IdentitySet listeners;

  private final boolean closeOnRelease = false;

  private Waiter lock = this;

  public Waiter getLock() {
    return lock;
  }
  /**
   * Holds the children passed to {@link #bind}; it is stopped when the
   * state is set.
   */
  private ContainerOperation pendingTask = null;

  public static int hits = 0;

  /** Creates a gate that passes itself to its listeners. */
  public LifecycleGate() {
    value = this;
    if (debugFlag)
      hits++;
  }

  public LifecycleGate(Object value) {
    this.value = value;
  }

  /**
   * Adds a listener. While the state is in the sender range or holds
   * are outstanding, the listener is kept for later; otherwise it is
   * notified at once (synchronously).
   *
   * @param l the {@link Callback} to notify with the value.
   */
  public void addListener(Callback l) {
    synchronized (lock) {
      // Listeners are kept, not called, while the state is in the sender range or any hold is
      // outstanding; a listener already present is not added twice.
      if (ErrorCodes.isSenderRange(state) || holdCount > 0) {
        if (listeners == null)
          listeners = new IdentitySet();
        listeners.addIfAbsent(l);
        return;
      }
    }
    // notify outside the lock
    l.accept(value);
  }

  /**
   * Runs without the lock, so a listener may call back into this gate without deadlocking; callers
   * read the decision to notify under the lock first.
   */
  private void notifyListeners() {
    if (listeners == null)
      return;
    for (EntryIterator iter = listeners.getRoot(); iter.hasNext(); ) {
      Callback l = (Callback)iter.next();
      l.accept(value);
    }
  }

  /**
   * Acquire a hold, to be given back by calling {@link #release}.
   * @return true if not already in a terminal state
   */
  public boolean acquire() {
    synchronized (lock) {
      if (isTerminal())
        return false;
      holdCount++;
      return true;
    }
  }

  /**
   * Release a hold count on this object.
   *
   * If the hold count goes zero and the object is in a terminal state
   * (see {@link #close()} and {@link #stop()}), then notifyListeners will
   * be called to notify any registered listener(s).
   *
   * @return true if the state is in the sender range.
   */
  public boolean release() {
    boolean close = false;
    boolean close2 = false;
    synchronized (lock) {
      // Each release must match one successful acquire; going below zero trips the assertion.
      holdCount--;
      if (holdCount < 0)
        Assert.ensure(false, "{%]b9m");
      // Notifies only on the transition to zero holds with a terminal state already set, so
      // listeners run once per such transition.
      if ((holdCount == 0) && ErrorCodes.isReceiverRange(state))
        close = true;
      if (ErrorCodes.isSenderRange(state))
        close2 = true;
    }
    /* We can call these unprotected! */
    if (close)
      notifyListeners();
    if (hits != 0)
      debugFlag = !debugFlag;

    return close2;
  }

  /**
   * Sets a terminal state.
   *
   * Only the first call has an effect; later calls are safe.
   *
   * @return true if the state was set, false if it had already been set.
   */
  public boolean setState(int endState) {
    // Only receiver-range states count as terminal; any other value trips the assertion.
    if (!ErrorCodes.isReceiverRange(endState))
      Assert.ensure(false, "{%]VZQ" + endState);

    boolean shouldClose = false;
    synchronized (lock) {
      // A second call returns false without changing the state or notifying again.
      if (ErrorCodes.isReceiverRange(this.state))
        return false;
      this.state = endState;
      if (this.holdCount == 0)
        shouldClose = true;
    }
    if (shouldClose)
      notifyListeners();
    // Stops the children passed to bind, after listeners run and outside the lock.
    if (pendingTask != null)
      pendingTask.stop();
    return true;
  }

  public boolean close() {
    return setState(40004);
  }

  /**
   * Closes this gate. Listeners are not notified until all holds
   * are released.
   */
  public void stop() {
    close();
  }

  /**
   * Checks if a terminal state has been set.
   */
  public boolean isTerminal() {
    synchronized (lock) {
      return ErrorCodes.isReceiverRange(state);
    }
  }

  public int getState() {
    synchronized (lock) {
      return state;
    }
  }

  int getHoldCount() {
    synchronized (lock) {
      return holdCount;
    }
  }

  /**
   * Holds this gate until the given resource notifies its listeners.
   *
   * @param r a resource
   */
  public void attach(Subscribable r) {
    Assert.ensure(r != null);
    r.addListener(new ReleaseListener(this));
  }

  /**
   * The first call creates the child container and takes a hold on this gate that is given back
   * when the container notifies, so listeners wait for the children.
   */
  private boolean start() {
    boolean shouldAttach = false;
    synchronized (lock) {
      if (isTerminal())
        return false;
      else if (pendingTask == null) {
        pendingTask = new ContainerOperation();
        // Done under the lock, so a concurrent setState cannot slip between the terminal check and
        // the hold.
        acquire();
        shouldAttach = true;
      }
    }
    // Attached outside the lock because the container may notify at once and re-enter release.
    if (shouldAttach)
      attach(pendingTask);
    return true;
  }

  public boolean bind(Subscribable child) {
    Assert.ensure(child != null);
    // A child offered after the terminal state is stopped at once instead of being kept.
    if (!start()) {
      child.stop();
      return false;
    } else
      return pendingTask.submit(child);
  }
}
