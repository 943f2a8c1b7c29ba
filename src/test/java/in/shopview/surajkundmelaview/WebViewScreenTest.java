/*
 * Opens WebViewScreen from an intent that carries a title and the URL of a bundled asset page. It
 * then checks that the title view shows that title and that the WebView was asked to load that
 * URL. Last, it checks that four bundled HTML pages open and that each holds an h1 heading.
 */
package in.shopview.surajkundmelaview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void showsThePageOfItsUrlUnderItsTitle() throws Exception {
        String url = "file:///android_asset/melaweb2020/skmthemestate.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewScreen.class)
                .putExtra("title", "Theme State").putExtra("url", url);
        WebViewScreen screen = Robolectric.buildActivity(WebViewScreen.class, intent).setup().get();

        assertEquals("Theme State", ((TextView) screen.findViewById(R.id.titlescreen)).getText().toString());
        // Robolectric's WebView draws nothing, and its shadow only records the URL last passed to
        // loadUrl, so this checks what the screen asked for, not what a page shows.
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        for (String page : new String[]{"melaweb/skmattractions.html", "melaweb2020/skmthemestate.html",
                "melaweb2020/skmpartnerstate.html", "melaweb2020/shopviewmainpage.html"}) {
            // AssetManager.open throws IOException for an asset that is missing, which fails the
            // test; try-with-resources closes each stream.
            try (InputStream in = screen.getAssets().open(page)) {
                assertTrue(page, new String(in.readAllBytes()).contains("<h1>"));
            }
        }
    }
}
