// Stand-in for the app's remote servers (see README, stubs/server): StubServer.
package net.rd.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for every server the app talks to: one HTTPS listener on 127.0.0.1:443 with one
 * certificate for all host names, dispatching on the Host header. All state lives in memory and
 * starts from seed.json. The HTTP/1.1 reader is its own, because the app may send raw UTF-8 and
 * stray '%' in query strings, which com.sun.net.httpserver cuts or refuses; a raw space gets 400.
 * <p>
 * System properties: stubserver.dir (folder of seed.json and hosts, default stubs/server),
 * stubserver.keystore (PKCS12 with the server key, default target/stubserver.p12; made with
 * keytool when missing), stubserver.storepass (default changeit), stubserver.port (default 443),
 * stubserver.log (print each request, default true).
 */
public final class StubServer {

    private final State state;
    private final Api api;
    private final Edge edge;
    private final SSLServerSocket listener;
    private final boolean log = Boolean.parseBoolean(System.getProperty("stubserver.log", "true"));

    private StubServer(File dir, File keystore, char[] pass, int port) throws Exception {
        state = new State(new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)));
        api = new Api(state);
        edge = new Edge(state, dir);
        if (!keystore.exists()) {
            makeKeystore(new File(dir, "hosts"), keystore, new String(pass));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        listener = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        Thread t = new Thread(this::acceptLoop, "stubserver");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Starts the server: java -cp target/test-classes:android-all.jar net.rd.stubserver.StubServer.
     * With --until-stdin-closes it ends when its standard input closes (the tests start it so, in
     * a JVM of its own, and it ends with theirs).
     */
    public static void main(String[] args) throws Exception {
        new StubServer(new File(System.getProperty("stubserver.dir", "stubs/server")),
                new File(System.getProperty("stubserver.keystore", "target/stubserver.p12")),
                System.getProperty("stubserver.storepass", "changeit").toCharArray(),
                Integer.getInteger("stubserver.port", 443));
        System.out.println("stub server listening on 127.0.0.1:" + Integer.getInteger("stubserver.port", 443));
        System.out.flush();
        if (args.length > 0 && args[0].equals("--until-stdin-closes")) {
            while (System.in.read() != -1) {
                continue;
            }
            System.exit(0);
        }
        Thread.currentThread().join();
    }

    /** One self-signed certificate whose SANs are every name in the hosts file. */
    private static void makeKeystore(File hosts, File keystore, String pass) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                san.append(",dns:").append(words[i]);
            }
        }
        File parent = keystore.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stubserver", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", pass, "-keypass", pass).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
    }

    //region HTTP

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "stubserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (listener.isClosed()) {
                    return;
                }
            }
        }
    }

    /** One request per connection; every reply says Connection: close. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in, StandardCharsets.UTF_8);
            if (line == null || line.isEmpty()) {
                return;
            }
            Req r = new Req();
            int sp = line.indexOf(' ');
            int end = line.lastIndexOf(" HTTP/");
            r.method = line.substring(0, sp).toUpperCase();
            String target = line.substring(sp + 1, end > sp ? end : line.length());
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            r.parseQuery(q < 0 ? "" : target.substring(q + 1));
            String h;
            while ((h = readLine(in, StandardCharsets.ISO_8859_1)) != null && !h.isEmpty()) {
                int c = h.indexOf(':');
                if (c > 0) {
                    r.headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
            }
            String host = r.header("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            // The body length comes only from Content-Length, so a request sent with
            // Transfer-Encoding: chunked and no length is read here as an empty body, while an
            // HTTP/1.1 server is required to decode chunked request bodies.
            int len = r.header("Content-Length") == null ? 0 : Integer.parseInt(r.header("Content-Length"));
            r.body = in.readNBytes(len);
            // A raw space in the target makes the request line malformed, as on a real server.
            Resp resp = target.contains(" ") ? Resp.json(400, "{\"Message\":\"Malformed request line\"}") : handle(r);
            if (log) {
                System.out.println(r.method + " " + r.host + target + " -> " + resp.status);
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.status + " " + reason(resp.status) + "\r\n");
            head.append("Connection: close\r\n");
            if (resp.location != null) {
                head.append("Location: ").append(resp.location).append("\r\n");
            }
            if (resp.status != 204) {
                head.append("Content-Type: ").append(resp.type).append("\r\n");
                head.append("Content-Length: ").append(resp.body.length).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (resp.status != 204 && !r.method.equals("HEAD")) {
                out.write(resp.body);
            }
            out.flush();
        } catch (Exception e) {
            if (log) {
                System.out.println("connection failed: " + e);
            }
        }
    }

    private Resp handle(Req r) {
        synchronized (state) {
            try {
                switch (r.host) {
                    case "api.service.example":
                        return r.path.startsWith("/api/v2.0/") ? api.handle(r) : edge.file(r);
                    case "gateway.example":
                        return edge.gateway(r);
                    case "analytics-gateway.example":
                        return edge.analytics(r);
                    case "feeds.example":
                        return edge.feed(r);
                    case "sponsor.example":
                        return edge.sponsor(r);
                    default:
                        return edge.community(r);
                }
            } catch (HttpError e) {
                return e.resp;
            } catch (JSONException e) {
                return Resp.json(400, "{\"Message\":\"Malformed JSON\"}");
            } catch (Exception e) {
                e.printStackTrace();
                return Resp.json(500, "{\"Message\":\"Internal error\"}");
            }
        }
    }

    private static String readLine(InputStream in, java.nio.charset.Charset cs) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            b.write(c);
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), cs).replaceFirst("\r$", "");
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            default: return "Status";
        }
    }

    //endregion

    //region Request, response, errors

    /** A parsed request. Query and header names are matched ignoring case. */
    static final class Req {
        String method;
        String host;
        String path;
        byte[] body;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> rawQuery = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /** Values may hold raw UTF-8; valid %XX escapes are decoded, anything else kept. */
        void parseQuery(String raw) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                rawQuery.put(name, eq < 0 ? "" : pair.substring(eq + 1));
                query.put(name, unescape(rawQuery.get(name)));
            }
        }

        static String unescape(String s) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                    b.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                    i += 2;
                } else {
                    b.write(bytes[i]);
                }
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return headers.get(name);
        }

        /** The query value, or null when absent or empty. */
        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** A form-encoded query value ('+' is a space). */
        String form(String name) throws Exception {
            String v = rawQuery.get(name);
            try {
                return v == null ? null : URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException e) {
                return unescape(v);
            }
        }

        int qInt(String name, int fallback) {
            try {
                return Integer.parseInt(q(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON object body; an empty body is an empty object. */
        JSONObject json() throws JSONException {
            String t = text().trim();
            return t.isEmpty() ? new JSONObject() : new JSONObject(t);
        }

        JSONArray jsonArray() throws JSONException {
            return new JSONArray(text());
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        Map<String, String> formBody() throws Exception {
            Map<String, String> m = new TreeMap<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return m;
        }

        /** 405 unless the method is one of these. */
        void need(String... methods) {
            for (String m : methods) {
                if (m.equals(method)) {
                    return;
                }
            }
            throw new HttpError(405, "Method " + method + " not allowed");
        }

        /** Parts of a multipart/form-data body: name, filename, type and bytes of each. */
        List<Part> parts() {
            String ct = header("Content-Type");
            int b = ct == null ? -1 : ct.indexOf("boundary=");
            if (b < 0) {
                throw new HttpError(400, "Not multipart");
            }
            byte[] delim = ("\r\n--" + ct.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            List<Part> parts = new ArrayList<>();
            int at = indexOf(data, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                    break;
                }
                int next = indexOf(data, delim, start);
                if (next < 0) {
                    throw new HttpError(400, "Unterminated multipart body");
                }
                int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                Part p = new Part();
                for (String h : new String(data, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    if (h.toLowerCase().startsWith("content-disposition:")) {
                        p.name = attr(h, "name");
                        p.fileName = attr(h, "filename");
                    } else if (h.toLowerCase().startsWith("content-type:")) {
                        p.type = h.substring(13).trim();
                    }
                }
                p.data = java.util.Arrays.copyOfRange(data, headEnd + 4, next);
                parts.add(p);
                at = next;
            }
            return parts;
        }

        private static String attr(String header, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static final class Part {
        String name;
        String fileName;
        String type = "application/octet-stream";
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static final class Resp {
        int status;
        String type;
        byte[] body;
        String location;

        static Resp of(int status, String type, String body) {
            Resp r = new Resp();
            r.status = status;
            r.type = type;
            r.body = body.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp json(int status, Object json) {
            return of(status, "application/json; charset=utf-8", json.toString());
        }

        static Resp ok(Object json) {
            return json(200, json);
        }

        /** The acknowledgement body the app checks: [true] or [false]. */
        static Resp ack(boolean done) {
            return json(200, done ? "[true]" : "[false]");
        }

        static Resp html(int status, String title, String text) {
            return of(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
        }

        static Resp redirect(String location) {
            Resp r = of(302, "text/plain", "");
            r.location = location;
            return r;
        }
    }

    /** Ends a request with an error status and a small JSON body. */
    static final class HttpError extends RuntimeException {
        final Resp resp;

        HttpError(int status, String message) {
            super(message);
            resp = Resp.of(status, "application/json; charset=utf-8", "{\"Message\":" + JSONObject.quote(message) + "}");
        }

        HttpError(Resp resp) {
            super("HTTP " + resp.status);
            this.resp = resp;
        }
    }

    //endregion
}
