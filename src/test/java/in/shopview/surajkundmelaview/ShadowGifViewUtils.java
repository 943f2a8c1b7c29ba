package in.shopview.surajkundmelaview;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part for GIF views: their decoder is native code built for Android, which the host's
 * JVM cannot load, so on the host a GifImageView shows its drawable as a plain ImageView does.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    /**
     * Robolectric runs these in place of the library's static methods, so their own bodies never
     * run on the host; both always answer false.
     */
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView view, Uri uri) {
        return false;
    }
}
