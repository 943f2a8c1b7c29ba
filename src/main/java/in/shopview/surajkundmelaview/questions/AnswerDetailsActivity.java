/*
 * Shows one answer followed by its replies, pages replies from Firestore five at a time, and lets
 * the user post, delete or report a reply. onCreate reads the intent extras, puts a header Reply
 * built from them at position 0, then loads the first page. Scrolling down fetches the next page,
 * starting after the timestamp of the last item in the list. The loading flag is shared by both
 * fetch methods and the scroll listener, so scrolling starts no new query while one is pending.
 * Posting adds a document, notifies the answer's author through their stored FCM token, then
 * fetches the next page and scrolls to the end.
 */
package in.shopview.surajkundmelaview.questions;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.questions.adapters.ReplyAdapter;
import in.shopview.surajkundmelaview.questions.models.Reply;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AnswerDetailsActivity extends BaseActivity {


    private String TAG = AskQuestionActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ReplyAdapter replyAdapter;
    private ArrayList<Reply> replies;

    private TextView repliesTo;
    private View answerNowView;
    private View answerView;
    private EditText answerEdt;
    private SimpleDraweeView customerProfileImage;
    private View frameView;

    private ProgressBar progressBar;

    /**
     * Set after a successful post so that the next getMoreReplies success scrolls to the last
     * reply; that success clears it again.
     */
    private boolean newAnswer = false;
    /**
     * True from the start of a replies query until its success or failure; the scroll listener
     * skips fetching while it is set.
     */
    private boolean loading = false;
    /**
     * Names the Firestore subcollection holding this answer's replies; it is also handed to the
     * adapter and recorded in reports.
     */
    private String answerId;


    private FirebaseFirestore db;
    private ListenerRegistration listenerRegistration1;
    private ListenerRegistration listenerRegistration;
    // A failed replies query ends its load, so the progress bar goes and a later scroll fetches
    // again.
    private final OnFailureListener loadFailed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            GlobalMethods.showSnackBar(recyclerView, "Something went wrong!\n" + e.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        setContentView(R.layout.answer_details_activity);

        db = FirebaseFirestore.getInstance();

        // Must run before the replyNow check below, because onAnswerClick uses answerNowView.
        initViews();

        answerId = getIntent().getExtras().getString("answerId");
        // With replyNow equal to "yes" (any case) the reply editor opens immediately.
        if (getIntent().getExtras().getString("replyNow").equalsIgnoreCase("yes"))
            onAnswerClick(null);
        replies = new ArrayList<>();
        replyAdapter = new ReplyAdapter(this, replies, answerId);
        recyclerView.setAdapter(replyAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls fetch, and each such scroll event that finds no query
                // pending starts one.
                if (dy > 0) {
                    if (!loading) {
                        getMoreReplies();
                    }
                }
            }
        });

        loadReplies();

        customerProfileImage.setImageURI(Uri.parse(GlobalMethods.getCustomerField(this, "profile_image_url")));
        repliesTo.setText("Replies to " + getIntent().getExtras().getString("name"));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        repliesTo = findViewById(R.id.repliesTo);
        progressBar = findViewById(R.id.progressBar);
        answerNowView = findViewById(R.id.answerNowView);
        answerView = findViewById(R.id.answerView);
        answerEdt = findViewById(R.id.answer);
        customerProfileImage = findViewById(R.id.customerProfileImage);
        frameView = findViewById(R.id.frameView);
    }

    /**
     * The first list entry is not a stored reply: it is built from the extras with id "-1" and
     * shows the answer itself, so fetched replies always follow it.
     */
    private void loadReplies() {
        Reply reply = new Reply();
        reply.setReplyId("-1");
        reply.setReplyAnswerId(answerId);
        reply.setReplyTimeStamp(getIntent().getExtras().getString("date"));
        reply.setReplyByImage(getIntent().getExtras().getString("image"));
        reply.setReplyByName(getIntent().getExtras().getString("name"));
        reply.setReplyText(getIntent().getExtras().getString("text"));
        replies.add(reply);
        getReplies();
    }

    /**
     * Loads the first page: the five oldest replies, ascending by replyTimeStamp.
     */
    private void getReplies() {
        loading = true;
        db.collection("Replies_2020").document("LIVE").collection(answerId)
                .orderBy("replyTimeStamp", Query.Direction.ASCENDING)
                .limit(5)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        loading = false;
                        Log.d(TAG, "hELLO");
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            Reply reply = documentSnapshot.toObject(Reply.class);
                            // The Firestore document id becomes replyPath, which deleteReply and
                            // reportReply later use to address the document.
                            reply.setReplyPath(documentSnapshot.getId());
                            Log.d(TAG, "hELLO" + reply.getReplyPath());
                            // Skips replies already in the list, as judged by Reply's equals.
                            if (!replies.contains(reply)) replies.add(reply);
                        }
                        replyAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Fetches the page after the last item in the list. For example, after the first page the list
     * holds the header plus five replies (six items), so the cursor is the timestamp of item 5 and
     * the next five replies follow it. With no replies yet, the cursor is the header's "date"
     * extra.
     */
    private void getMoreReplies() {
        loading = true;
        db.collection("Replies_2020").document("LIVE").collection(answerId)
                .orderBy("replyTimeStamp", Query.Direction.ASCENDING)
                .limit(5)
                .startAfter(replies.get(replies.size() - 1).getReplyTimeStamp())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        loading = false;
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            Reply reply = documentSnapshot.toObject(Reply.class);
                            reply.setReplyPath(documentSnapshot.getId());
                            if (!replies.contains(reply)) replies.add(reply);
                        }
                        replyAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);

                        if (newAnswer) {
                            newAnswer = false;
                            // After a post, brings the newest loaded item into view.
                            recyclerView.smoothScrollToPosition(replies.size() - 1);
                        }

                    }
                })
                .addOnFailureListener(loadFailed);
    }

    public void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * Swaps the answer row for the reply editor, and does nothing if the editor is already
     * visible.
     */
    public void onAnswerClick(View view) {
        if (!answerNowView.isShown()) {
            answerNowView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
        }
    }

    public void onSendClick(View view) {

        // Empty text shows a snackbar and nothing is uploaded.
        if (answerEdt.getText().toString().isEmpty()) {
            Snackbar.make(view, "Enter some text!", Snackbar.LENGTH_SHORT).show();
            return;
        }

        uploadReply();
    }

    private String getReplyId() {
        // A random UUID with its hyphens removed, upper-cased: 32 characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    /**
     * Builds the reply from the stored customer profile and the editor text, with the current time
     * in milliseconds as a string timestamp. add() gives the document an auto id, so replyPath
     * later differs from this local replyId. A progress dialog covers the write and is dismissed
     * on success or failure.
     */
    private void uploadReply() {
        final Reply reply = new Reply();
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        reply.setReplyId(getReplyId());
        reply.setReplyTimeStamp(String.valueOf(System.currentTimeMillis()));
        reply.setReplyByName(GlobalMethods.getCustomerField(this, "full_name"));
        reply.setReplyById(GlobalMethods.getCustomerField(this, "customer_id"));
        reply.setReplyByImage(GlobalMethods.getCustomerField(this, "profile_image_url"));
        reply.setReplyText(answerEdt.getText().toString());
        reply.setReplyAnswerId(answerId);
        db.collection("Replies_2020").document("LIVE").collection(answerId)
                .add(reply)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        dialog.dismiss();
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // The notification reads the editor text here, so this call must come
                        // before the field is cleared on the next line.
                        sendNotificationToCustomer(answerEdt.getText().toString(), getIntent().getExtras().getString("answerById"));
                        answerEdt.setText("");
                        if (answerNowView.isShown()) {
                            answerNowView.setVisibility(View.GONE);
                            answerView.setVisibility(View.VISIBLE);
                        }
                        newAnswer = true;
                        // Loads the page after the last shown reply; because newAnswer is set, its
                        // success scrolls to the end of the list.
                        getMoreReplies();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        Log.w(TAG, "Error adding document", e);
                        GlobalMethods.showSnackBar(answerEdt, "Something went wrong!\n" + e.getMessage());
                    }
                });
    }

    /**
     * Shows a popup of options anchored under v for the given reply. Share is always hidden.
     * Delete appears only when the reply's author id matches the current customer id (ignoring
     * case), and report appears otherwise.
     */
    public void onReplyOptions(View v, final Reply reply) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.question_options, null);

        // The popup is 400 pixels tall. Passing true makes it focusable, so touches outside it
        // dismiss it.
        final PopupWindow mypopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, 400, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mypopupWindow.setElevation(10);

        final View mainView = popupView.findViewById(R.id.mainView);
        View deleteView = popupView.findViewById(R.id.delete);
        View shareView = popupView.findViewById(R.id.share);
        View reportView = popupView.findViewById(R.id.report);
        View acceptView = popupView.findViewById(R.id.accept);

        shareView.setVisibility(View.GONE);

        if (reply.getReplyById().equalsIgnoreCase(GlobalMethods.getCustomerField(this, "customer_id"))) {
            deleteView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
        }

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReply(reply);
                mypopupWindow.dismiss();
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReply(reply.getReplyPath());
                mypopupWindow.dismiss();
            }
        });

        // Any dismissal, whether by tapping outside or after an action, hides the dim overlay and
        // restores the normal status bar colour.
        mypopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                frameView.setVisibility(View.GONE);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        });

        // The overlay and darker status bar stay on while the popup is open.
        frameView.setVisibility(View.VISIBLE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarker));
        mypopupWindow.showAsDropDown(v);
    }

    /**
     * Deletes the stored document addressed by replyPath. Only after the delete succeeds is the
     * reply removed locally, found with indexOf (Reply's equals) and animated out with
     * notifyItemRemoved.
     */
    private void deleteReply(final Reply reply) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        db.collection("Replies_2020").document("LIVE").collection(answerId)
                .document(reply.getReplyPath())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        dialog.dismiss();
                        GlobalMethods.showSnackBar(recyclerView, "Reply deleted!");
                        int position = replies.indexOf(reply);
                        replies.remove(position);
                        replyAdapter.notifyItemRemoved(position);
                        Log.d(TAG, "DocumentSnapshot successfully deleted!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        Log.w(TAG, "Error deleting document", e);
                    }
                });
    }

    /**
     * Adds a report document to a collection named by the reply's document id, recording the
     * reporter's customer id, the current time in milliseconds and this answer's id.
     */
    private void reportReply(String replyPath) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        CollectionReference collectionReference = db.collection("ReplyReports").document("LIVE").collection(replyPath);
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", GlobalMethods.getCustomerField(this, "customer_id"));
        map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        map.put("answerPath", answerId);
        collectionReference.add(map).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                dialog.dismiss();
                GlobalMethods.showSnackBar(recyclerView, "Thanks for reporting, we will check this soon!");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dialog.dismiss();
                GlobalMethods.showSnackBar(recyclerView, "Something went wrong!\n" + e.getMessage());
            }
        });
    }

    /**
     * Looks up the answer author's customer document by id and reads its FCMDeviceToken. It then
     * sends a notification titled with the current user's name, with the reply text as body, the
     * intent extras turned into a string, and this activity's class name. The try block covers
     * only starting the lookup; the callback runs later, outside it.
     */
    private void sendNotificationToCustomer(final String answer, String answerBy) {
        try {
            db.collection("CustomerInfo").document("2020").collection("LIVE").document(answerBy)
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // A missing customer document or one without FCMDeviceToken leaves no
                            // token to notify
                            if (documentSnapshot.getData() == null || documentSnapshot.getData().get("FCMDeviceToken") == null) return;
                            String fcmToken = documentSnapshot.getData().get("FCMDeviceToken").toString();
                            GlobalMethods.sendNotificationToPerson(GlobalMethods.getCustomerField(AnswerDetailsActivity.this, "full_name") + " replied to your Answer:", answer, fcmToken, "", GlobalMethods.getStringFromBundle(getIntent().getExtras()),
                                    AnswerDetailsActivity.class.getName());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
