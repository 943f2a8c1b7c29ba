/*
 * Displays a single product from its launching intent: the url extra is loaded as the image
 * through Fresco's drawee view, and the tags extra is shown as plain text.
 */
package in.shopview.surajkundmelaview;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows one product: its "url" image and its "tags".
 */
public class ProductViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_view_activity);
        ((SimpleDraweeView) findViewById(R.id.productImage)).setImageURI(Uri.parse(getIntent().getStringExtra("url")));
        ((TextView) findViewById(R.id.tags)).setText(getIntent().getStringExtra("tags"));
    }
}
