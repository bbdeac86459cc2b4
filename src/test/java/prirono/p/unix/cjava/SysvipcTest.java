package prirono.p.unix.cjava;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prirono.p.cjava.noobfs.NativeIOException;

/**
 * MessageLoop's queue calls against a message that perl (core IPC::SysV) sends from another
 * process in the same directory.
 */
class SysvipcTest {

    @BeforeAll
    static void load() {
        System.loadLibrary("prirono");
        UnixSetup.init();
    }

    static void perl(String script) throws IOException, InterruptedException {
        // ftok('.', 0) in the same working directory yields the same key as Sysvipc.ftok, so perl
        // opens this queue. die makes perl exit non-zero when the queue is missing.
        Process p = new ProcessBuilder("perl", "-e", "use IPC::SysV qw(ftok IPC_RMID); my $q = msgget(ftok('.', 0), 0) // die $!; " + script)
                .inheritIO().start();
        assertEquals(0, p.waitFor(), script);
    }

    @Test
    void receivesAMessageFromAnotherProcess() throws Exception {
        int q = Sysvipc.msgget(Sysvipc.ftok(".", 0), Sysvipc.ipcCreateFlag | 0700);
        try {
            // 'l!' packs the message type 1 as a native long, followed by the text with its NUL.
            perl("msgsnd($q, pack('l! a*', 1, \"hello queue\\0\"), 0) or die $!;");
            // A type of 0 receives the first message in the queue.
            byte[] text = Sysvipc.msgrcv(q, new long[1], 0L, 0);
            assertEquals("hello queue\0", new String(text, StandardCharsets.US_ASCII));
        } finally {
            // Removed in finally so that a failed assertion does not leave the queue behind for
            // later runs.
            perl("msgctl($q, IPC_RMID, 0) or die $!;");
        }
        // a removed queue ends MessageLoop with an IOException
        assertThrows(NativeIOException.class, () -> Sysvipc.msgrcv(q, new long[1], 0L, 0));
    }
}
