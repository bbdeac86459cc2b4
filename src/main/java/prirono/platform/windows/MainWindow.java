/*
 * Owns the native message window and the lifecycle gate that guards it. start() claims the gate,
 * stores the controller, group and class name, then launches MessageWindowTask and returns only
 * after the shared latch is consumed. Other threads run work on the window through invokeAndWait,
 * which sends an object that wm_object unwraps and counts. The wm_* handlers turn window messages
 * into controller calls (open, close, log, prompt), and each catches Throwable and passes it to
 * reportError instead of letting it propagate into the message loop.
 */
package prirono.platform.windows;

import java.io.IOException;

import prirono.Assert;
import prirono.Callback;
import prirono.Countable;
import prirono.GlobalSettings;
import prirono.IdentitySet;
import prirono.LifecycleGate;
import prirono.LogFacade;
import prirono.Output;
import prirono.Subscribable;
import prirono.TaskRunner;
import prirono.ToggleLatch;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.Window;

class MainWindow extends Window implements Subscribable {

  private LifecycleGate state = new LifecycleGate();
  /**
   * Set to 1 by start() while holding the gate's lock; also written through setStarted.
   */
  private int started = 0;

  private Output controller;
  private String group;
  private String windowClassName;

  private int shutdownMessage;
  private int restoreMessage;
  private String childClassName;
  private int[] iconHandles;

  /**
   * Filled by enqueue(); run in bulk by TaskRunner.drainTasks when the registered restore message
   * arrives.
   */
  private IdentitySet taskQueue = new IdentitySet();

  //----------------------------------------------------------------------------------------------

  // start and stop the window thread.

  public void start(Output controller, String group, String windowClassName) {
    // The handlers call controller without null checks, so a null one is rejected up front.
    Assert.ensure(controller != null);

    synchronized (state.getLock()) {
      // Only a successful acquire goes on; otherwise start returns without storing fields or
      // launching the window task.
      if (!state.acquire()) {
        return;
      }
      started = 1;
    }

    // Assigned before MessageWindowTask is created, so that task can read them through the static
    // getters.
    this.group = group;
    this.controller = controller;
    this.windowClassName = windowClassName;

    ToggleLatch ready = new ToggleLatch();
    new MessageWindowTask(this, ready).start();
    ready.consume();
  }

  public int invokeAndWait(Countable task) {
    // The int comes back from the window's handler; wm_object, for example, returns the
    // Countable's count() or 0 on error.
    return WinApi.SendObject(hwnd, new ForwardingSource(this, task));
  }

  public void runOnWindowThread(Runnable task) {
    // Wraps the Runnable so it travels the same send path; the int result is dropped.
    invokeAndWait(new RunnableCallback(this, task));
  }

  public void stop() {
    // Shutdown only proceeds when the gate's close() returns true, and the work itself is handed
    // to GuiShutdownTask.
    if (!state.close()) {
      return;
    }

    LogFacade.log("{%]KE0", null, 15, "{%]nfn");
    new GuiShutdownTask(this, "gui shutdown").start();
  }

  public String getChildClassName() {
    return childClassName;
  }

  //----------------------------------------------------------------------------------------------

  public int getIconHandle(int index) {
    // index goes straight into the array set by setIconHandles, so it must be in range.
    return iconHandles[index];
  }

  public void addListener(Callback callback) {
    state.addListener(callback);
  }

  public void enqueue(Runnable task) {
    taskQueue.addIfAbsent(task);
  }

  //----------------------------------------------------------------------------------------------

  public static void reportError(Throwable x) {
    // Static so TrayIcon handlers report through it too; logs at level 5, then starts an
    // AssertTask.
    LogFacade.log(x, "{%]hZ/", 5, "{%]nfn");
    new AssertTask("gui error").start();
  }

  //----------------------------------------------------------------------------------------------

  // returning false keeps the message loop running.

  public boolean wm_quit(int code) {

    // A quit request while the gate is not terminal becomes controller.open() and is otherwise
    // ignored; once terminal, or on any error, true lets the loop end.
    try {
      if (!state.isTerminal()) {
        LogFacade.log("{%]e1P", null, 15, "{%]nfn");
        controller.open();
        return false;
      }
      else {
        LogFacade.log("{%]X79", null, 15, "{%]nfn");
        return true;
      }
    }
    catch (Throwable x) {
      reportError(x);
      return true;
    }
  }

  //----------------------------------------------------------------------------------------------

  public int wm_copydata_newInvocation(String argument) {

    try {
      GlobalSettings.statistics.touch();
      LogFacade.log("{%]lma"+argument, null, 15, "{%]nfn");
      // ReplyMessage releases the sending thread with 42 before controller.log runs, so the sender
      // does not wait on it; the 0 returned below is no longer delivered to that sender.
      WinApi.ReplyMessage(42);
      controller.log(argument);

    }
    catch (Throwable x) {
      reportError(x);
    }

    return 0;
  }

