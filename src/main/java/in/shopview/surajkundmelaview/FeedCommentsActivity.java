/*
 * Lists the comments of one community feed post and posts new ones, both through the same
 * community-feed-detail endpoint. send wraps a mode name and a data_arr of customer id, feed_id
 * and comment text into a Volley JSON request. loadComments uses mode FEED_COMMENT_LIST and
 * refills the shared feedComments list that the adapter displays. onSendClick uses mode
 * FEED_COMMENT and reloads the list after a 200 status.
 */
package in.shopview.surajkundmelaview;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.shopview.surajkundmelaview.adapters.FeedCommentAdapter;
import in.shopview.surajkundmelaview.models.FeedComment;
import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of the post "feed_id" from the backend, and a field to add one.
 */
public class FeedCommentsActivity extends BaseActivity {

    private String feed_id;
    private EditText commentText;
    /**
     * Handed to the adapter, which reads this same list object, so it is only changed in place.
     */
    private ArrayList<FeedComment> feedComments = new ArrayList<>();
    private FeedCommentAdapter feedCommentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_comments);
        feed_id = getIntent().getStringExtra("feed_id");
        commentText = findViewById(R.id.commentText);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        feedCommentAdapter = new FeedCommentAdapter(this, this, feedComments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(feedCommentAdapter);
        loadComments();
    }

    private void loadComments() {
        send("FEED_COMMENT_LIST", "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A response without a data object, or without its success array, leaves the
                // current list untouched.
                JSONArray comments = data == null ? null : data.optJSONArray("success");
                if (comments == null) {
                    return;
                }
                // Cleared only after a usable array arrives, so a reload replaces the old comments
                // instead of appending to them.
                feedComments.clear();
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject c = comments.optJSONObject(i);
                    FeedComment feedComment = new FeedComment();
                    feedComment.setComment_text(c.optString("comment_text"));
                    feedComment.setComment_by_name(c.optString("comment_by_name"));
                    feedComment.setComment_timestamp(c.optString("comment_timestamp"));
                    feedComment.setProfile_image(c.optString("profile_image"));
                    feedComments.add(feedComment);
                }
                feedCommentAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onSendClick(View view) {
        String text = commentText.getText().toString().trim();
        // Blank or spaces-only input sends nothing, and trimming also strips surrounding spaces
        // from the text that is sent.
        if (text.isEmpty()) {
            return;
        }
        send("FEED_COMMENT", text, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The status is read as a string, so a numeric 200 and "200" both match. The field
                // is cleared and the list fetched again only then; on any other status the typed
                // text stays in place.
                if (response.optString("status").equalsIgnoreCase("200")) {
                    commentText.setText("");
                    loadComments();
                }
            }
        });
    }

    /**
     * Both modes send the same body shape, {mod, data_arr: {customer_id, feed_id, comment_text}},
     * with an empty comment_text for the list request; only the listener differs.
     */
    private void send(String mod, String comment_text, Response.Listener<JSONObject> listener) {
        try {
            JSONObject data = new JSONObject();
            data.put("customer_id", GlobalMethods.getCustomerField(this, User.CUSTOMER_ID));
            data.put("feed_id", feed_id);
            data.put("comment_text", comment_text);
            JSONObject params = new JSONObject();
            params.put("mod", mod);
            params.put("data_arr", data);
            GlobalMethods.getRequestQueue(this).add(new JsonObjectRequest(GlobalData.API_URL + "/sapi/v1/community-feed-detail", params, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers come from GlobalMethods for each call, as in the other API requests.
                    return GlobalMethods.getApiHeaders();
                }
            });
        } catch (Exception e) {
        }
    }
}
