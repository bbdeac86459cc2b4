package prirono.platform.windows;

import prirono.Peer;

/**
 * Sets the icon's tooltip message. It is applied at once only if the icon is added.
 */
final class ShowMessageRunnable implements Runnable {
  public void run() {
    ClientSession.getState(session).showMessage(message);
  }

  final ClientSession session;

  private final Peer message;

  ShowMessageRunnable(final ClientSession session, final Peer message) {
    super();
    this.session = session;
    this.message = message;
  }
}
