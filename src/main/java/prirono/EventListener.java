package prirono;

/**
 * Callback set for events, messages and state changes.
 */
public abstract interface EventListener extends Subscribable
{
  public abstract void onEvent(StringList paramStringList);

  public abstract void onMessage(AbstractSession paramAbstractSession, PeerLink paramPeerLink);

  public abstract void onStateChange(boolean paramBoolean);
}
