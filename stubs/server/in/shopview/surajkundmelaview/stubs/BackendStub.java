// Stands in for the crafts fair's backend: its JSON API (/sapi/v1/...), its stall pages (/web/about_store)
// and its Solr search (/solr/<core>/select).
package in.shopview.surajkundmelaview.stubs;

import in.shopview.surajkundmelaview.stubs.StubHttpServer.Request;
import in.shopview.surajkundmelaview.stubs.StubHttpServer.Response;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub extends StubHttpServer {

    private final Map<String, JSONArray> cores = new HashMap<>();
    private final JSONArray customers;
    private final JSONArray comments = new JSONArray();

    public BackendStub() throws IOException, JSONException {
        this("stubs/seed.json");
    }

    public BackendStub(String seedPath) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        JSONArray c = seed.optJSONArray("customers");
        customers = c != null ? c : new JSONArray();
        for (java.util.Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("customers") && seed.optJSONArray(key) != null) cores.put(key, seed.optJSONArray(key));
        }
    }

    /** The live list of docs of a Solr core (created empty if unknown). Synchronize on this stub while iterating. */
    public synchronized JSONArray core(String name) {
        return cores.computeIfAbsent(name, k -> new JSONArray());
    }

    public synchronized JSONArray customers() {
        return customers;
    }

    public synchronized JSONArray comments() {
        return comments;
    }

    @Override
    protected synchronized Response handle(Request r) throws JSONException {
        if (r.path.startsWith("/solr/") && r.path.endsWith("/select")) {
            return Response.json(select(r.path.substring(6, r.path.length() - 7), r.query));
        }
        if (r.path.equals("/web/about_store")) return aboutStore(r.query.getOrDefault("id", ""));
        if (!r.path.startsWith("/sapi/v1/")) return Response.status(404, "Not found");
        String api = r.path.substring(9);
        if (!api.equals("customer-reg") && !api.equals("community-feed-detail") && !api.equals("product-catalog")
                && !api.equals("store-detail")) {
            return Response.status(404, "Not found");
        }
        String text = r.bodyText().trim();
        JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        JSONObject d = in.optJSONObject("data_arr");
        if (d == null) d = new JSONObject();
        switch (api + " " + in.optString("mod")) {
            case "customer-reg CUSTOMER_LOGIN": return Response.json(login(d));
            case "customer-reg CUSTOMER_REG": return Response.json(register(d));
            case "community-feed-detail CREATE_FEED": return Response.json(createFeed(d));
            case "community-feed-detail FEED_LIKED": return Response.json(like(d));
            case "community-feed-detail FEED_COMMENT": return Response.json(comment(d));
            case "community-feed-detail FEED_COMMENT_LIST": return Response.json(commentList(d));
            case "product-catalog PRODUCT_CREATE": return Response.json(createProduct(d));
            case "store-detail STORE_LOCATION": return Response.json(storeLocation(d));
            default: return Response.json(new JSONObject().put("status", "400").put("status_message", "Unknown mod"));
        }
    }

    // ---- sapi ----

    private JSONObject login(JSONObject d) throws JSONException {
        JSONObject c = findCustomer(s(d, "username"));
        if (c == null) return new JSONObject().put("status", "404").put("status_message", "Customer not found").put("data", new JSONObject());
        c.put("google_device_id", s(d, "google_device_id"));
        JSONObject out = new JSONObject();
        for (String k : new String[]{"customer_id", "name", "email", "mobile", "profile_image"}) out.put(k, s(c, k));
        return ok(out);
    }

    private JSONObject register(JSONObject d) throws JSONException {
        String mobile = s(d, "mobile"), email = s(d, "email");
        boolean taken = findCustomer(s(d, "username")) != null;
        for (int i = 0; i < customers.length() && !taken; i++) {
            JSONObject c = customers.optJSONObject(i);
            taken = (!mobile.isEmpty() && mobile.equals(s(c, "mobile"))) || (!email.isEmpty() && email.equalsIgnoreCase(s(c, "email")));
        }
        if (taken) return new JSONObject().put("status", "406").put("status_message", "Already Registered!");
        JSONObject c = new JSONObject().put("customer_id", nextId(customers, "customer_id"));
        for (String k : new String[]{"name", "email", "mobile", "profile_image", "register_by", "username", "google_device_id"}) c.put(k, s(d, k));
        customers.put(c);
        return ok(new JSONObject().put("customer_id", s(c, "customer_id")));
    }

    private JSONObject createFeed(JSONObject d) throws JSONException {
        JSONArray feed = core("mela-feed");
        JSONObject c = findById(customers, "customer_id", s(d, "customer_id"));
        JSONObject doc = new JSONObject()
                .put("feed_id", nextId(feed, "feed_id"))
                .put("customer_id", s(d, "customer_id"))
                .put("customer_name", c == null ? "" : s(c, "name"))
                .put("profile_image", c == null ? "" : s(c, "profile_image"))
                .put("feed_text", s(d, "feed_text"))
                .put("feed_image", s(d, "feed_image"))
                .put("feed_location", s(d, "latitude") + "," + s(d, "longitude"))
                .put("feed_timestamp", s(d, "feed_timestamp"))
                .put("feed_liked", "")
                .put("like_count", "0")
                .put("comment_count", "0")
                .put("feed_comment", "");
        feed.put(doc);
        return ok(new JSONObject().put("feed_id", s(doc, "feed_id")));
    }

    private JSONObject like(JSONObject d) throws JSONException {
        JSONObject doc = findById(core("mela-feed"), "feed_id", s(d, "feed_id"));
        if (doc == null) return feedNotFound();
        Set<String> ids = new LinkedHashSet<>();
        for (String id : s(doc, "feed_liked").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        String action = s(d, "feed_action");
        if (action.equals("1")) ids.add(s(d, "customer_id"));
        else if (action.equals("0")) ids.remove(s(d, "customer_id"));
        doc.put("feed_liked", String.join(",", ids)).put("like_count", String.valueOf(ids.size()));
        return ok(new JSONObject().put("feed_id", s(doc, "feed_id")).put("like_count", s(doc, "like_count")));
    }

    private JSONObject comment(JSONObject d) throws JSONException {
        JSONObject doc = findById(core("mela-feed"), "feed_id", s(d, "feed_id"));
        if (doc == null) return feedNotFound();
        JSONObject c = findById(customers, "customer_id", s(d, "customer_id"));
        JSONObject cm = new JSONObject()
                .put("comment_id", nextId(comments, "comment_id"))
                .put("feed_id", s(doc, "feed_id"))
                .put("customer_id", s(d, "customer_id"))
                .put("comment_by_name", c == null ? "" : s(c, "name"))
                .put("profile_image", c == null ? "" : s(c, "profile_image"))
                .put("comment_text", s(d, "comment_text"))
                .put("comment_timestamp", String.valueOf(System.currentTimeMillis()));
        comments.put(cm);
        doc.put("comment_count", String.valueOf(commentsOf(s(doc, "feed_id")).length())).put("feed_comment", s(cm, "comment_text"));
        return ok(new JSONObject().put("comment_id", s(cm, "comment_id")));
    }

    private JSONObject commentList(JSONObject d) throws JSONException {
        return ok(commentsOf(s(d, "feed_id")));
    }

    private JSONObject createProduct(JSONObject d) throws JSONException {
        String mobile = s(d, "reg_mobile");
        JSONObject stall = mobile.isEmpty() ? null : findById(core("mela-stores"), "reg_mobile", mobile);
        String storeId = stall == null ? "" : s(stall, "store_id"), productId = null;
        if (stall != null) {
            JSONArray master = core("mela-product-master");
            productId = nextId(master, "product_id");
            master.put(new JSONObject().put("product_id", productId).put("pro_image", s(d, "pro_image"))
                    .put("store_id", storeId).put("meta_tag", s(d, "meta_tag")));
        }
        JSONArray gallery = core("mela-product-gallary");
        String galleryId = nextId(gallery, "gallary_id");
        gallery.put(new JSONObject().put("gallary_id", galleryId).put("pro_image", s(d, "pro_image")).put("store_id", storeId)
                .put("meta_tag", s(d, "meta_tag")).put("date_added", String.valueOf(System.currentTimeMillis())));
        return ok(new JSONObject().put("product_id", productId != null ? productId : galleryId));
    }

    private JSONObject storeLocation(JSONObject d) throws JSONException {
        JSONObject stall = findById(core("mela-stores"), "stall_number", s(d, "stall_number"));
        if (stall == null) return new JSONObject().put("status", "404").put("status_message", "Stall not found").put("data", new JSONObject());
        stall.put("latitude", s(d, "latitude")).put("longitude", s(d, "longitude"));
        return ok(new JSONObject().put("store_id", s(stall, "store_id")).put("latitude", s(stall, "latitude")).put("longitude", s(stall, "longitude")));
    }

    // ---- web ----

    /** A small page about one stall of mela-stores. */
    private Response aboutStore(String id) throws JSONException {
        JSONObject stall = findById(core("mela-stores"), "store_id", id);
        String body = stall == null ? "<h1>Stall not found</h1>"
                : "<h1>" + html(s(stall, "carft_person")) + "</h1>\n<p>" + html(s(stall, "craft_type_name")) + ", stall " + html(s(stall, "stall_number")) + "</p>"
                + (s(stall, "store_image").isEmpty() ? "" : "\n<img src=\"" + html(s(stall, "store_image")) + "\">");
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>About the stall</title></head><body>\n" + body + "\n</body></html>\n";
        return new Response(stall == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- solr ----

    private static final Pattern LOCAL_SFIELD = Pattern.compile("sfield=([^\\s}]+)");

    private JSONObject select(String coreName, Map<String, String> p) throws JSONException {
        // An unknown core gives an empty result here, where Solr answers 404.
        JSONArray src = cores.getOrDefault(coreName, new JSONArray());
        String q = p.getOrDefault("q", "*:*").trim();
        List<JSONObject> docs = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            JSONObject doc = src.optJSONObject(i);
            if (matches(doc, q)) docs.add(doc);
        }
        // Any fq other than a geofilt is ignored, while Solr filters by it; inside {!geofilt} only
        // sfield is read, so pt and d given as local params, which Solr accepts, count for nothing
        // here.
        String fq = p.getOrDefault("fq", "").trim();
        if (fq.startsWith("{!geofilt")) {
            Matcher m = LOCAL_SFIELD.matcher(fq);
            String sfield = m.find() ? m.group(1) : p.get("sfield");
            double[] pt = latLng(p.getOrDefault("pt", ""));
            if (sfield == null || pt == null || p.get("d") == null) throw new IllegalArgumentException("geofilt needs sfield, pt and d");
            double dist = Double.parseDouble(p.get("d").trim());
            docs.removeIf(doc -> {
                double[] loc = latLng(s(doc, sfield));
                return loc == null || haversineKm(pt, loc) > dist;
            });
        }
        // Only the first sort clause counts, and a missing direction means ascending; Solr applies
        // every comma-separated clause and rejects one without asc or desc.
        String[] sort = p.getOrDefault("sort", "").trim().split("\\s+");
        if (!sort[0].isEmpty()) {
            Comparator<JSONObject> cmp = (a, b) -> compareValues(s(a, sort[0]), s(b, sort[0]));
            docs.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? cmp.reversed() : cmp);
        }
        int start = Integer.parseInt(p.getOrDefault("start", "0").trim());
        int rows = Integer.parseInt(p.getOrDefault("rows", "10").trim());
        JSONArray page = new JSONArray();
        for (int i = Math.max(start, 0); i < docs.size() && i < (long) start + rows; i++) page.put(new JSONObject(docs.get(i).toString()));
        // The header is fixed and fl is never read, so each document comes back whole; Solr
        // returns only the fields fl names.
        return new JSONObject()
                .put("responseHeader", new JSONObject().put("status", 0).put("QTime", 0))
                .put("response", new JSONObject().put("numFound", docs.size()).put("start", start).put("docs", page));
    }

    private static boolean matches(JSONObject doc, String q) {
        // Only an empty q, *:* or a single field:value term is understood; Solr parses full query
        // syntax, and a term without a colon searches the default field there but matches nothing
        // here.
        if (q.isEmpty() || q.equals("*:*")) return true;
        int colon = q.indexOf(':');
        if (colon < 0) return false;
        String value = q.substring(colon + 1), actual = s(doc, q.substring(0, colon));
        // A value is matched whole and ignoring case once backslash escapes are dropped, and
        // field:* means a non-empty value; in Solr, case and partial matches depend on the field's
        // type and analysis.
        if (value.equals("*")) return !actual.isEmpty();
        return actual.equalsIgnoreCase(value.replaceAll("\\\\(.)", "$1"));
    }

    /**
     * Two values that both parse as numbers compare numerically and others as text, whatever the
     * field's type; Solr sorts by the type the schema gives the field.
     */
    private static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double haversineKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- helpers ----

    private JSONObject findCustomer(String username) throws JSONException {
        if (username.isEmpty()) return null;
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.optJSONObject(i);
            if (username.equals(s(c, "mobile")) || username.equalsIgnoreCase(s(c, "email"))) return c;
        }
        return null;
    }

    private JSONArray commentsOf(String feedId) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            if (s(comments.optJSONObject(i), "feed_id").equals(feedId)) out.put(comments.optJSONObject(i));
        }
        return out;
    }

    private static JSONObject findById(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (s(list.optJSONObject(i), field).equals(value)) return list.optJSONObject(i);
        }
        return null;
    }

    private static String nextId(JSONArray list, String field) {
        long max = 0;
        for (int i = 0; i < list.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(s(list.optJSONObject(i), field).trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    private static JSONObject ok(Object success) throws JSONException {
        return new JSONObject().put("status", "200").put("status_message", "Success").put("data", new JSONObject().put("success", success));
    }

    private static JSONObject feedNotFound() throws JSONException {
        return new JSONObject().put("status", "404").put("status_message", "Feed not found").put("data", new JSONObject());
    }

    /** The value as a string, "" when absent or null. */
    private static String s(JSONObject o, String key) {
        return o.optString(key, "");
    }
}
