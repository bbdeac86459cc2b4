package prirono;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import java.util.zip.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import prirono.sysinfo.NtlmAuthenticator;
import prirono.sysinfo.PlatformSelector;

/** The route the proxy examiner finds, as requests use it and as "-proxy:" passes it on. */
class ProxyRouteTest {
    @BeforeAll
    static void selectPlatform() {
        PlatformSelector.main(new String[0]); // the host Launcher selects: its authenticator, http_proxy
    }

    /** A proxy stand-in on a free port: records request lines, answers every request with status. */
    static final class FakeProxy implements AutoCloseable {
        /**
         * Port 0 lets the system pick a free port.
         */
        final ServerSocket server = new ServerSocket(0);
        final int port = server.getLocalPort();
        final List<String> lines = new CopyOnWriteArrayList<>();

        FakeProxy(int status) throws IOException {
            Thread t = new Thread(() -> {
                // One connection is served at a time. An error on one client drops only that
                // client, and the loop goes back to accept.
                while (true) try (Socket c = server.accept()) {
                    // A client that never sends times out after 10 s instead of blocking the next
                    // accept.
                    c.setSoTimeout(10000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                    OutputStream out = c.getOutputStream();
                    // a CONNECT is answered and the tunnelled request read from the same socket
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                        lines.add(line);
                        // Headers are read and discarded up to the blank line; only request lines
                        // are recorded.
                        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) { }
                        boolean connect = line.startsWith("CONNECT");
                        out.write((connect ? "HTTP/1.0 200 Connection established\r\n\r\n"
                                : "HTTP/1.0 " + status + " Stand-in\r\nContent-Length: 2\r\n\r\nok").getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        // After a plain answer the socket is closed, so every non-tunnelled
                        // request needs a new connection.
                        if (!connect) break;
                    }
                } catch (IOException closed) {
                    // Closing the server makes accept throw; that alone ends the thread.
                    if (server.isClosed()) return;
                }
            });
            // Daemon, so the thread cannot keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
        }

        public void close() throws IOException { server.close(); }
    }

    /** A session whose config sets the test hosts to 127.0.0.1 (nothing there on 80/443); AppConfig loads them. */
    static AbstractSession session() {
        ObjectHashMap attributes = new ObjectHashMap();
        attributes.put("HttpTestServers", "127.0.0.1");
        attributes.put("HttpsTestServers", "127.0.0.1");
        SocketProvider transport = new ChannelAcceptor(JvmInfo.getDefaultSink());
        AbstractSession s = new AbstractSession(new ConfigNode(new LinkedObjectList(), attributes, "updater")) {
            public SocketProvider getTransport() { return transport; }
            public ComposedLink getSink() { return null; }
            public Selectable getCodec() { return null; }
            public String getGroup() { return "test"; }
            public String getProgramName() { return null; }
            public String getVersion() { return null; }
            public String getDestinationId() { return null; }
        };
        // Loads the test host settings above into the session.
        AppConfig.load(s);
        return s;
    }

    /** Runs one examination as ProxyExaminerThread does; proxies maps "http"/"https" to a proxy port. */
    static HttpRoute examine(AbstractSession s, String route, Map<String, Integer> proxies) {
        ProxyExaminer examiner = new ProxyExaminer(HttpRoute.parse(route), proto -> {
            LinkedObjectList l = new LinkedObjectList();
            // A protocol missing from proxies gets an empty list, so it is only probed direct.
            if (proxies.containsKey(proto)) l.addLast(new ServerAddress("127.0.0.1", proxies.get(proto)));
            return l;
        });
        examiner.setListener(s);
        // stop runs even when examine throws.
        try { return ProxyExaminer.examine(examiner, (HttpRoute) examiner.getSession()); } finally { examiner.stop(); }
    }

    static int fetch(HttpRoute route, AbstractSession s, String url) throws Exception {
        HttpTunnelConnector c = route.resolve(s, new Url[] { new Url(url) });
        // Waits up to 5000 ms for the answer; the connector is closed on every path.
        try { return c.connect(new HttpRequestLine(), 5000, true).getStatusCode(); } finally { c.close(); }
    }

    static boolean listening(int port) {
        // Only a completed connect counts as listening.
        try (Socket s = new Socket("127.0.0.1", port)) { return true; } catch (IOException e) { return false; }
    }

