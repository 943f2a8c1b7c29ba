/*
 * Robolectric tests for the question, answer and reply screens, working on Firestore collections
 * and on the push messages that Host's fcm records. Helpers write questions under
 * Questions/LIVE/2020, answers under Answers_2020/LIVE/<question id>, replies under
 * Replies_2020/LIVE/<answer id> and device tokens under CustomerInfo/2020/LIVE/<customer>. Tests
 * then open QuestionsActivity, QuestionDetailsActivity and AnswerDetailsActivity, tap rows,
 * options popups and the composer, and read the stored documents back. In each list the data
 * starts at position 1, which is why most checks use row 1 and index 1. setUp signs in customer 1,
 * so documents seeded with author "1" belong to the current user.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.shopview.surajkundmelaview.questions.AnswerDetailsActivity;
import in.shopview.surajkundmelaview.questions.AskQuestionActivity;
import in.shopview.surajkundmelaview.questions.QuestionDetailsActivity;
import in.shopview.surajkundmelaview.questions.QuestionsActivity;
import in.shopview.surajkundmelaview.questions.models.Answer;
import in.shopview.surajkundmelaview.questions.models.Question;
import in.shopview.surajkundmelaview.questions.models.Reply;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /**
     * Shared by every test; the questions reference fixes the collection path the screens read
     * from.
     */
    private static final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private static final CollectionReference questions = db.collection("Questions").document("LIVE").collection("2020");

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Signs in customer 1, Asha Verma; her full_name later appears in push titles.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", new JSONObject()
                .put("customer_id", "1").put("full_name", "Asha Verma").put("profile_image_url", "").put("mobile", "9876543210").toString());
    }

    private static String now(int plus) {
        return String.valueOf(System.currentTimeMillis() + plus);
    }

    /** Stores a question asked by askedBy under the document id path. */
    private static void question(String path, String title, String askedBy, String time) {
        Question q = new Question();
        // The id field is the upper-cased path, while the document id is the path itself; tests
        // read the lower-case id back through getQuestionPath.
        q.setQuestionId(path.toUpperCase());
        q.setQuestionTitle(title);
        q.setQuestionAskedId(askedBy);
        q.setQuestionAskedBy("Visitor " + askedBy);
        q.setQuestionAskedImage("");
        q.setQuestionAskedTimeStamp(time);
        // Counts start as the string "0"; posting an answer makes it "1".
        q.setQuestionAnswerCount("0");
        q.setQuestionTotalViews("0");
        questions.document(path).set(q);
    }

    private static void answer(String question, String id, String by, String text, String time) {
        Answer a = new Answer();
        a.setAnswerId(id);
        a.setAnswerById(by);
        // The setter name is spelled as the model declares it.
        a.setAnnswerByName("Visitor " + by);
        a.setAnswerByImage("");
        a.setAnswerTitle(text);
        a.setTimeStamp(time);
        db.collection("Answers_2020").document("LIVE").collection(question).document(id).set(a);
    }

    private static void reply(String answer, String id, String by, String text, String time) {
        Reply r = new Reply();
        r.setReplyId(id);
        r.setReplyById(by);
        r.setReplyByName("Visitor " + by);
        r.setReplyByImage("");
        r.setReplyText(text);
        r.setReplyTimeStamp(time);
        db.collection("Replies_2020").document("LIVE").collection(answer).document(id).set(r);
    }

    private static void token(String customer, String token) {
        Map<String, Object> info = new HashMap<>();
        info.put("FCMDeviceToken", token);
        db.collection("CustomerInfo").document("2020").collection("LIVE").document(customer).set(info);
    }

    private static List<QueryDocumentSnapshot> docs(CollectionReference collection) throws Exception {
        Task<QuerySnapshot> task = collection.get();
        // Blocks until the get task completes, then copies the snapshots into a list.
        waitFor(task::isComplete);
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : task.getResult()) out.add(d);
        return out;
    }

    private static Question stored(String path) throws Exception {
        Task<DocumentSnapshot> task = questions.document(path).get();
        waitFor(task::isComplete);
        // For a document that no longer exists, toObject returns null, which the delete checks
        // assert.
        return task.getResult().toObject(Question.class);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling the main looper runs the loads the activity posted before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<?> items(Activity screen, String field) {
        return ReflectionHelpers.getField(screen, field);
    }

    /** Row position of the list, laid out. */
    private static View row(Activity screen, int position) {
        RecyclerView list = list(screen);
        // Scrolling first brings the row on screen; otherwise findViewHolderForAdapterPosition
        // could return null.
        list.scrollToPosition(position);
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an item of the options popup that the last Options tap opened. */
    private static void option(int item) {
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
        // The option must be visible, so a hidden menu item fails here instead of being clicked.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the details of the feed's question at position 1, as a tap on its row does. */
    private static QuestionDetailsActivity details(QuestionsActivity feed) {
        // Position 1 holds the newest question.
        row(feed, 1).performClick();
        return open(QuestionDetailsActivity.class, shadowOf(feed).getNextStartedActivityForResult().intent);
    }

    @Test
    public void browseNewestFirstFiveAPageAndSignInFirst() throws Exception {
        // Seven questions from customer 5; browse6 gets the latest timestamp, so it comes first.
        for (int i = 0; i < 7; i++) question("browse" + i, "Question " + i, "5", now(i));
        QuestionsActivity feed = open(QuestionsActivity.class, new Intent());
        // Six entries: the first page of five questions plus the entry at index 0.
        assertEquals(6, items(feed, "questions").size());
        assertEquals("browse6", ((Question) items(feed, "questions").get(1)).getQuestionPath());
        list(feed).scrollBy(0, 300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<?> all = items(feed, "questions");
        // Timestamps strictly decrease across the page boundary, so the second page neither
        // repeats nor skips questions.
        assertTrue(all.size() > 6);
        for (int i = 2; i < all.size(); i++) {
            assertTrue(((Question) all.get(i - 1)).getQuestionAskedTimeStamp().compareTo(((Question) all.get(i)).getQuestionAskedTimeStamp()) > 0);
        }
        // An asker whose clock runs behind: the newest question is one already listed, so no row is inserted.
        ask(feed);
        question("late", "Late question", "1", "1000000000000");
        int[] inserted = {0};
        // Counts rows inserted into the adapter after the ask screen returns OK.
        list(feed).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        shadowOf(feed).receiveResult(asked, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, inserted[0]);

        // An empty User value means no one is signed in, so the feed asks for sign-in, and
        // cancelling it finishes the feed.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User", "");
        QuestionsActivity guest = open(QuestionsActivity.class, new Intent());
        Intent join = shadowOf(guest).getNextStartedActivityForResult().intent;
        assertEquals(JoinScreen.class.getName(), join.getComponent().getClassName());
        shadowOf(guest).receiveResult(join, Activity.RESULT_CANCELED, null);
        assertTrue(guest.isFinishing());
    }

    /**
     * The last intent that ask() captured, kept so tests can deliver its result back to the feed.
     */
    private static Intent asked;

    /** The ask screen, opened from the feed's first row. */
    private static AskQuestionActivity ask(QuestionsActivity feed) {
        // Lays out the first row before tapping its "Ask a question" text.
        row(feed, 0);
        click(feed, "Ask a question");
        asked = shadowOf(feed).getNextStartedActivityForResult().intent;
        return open(AskQuestionActivity.class, asked);
    }

    /** Types into the composer's field (the rows above have their own "answer" views). */
    private static void compose(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.answerNowView).findViewById(R.id.answer)).setText(text);
    }

    @Test
    public void askAQuestionWithTextAndWithAnImage() throws Exception {
        runBackgroundJobs();
        // Baseline count, because fcm keeps every message sent so far.
        int pushes = fcm.messages().size();
        QuestionsActivity feed = open(QuestionsActivity.class, new Intent());
        AskQuestionActivity ask = ask(feed);
        type(ask, R.id.questionTitle, "Where is stall A-12?");
        click(ask, "Ask");
        waitFor(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        shadowOf(feed).receiveResult(asked, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the OK result, the new question sits at index 1.
        assertEquals("Where is stall A-12?", ((Question) items(feed, "questions").get(1)).getQuestionTitle());
        waitFor(() -> fcm.messages().size() > pushes);
        JSONObject push = fcm.messages().get(pushes);
        // A new question is pushed to the Questions topic, titled with the asker's full name.
        assertEquals("/topics/Questions", push.getString("to"));
        assertEquals("Asha Verma has asked a question:", push.getJSONObject("data").getString("notification_title"));

        AskQuestionActivity withImage = ask(feed);
        click(withImage, "Attach image");
        pick(withImage, Environment.DIRECTORY_PICTURES, "gate.png");
        // Waits until the picked image shows as an attachment before asking.
        waitFor(() -> withImage.findViewById(R.id.attachmentView).isShown());
        type(withImage, R.id.questionTitle, "Is this gate 3?");
        click(withImage, "Ask");
        waitFor(withImage::isFinishing);
        Question asked = null;
        // The screen chooses the new document's id, so the test finds it by title.
        for (QueryDocumentSnapshot d : docs(questions)) {
            if ("Is this gate 3?".equals(d.getData().get("questionTitle"))) asked = d.toObject(Question.class);
        }
        assertArrayEquals(photo(), cloudinary.file(asked.getAttachmentUrl()));
    }

    @Test
    public void answerAQuestion() throws Exception {
        question("answerme", "Where can I eat?", "5", now(0));
        // A1 is older than A2, and answers are listed oldest first from index 1.
        answer("answerme", "A1", "6", "Food court", now(-2000));
        answer("answerme", "A2", "7", "Near gate 1", now(-1000));
        // The asker's token; the answer notification must go to it.
        token("5", "asker-5-token");
        int pushes = fcm.messages().size();
        QuestionsActivity feed = open(QuestionsActivity.class, new Intent());
        ((TextView) row(feed, 1).findViewById(R.id.answerNow)).performClick();
        QuestionDetailsActivity details = open(QuestionDetailsActivity.class, shadowOf(feed).getNextStartedActivityForResult().intent);
        List<?> answers = items(details, "answers");
        assertEquals(3, answers.size());
        assertEquals("A1", ((Answer) answers.get(1)).getAnswerId());
        assertEquals("A2", ((Answer) answers.get(2)).getAnswerId());

        compose(details, "Try the Punjabi stall");
        click(details, "Send");
        CollectionReference stored = db.collection("Answers_2020").document("LIVE").collection("answerme");
        waitFor(() -> fcm.messages().size() > pushes);
        // Three stored answers, but the count goes from "0" to "1": the screen increments the
        // stored count rather than recounting.
        assertEquals(3, docs(stored).size());
        Question question = stored("answerme");
        assertEquals("1", question.getQuestionAnswerCount());
        assertEquals("Try the Punjabi stall", question.getQuestionTopAnswer());
        assertEquals("asker-5-token", fcm.messages().get(pushes).getString("to"));
        // Changing the token afterwards: the wait gives any second push time to arrive, and the
        // assertion checks none did.
        token("5", "asker-5-new");
        waitFor(() -> fcm.messages().size() > pushes + 1);
        assertEquals("a later change to the asker's document sends nothing", pushes + 1, fcm.messages().size());
    }

    @Test
    public void replyToAnAnswer() throws Exception {
        question("replyq", "Is there parking?", "5", now(0));
        answer("replyq", "RA", "6", "Yes, at gate 4", now(-1000));
        reply("RA", "R1", "7", "Thanks!", now(-500));
        token("6", "answerer-6-token");
        int pushes = fcm.messages().size();
        QuestionDetailsActivity details = details(open(QuestionsActivity.class, new Intent()));
        ((TextView) row(details, 1).findViewById(R.id.reply)).performClick();
        AnswerDetailsActivity replies = open(AnswerDetailsActivity.class, shadowOf(details).getNextStartedActivity());
        // Two entries: index 0 plus the seeded reply R1.
        assertEquals(2, items(replies, "replies").size());
        assertTrue(shows(replies, "Thanks!"));

        compose(replies, "Is it free?");
        click(replies, "Send");
        waitFor(() -> fcm.messages().size() > pushes);
        assertEquals(2, docs(db.collection("Replies_2020").document("LIVE").collection("RA")).size());
        // A reply notifies the answerer, customer 6, through their token.
        assertEquals("answerer-6-token", fcm.messages().get(pushes).getString("to"));
        token("6", "answerer-6-new");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The answerer's document has no token now: a second reply is stored and notifies no one.
        db.collection("CustomerInfo").document("2020").collection("LIVE").document("6").set(new HashMap<>());
        replies.findViewById(R.id.answerView).performClick();
        compose(replies, "Till when?");
        click(replies, "Send");
        // Waits for a push that should not come, then checks that only the first reply was
        // notified.
        waitFor(() -> fcm.messages().size() > pushes + 1);
        assertEquals(pushes + 1, fcm.messages().size());
        assertEquals(3, docs(db.collection("Replies_2020").document("LIVE").collection("RA")).size());
    }

    @Test
    public void deleteOwnAndReportOthers() throws Exception {
        question("others", "Other's question", "5", now(0));
        // "mine" is by customer 1 and is the newest, so it takes row 1 and its options offer
        // delete.
        question("mine", "My question", "1", now(1));
        answer("others", "MYA", "1", "My answer", now(-3000));
        answer("others", "OTA", "6", "Other's answer", now(-2000));
        reply("OTA", "MYR", "1", "My reply", now(-1000));
        reply("OTA", "OTR", "7", "Other's reply", now(-500));
        QuestionsActivity feed = open(QuestionsActivity.class, new Intent());

        ((TextView) row(feed, 1).findViewById(R.id.options)).performClick();
        option(R.id.delete);
        assertNull(stored("mine"));
        // After the delete, "others" moves up to row 1, and its options offer report.
        assertEquals("others", ((Question) items(feed, "questions").get(1)).getQuestionPath());
        ((TextView) row(feed, 1).findViewById(R.id.options)).performClick();
        option(R.id.report);
        // One report document is stored under the question's id.
        assertEquals(1, docs(db.collection("QuestionReports").document("LIVE").collection("others")).size());

        QuestionDetailsActivity details = details(feed);
        stored("others");
        ((TextView) row(details, 1).findViewById(R.id.options)).performClick();
        // MYA, the oldest answer, is at row 1 and belongs to the user; deleting it leaves one
        // answer.
        option(R.id.delete);
        assertEquals(1, docs(db.collection("Answers_2020").document("LIVE").collection("others")).size());
        assertNull("deleting leaves the top answer alone", stored("others").getQuestionTopAnswer());
        ((TextView) row(details, 1).findViewById(R.id.options)).performClick();
        // After the delete, OTA is at row 1 and is reported under its own id.
        option(R.id.report);
        assertEquals(1, docs(db.collection("AnswerReports").document("LIVE").collection("OTA")).size());

        ((TextView) row(details, 1).findViewById(R.id.reply)).performClick();
        AnswerDetailsActivity replies = open(AnswerDetailsActivity.class, shadowOf(details).getNextStartedActivity());
        ((TextView) row(replies, 1).findViewById(R.id.options)).performClick();
        // MYR is the older reply, so it is at row 1 and deleted, leaving OTR to report next.
        option(R.id.delete);
        CollectionReference stored = db.collection("Replies_2020").document("LIVE").collection("OTA");
        assertEquals(1, docs(stored).size());
        ((TextView) row(replies, 1).findViewById(R.id.options)).performClick();
        option(R.id.report);
        assertEquals(1, docs(db.collection("ReplyReports").document("LIVE").collection("OTR")).size());
    }

    @Test
    public void adminAcceptsAnAnswer() throws Exception {
        // Admin mode adds the accept option to answers.
        GlobalMethods.saveBooleanValueInSharedPreferences(RuntimeEnvironment.getApplication(), "admin_mode", true);
        question("acceptq", "Best kulfi?", "5", now(0));
        answer("acceptq", "GOOD", "6", "Stall F-3", now(-1000));
        QuestionDetailsActivity details = details(open(QuestionsActivity.class, new Intent()));
        ((TextView) row(details, 1).findViewById(R.id.options)).performClick();
        option(R.id.accept);
        Question question = stored("acceptq");
        assertEquals("GOOD", question.getAcceptedAnswerId());
        assertEquals("Stall F-3", question.getQuestionTopAnswer());
        // The accepted answer's row shows its marker.
        assertTrue(row(details, 1).findViewById(R.id.accepted).isShown());

        // Accepting and at once answering: both updates land, and each ends.
        question("acceptsend", "Cold drinks?", "5", now(0));
        answer("acceptsend", "COLD", "6", "Stall B-2", now(-1000));
        QuestionDetailsActivity both = details(open(QuestionsActivity.class, new Intent()));
        ((TextView) row(both, 1).findViewById(R.id.options)).performClick();
        // Accept is tapped without idling the looper, so its update is still pending when the
        // answer is sent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.accept).performClick();
        compose(both, "Also at gate 2");
        both.onSendClick(list(both));
        android.os.Looper main = android.os.Looper.getMainLooper();
        // At most 200 tasks, so a loop that keeps posting work fails the idle assertion instead of
        // hanging the test.
        for (int i = 0; i < 200 && !shadowOf(main).isIdle(); i++) shadowOf(main).runOneTask();
        assertTrue(shadowOf(main).isIdle());
        assertEquals("COLD", stored("acceptsend").getAcceptedAnswerId());
        // The count of "1" shows the answer's update landed alongside the accept.
        assertEquals("1", stored("acceptsend").getQuestionAnswerCount());
    }

    /** Does action while every Firestore call fails, as on a device gone offline. */
    private static <T> T offline(Supplier<T> action) {
        // Every Firestore call fails for the duration of action; finally clears the failure even
        // when action throws, so later calls succeed.
        FirebaseFirestore.failure = new Exception("offline");
        try {
            return action.get();
        } finally {
            FirebaseFirestore.failure = null;
        }
    }

    private static void assertLoadEnded(Activity screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // A load that failed must also clear the loading flag, or a later scroll would never
        // fetch.
        assertFalse("a scroll fetches again", ReflectionHelpers.<Boolean>getField(screen, "loading"));
    }

    /** Reports the row at position 1 while offline: the progress dialog goes. */
    private static void reportOffline(Activity screen) {
        ((TextView) row(screen, 1).findViewById(R.id.options)).performClick();
        offline(() -> { option(R.id.report); return null; });
        // The report's progress dialog must close even though the write failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadsAndReportsEndTheirProgress() throws Exception {
        // offline4 is the newest question and the only one with an answer and a reply, so every
        // details screen has a row 1.
        for (int i = 0; i < 5; i++) question("offline" + i, "Any rain cover?", "5", now(i));
        answer("offline4", "OA", "6", "Yes", now(-1000));
        reply("OA", "OR", "7", "Where?", now(-500));
        // The feed opened while offline must still end its load.
        assertLoadEnded(offline(() -> open(QuestionsActivity.class, new Intent())));
        QuestionsActivity feed = open(QuestionsActivity.class, new Intent());
        reportOffline(feed);
        QuestionDetailsActivity details = details(feed);
        reportOffline(details);
        ((TextView) row(details, 1).findViewById(R.id.reply)).performClick();
        Intent replies = shadowOf(details).getNextStartedActivity();
        reportOffline(open(AnswerDetailsActivity.class, replies));
        assertLoadEnded(offline(() -> open(AnswerDetailsActivity.class, replies)));
        // Reopens the details screen offline with the intent it was first given.
        assertLoadEnded(offline(() -> open(QuestionDetailsActivity.class, details.getIntent())));
    }

    @Test
    public void shareAQuestionAndOpenTheOriginal() throws Exception {
        question("shared", "When is the folk dance?", "5", now(0));
        QuestionsActivity feed = open(QuestionsActivity.class, new Intent());
        ((TextView) row(feed, 1).findViewById(R.id.options)).performClick();
        // Sharing adds a card at index 1 titled "Can you help?", whose raw JSON refPath names the
        // shared question's document id.
        option(R.id.share);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Question card = (Question) items(feed, "questions").get(1);
        assertEquals("Can you help?", card.getQuestionTitle());
        assertEquals("shared", new JSONObject(card.getQuestionRawData()).getString("refPath"));

        // Tapping the card's reference opens the original question's details.
        row(feed, 1).findViewById(R.id.refView).performClick();
        QuestionDetailsActivity original = open(QuestionDetailsActivity.class, shadowOf(feed).getNextStartedActivity());
        // Lays out the details list before looking for the original title.
        list(original);
        assertTrue(shows(original, "When is the folk dance?"));
    }
}
