// Stand-in for the update server and the log server the program talks to, which can't be had (plain JDK 17).
//
// Start:  java stubs/server/StandInServer.java [data=DIR] [port=N] [install=DIR] [host=H:P]
//                                              [message=TEXT] [url=URL] [urlyesno="URL TEXT"] [exit=true]
//                                              [bad=packagesig|size|replysig] [proxyonly=true]
// Settings come from <data>/server.properties (same keys), overridden by the name=value arguments;
// the file and packages.txt are read again on every request. Defaults: data=standin-data, port=8080,
// install=<data>. bad= makes a faulty reply that the client must refuse: packagesig signs the packages
// with key 1, replysig signs the reply with key 0 (the wrong key, but a real signature), size
// announces each package one byte longer than it is. proxyonly=true answers 403 to every request
// without the Via header an HTTP proxy adds, as a network that reaches the server only through it.
// Data layout under <data>:
//   keys.ser        the two DSA key pairs (made on first start; key 0 signs packages, key 1 replies)
//   packages.txt    one package a line: <product text> <file in packages/> [<platform>]  (# comments)
//   packages/       the package files, served at /packages/<file>
//   received.log    every log body received (gzip / framed packets decoded), appended
// public.octo (the two public keys as PublicKeyStore reads them) is written into <install> on start.
// Point the client at it with the program attributes UpdateServers="host:port" and
// logservers="host:port/log/normal/" (one slash: the JDK server answers "//log/normal/" with 400).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.GZIPInputStream;

public class StandInServer {
    static final Properties args = new Properties();
    static Path data;
    static KeyPair[] keys;

