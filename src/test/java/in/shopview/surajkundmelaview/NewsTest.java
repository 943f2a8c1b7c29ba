/*
 * Tests NewsScreen, a vertical pager of news items read from Firestore, and AddNewsScreen, which
 * stores a new item and sends a topic push through the FCM stub. Items are written to
 * News/LIVE/2020 through the Firestore client before the screen reads them. The helpers lay the
 * pager out at 480x800, find the page on screen by its offset, and page forward with synthetic
 * touch drags. setUp turns admin mode off, and only anAdminPublishesNews turns it on.
 * aFailedLoadTakesTheProgressAway sets FirebaseFirestore.failure only while the screen is opened,
 * and clears it in finally so later tests are unaffected.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.shopview.surajkundmelaview.custom.VerticalViewPager;
import in.shopview.surajkundmelaview.news.AddNewsScreen;
import in.shopview.surajkundmelaview.news.NewsScreen;
import in.shopview.surajkundmelaview.news.models.News;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The tests find items by title through pageTo instead of assuming an index, since this
     * collection may hold items other than the ones a test adds.
     */
    private static final CollectionReference news = FirebaseFirestore.getInstance().collection("News").document("LIVE").collection("2020");

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Admin mode decides whether "Add news" shows; off by default, the first test checks that
        // it is absent.
        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "admin_mode", false);
    }

    private static NewsScreen open() throws Exception {
        NewsScreen screen = Robolectric.buildActivity(NewsScreen.class).setup().get();
        // open returns once the adapter holds at least one page, meaning the Firestore read has
        // come back.
        waitFor(() -> pager(screen).getAdapter().getCount() > 0);
        return screen;
    }

    /** The screen's pager, laid out on a 480x800 window. */
    private static VerticalViewPager pager(NewsScreen screen) {
        return layout(screen.findViewById(R.id.vPager), 800);
    }

    /** The page the pager is on: pages are laid out one page width apart. */
    private static View page(NewsScreen screen) {
        VerticalViewPager pager = pager(screen);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals currentItem times width is the page on screen. For
            // example, item 2 on a 480-wide pager sits at left 960.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("No page " + pager.getCurrentItem());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A finger drawn from the bottom of the screen to its top, then the page settles. */
    private static void swipeUp(NewsScreen screen) {
        VerticalViewPager pager = pager(screen);
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y=700, moves up 100 px every 20 ms six times, and lifts at y=100:
        // 600 px in 140 ms. The first test checks that this advances exactly one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 700, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 240, 700 - 100 * i, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 240, 100, 0));
        // A second of looper time lets the settling scroll run out. computeScroll is then called
        // once more so the pager takes the scroller's final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
    }

    /** Pages down until the page shows title. */
    private static View pageTo(NewsScreen screen, String title) {
        // The loop is capped at the page count, so a missing title fails in the assertion below
        // instead of swiping forever.
        for (int i = 0; i < pager(screen).getAdapter().getCount() && !text(page(screen), R.id.textView).equals(title); i++) swipeUp(screen);
        assertEquals(title, text(page(screen), R.id.textView));
        return page(screen);
    }

    @Test
    public void newsPagesVerticallyNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // Timestamps are now-60000+i, so day 3 is newest even though it was added third. Reading
        // days 3, 2, 1, 0 on consecutive pages therefore requires the screen to sort by time,
        // newest first.
        for (int i : new int[]{2, 0, 3, 1}) {
            News item = new News();
            item.setNewsId("read" + i);
            item.setNewsTitle("Day " + i + " at the mela");
            item.setNewsBrief("What happened on day " + i);
            item.setNewsImageView("http://127.0.0.1/day" + i + ".jpg");
            item.setNewsDetailsLink("http://127.0.0.1/day" + i + ".html");
            item.setNewsTimeStamp(now - 60000 + i);
            news.add(item);
        }
        NewsScreen screen = open();
        View page = pageTo(screen, "Day 3 at the mela");
        for (int i = 3; i >= 0; i--) {
            assertEquals("Day " + i + " at the mela", text(page, R.id.textView));
            assertEquals("What happened on day " + i, text(page, R.id.textView_link));
            SimpleDraweeView image = page.findViewById(R.id.imageView);
            // isSameImageRequest compares the page's image request with one built for the expected
            // URL, so the image is checked without being fetched.
            assertTrue(((PipelineDraweeController) image.getController()).isSameImageRequest(
                    Fresco.newDraweeControllerBuilder().setUri(Uri.parse("http://127.0.0.1/day" + i + ".jpg")).build()));
            if (i > 0) {
                int at = pager(screen).getCurrentItem();
                swipeUp(screen);
                assertEquals(at + 1, pager(screen).getCurrentItem());
                page = page(screen);
            }
        }

        // The loop ends on day 0's page, whose "more" button must open WebViewScreen with that
        // item's details link.
        page.findViewById(R.id.more).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewScreen.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/day0.html", web.getStringExtra("url"));
        assertFalse("only admins add news", shows(screen, "Add news"));
    }

    @Test
    public void aFailedLoadTakesTheProgressAway() throws Exception {
        FirebaseFirestore.failure = new Exception("No network");
        try {
            Robolectric.buildActivity(NewsScreen.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            FirebaseFirestore.failure = null;
        }
        // Even after a failed load, the dialog shown while loading must end up hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAdminPublishesNews() throws Exception {
        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "admin_mode", true);
        NewsScreen screen = open();
        click(screen, "Add news");
        AddNewsScreen add = Robolectric.buildActivity(AddNewsScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        type(add, R.id.newsTitle, "Folk dance tonight");
        // A brief of only spaces must be refused with an error on that field, and the screen must
        // stay open.
        type(add, R.id.newsBrief, "  ");
        click(add, "Publish");
        assertEquals("Please enter some text here!", ((EditText) add.findViewById(R.id.newsBrief)).getError().toString());
        assertFalse(add.isFinishing());

        // Noting how many pushes existed before this publish identifies the message it sends on
        // the shared stub.
        int pushes = fcm.messages().size();
        type(add, R.id.newsBrief, "At the Chaupal, 7 pm");
        type(add, R.id.newsImageLink, "http://127.0.0.1/dance.jpg");
        type(add, R.id.newsLink, "http://127.0.0.1/dance.html");
        click(add, "Publish");
        waitFor(add::isFinishing);
        Task<QuerySnapshot> stored = news.get();
        waitFor(stored::isComplete);
        News published = null;
        for (QueryDocumentSnapshot d : stored.getResult()) {
            // The stored item is found by title, since other items share the collection. If none
            // matches, published stays null.
            if ("Folk dance tonight".equals(d.getData().get("newsTitle"))) published = d.toObject(News.class);
        }
        assertEquals("At the Chaupal, 7 pm", published.getNewsBrief());
        assertEquals("http://127.0.0.1/dance.jpg", published.getNewsImageView());
        assertEquals("http://127.0.0.1/dance.html", published.getNewsDetailsLink());

        waitFor(() -> fcm.messages().size() > pushes);
        JSONObject push = fcm.messages().get(pushes);
        // The push goes to the News topic. Its data carries the item's title, and
        // notification_time carries NewsScreen's class name.
        assertEquals("/topics/News", push.getString("to"));
        assertEquals("Folk dance tonight", push.getJSONObject("data").getString("notification_title"));
        assertEquals(NewsScreen.class.getName(), push.getJSONObject("data").getString("notification_time"));

        // A freshly opened NewsScreen must include the new item with its brief.
        View page = pageTo(open(), "Folk dance tonight");
        assertEquals("At the Chaupal, 7 pm", text(page, R.id.textView_link));
    }
}
