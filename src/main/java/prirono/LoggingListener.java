/*
 * Handler that logs open, close, offer and poll events with the item's description; offer always
 * returns false and poll always returns 7.
 */
package prirono;

public class LoggingListener extends Base implements Handler {

  public static boolean debug;

  public void onOpen(Described i) {
    LogFacade.log("{%]ooY" + i.getDescription(), null, 15, "{%]wv+");
  }

  public void onClose(Described i) {
    LogFacade.log("{%]lk1" + i.getDescription(), null, 15, "{%]wv+");
  }

  public boolean offer(Described i, int n) {

    // A null item skips the described log line; with debug set, a non-null item also reaches the
    // second log call.
    if (i != null) {
      LogFacade.log("{%]xYj" + i.getDescription(), null, 15, "{%]wv+");
      if (!debug)
      return false;
    } 
 
    LogFacade.log("{%]ZYY",null, 15, "{%]wv+");
    
    return false;
  }

  public int poll(Described i) {
    LogFacade.log("{%]O0t" + i.getDescription(), null, 15, "{%]wv+");
    return 7;
  }


  public void stop() {
    state.stop();
  }

}
