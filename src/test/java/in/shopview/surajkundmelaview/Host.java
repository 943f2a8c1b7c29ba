package in.shopview.surajkundmelaview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.opensooq.supernova.gligar.ImagePickerActivity;

import in.shopview.surajkundmelaview.stubs.BackendStub;
import in.shopview.surajkundmelaview.stubs.CloudinaryStub;
import in.shopview.surajkundmelaview.stubs.FcmStub;
import in.shopview.surajkundmelaview.utilities.GlobalData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the tests: the server stand-ins, the settings that point at them, and a visitor's hands. */
public class Host {

    public static BackendStub backend;
    public static CloudinaryStub cloudinary;
    public static FcmStub fcm;

    /**
     * Called before every test. The permissions and the FileProvider cache are set again each
     * time, but the servers start only once and their state carries over from test to test.
     */
    public static synchronized void start() throws Exception {
        // FileProvider keeps the roots it read, which are the last test's external files dir.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The visitor allowed the camera and the storage when the app asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the first call gets past here. Later tests share the same stub servers and whatever
        // customers, uploads or messages earlier tests left in them, so tests compare counts
        // before and after rather than absolute values.
        if (backend != null) return;
        backend = new BackendStub();
        cloudinary = new CloudinaryStub();
        fcm = new FcmStub();
        // Port 0 lets the system pick a free port. The URLs below are built from the port actually
        // bound, so they must be set after start.
        backend.start(0);
        cloudinary.start(0);
        fcm.start(0);
        // The API and the search URL both point at the one backend stub.
        GlobalData.API_URL = GlobalData.SOLR_URL = "http://127.0.0.1:" + backend.getPort();
        GlobalData.CLOUDINARY_URL = "http://127.0.0.1:" + cloudinary.getPort();
        GlobalData.FCM_URL = "http://127.0.0.1:" + fcm.getPort();
    }

    /** The device's part in background jobs (a Cloudinary upload): a validated network and WorkManager started. */
    public static void runBackgroundJobs() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Without an active network that reports internet and validated, WorkManager jobs that
        // wait for a connection never run.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // WorkManager keeps its instance in static fields from an earlier test's application.
        // Clearing both lets initialize run again instead of throwing because it is already
        // initialized.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(context, new Configuration.Builder().build());
    }

    /** Runs the main looper until done holds, while background threads (Volley, uploads) work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. It returns without failing if done
        // never holds, so the caller's next assertion reports the timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs whatever the last background callback posted after done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real picture, as a camera or the gallery would give. */
    public static byte[] photo() throws IOException {
        // The path is relative to the working directory, so the tests must run from the module
        // folder.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/ic_like_red.png"));
    }

    /** Takes the photo in the camera screen that screen started, and gives that screen's request. */
    public static Intent snap(Activity screen) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // imagePath is the folder, which is created first. The file goes inside it.
        new File(camera.getStringExtra("imagePath")).mkdirs();
        // Written under the name the screen asked for plus ".jpg", where the screen will look for
        // it.
        Files.write(new File(camera.getStringExtra("imagePath"), camera.getStringExtra("imageName") + ".jpg").toPath(), photo());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    /** Puts the photo in the device's folder as name, and picks it in the picker that screen started. */
    public static void pick(Activity screen, String folder, String name) throws IOException {
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File pictures = Environment.getExternalStoragePublicDirectory(folder);
        pictures.mkdirs();
        Files.write(new File(pictures, name).toPath(), photo());
        // The picker is built from the exact intent the screen started, so it gets the screen's
        // extras.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        click(picker, name);
        // A picker that has not finished has set no result to hand back.
        if (!picker.isFinishing()) throw new AssertionError("The picker stays open after picking " + name);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The screen's list, laid out on a 480x800 window so that its rows exist. */
    public static RecyclerView list(Activity activity) {
        return layout(activity.findViewById(R.id.recyclerView), 800);
    }

    /** A view laid out 480 wide and height high, as a window would. */
    public static <T extends View> T layout(T view, int height) {
        // EXACTLY makes the view take 480 by height whatever its layout params say. Without a
        // measure and layout pass a RecyclerView creates no rows, and find sees nothing in it.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
        return view;
    }

    /** Clicks the visible view that shows text (or is described by it), as a visitor would. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the visible view under root (a dialog's window, say) that shows text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("Nothing shows " + text);
        // A tap lands on the nearest clickable view, such as a list row around its text.
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Runs what the click posted, such as a new screen's intent or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a visible view shows text (or is described by it). */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth first: a view is checked before its children, and the first match in child order wins.
     * isShown is false for a view whose ancestor is hidden. contentEquals compares characters, so
     * styled text matches too.
     */
    private static View find(View view, String text) {
        if (view.isShown() && (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
