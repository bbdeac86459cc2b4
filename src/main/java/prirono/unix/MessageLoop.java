/*
 * Receives System V IPC messages in an endless loop and passes each one, decoded as a String, to
 * the Output listener's log.
 */
package prirono.unix;

import java.io.IOException;

import prirono.LogFacade;
import prirono.Output;
import prirono.p.unix.cjava.Sysvipc;

final class MessageLoop implements Runnable
{
  MessageLoop(Output listener) {
    this.listener = listener;
  }

  public void run() {
    try {
      // The key comes from the current directory and id 0, so processes started in the same
      // directory get the same key.
      long key = Sysvipc.ftok(".", 0);
      // Creates the queue if it does not exist, with owner-only permission bits 0700.
      int q = Sysvipc.msgget(key, Sysvipc.ipcCreateFlag|0700);
      long[] msgType =
        new long[1];
      for(;;) {
        byte[] buffer = Sysvipc.msgrcv(q, msgType, 0L, 0);
        String msg;
        // Drops one trailing NUL byte, so {'h','i',0} becomes "hi"; an empty buffer gives "".
        if(buffer.length > 0 && buffer[buffer.length - 1] == '\000') // remove last '\000'
          msg = new String(buffer, 0, buffer.length - 1);
        else
          msg = new String(buffer);
        LogFacade.logTagged("{%]ZQ6"+msg, 15, "{%]GpM");
        listener.log(msg);
      }
    } catch (IOException throwable) {
        LogFacade.logTagged("{%]1tS"+throwable, 10, "{%]GpM");
    }
  }

  private final Output listener;
}
