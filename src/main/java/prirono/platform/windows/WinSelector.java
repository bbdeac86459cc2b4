/*
 * Multiplexes socket readiness over WinSockApi.select. register adds keys to selectedKeys and maps
 * each socket handle to its key in keyMap. cancelKey queues keys in cancelledKeys, and
 * processCancelledKeys removes them from both structures and detaches them before and after each
 * select and during stop. select builds read, write and except handle lists from interest bits,
 * blocks in WinSockApi.select, then maps the returned handles back to keys and sets their ready
 * bits. An optional loopback socket pair lets wakeup interrupt a blocked select by sending one
 * byte; lock guards the handshake flags shared by the waking and selecting threads.
 */
package prirono.platform.windows;

import java.io.IOException;
import java.net.SocketException;

import prirono.ChannelKey;
import prirono.Assert;
import prirono.ChannelSelector;
import prirono.Diagnostics;
import prirono.Connection;
import prirono.Container;
import prirono.IdentitySet;
import prirono.EntryIterator;
import prirono.IntCounter;
import prirono.LogFacade;
import prirono.LongList;
import prirono.ObjectHashMap;
import prirono.SwitchState;
import prirono.TransferException;
import prirono.Waiter;
import prirono.p.windows.cjava.WinSockApi;
import prirono.p.windows.cjava.noobfs.WSException;

public class WinSelector extends ChannelSelector {

   public static boolean debug = false;

   SwitchState stopState = new SwitchState();
   /**
    * Set by wakeup when no select is sleeping, then consumed by the next select, which returns an
    * empty result at once.
    */
   boolean wakeupPending;
   /**
    * Monitor for sleeping, wakeupPending and wakeupSent, so that a wakeup and the select's sleep
    * or drain cannot interleave.
    */
   Waiter lock = new Waiter();
   final IdentitySet selectedKeys = new IdentitySet();
   final IdentitySet cancelledKeys = new IdentitySet();
   /**
    * Maps a socket handle, boxed as Long, to its key, so processReadySockets can turn the handles
    * select returns back into keys.
    */
   final ObjectHashMap keyMap = new ObjectHashMap();
   private boolean interruptReady;
   /**
    * -1 marks a socket not yet created; openInterruptSockets' cleanup closes only the handles that
    * are no longer -1.
    */
   long interruptSendSocket = -1;
   long interruptRecvSocket = -1;
   /**
    * Set under lock just before the select call and cleared after it returns; wakeup sends a byte
    * only while this is true.
    */
   boolean sleeping;
   /**
    * Limits the interrupt socket to one unread byte; processReadySockets clears it after draining.
    */
   boolean wakeupSent;
   /**
    * Read only by debug logging, which reports overlapping calls when no interrupt sockets exist.
    */
   boolean busy;

   /**
    * Ids come from one static counter shared by every instance.
    */
   private static IntCounter idSource = new IntCounter(-1);

   private int id;
   public String name = "";

   public int getId() {
      return id;
   }

   public String toString() {
      return "WinSelector("+getId()+")";
   }

   WinSelector(Connection connection) {
      super(connection);
      id = idSource.increment();
      // The creation stack trace is kept so finalize can report where an unstopped selector came
      // from.
      name = Diagnostics.currentStackTrace();
   }

   public static WinSelector open(
      Connection connection, boolean hasInterrupts
   ) throws IOException {
      // If the interrupt sockets fail, the selector is stopped before the error is rethrown, which
      // also sets stopState so finalize stays quiet.
      WinSelector result = new WinSelector(connection);
      try {
         if (hasInterrupts) {
            result.openInterruptSockets();
         }
      } catch (IOException error) {
         result.stop();
         throw error;
      }
      return result;
   }

