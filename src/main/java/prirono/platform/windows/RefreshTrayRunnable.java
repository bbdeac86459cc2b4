/*
 * Runnable that re-sends the tray icon's current message as its tooltip through redisplay().
 */
package prirono.platform.windows;

final class RefreshTrayRunnable implements Runnable {
  public void run() {
    ClientSession.getTrayIcon(session).redisplay();
  }

  final ClientSession session;

  RefreshTrayRunnable(final ClientSession session) {
    super();
    this.session = session;
  }
}
