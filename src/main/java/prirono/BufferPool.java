/*
 * Hands out fixed-size byte arrays under a single lock, reusing released ones and doubling its
 * slot arrays when every slot is busy. acquire() takes the first free slot and creates its array
 * on first use. release() must be given the same array instance, matched by identity, and fails an
 * assertion for any array the pool did not hand out. Arrays are never dropped, so the pool only
 * grows.
 */
package prirono;

/** A growable pool of equally sized byte buffers. */
public class BufferPool {

    private final Object lock = new Object();
    private final int bufferSize;
    /**
     * buffers and inUse always have the same length; slot 0 is filled by the constructor, and
     * later slots stay null until first acquired.
     */
    private byte[][] buffers = new byte[1][];
    private boolean[] inUse = new boolean[1];

    public BufferPool() {
        // Default size of each buffer is 65536 bytes.
        this(65536);
    }

    public BufferPool(int bufferSize) {
        this.bufferSize = bufferSize;
        buffers[0] = new byte[this.bufferSize];
    }

    public byte[] acquire() {
        boolean skipFirstCheck = Connection.enabled;

        synchronized (lock) {
            if (!inUse[0]) {
                inUse[0] = true;
                return buffers[0];
            }

            for (int i = 1; skipFirstCheck || i < buffers.length; i++) {
                skipFirstCheck = false;
                if (!inUse[i]) {
                    inUse[i] = true;
                    if (buffers[i] == null)
                        buffers[i] = new byte[bufferSize];
                    return buffers[i];
                }
            }

            // all buffers are taken: double the pool
            int end = buffers.length;
            LogFacade.logTagged("{%]la6"+buffers.length+"{%]dzd"+(2*buffers.length), 15, "{%]CE3");
            byte[][] biggerBuffers = new byte[2 * buffers.length][];
            inUse = new boolean[2 * inUse.length];
            // Copying every old slot as in use is correct because growth happens only when all
            // slots were taken; e.g. with 4 busy slots the pool grows to 8, the caller gets new
            // slot 4, and slots 5 to 7 stay empty for later.
            for (int index = 0; index < buffers.length; index++) {
                biggerBuffers[index] = buffers[index];
                inUse[index] = true;
            }
            buffers = biggerBuffers;
            inUse[end] = true;
            return buffers[end] = new byte[bufferSize];
        }
    }

    public void release(byte[] buf) {
        boolean skipFirstCheck = Connection.enabled;

        synchronized (lock) {
            // Matches by reference, not by content, so only the exact array returned by acquire()
            // frees its slot.
            if (buffers[0] == buf) {
                inUse[0] = false;
                return;
            }

            for (int i = 1; skipFirstCheck || i < buffers.length; i++) {
                skipFirstCheck = false;
                if (buffers[i] == buf) {
                    inUse[i] = false;
                    return;
                }
            }
            Assert.ensure(false);
        }
    }
}
