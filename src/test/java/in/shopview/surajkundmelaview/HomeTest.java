/*
 * Drives the app's screens end to end under Robolectric. It covers the splash flow with its
 * one-time about dialog, the home grid's tiles and bottom navigation, the events tab, stall
 * detection from the signed-in mobile, the admin notification sender, the FCM message listener,
 * and the console start command. Each test starts Host first, then uses its helpers and its fake
 * FCM and Cloudinary endpoints. The main looper is idled by hand, so posted and delayed work runs
 * before assertions. Sign-in is simulated by writing a customer JSON into the "User" preference,
 * which the screens read back.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import in.shopview.surajkundmelaview.activities.ChatListActivity;
import in.shopview.surajkundmelaview.chat.ChatInfo;
import in.shopview.surajkundmelaview.fargments.EventFragmentNew;
import in.shopview.surajkundmelaview.fcm.MelaViewMessageListener;
import in.shopview.surajkundmelaview.news.NewsScreen;
import in.shopview.surajkundmelaview.questions.QuestionDetailsActivity;
import in.shopview.surajkundmelaview.questions.QuestionsActivity;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Writes the same JSON shape the app reads as the signed-in customer. The mobile value matters
     * because the home screen matches it against stalls, and profile_image_url is left empty.
     */
    private static void signIn(String id, String mobile) throws Exception {
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", new JSONObject()
                .put("customer_id", id).put("full_name", "Asha Verma").put("mobile", mobile).put("profile_image_url", "").toString());
    }

    private static void pass(int seconds) {
        // Advances the paused main looper's clock so handlers posted with a delay of up to that
        // many seconds run. For example, pass(2) lets work delayed by two seconds or less run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String started(Activity activity) {
        // Pops the next started intent from the activity's shadow queue, so each call consumes one
        // start. If nothing was started, getComponent is called on null and the test fails with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsAboutOnceThenJoinOrSkip() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // On a fresh install the about dialog appears first, and Continue dismisses it.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue");
        pass(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Skip goes home without signing in and finishes the splash.
        click(splash, "Skip");
        assertEquals(HomeScreen.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        // Records how many dialogs have been shown, so the second launch can prove that no new
        // dialog appears once the about flag is set.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        pass(2);
        assertEquals("the about dialog shows once", dialogs, ShadowDialog.getShownDialogs().size());
        click(again, "Join");
        // Join is started for a result, so the intent is taken from the for-result queue and a
        // result must be delivered back to move on.
        Intent join = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(JoinScreen.class.getName(), join.getComponent().getClassName());
        // The customer is stored before RESULT_OK is delivered, so the splash sees a signed-in
        // visitor when it handles the result.
        signIn("1", "9876543210");
        shadowOf(again).receiveResult(join, Activity.RESULT_OK, null);
        assertEquals(HomeScreen.class.getName(), started(again));

        // Resetting about_mela_view_shown to false makes the about dialog show again on the next
        // splash.
        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "about_mela_view_shown", false);
        SplashScreen curious = Robolectric.buildActivity(SplashScreen.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Know more");
        // Know more fires an ACTION_VIEW intent rather than starting one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(curious).getNextStartedActivity().getAction());

        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "about_mela_view_shown", false);
        SplashScreen backed = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Pressing back on the dialog instead of a button still lets the splash finish after the
        // two-second wait.
        ShadowDialog.getLatestDialog().onBackPressed();
        pass(2);
        assertTrue("back on the about dialog still leads on", backed.isFinishing());
    }

    @Test
    public void aSignedInVisitorGoesHomeAndTheDeviceTokenIsStored() throws Exception {
        signIn("7", "9000000007");
        // The about flag is preset so no dialog interrupts the flow, leaving the move home as the
        // only start.
        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "about_mela_view_shown", true);
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "FCMDeviceToken", "device-7");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        pass(2);
        assertEquals(HomeScreen.class.getName(), started(splash));
        // Reads the Firestore document keyed by the customer id. The splash must have written the
        // stored FCM token into its deviceToken field.
        Task<DocumentSnapshot> token = FirebaseFirestore.getInstance().collection("deviceTokensCustomersLIVE").document("7").get();
        waitFor(token::isComplete);
        assertEquals("device-7", token.getResult().getData().get("deviceToken"));
    }

    private static HomeScreen home() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Idles so that work posted during creation has run before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The explore grid, laid out tall enough for every tile. */
    private static RecyclerView grid(HomeScreen home) {
        return layout(home.findViewById(R.id.recyclerView), 8000);
    }

    private static void agree() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTileOfTheHomeGridOpensItsScreen() throws Exception {
        signIn("1", "9876543210");
        HomeScreen home = home();
        // A signed-in visitor sees 16 tiles: the 12 mapped below plus PARKING, BOOK TICKETS, MAP
        // and ABOUT.
        assertEquals(16, grid(home).getAdapter().getItemCount());
        Map<String, Class<?>> tiles = new LinkedHashMap<>();
        tiles.put("ARTISTS", ArtistListingScreen.class);
        tiles.put("GALLERY", ExploreProductsScreen.class);
        tiles.put("FEED", FeedActivity.class);
        tiles.put("CHOUPAL LIVE", VideoActivity.class);
        tiles.put("CHATS", ChatListActivity.class);
        tiles.put("Q/A", QuestionsActivity.class);
        tiles.put("NEWS", NewsScreen.class);
        tiles.put("UTILITIES", UtilitiesScreen.class);
        tiles.put("ATTRACTIONS", WebViewScreen.class);
        tiles.put("THEME STATE", WebViewScreen.class);
        tiles.put("PARTNER NATION", WebViewScreen.class);
        tiles.put("SUPPORT US", WebViewScreen.class);
        // LinkedHashMap keeps insertion order, and each click consumes exactly one started intent,
        // so every tile is paired with its own screen. The four WebViewScreen tiles are told apart
        // only by label, not by the page they load.
        for (Map.Entry<String, Class<?>> tile : tiles.entrySet()) {
            click(grid(home), tile.getKey());
            assertEquals(tile.getKey(), tile.getValue().getName(), started(home));
        }
        // PARKING and BOOK TICKETS both ask for agreement before anything starts.
        click(grid(home), "PARKING");
        agree();
        assertEquals(ParkingScreen.class.getName(), started(home));
        click(grid(home), "BOOK TICKETS");
        agree();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        // MAP and ABOUT switch the bottom navigation tab instead of starting an activity.
        click(grid(home), "MAP");
        assertEquals(R.id.navigation_maps, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.navigation_explore);
        shadowOf(Looper.getMainLooper()).idle();
        click(grid(home), "ABOUT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_about, navigation.getSelectedItemId());
        assertTrue(shows(home, "About MelaView"));
        // Continue on the about page brings the selection back to the explore tab.
        click(home, "Continue");
        assertEquals(R.id.navigation_explore, navigation.getSelectedItemId());

        // With admin_mode set, a freshly built home shows 21 tiles, the visitor's 16 plus the five
        // admin tiles checked below.
        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "admin_mode", true);
        HomeScreen admin = home();
        assertEquals(21, grid(admin).getAdapter().getItemCount());
        Map<String, Class<?>> adminTiles = new LinkedHashMap<>();
        adminTiles.put("TAG STALLS", TagStallLocation.class);
        adminTiles.put("ADD STALL PRODUCTS", AddStallProducts.class);
        adminTiles.put("Send Notification", SendNotification.class);
        adminTiles.put("Add Video", AddLiveVideoScreen.class);
        adminTiles.put("ADD Morning Event", CreatePostActivity.class);
        for (Map.Entry<String, Class<?>> tile : adminTiles.entrySet()) {
            click(grid(admin), tile.getKey());
            Intent intent = shadowOf(admin).getNextStartedActivity();
            assertEquals(tile.getKey(), tile.getValue().getName(), intent.getComponent().getClassName());
            // Only the Morning Event tile is checked for an extra: its post_url must be "-1".
            if (tile.getValue() == CreatePostActivity.class) assertEquals("the camera opens first", "-1", intent.getStringExtra("post_url"));
        }
    }

    @Test
    public void theEventsTabListsTodayThenEveryEvent() throws Exception {
        HomeScreen home = home();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_events);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment events = home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(events instanceof EventFragmentNew);
        RecyclerView list = events.getView().findViewById(R.id.recyclerView);
        int today = list.getAdapter().getItemCount();
        // The default list must hold at least one event and fewer than the 16 listed after
        // choosing All.
        assertTrue(today >= 1);
        click(home, "All");
        assertEquals(16, list.getAdapter().getItemCount());
        assertTrue(list.getAdapter().getItemCount() > today);
    }

    @Test
    public void aStallsMobileMakesTheHomeKnowItsStall() throws Exception {
        // This mobile belongs to stall "2". The home screen looks it up in the background and
        // stores the stall id under artistIdProfile, hence the wait.
        signIn("9", "9810000002");
        ChatInfo chat = new ChatInfo();
        chat.setStoreId("2");
        chat.setCustomerId("40");
        chat.setCustomerName("Kiran Rao");
        // Seeds a chat for store 2 and customer 40 under the id storeId_customerId, so the stall
        // owner's chat list has an entry to show.
        FirebaseFirestore.getInstance().collection("ChatInfo_LIVE").document("2_40").set(chat);
        HomeScreen home = home();
        waitFor(() -> "2".equals(GlobalMethods.getFromSharedPreferences(home, "artistIdProfile")));
        assertEquals("2", GlobalMethods.getFromSharedPreferences(home, "artistIdProfile"));
        click(grid(home), "CHATS");
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list(chats);
        assertTrue(shows(chats, "Kiran Rao"));

        // A mobile matching no stall must reset artistIdProfile from "2" to "-1". Because no
        // change is awaited, a fixed sleep and an idle give the lookup time to finish.
        signIn("1", "9876543210");
        HomeScreen visitor = home();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", GlobalMethods.getFromSharedPreferences(visitor, "artistIdProfile"));
    }

    @Test
    public void adminSendsANotificationToAllDevices() throws Exception {
        runBackgroundJobs();
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        type(screen, R.id.title, "Folk dance at 6");
        type(screen, R.id.body, "Main stage");
        type(screen, R.id.intentType, "2");
        click(screen, "Camera");
        snap(screen);
        // The preview becomes visible once the camera picture has been taken in, and only then is
        // Send pressed.
        waitFor(() -> screen.findViewById(R.id.notificationImage).isShown());

        int sent = fcm.messages().size();
        click(screen, "Send");
        waitFor(() -> shows(screen, "Notification Sent to all!"));
        JSONObject message = fcm.messages().get(sent);
        // The broadcast targets the allDevices topic. The picture is fetched back from the fake
        // Cloudinary store by the URL in notification_image and compared byte for byte with
        // photo().
        assertEquals("/topics/allDevices", message.getString("to"));
        JSONObject data = message.getJSONObject("data");
        assertEquals("Folk dance at 6", data.getString("notification_title"));
        assertEquals("Main stage", data.getString("text"));
        assertEquals("2", data.getString("intent_type"));
        assertArrayEquals(photo(), cloudinary.file(data.getString("notification_image")));
        // A successful send clears the title field.
        assertEquals(0, ((android.widget.TextView) screen.findViewById(R.id.title)).getText().length());

        String fcmUrl = GlobalData.FCM_URL;
        // Nothing listens on loopback port 1, so the send fails and an Error toast appears. The
        // finally block restores the static URL so later tests still reach the fake FCM.
        GlobalData.FCM_URL = "http://127.0.0.1:1";
        try {
            click(screen, "Send");
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        } finally {
            GlobalData.FCM_URL = fcmUrl;
        }
    }

    @Test
    public void adminAttachesAPictureFromTheGallery() throws Exception {
        runBackgroundJobs();
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        click(screen, "Gallery");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The pick targets external MediaStore images.
        assertEquals("the pictures on shared storage", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A picked picture whose provider gives no file path, only its content.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = photo();
        // Only a content stream is registered for this URI, so the screen must read the picture's
        // bytes through the content resolver.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> screen.findViewById(R.id.notificationImage).isShown());
        int sent = fcm.messages().size();
        click(screen, "Send");
        waitFor(() -> fcm.messages().size() > sent);
        assertArrayEquals(photo, cloudinary.file(fcm.messages().get(sent).getJSONObject("data").getString("notification_image")));
    }

    private static Notification push(Map<String, String> data) {
        // Turns string pairs into a RemoteMessage and delivers it to a freshly created listener
        // service. It asserts that exactly one notification was added, and removing the earlier
        // notifications leaves the new one at index 0.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Robolectric.buildService(MelaViewMessageListener.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(before.size() + 1, all.size());
        all.removeAll(before);
        return all.get(0);
    }

    private static Intent opens(Notification notification) {
        // Reads the intent saved inside the notification's PendingIntent, which is what a tap
        // would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A question's push as GlobalMethods sends it through FCM, delivered to the device. */
    private static Notification question(String id) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("questionId", id);
        int sent = fcm.messages().size();
        GlobalMethods.sendNotificationToPerson("Ravi answered to your Question:", "Near gate 2", "device-token", "",
                GlobalMethods.getStringFromBundle(extras), QuestionDetailsActivity.class.getName());
        waitFor(() -> fcm.messages().size() > sent);
        JSONObject data = fcm.messages().get(sent).getJSONObject("data");
        Map<String, String> message = new LinkedHashMap<>();
        // Copies every field of the captured data object as a string, so the device receives
        // exactly what GlobalMethods put on the wire.
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.put(key, data.getString(key));
        }
        return push(message);
    }

    @Test
    public void pushMessagesOpenTheirScreens() throws Exception {
        Class<?>[] screens = {SplashScreen.class, ExploreProductsScreen.class, VideoActivity.class, ArtistListingScreen.class};
        // intent_type selects the screen by index: 0 splash, 1 explore products, 2 video, 3 artist
        // listing. "no_image" means no picture is attached.
        for (int type = 0; type < screens.length; type++) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("notification_id", String.valueOf(10 + type));
            data.put("notification_title", "Title " + type);
            data.put("notification_text", "Text " + type);
            data.put("intent_type", String.valueOf(type));
            data.put("notification_image", "no_image");
            Notification notification = push(data);
            assertEquals(screens[type].getName(), opens(notification).getComponent().getClassName());
            assertEquals("Title " + type, notification.extras.getString(Notification.EXTRA_TITLE));
        }

        // The two question pushes are posted back to back. Each one keeps its own questionId
        // extra, so the later one does not overwrite the earlier one's tap action.
        Notification bamboo = question("q-bamboo-501"), brass = question("q-brass-502");
        assertEquals(QuestionDetailsActivity.class.getName(), opens(brass).getComponent().getClassName());
        assertEquals("q-brass-502", opens(brass).getStringExtra("questionId"));
        assertEquals("q-bamboo-501", opens(bamboo).getStringExtra("questionId"));

        Map<String, String> again = new LinkedHashMap<>();
        again.put("notification_id", "30");
        again.put("notification_title", "More new products");
        again.put("intent_type", "1");
        // The same intent_type is pushed under two ids without text or image. Sending the first
        // PendingIntent must not cancel the second.
        Notification first = push(again);
        again.put("notification_id", "31");
        Notification second = push(again);
        first.contentIntent.send();
        assertFalse("each broadcast keeps its own tap action", shadowOf(second.contentIntent).isCanceled());

        Map<String, String> picture = new LinkedHashMap<>();
        picture.put("notification_id", "20");
        picture.put("notification_title", "New stall");
        picture.put("notification_text", "Opens today");
        picture.put("intent_type", "3");
        // A real drawable from the project, given as a file URI relative to the working directory,
        // yields a BigPictureStyle notification.
        picture.put("notification_image", new File("src/main/res/drawable/ic_like_red.png").toURI().toString());
        Notification withPicture = push(picture);
        assertTrue(withPicture.extras.getString(Notification.EXTRA_TEMPLATE).contains("BigPictureStyle"));

        picture.put("notification_id", "21");
        // An image URI pointing to a missing file still produces a notification carrying the
        // title.
        picture.put("notification_image", new File("src/main/res/drawable/no_such_picture.png").toURI().toString());
        assertEquals("a picture that cannot be had leaves the text", "New stall", push(picture).extras.getString(Notification.EXTRA_TITLE));
        Map<String, String> noId = new LinkedHashMap<>();
        noId.put("notification_title", "Gates open at 10");
        // A message with only a title, and no id, text, type or image, still posts one
        // notification.
        assertEquals("Gates open at 10", push(noId).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theStartCommandPrintsTheSplashOfAFreshInstall() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The output is written and read back as UTF-8. It must begin with the splash screen line
        // and include the about dialog's title and its Continue button.
        StartApp.run(new PrintStream(printed, true, "UTF-8"));
        String out = printed.toString("UTF-8");
        assertTrue(out, out.startsWith("Screen: SplashScreen"));
        assertTrue(out, out.contains("About MelaView") && out.contains("Continue"));
    }
}
