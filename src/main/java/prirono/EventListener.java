package prirono;

/**
 * Callback set for events, messages and state changes.
 */
public abstract interface EventListener extends Subscribable
{
  public abstract void onEvent(StringList metadata);

  public abstract void onMessage(AbstractSession session, PeerLink reporter);

  public abstract void onStateChange(boolean good);
}
