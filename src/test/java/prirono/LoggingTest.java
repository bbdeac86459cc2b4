package prirono;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log channel's three sinks as the updater sets them from PRIRONO_LOG (ClientLauncher's logNORMAL
 * default), and the LogInstance rules they rest on: the option string, the rate limit, the spam filter.
 */
class LoggingTest {
    /**
     * The first two arguments name the running version and the updater version; "-group:test" sets
     * the group.
     */
    static final String[] ARGS = { "prirono-1_launcher-1", "prirono-1_launcher-1_updater-1", "-group:test" };

    /** A log line as FormatUtil.formatRecord writes it ("[" tag padded to 10, thread to 5, "]  ") ending in text. */
    static boolean hasLogLine(String output, String text) {
        // The ".{15,}" asks for at least 15 characters: a tag padded to 10 plus a thread padded to
        // 5.
        return Pattern.compile("(?m)^\\[.{15,}\\]  " + Pattern.quote(text) + "$").matcher(output).find();
    }

    /** A quick run (no update check) whose log server is a port nobody listens on, unless given. */
    static String quickRun(Path dir, Map<String, String> env, String logServer) throws Exception {
        StandIn.config(dir, "CheckForUpdates", "false", "logservers",
                logServer != null ? logServer : "localhost:" + StandIn.freePort() + "/log/normal/");
        return StandIn.runUpdater(dir, env, 60, ARGS);
    }

    @Test
    void consoleShowsTheLogLinesAndAnUnreachableLogServerDoesNotStopTheRun(@TempDir Path dir) throws Exception {
        String out = quickRun(dir, Map.of("PRIRONO_LOG", "CONSOLE"), null);
        assertTrue(hasLogLine(out, "{%]J9zPrironoUpdater.xml"), out);
        // The finishing status shows that the run completed although its log server never
        // answered.
        assertTrue(out.contains("Status: Finishing the updater"), out);
    }

    @Test
    void fileSinkWritesTheFileFileLoggerNames(@TempDir Path dir) throws Exception {
        String out = quickRun(dir, Map.of("PRIRONO_LOG", "FILE"), null);
        List<Path> logs;
        try (Stream<Path> files = Files.list(dir)) {
            // The name carries a date, a time and a number, so it is matched by pattern rather
            // than built.
            logs = files.filter(f -> f.getFileName().toString().matches("log_NORMAL_OctoUpdater_\\d{8}_\\d{6}_\\d+\\.txt"))
                    .collect(Collectors.toList());
        }
        assertEquals(1, logs.size(), out);
        String log = Files.readString(logs.get(0));
        assertTrue(log.contains(" | Level: INFO | Thread: ") && hasLogLine(log, "{%]J9zPrironoUpdater.xml"), log);
        // With FILE alone, the same line must not reach the console.
        assertFalse(hasLogLine(out, "{%]J9zPrironoUpdater.xml"), out);
    }

    @Test
    void serverSinkPostsTheRecordsToTheNextLogServerWhenOneIsUnreachable(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("data"), install = Files.createDirectories(dir.resolve("install"));
        try (StandIn server = StandIn.start(data, install)) {
            // The first server has nothing listening, so the records must arrive at the second.
            quickRun(install, Map.of(), "localhost:" + StandIn.freePort() + "/log/normal/,localhost:" + server.port + "/log/normal/");
            // ISO-8859-1 maps every byte to a character, so any body reads without decoding
            // errors.
            String received = Files.readString(data.resolve("received.log"), StandardCharsets.ISO_8859_1);
            assertTrue(received.contains("type=OctoUpdater version=prirono_launcher_updater-1 content-type=application/x-octolog"), received);
            assertTrue(received.contains("{%]J9zPrironoUpdater.xml"), received);
        }
    }

    // ---- rules, on a channel-1 LogInstance set up in-process the way LogFacade.setConfig does ----

