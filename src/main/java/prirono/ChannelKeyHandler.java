/*
 * Binds one SelectionKey to a channel and selector and attaches itself to the key; run rewrites
 * the key's interest set from internal operation bits, and stop cancels the key.
 */
package prirono;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

public class ChannelKeyHandler
extends ChannelKey {
    private final SelectionKey key;

    public ChannelKeyHandler(PollableChannel channel, ChannelSelector selector, SelectionKey key) {
        super(channel, selector);
        this.key = key;
        key.attach(this);
    }

    // maps internal operation bits to SelectionKey interest ops
    static int toInterestOps(int operations) {
        // Bits 1, 4, 8 and 2 become OP_ACCEPT, OP_READ, OP_WRITE and OP_CONNECT; for example, 5
        // (1|4) yields 16|1 = 17.
        int interestOps = 0;
        if ((operations & 1) != 0) {
            interestOps |= 16;
        }
        if ((operations & 4) != 0) {
            interestOps |= 1;
        }
        if ((operations & 8) != 0) {
            interestOps |= 4;
        }
        if ((operations & 2) != 0) {
            interestOps |= 8;
        }
        return interestOps;
    }

    @Override
    public void stop() {
        this.key.cancel();
    }

    @Override
    public void run(int operations) {
        try {
            // An already cancelled key is ignored, so run after stop does nothing; a
            // NullPointerException is logged rather than thrown.
            this.key.interestOps(ChannelKeyHandler.toInterestOps(operations));
        }
        catch (NullPointerException ex) {
            LogFacade.logTagged(new StringBuffer("{%]sEk").append(ex).toString(), 15, "{%]jaB");
        }
        catch (CancelledKeyException cancelledKeyException) {
            // key already cancelled
        }
    }
}
