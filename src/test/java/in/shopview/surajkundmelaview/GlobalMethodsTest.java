/*
 * Checks GlobalMethods helpers under Robolectric against the application context. The helpers
 * covered are the signed-in customer, read from a JSON string stored under "User" in shared
 * preferences; the defaults for missing preferences; the round trip between a Bundle and its
 * string form; and the payload of a person-to-person FCM message. Each test first calls
 * Host.start. The FCM test inspects the messages captured by Host.fcm.
 */
package in.shopview.surajkundmelaview;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalMethodsTest {

    /**
     * One application context serves every call, so a value saved in one step of a test is read
     * back by the next step.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void customerFieldsAreMinusOneUntilSomeoneSignsIn() throws Exception {
        // Before anything is stored under "User", any customer field reads as "-1" and nobody
        // counts as logged in.
        assertEquals("-1", GlobalMethods.getCustomerField(context, "customer_id"));
        assertFalse(GlobalMethods.isCustomerLoggedIn(context));

        GlobalMethods.saveValueInSharedPreferences(context, "User",
                new JSONObject().put("customer_id", "7").put("full_name", "Asha").toString());
        assertTrue(GlobalMethods.isCustomerLoggedIn(context));
        assertEquals("Asha", GlobalMethods.getCustomerField(context, "full_name"));
        // A key that is absent from the stored customer JSON also reads as "-1", not as an empty
        // string.
        assertEquals("-1", GlobalMethods.getCustomerField(context, "mobile"));
    }

    @Test
    public void aMissingPreferenceIsEmpty() {
        // A missing string preference reads as an empty string, and a missing boolean reads as
        // false.
        assertEquals("", GlobalMethods.getFromSharedPreferences(context, "recently_added_feed_id"));
        assertFalse(GlobalMethods.getBooleanFromSharedPreferences(context, "admin_mode"));
    }

    @Test
    public void bundlesSurviveTheirStringForm() {
        Bundle extras = new Bundle();
        extras.putString("questionId", "q1");
        extras.putString("answerNow", "no");
        Bundle back = GlobalMethods.getBundleFromString(GlobalMethods.getStringFromBundle(extras));
        assertEquals(extras.keySet(), back.keySet());
        assertEquals("q1", back.getString("questionId"));

        // A null bundle still yields an empty bundle after the round trip, and so do an empty
        // string and a null string.
        assertTrue(GlobalMethods.getBundleFromString(GlobalMethods.getStringFromBundle(null)).isEmpty());
        assertTrue(GlobalMethods.getBundleFromString("").isEmpty());
        assertTrue(GlobalMethods.getBundleFromString(null).isEmpty());
    }

    @Test
    public void aPersonalNotificationReachesFcmAsAQuestionsMessage() throws Exception {
        // Counting the messages before sending lets the test read exactly the new message at index
        // sent, whatever earlier tests left behind.
        int sent = Host.fcm.messages().size();
        GlobalMethods.sendNotificationToPerson("Asha replied", "See you at A-12", "device-token", "",
                "{\"questionId\":\"q1\"}", "in.shopview.surajkundmelaview.questions.QuestionsActivity");
        Host.waitFor(() -> Host.fcm.messages().size() > sent);

        JSONObject message = Host.fcm.messages().get(sent);
        assertEquals("device-token", message.getString("to"));
        JSONObject data = message.getJSONObject("data");
        // The payload keys differ from what they carry: the bundle string lands in store_id and
        // the activity class name in notification_time. from_chat marks the message as a questions
        // notification.
        assertEquals("questionsNotification", data.getString("from_chat"));
        assertEquals("Asha replied", data.getString("notification_title"));
        assertEquals("{\"questionId\":\"q1\"}", data.getString("store_id"));
        assertEquals("in.shopview.surajkundmelaview.questions.QuestionsActivity", data.getString("notification_time"));
    }
}
