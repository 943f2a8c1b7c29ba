/*
 * Tests the feed, post writing, comments, profile and live video screens under Robolectric. post
 * inserts feed entries straight into the backend's mela-feed core under its lock, and feedDoc
 * reads them back. FeedActivity's private is_loading and feedItems are read by reflection to know
 * when a page has arrived and what it holds. Item 0 carries the signed-in user's profile, so posts
 * start at position 1. setUp signs in customer 1 with the email and mobile the profile test looks
 * for.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.shopview.surajkundmelaview.models.FeedItem;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", new JSONObject()
                .put("customer_id", "1").put("full_name", "Asha Verma").put("email", "asha@example.com")
                .put("mobile", "9876543210").put("profile_image_url", "").toString());
    }

    /**
     * Every field is stored as a string, timestamp and counts included. The location is "lat,lng",
     * and a far location keeps a post out of the nearby feed.
     */
    private static void post(String id, String text, String image, String location, long time) throws Exception {
        synchronized (backend) {
            backend.core("mela-feed").put(new JSONObject().put("feed_id", id).put("customer_id", "1").put("customer_name", "Asha Verma")
                    .put("profile_image", "").put("feed_text", text).put("feed_image", image).put("feed_location", location)
                    .put("feed_timestamp", String.valueOf(time)).put("feed_liked", "").put("like_count", "0")
                    .put("comment_count", "0").put("feed_comment", ""));
        }
    }

    private static FeedActivity open(ActivityController<FeedActivity> controller) throws Exception {
        FeedActivity feed = controller.setup().get();
        // The screen counts as loaded once is_loading reads false, meaning the first page has
        // arrived.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(feed, "is_loading"));
        return feed;
    }

    private static FeedActivity open() throws Exception {
        return open(Robolectric.buildActivity(FeedActivity.class));
    }

    private static List<FeedItem> items(FeedActivity feed) {
        return ReflectionHelpers.getField(feed, "feedItems");
    }

    /** The row of the feed's item at position, laid out. */
    private static View row(FeedActivity feed, int position) {
        // Scrolling first gives the row at position a view holder. list is then fetched again, so
        // the lookup runs on the list after the scroll.
        RecyclerView list = list(feed);
        list.scrollToPosition(position);
        list = list(feed);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedShowsNearbyPostsNewestFirstFiveAPage() throws Exception {
        long now = System.currentTimeMillis();
        // Six nearby posts at now+0 through now+5 plus one far post at now+9. The first page holds
        // item 0 plus five posts, six items in all, with near5, the newest, at position 1.
        for (int i = 0; i < 6; i++) post("near" + i, "Near " + i, "", "28.4859,77.2848", now + i);
        post("far", "Far away", "", "28.5000,77.3000", now + 9);
        FeedActivity feed = open();
        assertEquals(6, items(feed).size());
        assertEquals("near5", items(feed).get(1).getFeed_id());

        // Scrolling asks for the next page, and once is_loading drops again the list must hold
        // more than six items.
        list(feed).scrollBy(0, 200);
        waitFor(() -> !(boolean) ReflectionHelpers.getField(feed, "is_loading"));
        assertTrue(items(feed).size() > 6);
        // both pages went through the app's one Volley queue, so its four network threads are all there are
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
        // From position 2 onwards, no far post appears and timestamps never increase down the
        // list.
        for (int i = 2; i < items(feed).size(); i++) {
            assertNotEquals("far", items(feed).get(i).getFeed_id());
            assertTrue(Long.parseLong(items(feed).get(i - 1).getFeed_timestamp()) >= Long.parseLong(items(feed).get(i).getFeed_timestamp()));
        }
    }

    @Test
    public void notSignedInJoinScreenOpensAndBackClosesTheFeed() throws Exception {
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", "");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Intent join = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(JoinScreen.class.getName(), join.getComponent().getClassName());
        shadowOf(feed).receiveResult(join, Activity.RESULT_CANCELED, null);
        assertTrue(feed.isFinishing());
    }

    @Test
    public void signedInFromTheFeedLikesAsTheVisitor() throws Exception {
        // The post is stored before the feed opens, so it sits at position 1 once the user has
        // signed in.
        post("605", "Pottery wheel demo", "", "28.4858,77.2847", System.currentTimeMillis());
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", "");
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        Intent join = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // User 31 is written before RESULT_OK, so item 0 carries this user's image and the like
        // below is stored under 31.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", new JSONObject()
                .put("customer_id", "31").put("full_name", "Kiran Rao").put("profile_image_url", "http://img.example/31.jpg").toString());
        shadowOf(controller.get()).receiveResult(join, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FeedActivity feed = controller.get();
        waitFor(() -> !(boolean) ReflectionHelpers.getField(feed, "is_loading") && items(feed).size() > 1);
        assertEquals("http://img.example/31.jpg", items(feed).get(0).getProfile_image());
        row(feed, 1).findViewById(R.id.likeView).performClick();
        waitFor(() -> feedDoc("605").optString("feed_liked").equals("31"));
        assertEquals("31", feedDoc("605").optString("feed_liked"));
    }

    /**
     * Searches the core under the backend's lock and fails the test if no entry has the id.
     */
    private static JSONObject feedDoc(String id) {
        synchronized (backend) {
            JSONArray feed = backend.core("mela-feed");
            for (int i = 0; i < feed.length(); i++) if (feed.optJSONObject(i).optString("feed_id").equals(id)) return feed.optJSONObject(i);
        }
        throw new AssertionError("No post " + id);
    }

    @Test
    public void likeCountsAndUndoes() throws Exception {
        post("likeme", "Like me", "", "28.4858,77.2847", System.currentTimeMillis());
        FeedActivity feed = open();
        assertEquals("likeme", items(feed).get(1).getFeed_id());
        // The label changes to Like (1) as soon as the row is tapped, before the backend write
        // lands. feed_liked then holds customer 1 and like_count reads 1.
        row(feed, 1).findViewById(R.id.likeView).performClick();
        assertEquals("Like (1)", ((TextView) row(feed, 1).findViewById(R.id.likeText)).getText().toString());
        waitFor(() -> feedDoc("likeme").optString("feed_liked").equals("1"));
        assertEquals("1", feedDoc("likeme").optString("like_count"));

        // A fresh screen marks the post as liked and tags the like button with 1. Tapping again
        // resets the label to Like, and the backend ends with like_count 0 and an empty
        // feed_liked.
        FeedActivity again = open();
        assertTrue(items(again).get(1).isMy_like());
        assertEquals("1", row(again, 1).findViewById(R.id.likeButton).getTag());
        row(again, 1).findViewById(R.id.likeView).performClick();
        assertEquals("Like", ((TextView) row(again, 1).findViewById(R.id.likeText)).getText().toString());
        waitFor(() -> feedDoc("likeme").optString("like_count").equals("0"));
        assertEquals("", feedDoc("likeme").optString("feed_liked"));
    }

    /** Shares the post being written and gives the id the backend made for it. */
    private static JSONObject share(CreatePostActivity post) throws Exception {
        // The length before sharing is also the index of the appended post. For example, 7 entries
        // beforehand put the new post at index 7 and make the length 8.
        int before;
        synchronized (backend) {
            before = backend.core("mela-feed").length();
        }
        click(post, "Share");
        // The writing screen finishes once the share succeeds, and the toast confirms it.
        waitFor(post::isFinishing);
        assertEquals("You shared a post!", ShadowToast.getTextOfLatestToast());
        synchronized (backend) {
            assertEquals(before + 1, backend.core("mela-feed").length());
            return backend.core("mela-feed").getJSONObject(before);
        }
    }

    @Test
    public void writeATextPostAndTheFeedShowsItFirst() throws Exception {
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class);
        FeedActivity feed = open(controller);
        // The feed's Write a post button starts CreatePostActivity, and the screen is then built
        // from that intent.
        click(feed, "Write a post");
        Intent write = shadowOf(feed).getNextStartedActivity();
        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, write).setup().get();
        assertFalse("nothing to share yet", post.findViewById(R.id.share).isEnabled());
        type(post, R.id.editStatusView, "Hello from the Mela");
        assertTrue(post.findViewById(R.id.share).isEnabled());
        JSONObject created = share(post);
        assertEquals("Hello from the Mela", created.getString("feed_text"));
        assertEquals("1", created.getString("customer_id"));

        // Pausing and resuming the feed and then idling for three seconds lets it load again, so
        // the new post heads the list at position 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> items(feed).size() > 1 && !(boolean) ReflectionHelpers.getField(feed, "is_loading"));
        assertEquals(created.getString("feed_id"), items(feed).get(1).getFeed_id());
    }

    @Test
    public void aPostThatFailsSaysSoAndTheNextTrySharesTheText() throws Exception {
        // An empty post_url opens the writer with no media attached.
        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, new Intent().putExtra("post_url", "")).setup().get();
        type(post, R.id.editStatusView, "Lamps at stall B-7");
        String api = GlobalData.API_URL;
        GlobalData.API_URL = "http://127.0.0.1:1"; // nothing listens there: the network fails
        try {
            click(post, "Share");
            // Waits for a toast starting with Error, and the finally block restores API_URL before
            // the retry below.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        } finally {
            GlobalData.API_URL = api;
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        // After the failure the dialog is closed and the typed text is kept, so the next share
        // sends it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lamps at stall B-7", share(post).getString("feed_text"));
    }

    @Test
    public void writeAPostWithAPhoto() throws Exception {
        runBackgroundJobs();
        // post_url -1 makes the writer start CameraActivity first, and snap returns that request.
        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, new Intent().putExtra("post_url", "-1")).setup().get();
        assertEquals(CameraActivity.class.getName(), snap(post).getComponent().getClassName());
        waitFor(() -> post.findViewById(R.id.frameView).isShown());
        type(post, R.id.editStatusView, "A pot from stall A-12");
        JSONObject created = share(post);
        // The stored feed_image url must fetch back the photo bytes.
        assertArrayEquals(photo(), cloudinary.file(created.getString("feed_image")));
    }

    @Test
    public void writeAPostWithAVideo() throws Exception {
        runBackgroundJobs();
        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class, new Intent().putExtra("post_url", "")).setup().get();
        click(post, "Video");
        Intent capture = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Twelve bytes that start an MP4 ftyp box. They are written where the screen's video_dir
        // and video_name point before RESULT_OK arrives, as a camera would leave its file.
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        File file = new File((String) ReflectionHelpers.getField(post, "video_dir"), ReflectionHelpers.getField(post, "video_name"));
        Files.write(file.toPath(), clip);
        shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> post.findViewById(R.id.share).isEnabled());
        JSONObject created = share(post);
        // The video's url contains /video/upload/, and fetching it returns the written bytes.
        assertTrue(created.getString("feed_image").contains("/video/upload/"));
        assertArrayEquals(clip, cloudinary.file(created.getString("feed_image")));
    }

    @Test
    public void commentsListAndAdd() throws Exception {
        post("talk", "Talk about it", "", "28.4858,77.2847", System.currentTimeMillis());
        FeedActivity feed = open();
        ((TextView) row(feed, 1).findViewById(R.id.commentView)).performClick();
        Intent comments = shadowOf(feed).getNextStartedActivity();
        assertEquals("talk", comments.getStringExtra("feed_id"));
        FeedCommentsActivity screen = Robolectric.buildActivity(FeedCommentsActivity.class, comments).setup().get();
        type(screen, R.id.commentText, "Beautiful work");
        click(screen, "Send");
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        assertTrue(shows(screen, "Beautiful work"));

        // A second screen built from the same intent loads the comment from the backend, together
        // with its author's name.
        FeedCommentsActivity reload = Robolectric.buildActivity(FeedCommentsActivity.class, comments).setup().get();
        waitFor(() -> list(reload).getAdapter().getItemCount() == 1);
        list(reload);
        assertTrue(shows(reload, "Beautiful work"));
        assertTrue(shows(reload, "Asha Verma"));
    }

    @Test
    public void profilePictureOpensTheProfile() throws Exception {
        FeedActivity feed = open();
        // The profile picture on item 0 opens ProfileScreen, which shows the name, email and
        // mobile stored by setUp.
        row(feed, 0).findViewById(R.id.profilePicAdd).performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        ProfileScreen screen = Robolectric.buildActivity(ProfileScreen.class, profile).setup().get();
        assertTrue(shows(screen, "Asha Verma"));
        assertTrue(shows(screen, "asha@example.com"));
        assertTrue(shows(screen, "9876543210"));
    }

    @Test
    public void aVideoPostPlaysInTheVideoCard() throws Exception {
        // A post whose image is an mp4 url gets a video card. Tapping the card shows the player
        // view, whose WebView loads HTML containing that url, and Close hides it.
        post("clip", "", "http://127.0.0.1/clip.mp4", "28.4858,77.2847", System.currentTimeMillis());
        FeedActivity feed = open();
        row(feed, 1).findViewById(R.id.videoView).performClick();
        assertTrue(feed.findViewById(R.id.videoPlayView).isShown());
        assertTrue(shadowOf((android.webkit.WebView) feed.findViewById(R.id.webView)).getLastLoadData().data.contains("http://127.0.0.1/clip.mp4"));
        click(feed, "Close");
        assertFalse(feed.findViewById(R.id.videoPlayView).isShown());
    }

    @Test
    public void sharingAVideoPostSharesItsVideoCard() throws Exception {
        post("clip3", "", "http://127.0.0.1/clip3.mp4", "28.4858,77.2847", System.currentTimeMillis());
        FeedActivity feed = open();
        // The share button on a video card starts a chooser that wraps an intent for the package
        // checked below. The assertion message tells whether a toast reported the app missing or
        // nothing was started.
        row(feed, 1).findViewById(R.id.whatsapp).performClick();
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertNotNull("App not Installed!".equals(ShadowToast.getTextOfLatestToast()) ? "the share failed" : "nothing shared", chooser);
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    private static int liveVideos() throws Exception {
        // The count starts at -1, so waitFor can tell a finished read from an empty one, which
        // sets 0. onCancelled leaves -1 in place, so a failed read keeps the wait going.
        AtomicInteger count = new AtomicInteger(-1);
        FirebaseDatabase.getInstance().getReference("LiveVideos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int n = 0;
                for (DataSnapshot ignored : snapshot.getChildren()) n++;
                count.set(n);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> count.get() >= 0);
        return count.get();
    }

    @Test
    public void liveVideosAreAddedListedAndPlayed() throws Exception {
        AddLiveVideoScreen add = Robolectric.buildActivity(AddLiveVideoScreen.class).setup().get();
        int before = liveVideos();
        type(add, R.id.url_code, "https://video.example/first");
        click(add, "Add Video");
        // Clicking Add Video with a url but no title must leave the count unchanged.
        assertEquals("an empty title stores nothing", before, liveVideos());

        type(add, R.id.title, "Opening day");
        click(add, "Add Video");
        // The form clears both fields once a video is stored, and the emptied title is the signal
        // to continue.
        waitFor(() -> ((TextView) add.findViewById(R.id.title)).getText().length() == 0);
        assertEquals(0, ((TextView) add.findViewById(R.id.url_code)).getText().length());
        Thread.sleep(5);
        type(add, R.id.title, "Folk dance");
        type(add, R.id.url_code, "https://video.example/second");
        click(add, "Add Video");
        waitFor(() -> ((TextView) add.findViewById(R.id.title)).getText().length() == 0);
        // Two titled adds store two videos.
        assertEquals(before + 2, liveVideos());

        type(add, R.id.title, "Craft talk");
        type(add, R.id.url_code, "https://video.example/third");
        // Setting FirebaseDatabase.failure makes this add fail. The finally block clears it so
        // that liveVideos below reads normally.
        FirebaseDatabase.failure = new Exception("Permission denied");
        try {
            click(add, "Add Video");
        } finally {
            FirebaseDatabase.failure = null;
        }
        assertEquals("a video not stored stays in the form", "Craft talk", ((TextView) add.findViewById(R.id.title)).getText().toString());
        // After the failed add the dialog is closed and the typed title is still in the form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 2, liveVideos());

        // Opened with url -1, VideoActivity lists every stored video and loads the second one
        // added. Tapping row 1 switches the WebView to the first.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("title", "Choupal Live").putExtra("url", "-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(video);
        assertEquals(before + 2, list.getAdapter().getItemCount());
        assertTrue(shadowOf((android.webkit.WebView) video.findViewById(R.id.webView)).getLastLoadData().data.contains("https://video.example/second"));
        assertTrue(shows(video, "Folk dance"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf((android.webkit.WebView) video.findViewById(R.id.webView)).getLastLoadData().data.contains("https://video.example/first"));
    }
}
