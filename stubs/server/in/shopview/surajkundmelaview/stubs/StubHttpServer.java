// The HTTP/1.1 server the server stand-ins run on (127.0.0.1). It reads a request line as method,
// target up to its last space, and version, since clients here send unencoded spaces and braces.
package in.shopview.surajkundmelaview.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class StubHttpServer {

    /** Answers one request. */
    protected abstract Response handle(Request r) throws Exception;

    public static class Request {
        public final String method, target, path;
        public final Map<String, String> query, headers;
        public final byte[] body;

        Request(String method, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.target = target;
            this.headers = headers;
            this.body = body;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new LinkedHashMap<>();
            if (q >= 0) {
                for (String part : target.substring(q + 1).split("&")) {
                    if (part.isEmpty()) continue;
                    int eq = part.indexOf('=');
                    // URLDecoder also turns '+' into a space in query keys and values.
                    query.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
                }
            }
            this.query = Collections.unmodifiableMap(query);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object jsonObjectOrArray) {
            return new Response(200, "application/json; charset=utf-8", jsonObjectOrArray.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        }
    }

    private ServerSocket serverSocket;

    public StubHttpServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread t = new Thread(() -> serve(s), "stub-http-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop(), or a failed accept: the loop condition decides
                }
            }
        }, "stub-http-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            Response resp;
            String method = first < 0 ? line : line.substring(0, first);
            if (first < 0 || last <= first) {
                resp = Response.status(400, "Bad request line");
            } else {
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                // A header name sent more than once keeps only its last value, rather than the
                // values being combined as HTTP allows.
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
                byte[] body = readBody(in, headers);
                Request req = new Request(method, line.substring(first + 1, last), Collections.unmodifiableMap(headers), body);
                try {
                    resp = handle(req);
                    if (resp == null) resp = Response.status(500, "No response");
                } catch (Exception e) {
                    resp = Response.status(500, String.valueOf(e.getMessage()));
                }
            }
            OutputStream out = socket.getOutputStream();
            // Every response closes the connection, so keep-alive and pipelined requests get no
            // further answers.
            String head = "HTTP/1.1 " + resp.status + " " + reason(resp.status) + "\r\n"
                    + "Content-Type: " + resp.contentType + "\r\n"
                    + "Content-Length: " + resp.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equalsIgnoreCase(method)) out.write(resp.body);
            out.flush();
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.getOrDefault("Transfer-Encoding", ""))) {
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) break;
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    for (String t; (t = readLine(in)) != null && !t.isEmpty(); ) { /* trailers */ }
                    break;
                }
                buf.write(readFully(in, size));
                readLine(in);
            }
        } else if (headers.containsKey("Content-Length")) {
            buf.write(readFully(in, Integer.parseInt(headers.get("Content-Length"))));
        }
        return buf.toByteArray();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new IOException("Body truncated");
        return b;
    }

    /** Reads one CRLF- (or LF-) terminated line as UTF-8; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') line.write(b);
        if (b == -1 && line.size() == 0) return null;
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            // Codes not listed get the reason phrase "Status" instead of their standard phrase.
            default: return "Status";
        }
    }
}