    @Test
    void examinerFindsProxyAndTunnelAndRequestsUseThem() throws Exception {
        assumeTrue(!listening(80) && !listening(443), "the direct probes need ports 80 and 443 closed");
        try (FakeProxy proxy = new FakeProxy(200)) {
            AbstractSession s = session();
            HttpRoute route = examine(s, "http,0.0.0.0:0,2,https,0.0.0.0:0,2", Map.of("http", proxy.port, "https", proxy.port));
            String p = "127.0.0.1:" + proxy.port;
            assertEquals("http," + p + ",0,https," + p + ",0", route.toString());
            // The https probe runs first: a CONNECT to 443, the GET sent through that tunnel, and
            // then the http probe's GET with an absolute URL.
            assertEquals(List.of("CONNECT 127.0.0.1:443 HTTP/1.1", "GET /ping HTTP/1.0", "GET http://127.0.0.1/ping HTTP/1.0"), proxy.lines);
            proxy.lines.clear();
            // port 80 through the HTTP proxy, 443 through a CONNECT tunnel, any other port direct
            assertEquals(200, fetch(route, s, "http://127.0.0.1/a"));
            assertEquals(200, fetch(route, s, "http://127.0.0.1:443/b"));
            assertEquals(200, fetch(route, s, "http://127.0.0.1:" + proxy.port + "/c"));
            // a tunnel goes to the target's own port
            HttpTunnelConnector tunnel = new HttpTunnelConnector(new SocketEndpoint(new ServerAddress("127.0.0.1", proxy.port)),
                    new Url("http://127.0.0.1:8443/d"), true, s);
            try { assertEquals(200, tunnel.connect(new HttpRequestLine(), 5000, true).getStatusCode()); } finally { tunnel.close(); }
            // A request through the plain proxy carries the absolute URL; one through a tunnel
            // carries only the path.
            assertEquals(List.of("GET http://127.0.0.1/a HTTP/1.0", "CONNECT 127.0.0.1:443 HTTP/1.1", "GET /b HTTP/1.0", "GET /c HTTP/1.0",
                    "CONNECT 127.0.0.1:8443 HTTP/1.1", "GET /d HTTP/1.0"), proxy.lines);
        }
    }

    @Test
    void previousProxyIsKeptAndDeadProxyDroppedForDirect() throws Exception {
        assumeTrue(!listening(80) && !listening(443), "the direct probes need ports 80 and 443 closed");
        // The free port has nothing listening, so a proxy there is dead.
        int dead = StandIn.freePort();
        try (FakeProxy proxy = new FakeProxy(200)) {
            AbstractSession s = session();
            HttpRoute kept = examine(s, "http,127.0.0.1:" + proxy.port + ",0,https,0.0.0.0:0,2", Map.of("http", dead));
            // https found nothing, so it is retried through the working http proxy, which tunnels
            assertEquals("http,127.0.0.1:" + proxy.port + ",0,https,127.0.0.1:" + proxy.port + ",0", kept.toString());
            // The dead http proxy must be dropped for a direct route, not kept.
            HttpRoute direct = examine(s, "http,127.0.0.1:" + dead + ",0,https,0.0.0.0:0,2", Map.of("http", dead));
            assertEquals("http,0.0.0.0:0,1,https,0.0.0.0:0,2", direct.toString());
        }
    }

    @Test
    void proxyTextRoundTripsAndBadTextGivesNull() {
        // Both a route with proxies and the default route must print back exactly as parsed.
        for (String text : new String[] { "http,127.0.0.1:3128,0,https,127.0.0.1:3129,1", HttpRoute.createDefault().toString() })
            assertEquals(text, HttpRoute.parse(text).toString());
        // Each breaks one rule: a third field of 3, a missing field, an extra field, the protocols
        // swapped, and an address with no port.
        for (String bad : new String[] { "http,127.0.0.1:3128,3,https,0.0.0.0:0,2", "http,127.0.0.1:3128,0,https,0.0.0.0:0",
                "http,127.0.0.1:3128,0,https,0.0.0.0:0,2,x", "https,127.0.0.1:3128,0,http,0.0.0.0:0,2", "http,127.0.0.1,0,https,0.0.0.0:0,2" })
            assertNull(HttpRoute.parse(bad), bad);
    }

