// Stands in for FCM's legacy send endpoint (POST /fcm/send): records each message, delivers nothing.
package in.shopview.surajkundmelaview.stubs;

import in.shopview.surajkundmelaview.stubs.StubHttpServer.Request;
import in.shopview.surajkundmelaview.stubs.StubHttpServer.Response;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmStub extends StubHttpServer {

    private final List<JSONObject> messages = new ArrayList<>();
    private long counter;

    /** A snapshot of the messages received so far, oldest first. */
    public synchronized List<JSONObject> messages() {
        return new ArrayList<>(messages);
    }

    @Override
    protected synchronized Response handle(Request r) throws JSONException {
        // No Authorization key is checked, unlike FCM, which answers 401 without a valid server
        // key.
        if (!r.method.equals("POST") || !r.path.equals("/fcm/send")) return Response.status(404, "Not found");
        try {
            messages.add(new JSONObject(r.bodyText()));
        } catch (JSONException e) {
            return Response.status(400, "Bad JSON: " + e.getMessage());
        }
        // Success is always reported as 1 with one result, whatever the message targets.
        return Response.json(new JSONObject()
                .put("multicast_id", ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE))
                .put("success", 1).put("failure", 0).put("canonical_ids", 0)
                .put("results", new JSONArray().put(new JSONObject().put("message_id", "0:" + (++counter)))));
    }
}
