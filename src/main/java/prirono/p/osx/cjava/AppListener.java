/*
 * Bridges macOS application events to the program's Output. The constructor picks one of two
 * registration paths depending on the Java runtime. Each open, reopen or quit event is wrapped in
 * a task and passed to Launcher.execute rather than handled on the calling thread. URL
 * notifications go straight to the delegate's log.
 */
package prirono.p.osx.cjava;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import prirono.Launcher;
import prirono.Output;
import prirono.Waiter;
import prirono.platform.osx.MacOpener;
import prirono.platform.osx.MacPlatform;
import prirono.platform.osx.UrlListener;

public class AppListener extends ApplicationAdapter implements MRJQuitHandler, UrlListener {
  public Output delegate;

  public AppListener(Output output, MacPlatform platform) {
    final boolean dummy = OctoStatusItem.busy;
    this.delegate = output;
    // On the older runtime only a quit handler is registered, so open and reopen events and the
    // native URL listener are not hooked up on that path.
    if(MacOpener.isJava13()) {
      MRJApplicationUtils.registerQuitHandler(this);
    } else {
      com.apple.eawt.Application application = new Application();
      application.addApplicationListener(this);
      enableUrlListener();
    }
    if(Waiter.debugFlag)
      OctoStatusItem.busy = !dummy;
  }

  private native void enableUrlListener();

  // object implementation
  public void setUrl(String url) {
    // For example, url "x" reaches the delegate as "-url:x".
    delegate.log("-url:"+url);
  }

  public void handleOpenApplication(ApplicationEvent e) {
    Launcher.execute(new OpenAppTask(this));
  }

  /**
   * Both quit entry points end in the same QuitTask.
   */
  public void handleQuit(ApplicationEvent e) {
    handleQuit();
  }

  public void handleQuit() {
    Launcher.execute(new QuitTask(this));
  }

  public void handleReOpenApplication(ApplicationEvent event) {
    Launcher.execute(new ReopenTask(this));
  }

  public native void makeActive();
}
