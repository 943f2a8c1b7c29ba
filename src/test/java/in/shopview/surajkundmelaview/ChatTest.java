/*
 * Drives the chat screens under Robolectric against Firestore and checks where messages, chat
 * summaries and push payloads end up. Each test seeds the subcollection under Chats/LIVE named
 * storeId_customerId through message or chatInfo. It then opens a screen with open or an
 * ActivityController, acts on it through send or click, and reads Firestore back through stored or
 * a document get. setUp signs in customer 1 and sets artistIdProfile to -1, so chats opened from
 * ChatActivity get ids such as 11_1. Sign-in tests clear the User preference, capture the join
 * request, write a new user and then deliver RESULT_OK or RESULT_CANCELED.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.stfalcon.chatkit.messages.MessageInput;

import in.shopview.surajkundmelaview.activities.ChatActivity;
import in.shopview.surajkundmelaview.activities.ChatArtistActivity;
import in.shopview.surajkundmelaview.activities.ChatListActivity;
import in.shopview.surajkundmelaview.chat.ChatInfo;
import in.shopview.surajkundmelaview.chat.ServerChat;
import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * One Firestore handle is shared by every test and helper. Seeded data is only seen by the
     * screens because these helpers use the same collection paths the screens read:
     * Chats/LIVE/<chat>, ChatInfo_LIVE and deviceTokensStoresLIVE.
     */
    private static final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void setUp() throws Exception {
        // Host.start runs before any preference is written, so the values below land in the
        // application this test runs with.
        Host.start();
        // Customer 1 is the acting user unless a test calls signIn again, which is why chat ids in
        // these tests end in _1.
        signIn("1", "Asha Verma");
        // The value -1 marks this device as having no stall profile.
        // myChatsListsTheVisitorsOrTheStallsChats later writes 21 to switch the chat list to a
        // stall's view.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "artistIdProfile", "-1");
    }

    /**
     * Replaces the User preference with a JSON object holding customer_id, full_name and an empty
     * profile_image_url. A screen picks up whichever user is stored when it reads this, so a test
     * can switch users between opening screens.
     */
    private static void signIn(String id, String name) throws Exception {
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User",
                new JSONObject().put("customer_id", id).put("full_name", name).put("profile_image_url", "").toString());
    }

    /**
     * Adds one message to the chat's subcollection without waiting for the write. The id is the
     * chat plus the time, so chat 11_1 at 1000 gives 11_11000. The author id doubles as the
     * display name.
     */
    private static void message(String chat, String author, String text, long time) {
        ServerChat m = new ServerChat();
        m.setMessageId(chat + time);
        m.setAuthorId(author);
        m.setAuthorName(author);
        m.setAuthorImage("");
        m.setText(text);
        m.setUrl("");
        m.setTimestamp(time);
        db.collection("Chats").document("LIVE").collection(chat).add(m);
    }

    /**
     * Fetches every message of a chat. getResult is only called after waitFor sees the task
     * complete, so it never runs on an unfinished task.
     */
    private static List<ServerChat> stored(String chat) throws Exception {
        Task<QuerySnapshot> task = db.collection("Chats").document("LIVE").collection(chat).get();
        waitFor(task::isComplete);
        List<ServerChat> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : task.getResult()) out.add(d.toObject(ServerChat.class));
        return out;
    }

    /**
     * Runs the activity through setup and then idles the main looper. Posted work such as
     * Firestore listener callbacks therefore runs before the caller inspects any view.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The chat list screen keeps its rows in the view list returns, while both chat screens keep
     * them in messagesList.
     */
    private static RecyclerView rows(Activity screen) {
        return screen instanceof ChatListActivity ? list(screen) : messages(screen);
    }

    private static RecyclerView messages(Activity chat) {
        // The messages view is passed to layout with 800, so view holders exist for
        // findViewHolderForAdapterPosition.
        return layout(chat.findViewById(R.id.messagesList), 800);
    }

    private static boolean outgoing(RecyclerView list, int position) {
        // A row counts as outgoing when its root LinearLayout's gravity contains END. Masking with
        // END keeps vertical gravity bits from affecting the result. A position with no view
        // holder throws here instead of returning false.
        return (((LinearLayout) list.findViewHolderForAdapterPosition(position).itemView).getGravity() & Gravity.END) == Gravity.END;
    }

    private static void send(Activity chat, String text) {
        ((MessageInput) chat.findViewById(R.id.input)).getInputEditText().setText(text);
        // The text is placed straight into the MessageInput's edit text, and then the Send button
        // is clicked by its label.
        click(chat, "Send");
    }

    @Test
    public void aVisitorChatsWithAStall() throws Exception {
        // The customer writes at 1000 and the stall at 2000. The list puts the newest at position
        // 0, so the stall's reply sits at 0 and the customer's question at 1.
        message("11_1", "cus_1", "Do you ship?", 1000);
        message("11_1", "art_11", "Yes, anywhere", 2000);
        Map<String, Object> token = new HashMap<>();
        token.put("deviceToken", "stall-11-token");
        // Registers a device token for stall 11, so the push produced by the send below can be
        // matched on its to field.
        db.collection("deviceTokensStoresLIVE").document("11").set(token);
        // Pushes recorded before the send are counted, so the new push is read at index pushes
        // rather than at whatever index earlier tests left.
        int pushes = fcm.messages().size();

        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("artist_id", "11"));
        RecyclerView list = messages(chat);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(chat, "Do you ship?") && shows(chat, "Yes, anywhere"));
        assertTrue("the newest is at the bottom, position 0", outgoing(list, 1) && !outgoing(list, 0));

        send(chat, "Please send two pots");
        // Sending is asynchronous. A third row appears only once the new message has come back
        // through the screen's listener.
        waitFor(() -> messages(chat).getAdapter().getItemCount() == 3);
        assertTrue(outgoing(messages(chat), 0));
        assertTrue(shows(chat, "Please send two pots"));
        // Firestore holds the two seeded messages plus the one just sent.
        assertEquals(3, stored("11_1").size());

        // Sending also writes a summary under the same id 11_1, carrying the store id and the
        // signed-in customer's name.
        Task<com.google.firebase.firestore.DocumentSnapshot> info = db.collection("ChatInfo_LIVE").document("11_1").get();
        waitFor(info::isComplete);
        ChatInfo chatInfo = info.getResult().toObject(ChatInfo.class);
        assertEquals("11", chatInfo.getStoreId());
        assertEquals("Asha Verma", chatInfo.getCustomerName());

        // The push is read only once the count has grown. Its data carries the message text and a
        // from_chat flag of yes.
        waitFor(() -> fcm.messages().size() > pushes);
        JSONObject push = fcm.messages().get(pushes);
        assertEquals("stall-11-token", push.getString("to"));
        assertEquals("Please send two pots", push.getJSONObject("data").getString("notification_text"));
        assertEquals("yes", push.getJSONObject("data").getString("from_chat"));
    }

    @Test
    public void signedInFromAStallsChatTheVisitorChatsAsThemself() throws Exception {
        message("6_70", "art_6", "Welcome to stall 6", 1000);
        // With User empty, the chat screen requests the join screen instead of opening a chat, and
        // that request is captured here.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", "");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("artist_id", "6")).setup();
        Intent join = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The user written before RESULT_OK decides who chats. Here that is customer 70, so
        // messages go to 6_70 and nothing is stored under the guest id 6_-1.
        signIn("70", "Kiran Rao");
        shadowOf(controller.get()).receiveResult(join, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatActivity chat = controller.get();
        // The seeded stall message must appear once the screen has loaded for the signed-in user.
        waitFor(() -> messages(chat).getAdapter().getItemCount() == 1);
        send(chat, "Hello, can you stitch a custom phulkari?");
        waitFor(() -> messages(chat).getAdapter().getItemCount() == 2);
        assertTrue(shows(chat, "Welcome to stall 6") && shows(chat, "Hello, can you stitch a custom phulkari?"));
        assertEquals(2, stored("6_70").size());

        Task<com.google.firebase.firestore.DocumentSnapshot> info = db.collection("ChatInfo_LIVE").document("6_70").get();
        Task<com.google.firebase.firestore.DocumentSnapshot> guest = db.collection("ChatInfo_LIVE").document("6_-1").get();
        // Both reads are started together and awaited together before either result is used.
        waitFor(() -> info.isComplete() && guest.isComplete());
        assertEquals("Kiran Rao", info.getResult().toObject(ChatInfo.class).getCustomerName());
        assertFalse(guest.getResult().exists());
    }

    @Test
    public void anImageInTheChatIsUploadedOnce() throws Exception {
        runBackgroundJobs();
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("artist_id", "12"));
        click(chat, "Attach");
        // Dialogs are counted after Attach but before the pick. The loop below therefore sees only
        // dialogs shown while the picked image is handled.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pick(chat, Environment.DIRECTORY_PICTURES, "scarf.png");
        waitFor(() -> messages(chat).getAdapter().getItemCount() == 1);

        List<ServerChat> sent = stored("12_1");
        assertEquals(1, sent.size());
        // The url stored in the message must fetch back exactly the bytes photo returns.
        assertArrayEquals(photo(), cloudinary.file(sent.get(0).getUrl()));
        int uploads = 0;
        // Counts CustomDialog instances among the newly shown dialogs, and the assertion expects
        // exactly one.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            if (d instanceof CustomDialog) uploads++;
        }
        assertEquals("one upload, not a second of .MelaView/null.jpg", 1, uploads);
        // The picked file must still be in the pictures folder after the upload.
        assertTrue("the visitor's photo stays", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "scarf.png").exists());
    }

    @Test
    public void aPhotoTheStallSendsStaysOnItsDevice() throws Exception {
        runBackgroundJobs();
        // The stall screen takes both ids and uses artist_id_customer_id as its chat, here 14_1.
        ChatArtistActivity stall = open(ChatArtistActivity.class, new Intent().putExtra("artist_id", "14").putExtra("customer_id", "1"));
        click(stall, "Attach");
        pick(stall, Environment.DIRECTORY_DCIM, "bowl.png");
        waitFor(() -> messages(stall).getAdapter().getItemCount() == 1);
        // The single stored message's url must return the photo bytes, and the picked file in DCIM
        // must still exist afterwards.
        assertArrayEquals(photo(), cloudinary.file(stored("14_1").get(0).getUrl()));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bowl.png").exists());
    }

    @Test
    public void theStallsReplyReachesTheOpenChat() throws Exception {
        // The visitor opens chat 13_1 and writes first. This screen stays open for the rest of the
        // test.
        ChatActivity visitor = open(ChatActivity.class, new Intent().putExtra("artist_id", "13"));
        send(visitor, "Is the lamp still there?");
        waitFor(() -> messages(visitor).getAdapter().getItemCount() == 1);

        // User 13 is signed in before the stall screen opens, so that screen treats the visitor's
        // earlier message as incoming.
        signIn("13", "Ramesh Kumar");
        ChatArtistActivity stall = open(ChatArtistActivity.class, new Intent().putExtra("artist_id", "13").putExtra("customer_id", "1"));
        assertEquals(1, messages(stall).getAdapter().getItemCount());
        assertFalse("the visitor's message is incoming", outgoing(messages(stall), 0));
        assertTrue(shows(stall, "Is the lamp still there?"));

        send(stall, "Yes, come by");
        // The reply reaches the visitor's still-open screen through its listener and shows as
        // incoming at position 0.
        waitFor(() -> messages(visitor).getAdapter().getItemCount() == 2);
        assertFalse(outgoing(messages(visitor), 0));
        assertTrue(shows(visitor, "Yes, come by"));
    }

    /**
     * Writes a summary under store_customer without waiting, so store 21 and customer 8 give the
     * document 21_8.
     */
    private static void chatInfo(String store, String customer, String sellerName, String customerName) {
        ChatInfo c = new ChatInfo();
        c.setStoreId(store);
        c.setCustomerId(customer);
        c.setSellerName(sellerName);
        c.setCustomerName(customerName);
        db.collection("ChatInfo_LIVE").document(store + "_" + customer).set(c);
    }

    @Test
    public void myChatsListsTheVisitorsOrTheStallsChats() throws Exception {
        // Stall 21 has chats with customers 1 and 8, and stall 22 has one with customer 7.
        // Customer 1 therefore takes part only in 21_1.
        chatInfo("21", "1", "Sunita Devi", "Asha Verma");
        chatInfo("22", "7", "Mohan Lal", "Ravi Singh");
        chatInfo("21", "8", "Sunita Devi", "Meera Das");
        // With artistIdProfile at -1, the list shows customer 1's chats labelled by seller name. A
        // tap starts ChatActivity with that stall's id.
        ChatListActivity mine = open(ChatListActivity.class, new Intent().putExtra("artist_id", "1"));
        list(mine);
        assertTrue(shows(mine, "Sunita Devi"));
        assertFalse(shows(mine, "Mohan Lal"));
        click(mine, "Sunita Devi");
        Intent chat = shadowOf(mine).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("21", chat.getStringExtra("artist_id"));

        // With artistIdProfile at 21, the list shows both of that stall's chats labelled by
        // customer name. A tap starts ChatArtistActivity with the customer's id.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "artistIdProfile", "21");
        ChatListActivity stall = open(ChatListActivity.class, new Intent());
        assertEquals(2, list(stall).getAdapter().getItemCount());
        assertTrue(shows(stall, "Meera Das") && shows(stall, "Asha Verma"));
        click(stall, "Meera Das");
        Intent answer = shadowOf(stall).getNextStartedActivity();
        assertEquals(ChatArtistActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("8", answer.getStringExtra("customer_id"));
    }

    @Test
    public void notSignedInEachChatScreenSignsInFirst() throws Exception {
        // With no user, each of the three screens must request the join screen and finish when
        // sign-in is cancelled.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", "");
        Intent[] intents = {
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("artist_id", "31"),
                new Intent(RuntimeEnvironment.getApplication(), ChatArtistActivity.class).putExtra("artist_id", "31").putExtra("customer_id", "5"),
                new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class).putExtra("artist_id", "-1")};
        for (Intent intent : intents) {
            // The component class name picks the activity to build, so one loop covers all three
            // screens.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent join = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(JoinScreen.class.getName(), join.getComponent().getClassName());
            shadowOf(screen).receiveResult(join, Activity.RESULT_CANCELED, null);
            assertTrue(intent.getComponent().getClassName(), screen.isFinishing());
        }
        // Reads 31_5, the chat the stall screen in the loop would use for customer 5.
        Task<com.google.firebase.firestore.DocumentSnapshot> info = db.collection("ChatInfo_LIVE").document("31_5").get();
        waitFor(info::isComplete);
        assertFalse("no chat info with a guest as the stall", info.getResult().exists());
    }

    @Test
    public void signedInFromTheChatListTheStallAnswersAsItself() throws Exception {
        // ChatArtistActivity also waits for sign-in. User 32 is written before RESULT_OK, so the
        // summary 32_5 records that user's name as the seller name.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", "");
        ActivityController<ChatArtistActivity> controller = Robolectric.buildActivity(ChatArtistActivity.class,
                new Intent().putExtra("artist_id", "32").putExtra("customer_id", "5")).setup();
        Intent join = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        signIn("32", "Sunita Devi");
        shadowOf(controller.get()).receiveResult(join, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatArtistActivity stall = controller.get();
        send(stall, "Yes, it is ready");
        waitFor(() -> messages(stall).getAdapter().getItemCount() == 1);
        Task<com.google.firebase.firestore.DocumentSnapshot> info = db.collection("ChatInfo_LIVE").document("32_5").get();
        waitFor(info::isComplete);
        assertEquals("Sunita Devi", info.getResult().toObject(ChatInfo.class).getSellerName());
    }

    /**
     * Fills the given intent with inline reply text under key_text_reply, in the form RemoteInput
     * results arrive, and returns that same intent.
     */
    private static Intent reply(Intent chat, String text) {
        Bundle results = new Bundle();
        results.putCharSequence("key_text_reply", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, chat, results);
        return chat;
    }

    /**
     * Collects a chat's stored texts and sorts them, so the comparison ignores the order the
     * writes arrived in.
     */
    private static List<String> texts(String chat) throws Exception {
        List<String> out = new ArrayList<>();
        for (ServerChat m : stored(chat)) out.add(m.getText());
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    public void eachChatScreenSendsRepliesCommandsAndItsOpeningMessageOnce() throws Exception {
        Intent[] intents = {
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("artist_id", "33"),
                new Intent(RuntimeEnvironment.getApplication(), ChatArtistActivity.class).putExtra("artist_id", "34").putExtra("customer_id", "1")};
        for (Intent intent : intents) {
            // The chat id is artist_id plus _1. The visitor is customer 1, and the stall screen is
            // given customer_id 1.
            String chat = intent.getStringExtra("artist_id") + "_1";
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(
                    intent.getComponent().getClassName()).asSubclass(Activity.class), new Intent(intent).putExtra("automatedMessage", "Is the rug in stock?")).setup();
            // recreate creates the activity a second time with the same intent, yet the expected
            // list still holds the opening text only once.
            controller.recreate();
            // Each newIntent delivers a reply to the running screen, as a notification reply
            // would.
            controller.newIntent(reply(new Intent(intent), "Blue, please"));
            controller.newIntent(reply(new Intent(intent), "Size 4x6"));
            // A slash command is sent like any other text and stored unchanged.
            send(controller.get(), "/Details#");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Sorted order puts /Details# first because '/' sorts before capital letters. Each of
            // the four texts must appear exactly once.
            assertEquals(chat, java.util.Arrays.asList("/Details#", "Blue, please", "Is the rug in stock?", "Size 4x6"), texts(chat));
        }
    }

    @Test
    public void aClosedChatScreenStopsListening() throws Exception {
        // Two chat screens on 35_1 and customer 1's chat list are set up before any new data
        // exists.
        ActivityController<?>[] screens = {
                Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("artist_id", "35")).setup(),
                Robolectric.buildActivity(ChatArtistActivity.class, new Intent().putExtra("artist_id", "35").putExtra("customer_id", "1")).setup(),
                Robolectric.buildActivity(ChatListActivity.class, new Intent().putExtra("artist_id", "1")).setup()};
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] shown = new int[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // Each screen's row count is recorded and the screen is then paused, stopped and
            // destroyed.
            shown[i] = rows((Activity) screens[i].get()).getAdapter().getItemCount();
            screens[i].pause().stop().destroy();
        }
        // A new message in 35_1 and a new summary 36_1 arrive after every screen is destroyed. Any
        // screen still listening would show more rows than it recorded.
        message("35_1", "art_35", "Still there?", 1000);
        chatInfo("36", "1", "Gita Bai", "Asha Verma");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].get().getClass().getSimpleName(), shown[i], rows((Activity) screens[i].get()).getAdapter().getItemCount());
        }
    }
}
