/*
 * Lets the user compose a feed post from text plus an optional photo or video, upload the media,
 * and then submit the post to the server. A photo comes from CameraActivity and a video from the
 * system recorder. The captured file is uploaded through the Cloudinary MediaManager, and the
 * returned URL is kept in feed_image and post_url. Sharing then sends the text, that URL, fixed
 * coordinates and a timestamp as JSON through Volley. The expected order is capture, then
 * onActivityResult, then upload, then share. The capture and upload steps find the same local file
 * again through the shared name fields.
 */
package in.shopview.surajkundmelaview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.surajkundmelaview.activities.FullImageViewActivity;
import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CreatePostActivity extends BaseActivity {
    private TextView share;
    private SimpleDraweeView profilePic;
    private TextView fullName;
    private TextView locationName;
    private EditText editStatusView;
    private SimpleDraweeView imagePost;
    private ImageView clearImageView;
    private View frameView;
    /**
     * URL of the uploaded photo or video, sent as "feed_image" by uploadFeed; an empty string
     * means the post has no media, and clearImageView resets it to that.
     */
    private String feed_image = "";
    /**
     * Fixed strings assigned in onCreate and sent unchanged with every post.
     */
    private String latitude, longitude;
    /**
     * Base name without extension, regenerated for each capture in onAttachClick; onActivityResult
     * and the upload success handler both rebuild the ".jpg" path from it, so it must stay the
     * same between launch and result.
     */
    private String image_name = "";
    private String profile_image;
    private String full_name;
    private String customer_id;
    private String location_name;
    private String status_text;
    /**
     * Starts as the "post_url" intent extra, where "-1" makes the camera open at once; later it
     * mirrors feed_image and is cleared on clear and after sharing.
     */
    private String post_url;

    // Video
    private VideoView videoView;
    /**
     * Request code that tells the video recorder's result apart from the photo camera's 951.
     */
    private int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 147;
    /**
     * Directory and file name of the current recording, set in captureVideo and read back in
     * uploadVideoToCloudinary for both the upload and the deletion.
     */
    private String video_name, video_dir;
    /**
     * Dialog for uploadFeed, held in a field so the Volley listeners can hide it; the upload
     * methods use their own local dialogs instead.
     */
    private CustomDialog customDialog;
    private ShimmerFrameLayout shimmerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        // The launching intent must carry extras with a "post_url" string, because getExtras() and
        // the later equalsIgnoreCase call are made on them directly.
        post_url = getIntent().getExtras().getString("post_url");

        latitude = "28.4858618";
        longitude = "77.2847885";

        // define views
        share = findViewById(R.id.share);
        profilePic = findViewById(R.id.profilePic);
        fullName = findViewById(R.id.fullName);
        locationName = findViewById(R.id.locationName);
        editStatusView = findViewById(R.id.editStatusView);
        imagePost = findViewById(R.id.imagePost);
        clearImageView = findViewById(R.id.clearImageView);
        frameView = findViewById(R.id.frameView);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        videoView = findViewById(R.id.videoView);


        // Must run before the views below are filled, since it assigns location_name, full_name
        // and profile_image.
        setData();

        locationName.setText(location_name);
        fullName.setText(full_name);
        // A missing or unparsable profile image only leaves the picture empty, because
        // Uri.parse(null) throws and the exception is swallowed.
        try {
            profilePic.setImageURI(Uri.parse(profile_image));
        } catch (Exception e) {
        }


        editStatusView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit: Share is enabled only while the text is non-empty.
                status_text = s.toString();
                if (status_text.isEmpty()) {
                    share.setEnabled(false);
                    share.setTextColor(Color.parseColor("#795548"));
                } else {
                    share.setEnabled(true);
                    share.setTextColor(Color.parseColor("#A6A6A6"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A post_url of "-1" opens the photo camera as soon as the screen appears.
        if (post_url.equalsIgnoreCase("-1"))
            onAttachClick(null);


        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the preview and clearing both URLs means the next share sends an empty
                // feed_image.
                frameView.setVisibility(View.GONE);
                post_url = "";
                feed_image = "";
            }
        });


    }

    public void onBackPress(View view) {
        onBackPressed();
    }

    public void onShareClick(View view) {
        addNewStatus();
    }

    /**
     * Any failure is swallowed, leaving the fields as they were.
     */
    private void setData() {
        try {
            location_name = "Suraj Kund Mela";
            setUser();
        } catch (Exception e) {
        }
    }

    /**
     * If any lookup throws, all three values reset to empty strings, so setText and the JSON body
     * never get a partly filled set.
     */
    private void setUser() {
        try {
            profile_image = GlobalMethods.getCustomerField(this, User.PROFILE_IMAGE);
            full_name = GlobalMethods.getCustomerField(this, User.NAME);
            customer_id = GlobalMethods.getCustomerField(this, User.CUSTOMER_ID);
        } catch (Exception e) {
            profile_image = "";
            full_name = "";
            customer_id = "";
        }
    }


    /**
     * uploadFeed reads the text straight from the field. The clears below run immediately, before
     * the asynchronous Volley response arrives, while feed_image is left as it is.
     */
    private void addNewStatus() {
        uploadFeed(editStatusView.getText().toString());
        status_text = "";
        post_url = "";


    }

    public void onAttachClick(View view) {
        // The millisecond timestamp gives each capture its own name. CameraActivity gets the
        // directory, the name and a 4-megapixel size, and its result returns under code 951.
        image_name = "image_" + System.currentTimeMillis();
        Intent camera = new Intent(CreatePostActivity.this, CameraActivity.class);
        camera.putExtra("imagePath", getExternalFilesDir(null).getAbsolutePath() + "/.MelaView");
        camera.putExtra("imageName", image_name);
        camera.putExtra("megapixels", 4f);
        startActivityForResult(camera, 951);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled capture leaves the state unchanged. For
        // example, code 951 with image_name "image_123" uploads ".../.MelaView/image_123.jpg".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 951)
                try {
                    uploadImage(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg");
                } catch (Exception e) {
                }
            else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE)
                try {
                    uploadVideoToCloudinary();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }


    /**
     * Inserts the bitmap into the MediaStore image collection under the title "Title" and returns
     * the content URI string it reports, parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Shows a dialog and dispatches an asynchronous upload of the local file; the success, error
     * and reschedule callbacks each dismiss the dialog.
     */
    private void uploadImage(String selectedImage) {
        final CustomDialog customDialog = new CustomDialog(this);

        String url1 = MediaManager.get().url()
                .transformation(new Transformation().quality("auto").fetchFormat("auto"))
                .generate("pond_reflect.jpg");

        MediaManager.get().upload(selectedImage)
                .callback(new UploadCallback() {
                    @Override
                    public void onStart(String requestId) {
                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {
                        // Fraction from 0 to 1; for example, 512 of 2048 bytes gives 0.25. A
                        // totalBytes of 0 yields NaN or Infinity from double division rather than
                        // throwing.
                        Double progress = (double) bytes / totalBytes;

                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {
                        customDialog.dismiss();
                        try {

                            // The "url" entry of the upload result becomes both feed_image and
                            // post_url, so the next share posts this hosted address.
                            feed_image = resultData.get("url").toString();
                            shimmerLayout.startShimmer();
                            post_url = feed_image;
                            frameView.setVisibility(View.VISIBLE);
                            imagePost.setImageURI(Uri.parse(feed_image));

                            // Reads feed_image at click time, so a later upload changes which
                            // image opens full screen.
                            imagePost.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(CreatePostActivity.this, FullImageViewActivity.class);
                                    intent.putExtra("imageUrl", feed_image);
                                    startActivity(intent);
                                }
                            });

                            // The local capture is deleted only after a successful upload; on
                            // error it stays on disk.
                            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg");
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        customDialog.dismiss();
                        Toast.makeText(CreatePostActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {
                        customDialog.dismiss();
                        Toast.makeText(CreatePostActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }).dispatch();
        // show() runs after dispatch() returns; the callbacks that dismiss the dialog arrive
        // later.
        customDialog.show();

    }

    /**
     * Posts {"mod":"CREATE_FEED","data_arr":{customer_id, feed_text, feed_image, latitude,
     * longitude, feed_timestamp}}, with the timestamp in epoch milliseconds.
     */
    private void uploadFeed(String status_text) {
        try {
            customDialog = new CustomDialog(this);
            JSONObject params = new JSONObject();
            params.put("mod", "CREATE_FEED");
            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", customer_id);
            data_arr.put("feed_text", status_text);
            data_arr.put("feed_image", feed_image);
            data_arr.put("latitude", latitude);
            data_arr.put("longitude", longitude);
            long unixTime = System.currentTimeMillis();
            data_arr.put("feed_timestamp", unixTime);
            params.put("data_arr", data_arr);

            Log.d(CreatePostActivity.class.getSimpleName(), params.toString());

            RequestQueue requestQueueListFeed = GlobalMethods.getRequestQueue(this);
            JsonObjectRequest jsonObjectRequestListFeed = new JsonObjectRequest(GlobalData.API_URL + "/sapi/v1/community-feed-detail", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject user_response) {
                    customDialog.hide();
                    // optString turns a numeric or string status into text, so either 200 or "200"
                    // counts as success.
                    if (user_response.optString("status").equalsIgnoreCase("200")) {
                        Toast.makeText(CreatePostActivity.this, "You shared a post!", Toast.LENGTH_SHORT).show();
                        // Stores the new post's id, read from data.success.feed_id, under
                        // "recently_added_feed_id" in shared preferences.
                        GlobalMethods.saveValueInSharedPreferences(CreatePostActivity.this, "recently_added_feed_id", user_response.optJSONObject("data").optJSONObject("success").optString("feed_id"));

                        try {
                            MediaPlayer mp = MediaPlayer.create(CreatePostActivity.this, R.raw.shared);
                            // The player releases itself when playback ends; if MediaPlayer.create
                            // fails and returns null, the exception is caught and the sound is
                            // skipped.
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                        } catch (Exception ex) {
                        }

                        // The activity closes only on success; on a server error the draft stays
                        // on screen for another try.
                        finish();
                    } else {
                        Toast.makeText(CreatePostActivity.this, "Error " + user_response.optString("status_message"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();
                    Toast.makeText(CreatePostActivity.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // 20-second timeout and zero retries, so a slow create request is not sent to the
            // server a second time.
            jsonObjectRequestListFeed.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueueListFeed.add(jsonObjectRequestListFeed);
            // Shown after enqueuing; the response and error listeners hide it.
            customDialog.show();

        } catch (Exception ex) {
        }
    }

    public void captureVideo(View view) {
        try {

            Intent video_intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The recording stops at 30 seconds.
            video_intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30); // This specifies the duration of the video
            video_intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            video_dir = getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/";
            // A random UUID keeps each recording's name unique within the directory.
            video_name = "video_" + UUID.randomUUID() + ".mp4";
            // The FileProvider authority must match the provider declared for the app, or
            // getUriForFile throws and the recorder never starts. The recorder writes into the
            // file prepared by createFile.
            video_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CreatePostActivity.this, "in.shopview.surajkundmelaview", createFile(video_dir, video_name)));
            startActivityForResult(video_intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);


        } catch (Exception ex) {
        }
    }

    /**
     * Ensures the folder exists and removes any old file with that name, returning a File handle
     * without creating the file itself.
     */
    private File createFile(String path, String name) {
        File folder = new File(path);
        folder.mkdirs();
        File file = new File(folder, name);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    private void uploadVideoToCloudinary() {

        try {
            final CustomDialog customDialog = new CustomDialog(this);
            MediaManager.get().
                    upload(video_dir + "/" + video_name)
                    .option("resource_type", "video")
                    .option("public_id", "Feed_video_" + UUID.randomUUID())
                    .option("overwrite", true)
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {
                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {
                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {
                            customDialog.dismiss();
                            // Videos share the feed_image field with photos, so uploadFeed sends
                            // the video URL under "feed_image" as well.
                            feed_image = resultData.get("url").toString();
                            post_url = feed_image;
                            Snackbar.make(imagePost, "Ready to share!", Snackbar.LENGTH_SHORT).show();
                            // Enables Share after a video upload even when the text box is empty.
                            share.setEnabled(true);
                            videoView.setVideoURI(Uri.parse(resultData.get("url").toString()));
                            videoView.setVisibility(View.VISIBLE);
                            videoView.start();

                            try {
                                // The local recording is removed only after the upload succeeds.
                                File file = new File(video_dir + "/" + video_name);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            Log.d(CreatePostActivity.class.getSimpleName(), error.getDescription());
                            customDialog.dismiss();
                            Snackbar.make(imagePost, "Error: " + error.getDescription(), Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {
                        }
                    })
                    .dispatch();
            // Shown after dispatch; the success and error callbacks dismiss it.
            customDialog.show();

        } catch (Exception ex) {
        }
    }


}
