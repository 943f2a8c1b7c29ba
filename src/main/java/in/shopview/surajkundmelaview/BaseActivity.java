/*
 * Runs the app's one-time library setup from whichever activity is created first in the process:
 * Fresco for images, Cloudinary's MediaManager for uploads, Firebase and its messaging topic, and,
 * on Android O and later, the notification channel. The screens here extend this class and call
 * super.onCreate first, so the first screen to open does the work and every later one skips it.
 */
package in.shopview.surajkundmelaview;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cloudinary.android.MediaManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import in.shopview.surajkundmelaview.utilities.GlobalData;

import java.util.HashMap;
import java.util.Map;

/**
 * Every screen's base: sets up, once, what the screens need before they draw.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every subclass and lasts as long as the process; a new process
     * starts again from false and repeats the setup.
     */
    private static boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialized) {
            initialized = true;
            Fresco.initialize(getApplicationContext());
            Map<String, Object> config = new HashMap<>();
            config.put("cloud_name", "melaview");
            config.put("api_key", "000000000000000");
            config.put("api_secret", "YOUR_CLOUDINARY_API_SECRET");
            config.put("upload_prefix", GlobalData.CLOUDINARY_URL);
            MediaManager.init(getApplicationContext(), config);
            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
            // Notification channels exist only from API 26, so older devices skip this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        "in.shopview.melaview.ANDROID", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }
}
