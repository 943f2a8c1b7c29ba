/*
 * Screen for composing a news item. Four text fields are validated, then a News object is written
 * as a new Firestore document under News/LIVE/2020. On success a topic notification is sent and
 * the screen finishes with RESULT_OK. onCreate must bind the fields and the database before
 * onUpdateClick runs, and a progress dialog covers the write and is dismissed in both listeners.
 */
package in.shopview.surajkundmelaview.news;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.activities.ChatActivity;
import in.shopview.surajkundmelaview.news.models.News;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.UUID;

public class AddNewsScreen extends BaseActivity {
    private String TAG = AddNewsScreen.class.getSimpleName();
    private FirebaseFirestore db;
    private EditText newsBrief;
    private EditText newsTitle;
    private EditText newsLink;
    private EditText newsImageLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_news_screen);
        db = FirebaseFirestore.getInstance();
        newsTitle = findViewById(R.id.newsTitle);
        newsBrief = findViewById(R.id.newsBrief);
        newsLink = findViewById(R.id.newsLink);
        newsImageLink = findViewById(R.id.newsImageLink);
    }

    /**
     * Checks the fields top to bottom and flags only the first empty one. If both title and link
     * are empty, only the title shows an error, and uploadNews runs only when all four pass.
     */
    public void onUpdateClick(View view) {
        if (getText(newsTitle).isEmpty()) {
            newsTitle.setError("Please enter some text here!");
        } else if (getText(newsBrief).isEmpty()) {
            newsBrief.setError("Please enter some text here!");
        } else if (getText(newsLink).isEmpty()) {
            newsLink.setError("Please enter some text here!");
        } else if (getText(newsImageLink).isEmpty()) {
            newsImageLink.setError("Please enter some text here!");
        } else {
            uploadNews();
        }
    }

    /**
     * Trims the text, so input made only of whitespace counts as empty.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Validation uses the trimmed text, but the values stored here are the raw text, so
     * surrounding spaces are kept.
     */
    private void uploadNews() {
        News news = new News();
        news.setNewsId(getNewsId());
        news.setNewsTitle(newsTitle.getText().toString());
        news.setNewsBrief(newsBrief.getText().toString());
        news.setNewsImageView(newsImageLink.getText().toString());
        news.setNewsDetailsLink(newsLink.getText().toString());
        // Epoch milliseconds at upload time; NewsScreen orders its queries by newsTimeStamp,
        // newest first.
        news.setNewsTimeStamp(System.currentTimeMillis());
        Dialog progressDialog = GlobalMethods.getProgressDialog(this);
        progressDialog.show();
        // add lets Firestore choose the document id; the id from getNewsId travels only as part of
        // the News object.
        db.collection("News")
                .document("LIVE")
                .collection("2020")
                .add(news)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        progressDialog.dismiss();
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // Any exception in sendNotificationToAll is caught inside it, so the
                        // screen finishes whether or not the notification goes out.
                        sendNotificationToAll(news);
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        Log.w(TAG, "Error adding document", e);
                        // On failure the screen stays open with its input intact, so the user can
                        // press update again.
                        GlobalMethods.showSnackBar(newsLink, "Something went wrong!\n" + e.getMessage());
                    }
                });
    }

    /**
     * Random UUID with its dashes removed and upper-cased, giving 32 hex characters; for example,
     * 1b4e28ba-2d7a-... becomes 1B4E28BA2D7A....
     */
    private String getNewsId() {
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    /**
     * Targets the News topic, which NewsScreen subscribes to. It passes the title, brief, image
     * link, this screen's intent extras as a string and NewsScreen's class name, and only prints
     * any exception. The log line uses ChatActivity's simple name as its tag.
     */
    private void sendNotificationToAll(News news) {
        try {
            Log.d(ChatActivity.class.getSimpleName(), news.getNewsTitle());
            GlobalMethods.sendNotificationToPerson(news.getNewsTitle(), news.getNewsBrief(), "/topics/News", news.getNewsImageView(), GlobalMethods.getStringFromBundle(getIntent().getExtras()), NewsScreen.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
