package prirono;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;
import prirono.platform.windows.WinByteBuffer;

/** Buffers, messages and URLs the network code rests on. */
class NetworkTest {
    @Test
    void cursorTakesBackAWindowMovedPastTheOldLimit() {
        // The limit starts at 4 over 16 bytes; the window moves it to 16 and the position to 10,
        // and returning the window must carry both back.
        BufferCursor cursor = new BufferCursor(new WinByteBuffer(new byte[16], 0, 4));
        NioBuffer window = cursor.borrowWindow();
        window.setLimit(16);
        window.setPosition(10);
        cursor.returnWindow();
        ByteBuffer buffer = cursor.borrowBuffer();
        assertEquals(10, buffer.position());
        assertEquals(16, buffer.limit());
    }

    @Test
    void clientIdentityLengthSlotHoldsTheWholeMessage() {
        GrowableByteBuffer out = new GrowableByteBuffer();
        new ClientHostInfo("user", "host", "machine", "/opt/prirono", 5L).handle(out);
        byte[] message = out.toByteArray();
        // The int at byte offset 2 must equal the full message length, header included.
        assertEquals(message.length, ByteBuffer.wrap(message).getInt(2));
    }

    @Test
    void urlsDifferingInCaseOnlyAreEqualWithEqualHashes() throws Exception {
        Url given = new Url("http://LocalHost/ping"), defaulted = new Url("localhost/ping"); // scheme "HTTP"
        // Host case and a defaulted scheme must not affect equality or the hash.
        assertEquals(given, defaulted);
        assertEquals(given.hashCode(), defaulted.hashCode());
    }
}
