/*
 * Stand-in learning server (stubs/server) for tests and local runs. It is NOT the real learning
 * server: a small com.sun.net.httpserver server on 127.0.0.1 whose answers are computed from an
 * in-memory Store seeded from seed.json. This file holds the HTTP plumbing: the route table,
 * request parsing (query string, urlencoded and multipart bodies), JSON replies and the static
 * file handler with Range support. The endpoints themselves are in Api.java.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One endpoint: computes a reply from the request (and the store it closes over). */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final File filesDir;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private volatile boolean log = Boolean.getBoolean("standin.log");

    private StandInServer(int port, Store store, File filesDir) throws IOException {
        this.store = store;
        this.filesDir = filesDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        Api.register(this, store);
        prefix("/files/", this::serveStatic);
        prefix("/learnspace/", this::serveStatic);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the default seed and files folder. */
    public static StandInServer start(int port) {
        return start(port, new File(System.getProperty("standin.seed", "stubs/server/seed.json")),
                new File(System.getProperty("standin.files", "stubs/server/files")));
    }

    public static StandInServer start(int port, File seed, File filesDir) {
        try {
            StandInServer s = new StandInServer(port, Store.load(seed), filesDir);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public Store getStore() { return store; }

    public File getFilesDir() { return filesDir; }

    public void setLogging(boolean on) { log = on; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds or replaces the handler for an exact path. */
    public void route(String path, Handler h) { routes.put(path, h); }

    /** Adds a handler for every path that starts with the prefix (longest prefix wins). */
    public void prefix(String pathPrefix, Handler h) { prefixRoutes.put(pathPrefix, h); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port);
        s.setLogging(true);
        System.out.println("Stand-in learning server (not the real one) at " + s.getBaseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(ex);
            Handler h = routes.get(req.path);
            if (h == null) {
                String best = null;
                for (String p : prefixRoutes.keySet())
                    if (req.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
                if (best != null) h = prefixRoutes.get(best);
            }
            reply = h == null ? Reply.text(404, "not found: " + req.path) : h.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(Api.env(0, "服务器内部错误: " + e, null));
            reply.status = 500;
        }
        if (log) System.out.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                + (req != null && !req.params.isEmpty() ? " " + req.params : "") + " -> " + reply.status);
        try {
            for (Map.Entry<String, String> e : reply.headers.entrySet())
                ex.getResponseHeaders().set(e.getKey(), e.getValue());
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            long len = reply.file != null ? reply.fileLength : reply.body.length;
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(reply.status, head || len == 0 ? -1 : len);
            if (!head && len > 0) {
                OutputStream os = ex.getResponseBody();
                if (reply.file != null) {
                    try (RandomAccessFile raf = new RandomAccessFile(reply.file, "r")) {
                        raf.seek(reply.fileOffset);
                        byte[] buf = new byte[64 * 1024];
                        long left = len;
                        while (left > 0) {
                            int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                            if (n < 0) break;
                            os.write(buf, 0, n);
                            left -= n;
                        }
                    }
                } else {
                    os.write(reply.body);
                }
                os.close();
            }
        } catch (IOException ignored) {
            // the client went away (the player drops connections when it switches blocks)
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- static files with Range

    private Reply serveStatic(Req req) throws IOException {
        String rel = req.path.startsWith("/files/") ? req.path.substring("/files/".length()) : req.path.substring(1);
        File root = filesDir.getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath()) || !f.isFile()) return Reply.text(404, "not found: " + req.path);
        return fileReply(f, req.header("Range"));
    }

    /** A 200 (whole file) or 206/416 (Range "bytes=a-b", "bytes=a-", "bytes=-n") reply for f. */
    public static Reply fileReply(File f, String range) {
        long size = f.length();
        Reply r = new Reply(200, contentTypeOf(f.getName()), new byte[0]);
        r.headers.put("Accept-Ranges", "bytes");
        long from = 0, to = size - 1;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    from = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else {
                    from = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from >= size || from > to) {
                r.status = 416;
                r.headers.put("Content-Range", "bytes */" + size);
                return r;
            }
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        r.file = f;
        r.fileOffset = from;
        r.fileLength = Math.max(0, to - from + 1);
        return r;
    }

    static String contentTypeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".json")) return "application/json;charset=UTF-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".flv")) return "video/x-flv";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html;charset=UTF-8";
        if (n.endsWith(".xml")) return "text/xml;charset=UTF-8";
        if (n.endsWith(".txt") || n.endsWith(".css") || n.endsWith(".js")) return "text/plain;charset=UTF-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- reply

    public static final class Reply {
        public int status;
        public String contentType;
        public byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        File file;
        long fileOffset, fileLength;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JSONObject o) {
            return new Reply(200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String s) {
            return new Reply(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- request

    /** An uploaded multipart file part. */
    public static final class Upload {
        public final String field, filename, contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * A parsed request: parameters from the query string and from a urlencoded or multipart body
     * (UTF-8), merged in that order; multipart file parts under uploads.
     */
    public static final class Req {
        public final String method, path, host;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, Upload> uploads = new LinkedHashMap<>();
        /** Every file part in order (several may share a field name). */
        public final List<Upload> uploadList = new ArrayList<>();
        public final byte[] body;
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            parseUrlEncoded(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String ct = header("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            if (ct.startsWith("multipart/")) parseMultipart(header("Content-Type"));
            else if (body.length > 0 && (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded")))
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }

        public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** The base URL the client used to reach this server, e.g. "http://127.0.0.1:8080". */
        public String baseUrl() { return "http://" + host; }

        /** The first non-empty value among the given parameter names, else null. */
        public String p(String... names) {
            for (String n : names) {
                List<String> v = params.get(n);
                if (v != null) for (String s : v) if (s != null && !s.isEmpty()) return s;
            }
            return null;
        }

        public String pOr(String def, String... names) {
            String v = p(names);
            return v == null ? def : v;
        }

        public int intP(int def, String... names) {
            String v = p(names);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? Collections.<String>emptyList() : v;
        }

        private void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        private void parseUrlEncoded(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void parseMultipart(String contentType) {
            String boundary = null;
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("boundary="))
                    boundary = part.substring(9).replace("\"", "");
            }
            if (boundary == null) return;
            // ISO-8859-1 maps bytes 1:1 to chars, so indexes in the string are byte offsets.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + boundary;
            int pos = all.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (all.startsWith("--", start)) break;
                start = all.indexOf("\r\n", start) + 2;
                int next = all.indexOf("\r\n" + delim, start);
                if (start < 2 || next < 0) break;
                int hdrEnd = all.indexOf("\r\n\r\n", start);
                if (hdrEnd < 0 || hdrEnd > next) break;
                String headers = all.substring(start, hdrEnd);
                byte[] data = new byte[next - (hdrEnd + 4)];
                System.arraycopy(body, hdrEnd + 4, data, 0, data.length);
                String name = null, filename = null, ctype = "text/plain";
                for (String line : headers.split("\r\n")) {
                    String low = line.toLowerCase(Locale.ROOT);
                    if (low.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        filename = attr(line, "filename");
                    } else if (low.startsWith("content-type:")) {
                        ctype = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) {
                        String fn = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        Upload up = new Upload(name, fn, ctype, data);
                        uploads.put(name, up);
                        uploadList.add(up);
                    } else {
                        add(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                                new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next + 2;
            }
        }

        private static String attr(String line, String key) {
            int i = 0;
            while ((i = line.indexOf(key + "=", i)) >= 0) {
                char before = i == 0 ? ' ' : line.charAt(i - 1);
                if (before == ' ' || before == ';') {
                    int s = i + key.length() + 1;
                    if (s < line.length() && line.charAt(s) == '"') {
                        int e = line.indexOf('"', s + 1);
                        return line.substring(s + 1, e < 0 ? line.length() : e);
                    }
                    int e = line.indexOf(';', s);
                    return line.substring(s, e < 0 ? line.length() : e).trim();
                }
                i += key.length();
            }
            return null;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
