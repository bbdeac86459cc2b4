/*
 * Runnable that creates the router's native window as a zero-sized child of the main window's
 * hwnd, using the main window's child class name.
 */
package prirono.platform.windows;

import prirono.win32_src.clientui.WinApi;

final class CreateWindowRunnable implements Runnable {
  public void run() {
    WinApi.CreateWindowEx(PeerRouter.getWindow(router), 0, window.getChildClassName(), "", 0, 0, 0, 0, 0, window.hwnd, 0, true);
  }

  final PeerRouter router;

  private final MainWindow window;

  CreateWindowRunnable(final PeerRouter router, final MainWindow window) {
    super();
    this.router = router;
    this.window = window;
  }
}
