/*
 * Publishes a titled live video entry to Firebase Realtime Database. onAddClick reads the title
 * and the URL field and either passes existing iframe markup through unchanged or wraps a bare
 * link in a full-size iframe, then calls uploadVideo. uploadVideo shows a CustomDialog, writes a
 * LiveVideo under "LiveVideos", and closes the dialog once the write completes. It then reports
 * the outcome in a Snackbar and clears both fields on success.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.FirebaseDatabase;

import in.shopview.surajkundmelaview.models.LiveVideo;
import in.shopview.surajkundmelaview.utilities.CustomDialog;

public class AddLiveVideoScreen extends BaseActivity {

    /**
     * Both fields are bound in onCreate, read by onAddClick and cleared by the write's completion
     * callback.
     */
    private TextInputEditText title, url_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_live_video_screen);

        title = findViewById(R.id.title);
        url_code = findViewById(R.id.url_code);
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


    }

    public void onAddClick(View view) {

        // If either the title or the code is empty, the click does nothing and shows no message.
        if (!title.getText().toString().isEmpty()) {
            String code = url_code.getText().toString();
            if (!code.isEmpty()) {
                // If user is adding already formatted iframe code
                if (code.startsWith("<iframe")) {
                    uploadVideo(title.getText().toString(), code);
                }
                // If user is adding just link
                else {
                    // htmlEncode escapes quote and ampersand characters, so a link such as
                    // a?x=1&y=2 becomes a?x=1&amp;y=2 and cannot end the src attribute early.
                    code = "<iframe src=\"" + TextUtils.htmlEncode(code) + "\" width=\"100%\" height=\"100%\" frameborder=\"0\" autoplay=\"1\" mute=\"1\" allow=\"autoplay\"></iframe>";

                    uploadVideo(title.getText().toString(), code);
                }
            }
        }
    }

    private void uploadVideo(String title, String url) {
        try {

            final CustomDialog customDialog = new CustomDialog(this);
            customDialog.show();

            LiveVideo liveVideo = new LiveVideo(title, url);
            // The child key is the current epoch time in milliseconds as a string, so each new
            // entry gets its own timestamp-named node.
            FirebaseDatabase.getInstance().getReference("LiveVideos")
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(liveVideo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Firebase runs this listener on the main thread, so views can be touched
                    // directly here.
                    if (task.isSuccessful()) {
                        Snackbar.make(AddLiveVideoScreen.this.title, "Video Added to App!",
                                Snackbar.LENGTH_LONG).show();

                        //---Reset LIVE VIDEO data----
                        AddLiveVideoScreen.this.title.setText("");
                        // Fields are cleared only after a successful write, so on failure the user
                        // can retry without retyping.
                        url_code.setText("");
                    } else {
                        Snackbar.make(AddLiveVideoScreen.this.title, "Error: " + task.getException().getMessage(),
                                Snackbar.LENGTH_LONG).show();
                    }

                    // Runs on both branches, so the dialog never stays open after the write
                    // finishes.
                    customDialog.hide();
                }
            });
        } catch (Exception e) {
        }
    }
}
