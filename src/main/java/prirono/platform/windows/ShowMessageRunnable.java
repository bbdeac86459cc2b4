/*
 * Runnable that sets the tray icon's message, updating the tooltip now if the icon is shown, or
 * storing it for the next add.
 */
package prirono.platform.windows;

import prirono.Described;

final class ShowMessageRunnable implements Runnable {
  public void run() {
    ClientSession.getTrayIcon(session).showMessage(message);
  }

  final ClientSession session;

  private final Described message;

  ShowMessageRunnable(final ClientSession session, final Described message) {
    super();
    this.session = session;
    this.message = message;
  }
}