    @Test
    void proxyAnswering407IsAskedOnceMoreWithTheHostAuthenticator() throws Exception {
        try (FakeProxy proxy = new FakeProxy(407)) {
            HttpRoute route = HttpRoute.parse("http,127.0.0.1:" + proxy.port + ",0,https,0.0.0.0:0,2");
            assertEquals(407, fetch(route, session(), "http://127.0.0.1/a"));
            // Linux has no SSPI: the host gives no authenticator, so the retry goes without one
            assertTrue(NtlmAuthenticator.isEnabled());
            assertEquals(List.of("GET http://127.0.0.1/a HTTP/1.0", "GET http://127.0.0.1/a HTTP/1.0"), proxy.lines);
        }
    }

    @Test
    void updateGoesThroughTinyproxyFoundInHttpProxy(@TempDir Path dir) throws Exception {
        // The first executable found in the two directories is used.
        Path tinyproxy = Stream.of("/usr/bin", "/usr/sbin").map(d -> Paths.get(d, "tinyproxy")).filter(Files::isExecutable).findFirst().orElse(null);
        assumeTrue(tinyproxy != null, "tinyproxy is not installed");
        // only port 80 goes through an HTTP proxy, so the stand-in must listen there
        try (ServerSocket free = new ServerSocket(80)) { } catch (IOException e) { assumeTrue(false, "port 80 not free: " + e); }
        int port = StandIn.freePort();
        Path log = dir.resolve("tinyproxy.log");
        Files.writeString(dir.resolve("tinyproxy.conf"), "Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\nMaxClients 20\n"
                + "LogLevel Info\nLogFile \"" + log + "\"\n");
        Path inst = dir.resolve("inst"), data = dir.resolve("data");
        Files.createDirectories(data.resolve("packages"));
        // The package holds a single script, which echoes its arguments so the test can check the
        // relaunch.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(data.resolve("packages/launcher-2.zip")))) {
            zip.putNextEntry(new ZipEntry("launcher.sh"));
            zip.write("#!/bin/sh\necho \"launcher started: $*\"\n".getBytes(StandardCharsets.UTF_8));
        }
        // Maps the version to be installed to its zip under packages.
        Files.writeString(data.resolve("packages.txt"), "prirono-1_launcher-2 launcher-2.zip\n");
        Process proxy = new ProcessBuilder(tinyproxy.toString(), "-d", "-c", dir.resolve("tinyproxy.conf").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("tinyproxy.out").toFile()).start();
        try (StandIn server = StandIn.start(data, Files.createDirectories(inst.resolve("prirono/launcher/updater/1")), "port=80", "proxyonly=true")) {
            StandIn.config(inst, "UpdateServers", "localhost:80", "logservers", "localhost:80/log/normal/",
                    "HttpTestServers", "localhost", "HttpsTestServers", "localhost");
            // Waits up to 10 s for tinyproxy's port, and fails at once if the process has died.
            for (long end = System.currentTimeMillis() + 10000; !listening(port); Thread.sleep(100))
                assertTrue(System.currentTimeMillis() < end && proxy.isAlive(), "tinyproxy did not start");
            // the stand-in refuses direct requests: the examiner finds the proxy in http_proxy and the relaunch passes it on
            String out = StandIn.runUpdater(inst, Map.of("http_proxy", "http://127.0.0.1:" + port), 120, "prirono-1_launcher-1", "prirono-1_launcher-1_updater-1", "-group:test");
            // The relaunched launcher's arguments must carry the proxy route the examiner found.
            assertTrue(out.contains("launcher started: ") && out.contains(" -proxy:http,127.0.0.1:" + port + ",0,"), out);
            String seen = Files.readString(log, StandardCharsets.ISO_8859_1);
            // Both the update request and the package download must appear in the proxy's log,
            // with absolute URLs.
            assertTrue(seen.contains("POST http://127.0.0.1/update/client-1 HTTP/1.0")
                    && seen.contains("GET http://127.0.0.1/packages/launcher-2.zip HTTP/1.0"), seen);
        } finally {
            // Stops tinyproxy even when the test fails, and waits up to 10 s for it to exit.
            proxy.destroy();
            proxy.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
