package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void signInWithAKnownNumber() throws Exception {
        JoinScreen screen = Robolectric.buildActivity(JoinScreen.class).setup().get();
        type(screen, R.id.username, "9876543210");
        click(screen, "Continue");
        Intent join = shadowOf(screen).getNextStartedActivityForResult().intent;
        final JoinActivity activity = Robolectric.buildActivity(JoinActivity.class, join).setup().get();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", GlobalMethods.getCustomerField(activity, "customer_id"));
        assertEquals("Asha Verma", GlobalMethods.getCustomerField(activity, "full_name"));
        final Task<DocumentSnapshot> customer = FirebaseFirestore.getInstance().collection("CustomerInfo")
                .document("2020").collection("LIVE").document("1").get();
        waitFor(customer::isComplete);
        assertEquals("Asha Verma", customer.getResult().getData().get("customerName"));

        shadowOf(screen).receiveResult(join, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
