/*
 * Lets an operator compose a push message with a title, body, intent type and optional image, then
 * send it as one FCM topic message to the allDevices topic. An image comes either from
 * CameraActivity (request 951, saved as a .jpg under the app's external files folder .MelaView) or
 * from the gallery picker (request 155). onActivityResult passes either URI to uploadImage, which
 * uploads it to Cloudinary and stores the returned URL in image_path. onSendClick reads image_path
 * when it builds the payload, so an image is only included if its upload finished before Send is
 * tapped.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendNotification extends BaseActivity {

    /**
     * Set from the intentType field at the start of every send, so the "0" start value is never
     * what gets sent.
     */
    private String intent_type = "0";

    private View attachImage, attachImage1;
    private SimpleDraweeView notificationImage;
    private TextInputEditText title, body, intentType;

    /**
     * Base name of the camera photo, set in onAttachImage. onActivityResult and the post-upload
     * delete both rebuild the same .jpg path from it, so it must not change between launching the
     * camera and receiving its result.
     */
    private String image_name;
    /**
     * Uploaded image URL sent as notification_image. It holds "no_image" until an upload succeeds
     * and is cleared to an empty string after a successful send.
     */
    private String image_path = "no_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_notification_screen);

        attachImage = findViewById(R.id.attachImage);
        attachImage1 = findViewById(R.id.attachImage1);
        notificationImage = findViewById(R.id.notificationImage);

        title = findViewById(R.id.title);
        body = findViewById(R.id.body);

        intentType = findViewById(R.id.intentType);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker returns another result code, so nothing is uploaded and any
        // earlier image stays in place.
        if (resultCode == RESULT_OK) {
            //Image Uploads
            if (requestCode == 951)
                uploadImage(Uri.fromFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg")));

            // Gallery pick: the chosen content URI comes back in the result Intent, whereas the
            // camera branch rebuilds the file path from image_name.
            if (requestCode == 155 && resultCode == RESULT_OK) {
                uploadImage(data.getData());
            }
        }
    }

    public void onSendClick(View view) {
        try {
            intent_type = intentType.getText().toString();

            CustomDialog customDialog = new CustomDialog(SendNotification.this);
            // All fields go under data, with no notification object. The to key names the topic
            // that every subscribed device receives.
            JSONObject object = new JSONObject();
            object.put("to", "/topics/allDevices");
            JSONObject dataObject = new JSONObject();
            // 12-hour clock with an AM/PM marker, so a send at 14:05 gives a time part of "02:05
            // PM". The device's default locale and time zone apply.
            SimpleDateFormat simpleDateFormatM = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            // notification_id is always 1, and the title and body are each sent twice, under the
            // notification_-prefixed keys and under the plain title and text keys.
            dataObject.put("notification_id", 1);
            dataObject.put("notification_title", title.getText().toString());
            dataObject.put("notification_text", body.getText().toString());
            dataObject.put("notification_time", simpleDateFormatM.format(Calendar.getInstance().getTime()));
            dataObject.put("notification_image", image_path);
            dataObject.put("title", title.getText().toString());
            dataObject.put("text", body.getText().toString());
            dataObject.put("intent_type", intent_type);
            object.put("data", dataObject);

            Log.d(TagStallLocation.class.getSimpleName(), object.toString());

            RequestQueue queue = GlobalMethods.getRequestQueue(SendNotification.this);
            // Volley delivers both listeners on the main thread, so they can touch views directly.
            // Each branch dismisses the dialog shown after queueing.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(GlobalData.FCM_URL + "/fcm/send", object, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    customDialog.dismiss();
                    Snackbar.make(attachImage, "Notification Sent to all!", Snackbar.LENGTH_LONG).show();

                    title.setText("");
                    body.setText("");
                    intentType.setText("");
                    // Resets the form for the next send: the attach buttons reappear, the preview
                    // hides, and the previous image URL is not reused.
                    image_path = "";

                    attachImage.setVisibility(View.VISIBLE);
                    attachImage1.setVisibility(View.VISIBLE);
                    notificationImage.setVisibility(View.GONE);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                    Toast.makeText(SendNotification.this, "Error " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", "key=YOUR_FCM_SERVER_KEY");
                    return params;
                }
            };

            queue.add(jsonObjectRequest);
            // Showing the dialog after queueing is fine, because the callbacks are posted to this
            // same main thread and cannot run before this method returns.
            customDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * The millisecond timestamp makes each photo name distinct. CameraActivity receives the
     * folder, the name and a megapixel string as extras, and its result returns under request 951.
     */
    public void onAttachImage(View view) {
        // Open camera activity
        image_name = "image_" + String.valueOf(System.currentTimeMillis());
        Intent i = new Intent(SendNotification.this, CameraActivity.class);
        i.putExtra("imagePath", getExternalFilesDir(null).getAbsolutePath() + "/.MelaView");
        i.putExtra("imageName", image_name);
        i.putExtra("megapixels", "4.0");
        startActivityForResult(i, 951);
    }

    /**
     * Uploads through the app-wide Cloudinary MediaManager, which must already be initialised.
     * dispatch() queues the upload and returns at once, and the dialog stays up until onSuccess,
     * onError or onReschedule dismisses it.
     */
    private void uploadImage(Uri uri) {
        CustomDialog customDialog = new CustomDialog(SendNotification.this);
        MediaManager.get().upload(uri).callback(new UploadCallback() {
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

                // The url entry of the result map becomes both the preview source and the
                // notification_image sent later. The attach buttons hide, so only one image is
                // held at a time.
                image_path = resultData.get("url").toString();
                notificationImage.setImageURI(Uri.parse(image_path));
                notificationImage.setVisibility(View.VISIBLE);

                attachImage.setVisibility(View.GONE);
                attachImage1.setVisibility(View.GONE);

                // Delete the uploaded image from files
                try {
                    // Only the camera branch wrote this file. After a gallery upload, image_name
                    // may be null or belong to an earlier photo, and the exists check skips the
                    // delete when no file is there.
                    File fdelete = new File(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView" + "/" + image_name + ".jpg");
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                customDialog.dismiss();
                Toast.makeText(SendNotification.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                // A rescheduled upload is handled like a failure: the dialog closes and image_path
                // keeps its previous value.
                customDialog.dismiss();
                Toast.makeText(SendNotification.this, "Error " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();
        customDialog.show();
    }

    public void onGalleryImage(View view) {
        // Open gallery picker
        try {
            // ACTION_PICK on the external images collection. The chosen item returns under request
            // 155.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 155);
        } catch (Exception e) {

        }
    }
}
