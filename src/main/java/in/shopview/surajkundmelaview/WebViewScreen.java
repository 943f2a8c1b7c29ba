/*
 * Opens a web page inside the app under a title, both taken from the launching intent. Setting a
 * plain WebViewClient keeps link clicks loading in this WebView instead of handing them to an
 * external browser.
 */
package in.shopview.surajkundmelaview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebViewScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_screen);
        ((TextView) findViewById(R.id.titlescreen)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