   // connected loopback socket pair used to interrupt a blocking select
   void openInterruptSockets() throws IOException {
      // Binds to the loopback address; sna[0] is later passed to connect as the port, so bind must
      // report the listening port there.
      byte sni[] = {127, 0, 0, 1};
      int sna[] = new int[1];
      long acceptSocket;
      try {
         acceptSocket = WinSockApi.createTcpSocket();
      } catch (WSException e) {
         throw e.examineSE("Construction of interrupt accept socket");
      }
      try {
         try {
            WinSockApi.bind(acceptSocket, sni, sna);
            // Backlog 1 is enough because exactly one connection, from interruptSendSocket, is
            // accepted.
            WinSockApi.listen(acceptSocket, 1);
         } catch (WSException e) {
            throw e.examineSE("Bind/listen of interrupt accept server socket");
         }
         try {
            interruptSendSocket = WinSockApi.createTcpSocket();
         } catch (WSException e) {
            throw e.examineSE("Construction of interrupt send socket");
         }
         try {
            WinSockApi.connect(interruptSendSocket, sni, sna[0]);
            // The accepted socket becomes the receive end that select watches.
            interruptRecvSocket =
               WinSockApi.accept(acceptSocket, sni, sna)
            ;
         } catch (WSException e) {
            throw e.examineSE("Failed to connect interrupt send with accept");
         }
         // Sets options on both ends of the pair; a failure here still reaches the handler below,
         // which closes both.
         try {
            int argp[] = new int[1];
            argp[0] = '*';
            WinSockApi.ioctlsocket(interruptRecvSocket, 0x8004667e, argp);
            WinSockApi.setsockopt(interruptSendSocket, 6, 1, true);
         } catch (WSException e) {
            throw e.examineSE("Failed to set options of interrupt send with receive");
         }
         // Set only after every step succeeds; wakeup, select and stop all test it before touching
         // the pair.
         interruptReady = true;
      } catch (SocketException e) {
         // The examineSE results thrown above are caught here, and only handles actually created
         // are closed.
         if (interruptSendSocket != -1) {
            try {
               WinSockApi.closesocket(interruptSendSocket);
            } catch (WSException e2) {}
         }
         if (interruptRecvSocket != -1) {
            try {
               WinSockApi.closesocket(interruptRecvSocket);
            } catch (WSException e2) {}
         }
         throw e;
      } finally {
         // The listening socket is closed on success and failure alike; only the connected pair is
         // kept.
         try {
            WinSockApi.closesocket(acceptSocket);
         } catch (WSException e) {}
      }
   }

   /**
    * When no select is sleeping, only the wakeupPending flag is set, and the next select
    * returns at once. When one is sleeping, at most one byte is sent until the receive side drains
    * it.
    */
   public ChannelSelector wakeup() {
      // Without the socket pair a blocked select cannot be interrupted, so this call only logs.
      if (!interruptReady) {
         {LogFacade.logTagged("{%]L9S", 5, "{%]SPo");}
         return this;
      }
      synchronized (lock) {
         if (!sleeping) {
            wakeupPending = true;
            return this;
         }
         try {
            // Another byte is already waiting, so one read will wake the select.
            if (wakeupSent) {
               return this;
            }
            byte send[] = new byte[1];
            send[0] = (byte)'*';
            WinSockApi.send(interruptSendSocket, send, 0, 1);
            wakeupSent = true;
         } catch (WSException e) {
            Assert.ensure(false);
            e.examineRE(null);
         }
      }
      return this;
   }

   /**
    * The stopState flag makes stop run only once. Taking and releasing the monitors waits for a
    * running select or a pending cancel to leave.
    */
   public void stop() {
      if (stopState.setEnabled(true)) {
         return;
      }
      if (interruptReady) {
         // Wakes a blocked select so that taking the monitors below does not wait out its whole
         // timeout.
         wakeup();
      } else {
         if (debug) {
            if (busy) {
               {LogFacade.logTagged("{%]X+d", 5, "{%]SPo");}
            }
         }
      }
      synchronized (this) {
         synchronized (selectedKeys) {
            synchronized (cancelledKeys) {}
         }
      }
      EntryIterator iterator;
      boolean i = true;
      // Each key not already queued is stopped, which queues it through cancelKey;
      // processCancelledKeys then removes every key and detaches its owner.
      for (iterator = selectedKeys.getRoot(); i;) {
         i = false;
         if (iterator.hasNext()) {
            i = true;
            WinSelectionKey key = (WinSelectionKey)iterator.next();
            if (!cancelledKeys.contains(key)) {
               key.stop();
            }
         }
      }
      processCancelledKeys();
      // The pair is closed last, after the keys have been released.
      if (interruptReady) {
         try {
            WinSockApi.closesocket(interruptSendSocket);
            WinSockApi.closesocket(interruptRecvSocket);
         } catch (WSException e) {
            {LogFacade.logThrowable(e, "{%]SPo", 10);}
         }
      }
   }

