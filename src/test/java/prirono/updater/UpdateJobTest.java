package prirono.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import prirono.StandIn;

/**
 * The update job (Updater's own classes, as a process) against the stand-in server: a new client package
 * is fetched, verified, installed and the native launcher exec'd; then the rules it rests on: a reply or
 * a package that does not verify is refused and nothing is installed, an installed package is not fetched.
 */
class UpdateJobTest {
    static final String CLIENT = "prirono-1_launcher-1_updater-1_client-2";

    @TempDir
    Path dir;
    Path inst, updater, data;

    /** Install dir with native launcher 1 (a script printing its arguments); the stand-in offers client 2. */
    @BeforeEach
    void installLauncherAndServePackage() throws Exception {
        inst = dir.resolve("inst");
        // StandIn.start gets this directory as install=, so public.octo with the server's public
        // keys is written where this updater reads it.
        updater = Files.createDirectories(inst.resolve("prirono/launcher/updater/1"));
        Path launcher = Files.createDirectories(inst.resolve("prirono/launcher/1")).resolve("PrironoClient.exe");
        // The launcher is a script that prints its arguments, so the test can check the command
        // line it was exec'd with.
        Files.writeString(launcher, "#!/bin/sh\necho \"launcher started: $*\"\n");
        assertTrue(launcher.toFile().setExecutable(true));
        data = dir.resolve("data");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Files.createDirectories(data.resolve("packages")).resolve("package.zip")))) {
            zip.putNextEntry(new ZipEntry("client.txt"));
            zip.write("client 2\n".getBytes());
        }
        // No platform column, so the package is offered whatever platform the updater posts.
        Files.writeString(data.resolve("packages.txt"), CLIENT + " package.zip\n");
    }

    String run(StandIn server, Map<String, String> env, long timeoutSeconds) throws Exception {
        StandIn.config(inst, "UpdateServers", "localhost:" + server.port, "logservers", "localhost:" + server.port + "/log/normal/");
        // The last argument is a single string; the launcher line shows that -restarted arrives as
        // -inv:restarted.
        return StandIn.runUpdater(inst, env, timeoutSeconds, "prirono-1_launcher-1", "prirono-1_launcher-1_updater-1", "-group:test -restarted");
    }

    long packageRequests() throws Exception {
        // Counts the download requests in the server log, which the server writes one line per
        // request.
        return Files.readString(dir.resolve("data.server.log")).lines().filter(l -> l.contains(" GET /packages/")).count();
    }

    @Test
    void newClientPackageIsVerifiedInstalledAndTheLauncherExecd() throws Exception {
        try (StandIn server = StandIn.start(data, updater)) {
            String out = run(server, Map.of(), 60);
            for (String line : new String[] { "Status: Contacting the update server", "Status: Processing updates", "Info  : Downloading updates",
                    "Status: Downloading updates: 0%", "Status: Downloading updates: 100%", "Status: Finishing the updater" })
                assertTrue(out.contains(line + "\n"), out);
            assertTrue(out.contains("launcher started: prirono-1_launcher-1_updater-1 " + CLIENT + "  -group:test -inv:restarted -proxy:"), out);
            assertTrue(out.endsWith(" -haslock\n"), out);
            assertEquals("client 2\n", Files.readString(inst.resolve("prirono/launcher/updater/client/2/client.txt")));
            assertArrayEquals(new String[] { "2" }, inst.resolve("prirono/launcher/updater/client").toFile().list());
        }
    }

    /**
     * A package signed with the reply key or announced one byte longer than it is: the user is asked to retry,
     * the console host answers no and the run ends. A reply signed with the package key: a protocol error,
     * retried after a minute or more, so the run is still waiting when its bound ends it.
     */
    @Test
    void packageOrReplyThatDoesNotVerifyIsRefusedAndNothingIsInstalled() throws Exception {
        try (StandIn server = StandIn.start(data, updater)) {
            for (String bad : new String[] { "packagesig", "size" }) {
                // The server reads server.properties on every request, so it needs no restart
                // between runs.
                Files.writeString(data.resolve("server.properties"), "bad=" + bad + "\n");
                String out = run(server, Map.of("PRIRONO_LOG", "CONSOLE"), 60);
                assertTrue(out.contains("InvalidUpdateDownloadedWantRetry"), bad + ":\n" + out);
                assertFalse(out.contains("launcher started"), bad + ":\n" + out);
                assertFalse(Files.exists(inst.resolve("prirono/launcher/updater/client")), bad);
            }
            // One download for each bad package: refusing it happens after the fetch.
            assertEquals(2, packageRequests());
            Files.writeString(data.resolve("server.properties"), "bad=replysig\n");
            // The 20 s bound ends the run while it waits to retry; the AssertionError from
            // runUpdater carries the output so far.
            AssertionError stillWaiting = assertThrows(AssertionError.class, () -> run(server, Map.of(), 20));
            assertTrue(stillWaiting.getMessage().contains("Status: Protocol error from the update server\n"), stillWaiting.getMessage());
            // A reply that does not verify leads to no download.
            assertEquals(2, packageRequests());
            assertFalse(Files.exists(inst.resolve("prirono/launcher/updater/client")));
        }
    }

    /** The stand-in offers native launcher 2 to an updater of launcher 1; launcher 2 is installed already. */
    @Test
    void installedPackageIsNotFetchedAgain() throws Exception {
        // Replaces the @BeforeEach list, so launcher 2 is the only offer.
        Files.writeString(data.resolve("packages.txt"), "prirono-1_launcher-2 package.zip\n");
        Files.writeString(Files.createDirectories(inst.resolve("prirono/launcher/2")).resolve("launcher.sh"), "installed before\n");
        try (StandIn server = StandIn.start(data, updater)) {
            String out = run(server, Map.of(), 60);
            assertTrue(out.contains("Status: Processing updates\n"), out);
            // The server did offer the package, so the missing download is the updater's choice.
            assertTrue(Files.readString(dir.resolve("data.server.log")).contains("\ninstall prirono-1_launcher-2 "));
            assertEquals(0, packageRequests());
            // The files already installed are left untouched.
            assertEquals("installed before\n", Files.readString(inst.resolve("prirono/launcher/2/launcher.sh")));
        }
    }
}
