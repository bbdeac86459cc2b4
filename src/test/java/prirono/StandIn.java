package prirono;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the stand-in server (stubs/server) and the updater as processes, the way the
 * README does, from the built jar and native library.
 */
public final class StandIn implements AutoCloseable {
    /**
     * The child processes run on the same JDK as the tests; the server is a single source file
     * that this launcher compiles and runs.
     */
    static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

    /** The exit code of the last runUpdater that ended within its timeout. */
    public static int exitCode;
    public final int port;
    public final Path data;
    private final Process server;

    private StandIn(int port, Path data, Process server) {
        this.port = port;
        this.data = data;
        this.server = server;
    }

    /** Starts the stand-in on a free port with name=value settings; waits until /ping answers. */
    public static StandIn start(Path data, Path install, String... settings) throws Exception {
        int port = freePort();
        // A port= setting replaces the free port for the readiness probe. It is also passed to the
        // server after the default port=, and the later argument wins there.
        for (String s : settings) if (s.startsWith("port=")) port = Integer.parseInt(s.substring(5)); // a fixed port
        List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, Paths.get(System.getProperty("prirono.stubs"), "server", "StandInServer.java").toString(),
                "data=" + data, "port=" + port, "install=" + install));
        cmd.addAll(Arrays.asList(settings));
        // UpdateJobTest reads this log as <dir>/data.server.log, for example to count package
        // downloads.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(data.resolveSibling(data.getFileName() + ".server.log").toFile()).start();
        Files.createDirectories(data);
        // Polls every 200 ms for up to 30 s, and gives up at once if the server process has died.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/ping").openConnection();
                // Any HTTP answer means the server is listening; only a failed connection counts
                // as not started.
                c.getResponseCode(); // any answer: with proxyonly=true it is 403
                return new StandIn(port, data, p);
            } catch (IOException notYet) {
                if (System.currentTimeMillis() > end || !p.isAlive())
                    throw new IllegalStateException("stand-in server did not start", notYet);
            }
        }
    }

    /**
     * The socket is closed before the method returns, so nothing listens on the port afterwards.
     * UpdaterStartTest relies on this for an unreachable server.
     */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Writes PrironoUpdater.xml into dir with the given root attributes (name, value pairs). Servers
     * that are not given point at this machine, so no run names an outside host.
     */
    public static void config(Path dir, String... attributes) throws IOException {
        // Attributes come in name, value pairs, and a name that is given replaces the default of
        // that name. An odd count throws ArrayIndexOutOfBoundsException.
        Map<String, String> all = new java.util.LinkedHashMap<>(Map.of("UpdateServers", "localhost:1",
                "logservers", "localhost:1/log/normal/", "HttpTestServers", "localhost", "HttpsTestServers", "localhost"));
        for (int i = 0; i < attributes.length; i += 2)
            all.put(attributes[i], attributes[i + 1]);
        StringBuilder xml = new StringBuilder("<updater");
        all.forEach((name, value) -> xml.append(' ').append(name).append("=\"").append(value).append('"'));
        Files.write(dir.resolve("PrironoUpdater.xml"), xml.append("/>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs Updater.main from the jar in dir; returns its output, or fails when it outlives the timeout. */
    public static String runUpdater(Path dir, Map<String, String> env, long timeoutSeconds, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, "-Djava.library.path=" + System.getProperty("prirono.native"),
                "-cp", System.getProperty("prirono.jar"), "prirono.updater.Updater"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
        pb.redirectOutput(dir.resolve("updater.out").toFile());
        // The updater's log setting comes only from env, so a PRIRONO_LOG in the test JVM's
        // environment cannot change what the output holds.
        pb.environment().remove("PRIRONO_LOG");
        pb.environment().putAll(env);
        Process p = pb.start();
        try {
            if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                // Waits for the killed process so that updater.out is complete before the message
                // quotes it.
                p.destroyForcibly().waitFor();
                throw new AssertionError("updater still running after " + timeoutSeconds + " s:\n" + Files.readString(dir.resolve("updater.out")));
            }
        } finally {
            // The console host's message loop makes a SysV queue for the install dir; the native launcher would keep it.
            new ProcessBuilder("perl", "-e", "use IPC::SysV qw(ftok IPC_RMID); my $q = msgget(ftok('.', 0), 0); msgctl($q, IPC_RMID, 0) if defined $q;")
                    .directory(dir.toFile()).inheritIO().start().waitFor();
        }
        exitCode = p.exitValue();
        return Files.readString(dir.resolve("updater.out"));
    }

    @Override
    public void close() throws Exception {
        // Waits at most 10 s and does not fail if the server is still running then.
        server.destroy();
        server.waitFor(10, TimeUnit.SECONDS);
    }
}