   /**
    * Fills lists with the read, write and except handle arrays and returns their lengths. The
    * interrupt receive socket, when present, goes first into the read and except lists. Keys with
    * zero interest are skipped. For example, ops 1 places a handle in the read and except lists,
    * and ops 8 places it in the write and except lists. counts[2] is therefore 0 only when no key
    * has interest and no interrupt pair exists.
    */
   private int[] collectSocketArrays(long lists[][]) {
      LongList lr = new LongList(8);
      LongList lw = new LongList(8);
      LongList le = new LongList(8);
      if (interruptReady) {
         lr.add(interruptRecvSocket);
         le.add(interruptRecvSocket);
      }
      EntryIterator iterator;
      boolean i = true;
      for (iterator = selectedKeys.getRoot(); i;) {
         i = false;
         if (iterator.hasNext()) {
            i = true;
            WinSelectionKey key = (WinSelectionKey)iterator.next();

            if (key.getInterestOps() == 0) {
               continue;
            }
            key.checkInterestOps();
            if (((AbstractSocket)key.getOwner()).isClosed()) {
               Assert.ensure(false, "{%]Sv7");
            }
            int ops = key.getInterestOps();
            long socket = ((AbstractSocket)key.getOwner()).getHandle();
            if ((ops & 5) != 0) {
               lr.add(socket);
            }
            if ((ops & 10) != 0) {
               lw.add(socket);
            }
            if (ops != 0) {
               le.add(socket);
            }
         }
      }
      int r[] = new int[3];
      lists[0] = lr.toArray();
      lists[1] = lw.toArray();
      lists[2] = le.toArray();
      r[0] = lists[0].length;
      r[1] = lists[1].length;
      r[2] = lists[2].length;
      return r;
   }

   /**
    * Treats lists and counts after the select call as the ready handles. Read-ready keys get read
    * bits, and write-ready keys get write bits. An except-ready key gets ready bits for all its
    * interests, with old bits cleared only if no earlier list added it. Returns true when the
    * interrupt socket was drained.
    */
   private boolean processReadySockets(
      IdentitySet result, long lists[][], int counts[]
   ) throws SocketException {
      boolean woken = false;
      boolean a = true;
      int i = 0;
      while (a) {
         a = false;
         if (i < counts[0]) {
            a = true;

            if (lists[0][i] != interruptRecvSocket) {
               WinSelectionKey key =
                  (WinSelectionKey)keyMap.get(new Long(lists[0][i]))
               ;
               key.clearReadyOps();
               key.updateReadOps();
               result.addIfAbsent(key);
            } else {
               // drain the wakeup bytes from the interrupt socket
               byte b[] = new byte[4];
               b[0] = (byte)'*';
               b[1] = (byte)'*';
               b[2] = (byte)'*';
               b[3] = (byte)'*';
               try {
                  synchronized (lock) {
                     // Reads up to four bytes under lock, so clearing wakeupSent cannot race a
                     // wakeup that is deciding whether to send.
                     WinSockApi.recv(interruptRecvSocket, b, 0, 4);
                     wakeupSent = false;
                     woken = true;
                  }
               } catch (WSException e2) {
                  throw e2.examineSE(toString());
               }
            }
            i++;
         }
      }
      int j = 0;
      a = true;
      while (a) {
         a = false;
         if (j < counts[1]) {
            a = true;
            WinSelectionKey key =
               (WinSelectionKey)keyMap.get(new Long(lists[1][j]))
            ;
            key.clearReadyOps();
            key.updateWriteOps();
            result.addIfAbsent(key);
            j++;
         }
      }
      int k = 0;
      a = true;
      while (a) {
         a = false;
         if (k < counts[2]) {
            a = true;
            WinSelectionKey key =
               (WinSelectionKey)keyMap.get(new Long(lists[2][k]))
            ;
            // remove reports whether the key was already added by the read or write pass; only a
            // fresh key has stale ready bits cleared.
            if (!result.remove(key)) {
               key.clearReadyOps();
            }
            if ((key.getInterestOps() & 5) != 0) {
               key.updateReadOps();
            }
            if ((key.getInterestOps() & 10) != 0) {
               key.updateWriteOps();
            }
            result.addIfAbsent(key);
            if (((AbstractSocket)key.getOwner()).getHandle() == interruptRecvSocket) {
               {LogFacade.logTagged("{%]xut", 5, "{%]SPo");}
            }
            k++;
         }
      }
      return woken;
   }

