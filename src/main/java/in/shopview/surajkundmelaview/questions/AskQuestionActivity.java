/*
 * Lets the signed-in customer write a question, optionally attach one picked image uploaded
 * through Cloudinary, and save the question to Firestore. onCreate fills the header from stored
 * customer fields and wires the image picker, while a text watcher greys or colours the send
 * button. The picker result goes through onActivityResult into uploadImage, which sets the shared
 * attachmentUrl field; uploadQuestion and sendNotificationToAll later read that field. Sending is
 * checked in onSendClick, and a successful write broadcasts a notification to the Questions topic,
 * returns RESULT_OK and closes the screen.
 */
package in.shopview.surajkundmelaview.questions;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.opensooq.supernova.gligar.GligarPicker;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.activities.ChatActivity;
import in.shopview.surajkundmelaview.questions.models.Question;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.Map;
import java.util.UUID;

public class AskQuestionActivity extends BaseActivity {

    private SimpleDraweeView customerProfileImage;
    private TextView customerName;
    private EditText questionTitle;
    private String TAG = AskQuestionActivity.class.getSimpleName();
    private ProgressBar countDown;
    private CardView sendCardView;
    private FirebaseFirestore db;
    private View attachImage, attachmentView;
    private ImageView attachedImage;
    /**
     * Tags the picker launch so onActivityResult can tell its result apart from others.
     */
    private int PICKER_REQUEST_CODE = 100;
    /**
     * Null until an image upload succeeds, and set back to null by onRemoveAttachment; whatever it
     * holds at send time is stored on the question and passed to the notification.
     */
    private String attachmentUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        setContentView(R.layout.activity_ask_questions);
        db = FirebaseFirestore.getInstance();
        initViews();
        // Name and picture in the header come from the customer fields read through GlobalMethods,
        // the same fields later copied into the question.
        customerProfileImage.setImageURI(Uri.parse(GlobalMethods.getCustomerField(this, "profile_image_url")));
        customerName.setText(GlobalMethods.getCustomerField(this, "full_name"));
        attachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // limit(1) caps the pick at one image, which is why onActivityResult reads only
                // index 0.
                new GligarPicker().limit(1)
                        .disableCamera(false).cameraDirect(false).requestCode(PICKER_REQUEST_CODE).withActivity(AskQuestionActivity.this).show();
            }
        });
    }

    private void initViews()
    {
        questionTitle = findViewById(R.id.questionTitle);
        countDown = findViewById(R.id.countDown);
        sendCardView = findViewById(R.id.sendCardView);
        customerProfileImage = findViewById(R.id.customerProfileImage);
        customerName = findViewById(R.id.customerName);
        attachImage = findViewById(R.id.attachImage);
        attachmentView = findViewById(R.id.attachmentView);
        attachedImage = findViewById(R.id.attachedImage);
        questionTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Progress follows the raw length including spaces, so "hi " sets it to 3.
                countDown.setProgress(s.toString().length());
                // The trimmed text must contain an inner space, meaning at least two words:
                // "hello" keeps the button grey, "hello there" turns it blue; onSendClick applies
                // the same test.
                if (!(s.toString().trim().contains(" ")))
                {
                    sendCardView.setCardBackgroundColor(Color.parseColor("#A6A6A6"));
                }
                else
                    sendCardView.setCardBackgroundColor(Color.parseColor("#5c6bc0"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onCloseClick(View view)
    {
        finish();
    }

    public void onSendClick(View view)
    {
        // Same two-word test as the text watcher, so a grey button always matches a rejected send;
        // "  why  " trims to "why" and is refused.
        if (!(questionTitle.getText().toString().trim().contains(" ")))
        {
            Snackbar.make(view, "Enter some text to briefly describe your concern!", Snackbar.LENGTH_SHORT).show();
            return;

        }
        uploadQuestion();
    }

    private void uploadQuestion()
    {
        Question question = new Question();
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        // The stored question ID is a fresh UUID, separate from the document ID Firestore
        // generates in add.
        question.setQuestionId(getQuestionId());
        // The timestamp is epoch milliseconds kept as a string, and the answer and view counts
        // likewise start as the string "0".
        question.setQuestionAskedTimeStamp(String.valueOf(System.currentTimeMillis()));
        question.setQuestionAskedBy(GlobalMethods.getCustomerField(this, "full_name"));
        question.setQuestionAskedId(GlobalMethods.getCustomerField(this, "customer_id"));
        question.setQuestionAskedImage(GlobalMethods.getCustomerField(this, "profile_image_url"));
        // The title is stored untrimmed, exactly as typed.
        question.setQuestionTitle(questionTitle.getText().toString());
        question.setQuestionAskedMobile(GlobalMethods.getCustomerField(this, "mobile"));
        question.setQuestionAnswerCount("0");
        question.setQuestionTotalViews("0");
        question.setAttachmentUrl(attachmentUrl);


        // Add a new document with a generated ID
        db.collection("Questions").document("LIVE")
                .collection("2020")
                .add(question)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // The progress dialog is dismissed on both the success and the failure
                        // path so it never stays on screen.
                        dialog.dismiss();
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // The notification is sent only after the write succeeds; RESULT_OK then
                        // tells the calling screen a question was added.
                        sendNotificationToAll(questionTitle.getText().toString());
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        Log.w(TAG, "Error adding document", e);
                        // On failure the activity stays open with the text intact, so the user can
                        // press send again.
                        GlobalMethods.showSnackBar(questionTitle, "Something went wrong!\n"+e.getMessage());
                    }
                });
    }

    /**
     * Removing hyphens and uppercasing turns the 36-character UUID into 32 uppercase hex
     * characters.
     */
    private String getQuestionId() {
        String active_quest_id = UUID.randomUUID().toString();
        active_quest_id = active_quest_id.replaceAll("-", "");
        active_quest_id = active_quest_id.toUpperCase();
        return active_quest_id;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves any existing attachment as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICKER_REQUEST_CODE) {
            // The picker returns local file paths under the "images" extra; only the first path is
            // uploaded.
            String [] imagesUrls = data.getExtras().getStringArray("images");
            uploadImage(imagesUrls[0]);
        }


    }

    private void uploadImage(String imagePath)
    {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        String id = "pond_reflect.jpg";
        MediaManager.get().url()
                .transformation(new Transformation().quality("auto")
                        .fetchFormat("auto")).generate(id);
        // dispatch starts the upload of the local file, and the callbacks below report its
        // outcome.
        MediaManager.get().upload(imagePath).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                // Fraction of the file sent so far, for example 512 of 1024 bytes gives 0.5.
                Double progress = (double) bytes/totalBytes;
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                dialog.dismiss();
                try{
                    // The upload result's "url" entry becomes the attachment; the preview prefers
                    // decoding the local file and falls back to loading the uploaded URL with
                    // Glide.
                    attachmentUrl = resultData.get("url").toString();
                    if (GlobalMethods.getImageBitmap(imagePath)!=null)
                        attachedImage.setImageBitmap(GlobalMethods.getImageBitmap(imagePath));
                    else
                        Glide.with(AskQuestionActivity.this).load(attachmentUrl).into(attachedImage);
                    // The preview appears only after a successful upload, and its visibility is
                    // what onRemoveAttachment checks.
                    attachmentView.setVisibility(View.VISIBLE);
                }catch (Exception e){}

            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                // Upload errors only close the dialog and show a toast, leaving attachmentUrl
                // unchanged.
                dialog.dismiss();
                Toast.makeText(AskQuestionActivity.this, "Error "+error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                // A rescheduled upload is treated like an error: the dialog closes and a toast
                // reports it.
                dialog.dismiss();
                Toast.makeText(AskQuestionActivity.this, "Error "+error.toString(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();
    }

    public void onRemoveAttachment(View view)
    {
        // isShown is true only while the preview and all its ancestors are visible, so removal
        // acts only when an attachment is displayed.
        if (attachmentView.isShown())
        {
            attachmentUrl = null;
            attachmentView.setVisibility(View.GONE);
        }

    }

    /**
     * Broadcasts the new question to the "/topics/Questions" topic, titled with the asker's name
     * and carrying the question text, the attachment URL, the intent extras as a string and the
     * QuestionsActivity class name.
     */
    private void sendNotificationToAll(String message)
    {
        try{
            Log.d(ChatActivity.class.getSimpleName(), message);
            GlobalMethods.sendNotificationToPerson(GlobalMethods.getCustomerField(AskQuestionActivity.this, "full_name")+" has asked a question:",
                    message,
                    "/topics/Questions", attachmentUrl,
                    GlobalMethods.getStringFromBundle(getIntent().getExtras()), QuestionsActivity.class.getName());
        }catch (Exception e){e.printStackTrace();}
    }
}
