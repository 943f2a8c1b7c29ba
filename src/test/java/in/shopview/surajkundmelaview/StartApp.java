package in.shopview.surajkundmelaview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.shopview.surajkundmelaview.stubs.BackendStub;
import in.shopview.surajkundmelaview.stubs.CloudinaryStub;
import in.shopview.surajkundmelaview.stubs.FcmStub;
import in.shopview.surajkundmelaview.utilities.GlobalData;

import java.io.PrintStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: SplashScreen on the Robolectric host, with the server stand-ins listening where
 * GlobalData points, and prints which screen shows and its visible texts. Not part of the normal
 * test run; README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub();
        CloudinaryStub cloudinary = new CloudinaryStub();
        FcmStub fcm = new FcmStub();
        backend.start(URI.create(GlobalData.API_URL).getPort());
        cloudinary.start(URI.create(GlobalData.CLOUDINARY_URL).getPort());
        fcm.start(URI.create(GlobalData.FCM_URL).getPort());
        try {
            run(System.out);
        } finally {
            backend.stop();
            cloudinary.stop();
            fcm.stop();
        }
    }

    /** Starts SplashScreen as the launcher does, lets its first moments pass and prints what shows. */
    static void run(PrintStream out) {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper's clock by two seconds and runs whatever falls due, so posts
        // delayed up to then have run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        out.println("Screen: " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView(), out);
        // This lists every dialog shown so far, dismissed ones too, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), out);
            }
        }
    }

    private static void print(View view, PrintStream out) {
        // A hidden view hides its whole subtree, so nothing under it prints.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
