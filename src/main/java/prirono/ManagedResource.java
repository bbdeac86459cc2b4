package prirono;

/**
 * Wraps the common aspects of an object that is <i>closable</i>
 * and <i>stoppable</i>.
 *
 * Uses a protected {@link LifecycleGate} to track state and holds.
 *
 */
public abstract class ManagedResource extends
  Waiter 
  implements Subscribable, ConnectionListener, 
  EventSink {

  /**
   * Tracks the state and holds of this object.
   */
  protected LifecycleGate connection;

  /** A name for this object, used as log tag. */
  private String name = null;

  public ManagedResource() {
    // The gate passes this resource, not itself, to listeners.
    connection = new LifecycleGate(this);
  }

  /**
   * Adds the listener to the gate.
   */
  public final void addListener(Callback s)
  {
    connection.addListener(s);
  }

  public void stop()
  {
    close();
  }

  /**
   * Calls {@code setState} with 40004.
   *
   * @return true if the state was set, false if it had already been set.
   */
  public final boolean close() {
     return setState(40004);
  }

  /**
   * Logs only when the state was actually set and a name is present, so repeated closes stay
   * silent.
   */
  protected boolean setState(int endState) {
    if (connection.setState(endState))
    {
      if (name != null)
        LogFacade.logTagged(
                "{%]Sa5" + ErrorCodes.describe(endState), 15, name);
      return true;
    } else
     return false;
  }
}
