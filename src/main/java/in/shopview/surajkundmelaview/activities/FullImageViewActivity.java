/*
 * Shows one remote image full screen in a zoomable view. onCreate reads the "imageUrl" extra and
 * starts a LoadBitmap task. The task downloads and decodes the image off the main thread, then
 * back on the main thread puts it in the view and hides the Lottie loading animation.
 */
package in.shopview.surajkundmelaview.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.custom.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FullImageViewActivity extends BaseActivity {

    private String imageUrl;
    private ZoomableImageView imageView;
    private LottieAnimationView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view_activity);
        imageUrl = getIntent().getExtras().getString("imageUrl");
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setAnimation("loading.json");
        new LoadBitmap().execute(imageUrl);
    }

    /**
     * doInBackground runs on a worker thread, and its return value is handed to onPostExecute on
     * the main thread, where views may be touched.
     */
    public class LoadBitmap extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            URL url = null;
            try {
                url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and the null
                // check in onPostExecute covers that case as well.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after an IOException; a null result leaves the loading animation showing and
            // the image view empty.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null){
                imageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a single View so it has the signature the platform requires for a click handler named
     * in a layout file.
     */
    public void onCloseClick(View view) {
        finish();
    }
}
