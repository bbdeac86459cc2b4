/*
 * Holds one channel's registration with a WinSelector: the interest bits set through run, the
 * ready bits the selector fills in after a select, and a cancelled flag. The selector reads
 * getInterestOps to build its socket lists, then calls clearReadyOps followed by updateReadOps or
 * updateWriteOps to derive ready bits from interests. stop clears the interest and queues the key
 * in the selector's cancelled set.
 */
package prirono.platform.windows;

import prirono.ChannelKey;
import prirono.ChannelSelector;
import prirono.PollableChannel;
import prirono.LogFacade;

public class WinSelectionKey extends ChannelKey {

   private boolean cancelled;
   private int interestOps;
   private int readyOps;
   private int readIndex = -1;
   private int writeIndex = -1;
   private int exceptIndex = -1;

   public WinSelectionKey(PollableChannel owner, ChannelSelector target) {
      super(owner, target);
      interestOps = 0;
      readyOps = 0;
   }

   /**
    * stop takes effect only once. The interest is cleared before the key is queued with cancelKey,
    * so no later list-building sees it.
    */
   public synchronized void stop() {
      if (cancelled) {
         return;
      }
      cancelled = true;
      readyOps = 0;
      run(0);
      ((WinSelector)getTarget()).cancelKey(this);
   }

   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Stores a new interest set, returning at once when it is unchanged. Bits outside the owner's
    * getType mask are logged but stored anyway.
    */
   public synchronized void run(int ops) {
      if (ops == interestOps) {
         return;
      }
      if ((ops & 2) != 0) {
         if ((ops & 13) != 0) {
            {LogFacade.logTagged("{%]100", 15, "{%]SPo");}
         }
      }
      // getType acts as the mask of allowed bits. For example, type 12 with ops 2 gives 2 & ~12 =
      // 2, which takes the special branch below and stores ops without the general log.
      if ((ops & ~((AbstractSocket)owner).getType()) != 0) {
         if (
            ops == 2
            && ((AbstractSocket)owner).getType() == 12
         ) {
            {LogFacade.logTagged("{%]C4F", 15, "{%]SPo");}
            interestOps = ops;
            return;
         }
         {LogFacade.logTagged(
            "{%]g8l"+((AbstractSocket)owner).getType()+"{%]cTb"+ops+"{%]ZAR",
            15, "{%]SPo"
         );}
      }
      interestOps = ops;
   }

   public int getInterestOps() {
      return interestOps;
   }

   /**
    * Only logs when the stored interest has bits outside the owner's type mask; it changes
    * nothing.
    */
   public void checkInterestOps() {
      if ((interestOps & ~((AbstractSocket)owner).getType()) != 0) {
         {LogFacade.logTagged(
            "{%]g8l"+((AbstractSocket)owner).getType()+"{%]cTb"+interestOps+"{%]ZAR",
            5, "{%]SPo"
         );}
      }
   }



   void clearReadyOps() {
      readyOps = 0;
   }

   void updateReadOps() {
      // Bits under mask 5 are the ones collectSocketArrays puts in the read list, and mask 10
      // covers the write list. The OR lets a key gain both kinds in one pass.
      readyOps |= (interestOps & 5);
   }

   void updateWriteOps() {
      readyOps |= (interestOps & 10);
   }
}
