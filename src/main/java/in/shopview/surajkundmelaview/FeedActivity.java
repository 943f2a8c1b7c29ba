/*
 * Shows a paged feed of posts from the Solr "mela-feed" core, five at a time, newest first,
 * limited by a geographic filter around a fixed point. Position 0 of the list holds a placeholder
 * item (is_feed false, feed_id "-1") with the user's profile image, so paging offsets are the list
 * size minus one. Users who are not logged in are sent to JoinScreen; cancelling it closes this
 * screen, and completing it recreates the screen. The shared preference "recently_added_feed_id"
 * is the link to post creation. When it is non-empty on resume, the list is rebuilt and reloaded
 * three seconds later, and loadFeed places a post matching that id directly under the placeholder.
 * A WebView overlay plays a video in an iframe and is hidden on pause, on back, or when the user
 * hides it.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;

import in.shopview.surajkundmelaview.adapters.NewsFeedAdapter;
import in.shopview.surajkundmelaview.models.FeedItem;
import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MaterialCardView videoPlayView;
    private List<FeedItem> feedItems;
    private LinearLayoutManager linearLayoutManager;
    private NewsFeedAdapter newsFeedAdapter;
    private BottomAppBar appbar;
    private ProgressBar progressBar;
    /**
     * is_loading is true while a page request is pending; no_more_shown becomes true after an
     * empty page and is cleared only by the delayed reload in onResume.
     */
    private boolean is_loading = false;
    /**
     * The logged-in customer's id, compared against each post's liked-by list and passed to the
     * adapter.
     */
    private String customer_id = "";
    private boolean no_more_shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        appbar = findViewById(R.id.appbar);
        setSupportActionBar(appbar);
        // The login screen is started for result, but setup below still runs, so the feed begins
        // loading behind it.
        if(!GlobalMethods.isCustomerLoggedIn(this)) {
            Intent inte = new Intent(this, JoinScreen.class);
            startActivityForResult(inte, 159);
        }
        // Clears any id left from an earlier session so onResume does not trigger a reload as soon
        // as the activity opens.
        GlobalMethods.saveValueInSharedPreferences(this, "recently_added_feed_id", "");
        appbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(FeedActivity.this, VideoActivity.class);
                inte.putExtra("title", "Choupal Live");
                inte.putExtra("url", "-1");
                startActivity(inte);
            }
        });

        feedItems = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        videoPlayView = findViewById(R.id.videoPlayView);

        customer_id = GlobalMethods.getCustomerField(this, User.CUSTOMER_ID);

        linearLayoutManager = new LinearLayoutManager(this);
        newsFeedAdapter = new NewsFeedAdapter(this, feedItems, customer_id);
        recyclerView.setAdapter(newsFeedAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Placeholder row at index 0; loadFeed's offset math and its insert at index 1 both depend
        // on it being first.
        FeedItem feedItem = new FeedItem();
        feedItem.setIs_feed(false);
        feedItem.setFeed_id("-1");
        feedItem.setProfile_image(GlobalMethods.getCustomerField(this, User.PROFILE_IMAGE));
        feedItems.add(feedItem);
        newsFeedAdapter.notifyDataSetChanged();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0) {
                    if(!is_loading && !no_more_shown) {
                        // Subtracts the placeholder: with the placeholder plus 5 posts loaded, the
                        // next request uses start=5.
                        loadFeed(String.valueOf(feedItems.size()-1));
                    }
                }
            }
        });

        loadFeed("0");

    }

    private void loadFeed(String offset) {
        try {

            // Solr geofilt query: all documents with a feed_id, within d=0.1 of the point pt on
            // the feed_location field, sorted by feed_timestamp descending, five rows from offset.
            String SOLR_URL = GlobalData.SOLR_URL + "/solr/mela-feed/select" + "?q=feed_id:*&sfield=feed_location&pt=28.4858618,77.2847885&d=0.1&fq={!geofilt sfield=feed_location}&sort=feed_timestamp%20desc&start="+offset+"&rows=5";
            RequestQueue requestQueue = GlobalMethods.getRequestQueue(this);

            StringRequest stringRequest = new StringRequest(SOLR_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    is_loading = false;
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONObject obj = jobj.optJSONObject("response");
                        JSONArray response_array = obj.optJSONArray("docs");

                        // The spinner is hidden on every response, including an empty page or a
                        // parse failure caught below.
                        progressBar.setVisibility(View.GONE);

                        if(response_array.length() == 0) {
                            if (!no_more_shown) {
                                no_more_shown = true;
                            }
                        }else {
                            for(int i = 0; i < response_array.length(); i++) {

                                JSONObject myObject = response_array.getJSONObject(i);

                                    FeedItem feedItem = new FeedItem();
                                    feedItem.setIs_feed(true);
                                    feedItem.setFeed_id(myObject.optString("feed_id"));
                                    feedItem.setCustomer_id(myObject.optString("customer_id"));
                                    feedItem.setCustomer_name(myObject.optString("customer_name"));
                                    feedItem.setProfile_image(myObject.optString("profile_image"));
                                    feedItem.setFeed_text(myObject.optString("feed_text"));
                                    feedItem.setFeed_image(myObject.optString("feed_image"));
                                    feedItem.setFeed_location(myObject.optString("feed_location"));
                                    feedItem.setFeed_timestamp(myObject.optString("feed_timestamp"));
                                    feedItem.setFeed_comment(myObject.optString("feed_comment"));
                                    feedItem.setFeed_liked(myObject.optString("feed_liked"));
                                    feedItem.setComment_count(myObject.optString("comment_count"));
                                    feedItem.setLike_count(myObject.optString("like_count"));

                                    // feed_liked is a comma-separated list of customer ids. For
                                    // "12,45,7" and customer_id "45", the second token matches, so
                                    // my_like becomes true and the loop stops. For customer_id
                                    // "8", every token sets false. An empty string gives zero
                                    // tokens and false.
                                    StringTokenizer st = new StringTokenizer(feedItem.getFeed_liked(), ",");

                                    try {
                                        // Normalises an empty like count to "0" so it displays as
                                        // a number.
                                        if(feedItem.getLike_count().isEmpty()) {
                                            feedItem.setLike_count("0");
                                        }
                                    }catch(Exception exee){
                                        feedItem.setLike_count("0");
                                    }

                                    if(st.countTokens() != 0) {
                                        while (st.hasMoreTokens()) {
                                            if (st.nextToken().equalsIgnoreCase(customer_id)) {
                                                feedItem.setMy_like(true);
                                                break;
                                            } else {
                                                feedItem.setMy_like(false);
                                            }
                                        }
                                    }else {
                                        feedItem.setMy_like(false);
                                    }

                                    // Skips posts already in the list, as judged by
                                    // FeedItem.equals, so overlapping pages don't add duplicates.
                                    if(!feedItems.contains(feedItem)) {

                                        // A post whose id matches the just-created id is inserted
                                        // at index 1, right below the placeholder, and scrolled
                                        // into view; the preference is cleared first so the match
                                        // happens once. If index 1 is out of range, the catch
                                        // appends the post instead.
                                        if(feedItem.getFeed_id().equalsIgnoreCase(GlobalMethods.getFromSharedPreferences(FeedActivity.this, "recently_added_feed_id"))) {
                                            try {
                                                GlobalMethods.saveValueInSharedPreferences(FeedActivity.this, "recently_added_feed_id", "");
                                                feedItems.add(1, feedItem);
                                                newsFeedAdapter.notifyDataSetChanged();
                                                recyclerView.smoothScrollToPosition(1);
                                            }catch(Exception ee) {
                                                feedItems.add(feedItem);
                                                newsFeedAdapter.notifyDataSetChanged();
                                            }
                                        }else {
                                            feedItems.add(feedItem);
                                            newsFeedAdapter.notifyDataSetChanged();
                                        }

                                    }
                                }
                            }
                    } catch(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    is_loading = false;
                    progressBar.setVisibility(View.GONE);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }

            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);
            // The spinner appears only when the list holds just the placeholder, i.e. for a first
            // page, not for scroll-triggered pages.
            if(feedItems.size() < 2) {
                progressBar.setVisibility(View.VISIBLE);
            }
            is_loading = true;

        }catch(Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-empty id means a post was just created. After a 3-second delay, the list is reset
        // to only the placeholder and reloaded from offset 0, and paging is re-enabled.
        if(!GlobalMethods.getFromSharedPreferences(this, "recently_added_feed_id").isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlobalMethods.saveValueInSharedPreferences(FeedActivity.this, "recently_added_feed_id", "");
                    feedItems.clear();
                    newsFeedAdapter.notifyDataSetChanged();
                    FeedItem feedItem = new FeedItem();
                    feedItem.setIs_feed(false);
                    feedItem.setFeed_id("-1");
                    feedItem.setProfile_image(GlobalMethods.getCustomerField(FeedActivity.this, User.PROFILE_IMAGE));
                    feedItems.add(feedItem);
                    newsFeedAdapter.notifyDataSetChanged();
                    loadFeed("0");
                    no_more_shown = false;
                }
            }, 3000);
        }

    }

    /**
     * Both entry points open CreatePostActivity and differ only in the "post_url" extra: "-1" here
     * and "" in onCreateFeed.
     */
    public void onAttachClick() {
        Intent intent = new Intent(FeedActivity.this, CreatePostActivity.class);
        intent.putExtra("post_url", "-1");
        startActivity(intent);
    }

    public void onCreateFeed(View view) {
        Intent intent = new Intent(FeedActivity.this, CreatePostActivity.class);
        intent.putExtra("post_url", "");
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 159 is the login screen started in onCreate: without RESULT_OK the activity
        // closes, and with it the activity is rebuilt so setup reruns with the logged-in customer.
        if(requestCode == 159 && resultCode != RESULT_OK) {
            finish();
        }else if(requestCode == 159) {
            recreate();
        }

    }



    public void showAndPlayVideo(String video_url) {

        try {

            // TextUtils.htmlEncode escapes quotes and angle brackets in the URL so it stays inside
            // the src attribute. JavaScript is enabled for the iframe's player before the markup
            // is loaded, and then the overlay card is shown.
            String frameVideo = "<iframe src=\""+TextUtils.htmlEncode(video_url)+"\" width=\"100%\" height=\"100%\" frameborder=\"0\" autoplay=\"1\" mute=\"1\" allow=\"autoplay\"></iframe>";
            WebView wv = findViewById(R.id.webView);
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wv.loadData(frameVideo, "text/html", "UTF-8");

            videoPlayView.setVisibility(View.VISIBLE);

        }catch(Exception e) {

        }

    }

    public void onHideVideoView(View view) {
        try {
            videoPlayView.setVisibility(View.GONE);
        }catch(Exception e) {}
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Hides the video overlay whenever the activity leaves the foreground.
            videoPlayView.setVisibility(View.GONE);
        }catch(Exception e) {}
    }

    @Override
    public void onBackPressed() {
        // super runs first and may finish the activity; the overlay is hidden afterwards either
        // way.
        super.onBackPressed();
        try {
            videoPlayView.setVisibility(View.GONE);
        }catch(Exception e) {}
    }
}
