/*
 * Tests joining the app through JoinScreen and JoinActivity while Host points the app at its stub
 * servers. Each test builds screens with Robolectric, types and clicks through Host's helpers, and
 * calls waitFor so background network calls can finish before it asserts. The assertions cover the
 * customer fields stored on the device, the Firestore copy and the backend's customer list.
 * openJoin starts JoinActivity directly with the extras JoinScreen would pass. customer reads back
 * what the backend recorded for an id.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.nio.file.Files;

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
public class JoinTest {

    @Before
    public void setUp() throws Exception {
        // Host.start runs before every test and clears FileProvider's cache and grants permissions
        // each time, but it creates the stub servers only once, so backend data persists from test
        // to test.
        Host.start();
    }

    @Test
    public void signInWithAKnownNumber() throws Exception {
        JoinScreen screen = Robolectric.buildActivity(JoinScreen.class).setup().get();
        type(screen, R.id.username, "9876543210");
        click(screen, "Continue");
        // JoinScreen passes the number on by starting JoinActivity for a result, and Robolectric
        // does not launch that activity itself. The test takes the recorded intent and builds the
        // activity from it.
        Intent join = shadowOf(screen).getNextStartedActivityForResult().intent;
        final JoinActivity activity = Robolectric.buildActivity(JoinActivity.class, join).setup().get();
        // Waiting on isFinishing covers the backend round trip, since the activity closes by
        // itself once the number is recognised.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stub's customer 1 owns 9876543210, so signing in with that number stores id 1 and
        // that customer's name on the device.
        assertEquals("1", GlobalMethods.getCustomerField(activity, "customer_id"));
        assertEquals("Asha Verma", GlobalMethods.getCustomerField(activity, "full_name"));
        // The sign-in also writes the customer to CustomerInfo/2020/LIVE/<id>. The read is
        // asynchronous, so the task is waited on before getResult is called.
        final Task<DocumentSnapshot> customer = FirebaseFirestore.getInstance().collection("CustomerInfo")
                .document("2020").collection("LIVE").document("1").get();
        waitFor(customer::isComplete);
        assertEquals("Asha Verma", customer.getResult().getData().get("customerName"));

        // Handing JoinActivity's OK result back to JoinScreen should close JoinScreen with OK as
        // well.
        shadowOf(screen).receiveResult(join, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private static JoinActivity openJoin(String registerBy, String username) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinActivity.class)
                .putExtra("register_by", registerBy).putExtra("username", username)
                .putExtra("full_name", "").putExtra("profile_image_url", "");
        JoinActivity activity = Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
        // This returns only after the latest dialog has hidden, so whatever JoinActivity started
        // on opening has come back before a test reads the form.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void registerANewVisitor() throws Exception {
        // An unknown number keeps the activity open on the form. Joining by mobile hides the
        // mobile field because the number came in through the intent.
        JoinActivity activity = openJoin("mobile", "9000000001");
        assertFalse("an unknown number is not logged in", activity.isFinishing());
        assertFalse(activity.findViewById(R.id.mobileNumber).isShown());
        type(activity, R.id.fullName, "Ravi Singh");
        type(activity, R.id.emailId, "ravi@example.com");
        click(activity, "Join");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = GlobalMethods.getCustomerField(activity, "customer_id");
        assertEquals("Ravi Singh", GlobalMethods.getCustomerField(activity, "full_name"));
        // The stored mobile comes from the username extra, not from any typed field.
        assertEquals("9000000001", GlobalMethods.getCustomerField(activity, "mobile"));
        // Fields the local store is not asked about, email and register_by, are checked on the
        // record the backend kept.
        JSONObject customer = customer(id);
        assertEquals("ravi@example.com", customer.getString("email"));
        assertEquals("mobile", customer.getString("register_by"));
    }

    @Test
    public void aNumberAlreadyRegisteredIsRefused() throws Exception {
        // When joining by email, the email field is hidden and a mobile number is typed instead.
        // 9876543210 already belongs to customer 1, so the backend refuses it.
        JoinActivity activity = openJoin("email", "new.visitor@example.com");
        assertFalse(activity.findViewById(R.id.emailId).isShown());
        type(activity, R.id.fullName, "New Visitor");
        type(activity, R.id.mobileNumber, "9876543210");
        click(activity, "Join");
        // The refusal arrives as a toast and the activity stays open, so the wait is for any toast
        // rather than for finishing.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Already Registered!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(GlobalMethods.isCustomerLoggedIn(activity));
    }

    @Test
    public void profilePhotoGoesWithTheRegistration() throws Exception {
        // A validated network and a fresh WorkManager are needed so the upload work this test
        // triggers can run.
        runBackgroundJobs();
        JoinActivity activity = openJoin("mobile", "9000000002");
        click(activity, "Upload Photo");
        // "Upload Photo" starts the app's CameraActivity for a result, and CameraActivity then
        // fires the system image-capture intent.
        Intent cameraIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();

        // The device camera writes the photo where it was asked to.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(cameraIntent.getStringExtra("imagePath"), cameraIntent.getStringExtra("imageName") + ".jpg");
        // The bytes only need the JPEG start and end markers. They are later compared byte for
        // byte with what the Cloudinary stub received.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), jpeg);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The stub is shared across tests, so only the change in its upload count belongs to this
        // test.
        int uploads = cloudinary.uploads();
        shadowOf(activity).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        // The local file disappearing is taken as the upload having finished; the count then
        // confirms exactly one upload.
        waitFor(() -> !photo.exists());
        assertEquals(uploads + 1, cloudinary.uploads());

        type(activity, R.id.fullName, "Meera Das");
        click(activity, "Join");
        waitFor(activity::isFinishing);
        String url = GlobalMethods.getCustomerField(activity, "profile_image_url");
        // The URL stored as profile_image_url must give back the same bytes from the stub, and the
        // backend record must carry the same URL.
        assertArrayEquals(jpeg, cloudinary.file(url));
        assertEquals(url, customer(GlobalMethods.getCustomerField(activity, "customer_id")).getString("profile_image"));
    }

    private static JSONObject customer(String id) {
        // The scan runs under backend's monitor because the stub handles requests on its own
        // threads, not the test thread.
        synchronized (backend) {
            for (int i = 0; i < backend.customers().length(); i++) {
                if (backend.customers().optJSONObject(i).optString("customer_id").equals(id)) return backend.customers().optJSONObject(i);
            }
        }
        // An id the backend does not hold fails the test instead of returning null.
        throw new AssertionError("No customer " + id);
    }
}