    static LogInstance channel(String logNormal) {
        ObjectHashMap attributes = new ObjectHashMap();
        attributes.put("logNORMAL", logNormal);
        // ratelimit=2000 here is the value the bad-option test expects to survive.
        LogInstance log = new LogInstance((short) 1, false, "console=true,file=true,server=false,ratelimit=2000");
        log.start();
        // The logNORMAL attribute is the option string under test.
        log.setConfig(new AbstractSession(new ConfigNode(new LinkedObjectList(), attributes, "updater")) {
            public SocketProvider getTransport() { return null; }
            public ComposedLink getSink() { return null; }
            public Selectable getCodec() { return null; }
            public String getGroup() { return "test"; }
            public String getProgramName() { return "LoggingTest"; }
            public String getVersion() { return "prirono-1"; }
            public String getDestinationId() { return "test"; }
        });
        return log;
    }

    /** Runs body with System.out and System.err captured; returns the capture once it holds until. */
    static String console(String until, ThrowingRunnable body) throws Throwable {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach buffer at once, so the poll below can see it.
        PrintStream out = System.out, err = System.err, capture = new PrintStream(buffer, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            body.run();
            // Output may come from the logging thread after body returns, so the capture is polled
            // every 20 ms for up to 10 s.
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
                // PrintStream's writes lock the stream itself, so holding capture keeps a line
                // from being read half-written.
                synchronized (capture) {
                    if (buffer.toString().contains(until))
                        return buffer.toString();
                }
                if (System.currentTimeMillis() > end)
                    fail("no \"" + until + "\" on the console: " + buffer);
            }
        } finally {
            // Restored even when body or the wait fails, so later tests print normally.
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    void aBadOptionStringLeavesEveryOptionAtItsDefault() throws Exception {
        // "useserverlevels" has no value, which makes the whole string invalid. console, server
        // and ratelimit=0 must then take no effect.
        LogInstance log = channel("console=true,file=true,server=true,ratelimit=0,useserverlevels");
        try {
            ChannelConfig config = log.config;
            // The options are applied off this thread, so the test waits up to 10 s for console
            // and server to turn off.
            for (long end = System.currentTimeMillis() + 10000; config.sequence.isEnabled() || config.outQueue.isEnabled(); Thread.sleep(20))
                assertTrue(System.currentTimeMillis() < end, "console or server still on");
            assertFalse(config.isStarted());
            assertEquals(2000, log.getRateLimit());
        } finally {
            log.stop();
        }
    }

    @Test
    void overTheRateLimitRecordsAreDroppedBehindOneBusyNotice() throws Throwable {
        // ratelimit=0 puts every record over the limit.
        LogInstance log = channel("console=true,ratelimit=0");
        try {
            String notice = "Sender Msg: ERROR Busy loop detected. Turns off logs";
            String out = console(notice, () -> {
                for (int i = 0; i < 5; i++)
                    log.logMessage("record " + i, "RateTest", 15, "rate");
            });
            // indexOf equals lastIndexOf only when the notice appears exactly once.
            assertEquals(out.indexOf(notice), out.lastIndexOf(notice), out);
            assertFalse(out.contains("record "), out);
        } finally {
            log.stop();
        }
    }

    @Test
    void theSpamFilterDropsARepeatedKeyWithinItsWindow() throws Throwable {
        LogInstance log = channel("console=true");
        try {
            String out = console("other key", () -> {
                log.logNoSpam("first", "SpamTest", 15, "spam", "key A");
                // Same key A within the filter's window, so this one must be dropped.
                log.logNoSpam("repeat", "SpamTest", 15, "spam", "key A");
                // Logged last; the console capture waits for this line before checking that the
                // repeat was dropped.
                log.logNoSpam("other key", "SpamTest", 15, "spam", "key B");
            });
            assertTrue(hasLogLine(out, "first"), out);
            assertFalse(out.contains("repeat"), out);
        } finally {
            log.stop();
        }
    }
}
