// Stands in for Cloudinary's upload API (POST /v1_1/<cloud>/<resource_type>/upload) and its delivery URLs.
package in.shopview.surajkundmelaview.stubs;

import in.shopview.surajkundmelaview.stubs.StubHttpServer.Request;
import in.shopview.surajkundmelaview.stubs.StubHttpServer.Response;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudinaryStub extends StubHttpServer {

    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int uploads;

    /** The stored bytes behind a url this stub returned, or null. */
    public synchronized byte[] file(String url) {
        try {
            String path = URI.create(url).getPath();
            return path == null || path.isEmpty() ? null : files.get(path.substring(1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized int uploads() {
        return uploads;
    }

    @Override
    protected synchronized Response handle(Request r) throws JSONException {
        String[] seg = r.path.substring(1).split("/");
        if (r.method.equals("POST") && seg.length == 4 && seg[0].equals("v1_1") && seg[3].equals("upload")) {
            return upload(r, seg[1], seg[2].equals("auto") ? "image" : seg[2]);
        }
        // Only the exact stored path is served, so a delivery URL carrying Cloudinary
        // transformation or version segments gets 404 in this stub.
        byte[] data = files.get(r.path.substring(1));
        if (data == null || !(r.method.equals("GET") || r.method.equals("HEAD"))) return Response.status(404, "Not found");
        // The served type comes from the resource type alone, so a stored png image is still sent
        // as image/jpeg.
        String type = seg[1].equals("image") ? "image/jpeg" : seg[1].equals("video") ? "video/mp4" : "application/octet-stream";
        return new Response(200, type, data);
    }

    /**
     * No api_key, timestamp, signature or upload_preset is checked, whereas Cloudinary rejects
     * uploads that lack them.
     */
    private Response upload(Request r, String cloud, String resourceType) throws JSONException {
        String boundary = null;
        for (String param : r.headers.getOrDefault("Content-Type", "").split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) boundary = unquote(param.substring(9));
        }
        if (boundary == null) return error(400, "Expected multipart/form-data");
        byte[] fileBytes = null;
        String filename = null, publicId = null;
        byte[] body = r.body, dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int end = indexOf(body, next, start);
            int headEnd = end < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (start < 2 || end < 0 || headEnd < 0 || headEnd > end) break;
            String name = null, partFile = null;
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition:")) continue;
                for (String p : h.substring(20).split(";")) {
                    int eq = p.indexOf('=');
                    if (eq < 0) continue;
                    String key = p.substring(0, eq).trim().toLowerCase(), value = unquote(p.substring(eq + 1).trim());
                    if (key.equals("name")) name = value;
                    if (key.equals("filename")) partFile = value;
                }
            }
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if ("file".equals(name)) {
                fileBytes = content;
                filename = partFile;
            } else if ("public_id".equals(name) && content.length > 0) {
                publicId = new String(content, StandardCharsets.UTF_8);
            }
            pos = end + 2;
        }
        if (fileBytes == null) return error(400, "Missing required parameter - file");
        if (publicId == null) publicId = randomId();
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot >= 0 && dot < filename.length() - 1 ? filename.substring(dot + 1).toLowerCase()
                : resourceType.equals("image") ? "jpg" : resourceType.equals("video") ? "mp4" : "bin";
        String key = cloud + "/" + resourceType + "/upload/" + publicId + "." + ext;
        files.put(key, fileBytes);
        uploads++;
        // Version is always "1", the url has no version segment, and secure_url is the same plain
        // http url rather than an https one.
        String url = "http://127.0.0.1:" + getPort() + "/" + key;
        return Response.json(new JSONObject()
                .put("public_id", publicId).put("version", "1").put("resource_type", resourceType).put("format", ext)
                .put("bytes", fileBytes.length).put("url", url).put("secure_url", url)
                .put("original_filename", filename == null ? "file" : dot >= 0 ? filename.substring(0, dot) : filename));
    }

    private String randomId() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static Response error(int status, String message) throws JSONException {
        JSONObject err = new JSONObject().put("error", new JSONObject().put("message", message));
        return new Response(status, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