  public int wm_copydata_urlConvert(int pipeHandle, int allowPrompt, int offset, String url) {
    try {
      GlobalSettings.statistics.touch();
      // A zero pipe handle means there is no reply channel: the result is 2 when the controller is
      // enabled, otherwise 1.
      if (pipeHandle == 0) {
        LogFacade.log("{%]OXM"+url+"{%]Cb8", null, 15, "{%]nfn");
        if (controller.isEnabled()) {
          LogFacade.log("{%]Hz+", null, 15, "{%]nfn");
          return 2;
        }
      }
      else {
        LogFacade.log("{%]Q5D"+pipeHandle+"{%]E4w"+url+"{%]Fe1", null, 15, "{%]nfn");

        // allowPrompt is a C-style flag: any nonzero value, such as 1, allows prompting.
        String response = controller.prompt(url, allowPrompt != 0);
        if (response == null) {
          return 1;
        }

        // reply on the window, then write the response down the pipe.
        try {
          // After ReplyMessage the sender already holds 2, so the 0 or 1 returned later does not
          // reach it; the response is written to the pipe as the bytes from stringToUnicode.
          WinApi.ReplyMessage(2);
          byte[] bytes = WinApi.stringToUnicode(response + "\0x0");
          WinApi.WriteFile(pipeHandle, bytes, 0, bytes.length);
          LogFacade.log("{%]t08"+response, null, 15, "{%]nfn");
          return 0;
        }
        catch (IOException x) {
          // A failed write falls through to the shared failure log and returns 1.
          LogFacade.log(x, "{%]Mhh", 10, "{%]nfn");
        }
      }

      LogFacade.log("{%]hIB", null, 15, "{%]nfn");
      return 1;

    }
    catch (Throwable x) {
      reportError(x);
      return 1;
    }
  }

  //--------------------------------------------------------------

  public void wm_copydata_quit() {
    try {
      LogFacade.log("{%]8C9", null, 15, "{%]nfn");
      controller.open();
    }
    catch (Throwable x) {
      reportError(x);
    }
  }

  //--------------------------------------------------------------
  // this is caused by shutdown or logout.

  public void wm_endsession(boolean ending, boolean logging) {
    try {
      LogFacade.log("{%]dtv"+ending+"{%]ZAY"+logging, null, 15, "{%]nfn");

      if (ending) {
        // Only a session that is really ending closes the controller; ending=false leaves it
        // running.
        controller.close();
      }
    }
    catch (Throwable x) {
      reportError(x);
    }
  }

  //--------------------------------------------------------------

  public void wm_registered(int id, int x, int y) {
    try {
      // The two ids are tested independently, not as else-if; both fields stay 0 until their
      // setters run, so until then an id of 0 would fire both actions.
      if (id == shutdownMessage) {
        LogFacade.log("{%]Ht5", null, 15, "{%]nfn");
        controller.open();
      }

      if (id == restoreMessage) {
        TaskRunner.drainTasks(taskQueue);
      }
    }
    catch (Throwable xxx) {
      reportError(xxx);
    }
  }

  //----------------------------------------------------------------------------------------------

  public int wm_object(Object argument) {
    try {
      // enter() is paired with exit() in finally, keeping the counter balanced on every path,
      // errors included.
      GlobalSettings.statistics.enter();
      if (!(argument instanceof Countable)) {
        // If ensure does not throw, the cast below throws ClassCastException, which the catch
        // turns into a 0 result.
        Assert.ensure(false, "{%]X2e");
      }
      return ((Countable)argument).count();
    }
    catch (Throwable x) {
      reportError(x);
      return 0;
    }
    finally {
      GlobalSettings.statistics.exit();
    }
  }

  //--------------------------------------------------------------

  static LifecycleGate getState(MainWindow window) {
    // Static accessors give other classes in the package access to the private fields; none of
    // them lock.
    return window.state;
  }

  static void setStarted(MainWindow window, int started) {
    window.started = started;
  }

  static void setIconHandles(MainWindow window, int[] iconHandles) {
    window.iconHandles = iconHandles;
  }

  static int[] getIconHandles(MainWindow window) {
    return window.iconHandles;
  }

  static void setRestoreMessage(MainWindow window, int restoreMessage) {
    window.restoreMessage = restoreMessage;
  }

  static String getGroup(MainWindow window) {
    return window.group;
  }

  static void setShutdownMessage(MainWindow window, int shutdownMessage) {
    window.shutdownMessage = shutdownMessage;
  }

  static String getWindowClassName(MainWindow window) {
    return window.windowClassName;
  }

  static void setChildClassName(MainWindow window, String childClassName) {
    window.childClassName = childClassName;
  }

  static String getChildClassName(MainWindow window) {
    return window.childClassName;
  }

  static int getStarted(MainWindow window) {
    return window.started;
  }

}
