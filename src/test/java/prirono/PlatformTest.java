package prirono;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import prirono.platform.windows.WinByteBuffer;

/**
 * Hosts and system information: the byte buffer the socket streams hand their data in.
 */
class PlatformTest {

    /** setLimit and putBuffer return the buffer itself, so calls chain on it. */
    @Test
    void byteBufferCallsChainOnTheBuffer() {
        WinByteBuffer buffer = new WinByteBuffer(8);
        // setLimit(2) must return the same buffer, now with limit 2.
        assertEquals(2, buffer.setLimit(2).limit());
        WinByteBuffer target = new WinByteBuffer(8);
        // Three bytes are copied, so the returned target's position is 3.
        assertEquals(3, target.putBuffer(new WinByteBuffer(new byte[] { 1, 2, 3 }, 0, 3)).position());
    }
}
