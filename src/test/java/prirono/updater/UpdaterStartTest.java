package prirono.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import prirono.StandIn;

/**
 * The updater started as the program is (Updater.main from the jar, no server, no update check): it reads
 * its settings and config, starts the installed client through the native launcher and ends; then the
 * exits it rests on: a launcher that cannot be executed, a version it refuses, the idle timeout.
 */
class UpdaterStartTest {
    static final String[] ARGS = { "prirono-1_launcher-1", "prirono-1_launcher-1_updater-1", "-group:test" };

    @TempDir
    Path dir;

    /** Install dir with client 1 of updater 1 and a setup.cfg whose temp id is not valid. */
    @BeforeEach
    void installClient() throws Exception {
        Path client = Files.createDirectories(dir.resolve("prirono/launcher/updater/client/1")).resolve("client.sh");
        Files.writeString(client, "#!/bin/sh\n");
        assertTrue(client.toFile().setExecutable(true));
        // A normal start replaces this invalid id; a start refused before reading the settings
        // keeps it.
        Files.writeString(dir.resolve("setup.cfg"), "TempID=bad TEMPID\n");
        // No update check. Any server entry still points at this machine.
        StandIn.config(dir, "CheckForUpdates", "false");
    }

    @Test
    void startsTheInstalledClientThroughTheLauncherAndStoresANewTempId() throws Exception {
        Path launcher = Files.createDirectories(dir.resolve("prirono/launcher/1")).resolve("PrironoClient.exe");
        Files.writeString(launcher, "#!/bin/sh\necho \"launcher started: $*\"\n");
        assertTrue(launcher.toFile().setExecutable(true));
        String out = StandIn.runUpdater(dir, Map.of(), 30, ARGS);
        assertEquals(0, StandIn.exitCode, out);
        assertEquals("Status: Reading the configuration\nStatus: Finishing the updater\nlauncher started: prirono-1_launcher-1_updater-1 "
                + "prirono-1_launcher-1_updater-1_client-1  -group:test -inv: -proxy:http,0.0.0.0:0,2,https,0.0.0.0:0,2 -haslock\n", out);
        String tempId = Files.readString(dir.resolve("setup.cfg")).lines().filter(l -> l.startsWith("TempID=")).findFirst().orElseThrow();
        // The new id is letters, digits, dots or underscores, then "_" and digits.
        assertTrue(tempId.matches("TempID=[A-Za-z0-9._]+_[0-9]+"), tempId);
    }

    /** execv fails: the error is shown and the updater still reaches its exit (it used to wait forever). */
    @Test
    void launcherThatCannotBeExecutedIsReportedAndTheUpdaterExits() throws Exception {
        // This test installs no launcher, so execv fails with error 2.
        String out = StandIn.runUpdater(dir, Map.of(), 30, ARGS);
        assertEquals(0, StandIn.exitCode, out);
        // toRealPath because the updater reports the launcher path with symbolic links resolved.
        assertTrue(out.endsWith("Status: Finishing the updater\nError : Could not start " + dir.toRealPath().resolve("prirono/launcher/1/PrironoClient.exe")
                + ": prirono.p.cjava.noobfs.NativeIOException: Error 2: No such file or directory\n"), out);
    }

    /**
     * runClient refuses an updater version that is not three levels long by throwing before it reads any
     * settings: the error handler shows it and shuts down (the log's stop used to fail without a session,
     * and the updater never ended).
     */
    @Test
    void versionThatIsNotAnUpdaterVersionIsRefused() throws Exception {
        // Passes the two-level launcher text as the updater version as well.
        String out = StandIn.runUpdater(dir, Map.of(), 30, ARGS[0], ARGS[0], ARGS[2]);
        assertEquals(0, StandIn.exitCode, out);
        assertTrue(out.startsWith("Error : An internal error occurred in mpmain-"), out);
        assertTrue(out.contains("java.lang.RuntimeException: {%]q8K" + ARGS[0] + "{%]Y7O" + ARGS[0] + "\n\tat prirono.ClientLauncher.runClient("), out);
        assertTrue(out.endsWith("Status: Finishing the updater\n"), out);
        assertFalse(out.contains("Status: Reading the configuration"), out);
        // The file is unchanged because the run stopped before it read any settings.
        assertEquals("TempID=bad TEMPID\n", Files.readString(dir.resolve("setup.cfg")));
    }

    /**
     * With Idle=1 the idle tracker ends a run that waits for an unreachable server once IdleTimeout has
     * passed (IdleTimeoutTask, log line tFD), long before the check loop's own bound after its first back-off
     * of 3 s or more (line 006).
     */
    @Test
    void idleTimeoutEndsAWaitingRun() throws Exception {
        // Replaces the file, so there is no TempID either.
        Files.writeString(dir.resolve("setup.cfg"), "Idle=1\n");
        // Nothing listens on a port from freePort, so the update server cannot be reached.
        StandIn.config(dir, "UpdateServers", "localhost:" + StandIn.freePort(), "IdleTimeout", "1000");
        String out = StandIn.runUpdater(dir, Map.of("PRIRONO_LOG", "CONSOLE"), 30, ARGS);
        assertEquals(0, StandIn.exitCode, out);
        assertTrue(out.contains("{%]tFD\n"), out);
        assertFalse(out.contains("{%]006"), out);
        assertTrue(out.contains("Status: Finishing the updater\n"), out);
    }
}
