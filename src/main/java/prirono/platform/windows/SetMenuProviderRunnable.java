/*
 * Runnable that installs the menu source on the session's tray icon; it must run before the icon
 * is enabled, since enabling asserts a provider is present.
 */
package prirono.platform.windows;

import prirono.Connection2;

final class SetMenuProviderRunnable implements Runnable {
  public void run() {
    ClientSession.getTrayIcon(session).setMenuProvider(menuProvider);
  }

  final ClientSession session;

  private final Connection2 menuProvider;

  SetMenuProviderRunnable(final ClientSession session, final Connection2 menuProvider) {
    super();
    this.session = session;
    this.menuProvider = menuProvider;
  }
}