   /**
    * Monitors are taken in the order this, then selectedKeys, the same order stop uses, so both
    * cannot deadlock against each other.
    */
   public Container select(long timeout) throws IOException {
      if (debug) {
         if (
            busy
            && !interruptReady
         ) {
            {LogFacade.logTagged(
               "{%]vqU"+timeout+"{%]V1K",
               5, "{%]SPo"
            );}
         }
      }
      busy = true;
      try {
         long start = Diagnostics.currentTime();
         synchronized (this) {
            synchronized (selectedKeys) {
               if (stopState.isEnabled()) {
                  throw new TransferException();
               }
               IdentitySet result = new IdentitySet();
               while (true) {
                  l1: {
                     // A pending wakeup makes select return the empty result without blocking;
                     // otherwise sleeping is set under lock before any socket work.
                     if (!interruptReady) {
                        break l1;
                     }
                     synchronized (lock) {
                        if (!wakeupPending) {
                           sleeping = true;
                           break l1;
                        }
                        wakeupPending = false;
                        return result;
                     }
                  }
                  // Cancelled keys are removed before the lists are built, so their handles are
                  // never passed to WinSockApi.select.
                  processCancelledKeys();
                  long lists[][] = new long[3][];
                  int counts[] = collectSocketArrays(lists);
                  if (counts[2] == 0) {
                     {LogFacade.logTagged("{%]HAq", 5, "{%]SPo");}
                     return result;
                  }
                  try {
                     WinSockApi.select(
                        lists[0], lists[1], lists[2], counts, timeout
                     );
                  } catch (WSException e) {
                     // For this single error number, the loop retries only if processCancelledKeys
                     // actually removed queued keys; any other failure is thrown.
                     if (e.errorNumber == 0x2736) {
                        if (processCancelledKeys()) {
                           {LogFacade.logTagged("{%]8pf", 12, "{%]SPo");}
                        } else {
                           {LogFacade.logTagged("{%]Ejw", 5, "{%]SPo");}
                           throw e.examineSE(null);
                        }
                     } else {
                        throw e.examineSE(null);
                     }
                     continue;
                  }
                  sleeping = false;
                  boolean woke =
                     processReadySockets(result, lists, counts)
                  ;
                  // Returns as soon as the interrupt fired or any key is ready.
                  if (woke || result.size() != 0) {
                     break;
                  }
                  // A zero timeout is never reduced here, so the loop selects again.
                  if (timeout == 0) {
                     {LogFacade.logTagged(
                        "{%]xlX"+id+"{%]cx0",
                        15, "{%]SPo"
                     );}
                     continue;
                  }
                  long now = Diagnostics.currentTime();
                  // The remaining time shrinks by the elapsed time. For example, a 1000 timeout
                  // whose select returns empty after 400 leaves 600, with start moved to now.
                  timeout -= now - start;
                  if (timeout <= 0) {
                     break;
                  }
                  start = now;
                  {LogFacade.logTagged(
                     "{%]lpX"+id+"{%]M6V"+timeout+"{%]BTD",
                     15, "{%]SPo"
                  );}
               }
               processCancelledKeys();
               // Clearing wakeupPending here stops a wakeup that arrived during this select from
               // making the next select return at once.
               wakeupPending = false;
               return result;
            }
         }
      } finally {
         busy = false;
      }
   }

   /**
    * Returns true only if at least one queued key was removed. It changes selectedKeys, which the
    * callers in select and register already hold the monitor for.
    */
   boolean processCancelledKeys() {
      boolean result;
      synchronized (cancelledKeys) {
         if (cancelledKeys.size() == 0) {
            return false;
         }
         result = false;
         boolean a = true;
         for (
            EntryIterator it = cancelledKeys.getRoot();
            a;
         ) {
            a = false;
            if (it.hasNext()) {
               a = true;
               result = true;
               ChannelKey key = (WinSelectionKey)it.next();
               selectedKeys.remove(key);
               keyMap.remove(
                  new Long(((AbstractSocket)key.getOwner()).getHandle())
               );
               ((AbstractSocket)key.getOwner()).detach(this);
            }
         }
         cancelledKeys.clear();
      }
      return result;
   }

   void register(WinSelectionKey key) {
      if (debug) {
         if (
            busy
            && !interruptReady
         ) {
            {LogFacade.logTagged("{%]PuA", 5, "{%]SPo");}
         }
      }
      busy = true;
      try {
         synchronized (selectedKeys) {
            selectedKeys.addIfAbsent(key);
            Long handle = new Long(((AbstractSocket)key.getOwner()).getHandle());
            // A handle that is already mapped triggers processing of queued cancellations, so an
            // old cancelled key for the same handle is dropped before the new mapping is stored.
            if (keyMap.containsKey(handle)) {
               processCancelledKeys();
            }
            keyMap.put(handle, key);
         }
      } finally {
         busy = false;
      }
   }

   void cancelKey(WinSelectionKey key) {
      if (debug) {
         if (
            busy
            && !interruptReady
         ) {
            {LogFacade.logTagged("{%]/Yv", 5, "{%]SPo");}
         }
      }
      busy = true;
      try {
         synchronized (cancelledKeys) {
            // A key that is no longer in the selected set is logged and not queued again. It stays
            // in the set until the selecting thread's processCancelledKeys takes it out.
            if (!selectedKeys.contains(key)) {
               {LogFacade.logTagged("{%]rTN", 12, "{%]SPo");}
               return;
            }
            // Only queued here; removal happens later in processCancelledKeys, under the selecting
            // thread's monitors.
            cancelledKeys.addIfAbsent(key);
         }
      } finally {
         busy = false;
      }
   }

   public void finalize() {
      // A selector collected without stop logs the stack trace recorded at its creation.
      if (!stopState.isEnabled()) {
         Connection.log(this, name);
      }
   }
}
