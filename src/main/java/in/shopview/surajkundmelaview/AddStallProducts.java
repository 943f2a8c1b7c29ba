/*
 * Collects product photos for a stall and sends each one to a product-catalog API under the
 * stall's registered mobile number. Each photo moves through three steps: CameraActivity (request
 * 951), a Cloudinary upload, then ImageTagScreen (request 966). On return from ImageTagScreen, the
 * URL and tags are read from shared preferences, the URL goes to the front of imageList and the
 * tags go into imagesTagsMap keyed by that URL. onUploadClick validates the number and image
 * count, schedules the screen to close, and starts UploadImagesTask. That task posts one
 * PRODUCT_CREATE request per image.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.shopview.surajkundmelaview.adapters.ImageAdapter;
import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddStallProducts extends BaseActivity {

    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Newest entry first; the empty string seeded in onCreate always stays last, so a size below 2
     * means no product image has been added yet.
     */
    private ArrayList<String> imageList;
    /**
     * Set in onAttachImage and reused after the camera returns and after upload to rebuild the
     * same local file path, so only the most recent capture is tracked.
     */
    private String image_name;
    private TextInputEditText stall_rmn;
    /**
     * Maps an uploaded image URL to its tag string; a repeated URL replaces the earlier tags.
     */
    private Map<String, String> imagesTagsMap = new HashMap<>();

    private TextInputLayout rmn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_stall_products);

        imageList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        stall_rmn = findViewById(R.id.stall_rmn);
        rmn = findViewById(R.id.rmn);

        imageAdapter = new ImageAdapter(this, imageList);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(imageAdapter);

        // Seeds the placeholder entry that later inserts at index 0 push to the end of the list.
        imageList.add(0, "");
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo taken by the camera screen
        if (resultCode == RESULT_OK && requestCode == 951) {
            // Rebuilds the directory and name sent to CameraActivity in onAttachImage, with ".jpg"
            // appended.
            String imagePath = getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg";
            uploadImage(imagePath);
        }

        // Uploaded image tagged on the tag screen
        if (resultCode == RESULT_OK && requestCode == 966) {
            // The same "image_path" value is used as both the list entry and the map key, which
            // lets UploadImagesTask find the tags for each image.
            imageList.add(0, GlobalMethods.getFromSharedPreferences(this, "image_path"));
            imageAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(1);
            imagesTagsMap.put(GlobalMethods.getFromSharedPreferences(this, "image_path"), GlobalMethods.getFromSharedPreferences(this, "tag_list"));
        }
    }

    public void onUploadClick(View view) {

        try {
            // Only the length is checked: any text of 10 or more characters passes to the
            // image-count check.
            if (stall_rmn.getText().toString().length() < 10) {
                rmn.setError("Please enter valid mobile number!");
                stall_rmn.requestFocus();
            } else if (imageList.size() < 2) {
                Snackbar.make(view, "Please add at least one product!", Snackbar.LENGTH_LONG).show();
            }
            else {

                Snackbar.make(view, "This will take some time!", Snackbar.LENGTH_LONG).show();

                // The screen finishes 2000 ms later, whether or not the uploads have completed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddStallProducts.this.finish();
                    }
                }, 2000);

                // The mobile number becomes mobileNumbers[0] inside doInBackground.
                new UploadImagesTask().execute(stall_rmn.getText().toString());
            }
        } catch (Exception e) {
        }

    }

    public void onAttachImage(View view) {

        // A millisecond timestamp gives each capture its own file name, for example image_
        // followed by the epoch milliseconds.
        image_name = "image_" + String.valueOf(System.currentTimeMillis());

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("imagePath", getExternalFilesDir(null).getAbsolutePath() + "/.MelaView");
        intent.putExtra("imageName", image_name);
        intent.putExtra("megapixels", "4.0");

        startActivityForResult(intent, 951);
    }

    /**
     * The dialog is shown after dispatch; the success, error and reschedule callbacks each dismiss
     * it.
     */
    private void uploadImage(String imagePath) {

        final CustomDialog customDialog = new CustomDialog(this);

        MediaManager.get().upload(imagePath).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                Double progress = (double) bytes / totalBytes;
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {

                customDialog.dismiss();

                Intent imageTagScreen = new Intent(AddStallProducts.this, ImageTagScreen.class);
                // The "url" entry of Cloudinary's result map is the hosted image address passed on
                // for tagging.
                imageTagScreen.putExtra("image_url", resultData.get("url").toString());
                startActivityForResult(imageTagScreen, 966);

                try {
                    // After the upload succeeds, the local capture is deleted, so the device keeps
                    // no copy.
                    File fdelete = new File(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg");
                    if (fdelete.exists())
                        fdelete.delete();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                customDialog.dismiss();

                Toast.makeText(AddStallProducts.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                customDialog.dismiss();

                Toast.makeText(AddStallProducts.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();

            }
        }).dispatch();

        customDialog.show();
    }

    /**
     * Sends a POST to API_URL + "/sapi/v1/product-catalog" with the body
     * {"mod":"PRODUCT_CREATE","data_arr":{"reg_mobile","pro_image","meta_tag"}} and headers from
     * GlobalMethods.getApiHeaders. An empty imageURL is replaced by a fixed fallback image URL. If
     * metaTags is null, org.json's put drops the "meta_tag" key. A successful response is ignored,
     * and only errors are shown as a toast.
     */
    public void uploadCatalog(final String imageURL, final String metaTags, String customer_rmn) {

        try {

            JSONObject base = new JSONObject();
            JSONObject data = new JSONObject();

            base.put("mod", "PRODUCT_CREATE");
            data.put("reg_mobile", customer_rmn);
            data.put("pro_image", imageURL.isEmpty() ? "https://res.cloudinary.com/demo-cloud/image/upload/v1548824167/m3vxhu6edvmgn3pfyanp.jpg" : imageURL);
            data.put("meta_tag", metaTags);

            base.put("data_arr", data);

            Log.d(ExploreProductsScreen.class.getSimpleName(), base.toString());

            RequestQueue queue = GlobalMethods.getRequestQueue(this);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, GlobalData.API_URL + "/sapi/v1/product-catalog", base, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers error callbacks on the main thread, so showing a Toast here is
                // allowed.
                Toast.makeText(getApplicationContext(), "Error " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };

            queue.add(jsonObjectRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Runs uploadCatalog off the main thread; each call only builds a request and adds it to the
     * Volley queue.
     */
    public class UploadImagesTask extends AsyncTask<String, Boolean, Void> {
        @Override
        protected Void doInBackground(String[] mobileNumbers) {

            // The bound size - 1 skips the trailing placeholder. With photos A then B, imageList
            // is [B, A, ""], so i runs 0 and 1 and sends B, then A.
            for (int i = 0; i < imageList.size() - 1; i++) {
                uploadCatalog(imageList.get(i), imagesTagsMap.get(imageList.get(i)), mobileNumbers[0]);
            }

            return null;
        }
    }
}
