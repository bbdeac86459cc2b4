/*
 * Runnable that builds the session's tray icon under the core's lock, skipping creation once the
 * core is terminal so no icon appears after shutdown begins.
 */
package prirono.platform.windows;

import prirono.Described;

final class TrayIconCreator implements Runnable {
  public void run() {
    synchronized (ClientSession.getCore(session).getLock()) {
      // THREAD LOCK BEGIN
      if (ClientSession.getCore(session).isTerminal()) {
        // THREAD LOCK END
        return;
      }
      // detail becomes the tooltip suffix: "" gives none, "beta" gives " (beta)"; detail must be
      // non-null because equals is called on it.
      ClientSession.setTrayIcon(session, new TrayIcon(ClientSession.getDispatcher(session), message, detail.equals("") ? "" : " (" + detail + ")"));
      // THREAD LOCK END
    }
  }

  final ClientSession session;

  private final Described message;
  private final String detail;

  TrayIconCreator(final ClientSession session, final Described message, final String detail) {
    super();
    this.session = session;
    this.message = message;
    this.detail = detail;
  }
}