    public static void main(String[] argv) throws Exception {
        for (String a : argv) {
            int eq = a.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected name=value, got " + a);
            args.setProperty(a.substring(0, eq).replaceFirst("^-+", ""), a.substring(eq + 1));
        }
        data = Paths.get(args.getProperty("data", "standin-data"));
        Files.createDirectories(data.resolve("packages"));
        Properties s = settings();
        keys = loadOrMakeKeys(data.resolve("keys.ser"));
        Path install = Paths.get(s.getProperty("install", data.toString()));
        Files.createDirectories(install);
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(install.resolve("public.octo")))) {
            out.writeObject(keys[0].getPublic()); // read back as keys[0]: verifies packages
            out.writeObject(keys[1].getPublic()); // read back as keys[1]: verifies update replies
        }
        int port = Integer.parseInt(s.getProperty("port", "8080"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server on port " + port + ", data " + data.toAbsolutePath()
                + ", public.octo in " + install.toAbsolutePath());
    }

    static Properties settings() throws IOException {
        Properties p = new Properties();
        Path f = data.resolve("server.properties");
        if (Files.exists(f)) try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) { p.load(r); }
        p.putAll(args);
        return p;
    }

    static KeyPair[] loadOrMakeKeys(Path f) throws Exception {
        if (Files.exists(f)) try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(f))) {
            return (KeyPair[]) in.readObject();
        }
        // 1024 bits: the client's Signature.getInstance("DSA") is SHA1withDSA, which refuses larger keys.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair[] k = { gen.generateKeyPair(), gen.generateKeyPair() };
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(f))) { out.writeObject(k); }
        return k;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String method = ex.getRequestMethod();
            System.out.println(new Date() + " " + method + " " + ex.getRequestURI() + " from " + ex.getRemoteAddress());
            if (Boolean.parseBoolean(settings().getProperty("proxyonly")) && ex.getRequestHeaders().getFirst("Via") == null) {
                reply(ex, 403, "text/plain", "only through an HTTP proxy\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ping")) {
                reply(ex, 200, "text/plain", "pong\n".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/update/client-1")) {
                reply(ex, 200, "text/x-octoshapeupdate", update(ex).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/packages/")) {
                Path f = data.resolve("packages").resolve(path.substring("/packages/".length())).normalize();
                if (f.startsWith(data.resolve("packages").normalize()) && Files.isRegularFile(f)) {
                    reply(ex, 200, "application/octet-stream", Files.readAllBytes(f));
                } else {
                    reply(ex, 404, "text/plain", "no such package\n".getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("POST") && (path.equals("/log/normal/") || path.endsWith("/stats/post/"))) {
                storeLog(ex, path);
                reply(ex, 200, "text/plain", new byte[0]);
            } else {
                reply(ex, 404, "text/plain", "not here\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---- update server ------------------------------------------------------------------------

    /** Computes the reply lines for the posted fields and signs seed + lines as UpdateRequest verifies them. */
    static String update(HttpExchange ex) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        System.out.println("  posted " + form);
        String seed = form.get("seed");
        if (seed == null) throw new IllegalArgumentException("no seed posted");
        String version = form.getOrDefault("version", "");
        String platform = form.getOrDefault("platform", "");
        Properties s = settings();
        String bad = s.getProperty("bad", "");
        List<String> lines = new ArrayList<>();
        for (String cmd : new String[] { "message", "url", "urlyesno" }) { // a real newline goes as the two characters \n the client expects
            if (s.getProperty(cmd) != null) lines.add(cmd + " " + s.getProperty(cmd).replace("\n", "\\n"));
        }
        String host = s.getProperty("host", ex.getRequestHeaders().getFirst("Host"));
        if (host == null) host = ex.getLocalAddress().getHostString();
        if (host.indexOf(':') < 0) host += ":" + ex.getLocalAddress().getPort(); // the client's Host header leaves the port out
        Path list = data.resolve("packages.txt");
        for (String entry : Files.exists(list) ? Files.readAllLines(list, StandardCharsets.UTF_8) : List.<String>of()) {
            String[] f = entry.trim().split("\\s+");
            if (entry.trim().isEmpty() || f[0].startsWith("#") || f.length < 2) continue;
            if (f.length > 2 && !f[2].equals(platform)) continue;
            if (!newer(f[0], version)) continue;
            byte[] pkg = Files.readAllBytes(data.resolve("packages").resolve(f[1]));
            lines.add("install " + f[0] + " " + letterHex(sign(keys[bad.equals("packagesig") ? 1 : 0], pkg)) + " "
                    + (pkg.length + (bad.equals("size") ? 1 : 0)) + " http://" + host + "/packages/" + f[1]);
        }
        if (Boolean.parseBoolean(s.getProperty("exit", "false"))) lines.add("exit");
        Signature sig = Signature.getInstance("DSA");
        sig.initSign(keys[bad.equals("replysig") ? 0 : 1].getPrivate());
        sig.update(seed.getBytes(StandardCharsets.UTF_8));
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            sig.update(line.getBytes(StandardCharsets.UTF_8)); // the client feeds each line without its newline
            body.append(line).append('\n');
        }
        body.append("signature ").append(letterHex(sig.sign())).append('\n');
        System.out.print("  reply:\n" + body);
        return body.toString();
    }

    /**
     * "Newer" rule on opaque version texts: a package is offered unless the posted version text is its
     * product text, or starts with it followed by a character that is not a letter or digit.
     */
    static boolean newer(String product, String posted) {
        if (!posted.startsWith(product)) return true;
        return posted.length() > product.length() && Character.isLetterOrDigit(posted.charAt(product.length()));
    }

    static byte[] sign(KeyPair k, byte[] bytes) throws GeneralSecurityException {
        Signature sig = Signature.getInstance("DSA");
        sig.initSign(k.getPrivate());
        sig.update(bytes);
        return sig.sign();
    }

    /** HexCodec's form: each 4-bit value as the letter 'A' + value, high half first. */
    static String letterHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append((char) ('A' + ((b >> 4) & 15))).append((char) ('A' + (b & 15)));
        return sb.toString();
    }

    // ---- log server ---------------------------------------------------------------------------

    static synchronized void storeLog(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String head = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + path
                + " type=" + ex.getRequestHeaders().getFirst("Prirono-ProgramType")
                + " version=" + ex.getRequestHeaders().getFirst("Prirono-Version")
                + " content-type=" + ex.getRequestHeaders().getFirst("Content-Type") + " bytes=" + body.length;
        System.out.println("  " + head);
        try (OutputStream out = Files.newOutputStream(data.resolve("received.log"),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            out.write(("=== " + head + "\n").getBytes(StandardCharsets.UTF_8));
            out.write(decodeLog(body));
            out.write('\n');
        }
    }

    /**
     * A gzip body is unpacked; a body of PacketTransfer frames (14-byte big-endian header: version 12,
     * size incl. header, encryption, packing, hash; packing 1 = gzip) is unpacked frame by frame;
     * anything else is kept as received.
     */
    static byte[] decodeLog(byte[] b) {
        try {
            if (b.length > 1 && (b[0] & 255) == 0x1f && (b[1] & 255) == 0x8b) return gunzip(b, 0, b.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            int off = 0;
            while (off < b.length) {
                int ver = in.readInt(), size = in.readInt(), enc = in.readByte(), pack = in.readByte();
                in.readInt(); // hash
                if (ver != 12 || size < 14 || off + size > b.length || enc != 0) return b;
                out.write(pack == 1 ? gunzip(b, off + 14, size - 14) : Arrays.copyOfRange(b, off + 14, off + size));
                in.skipBytes(size - 14);
                off += size;
            }
            return out.toByteArray();
        } catch (IOException e) {
            return b;
        }
    }

    static byte[] gunzip(byte[] b, int off, int len) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b, off, len))) {
            return in.readAllBytes();
        }
    }
}
