/*
 * Shows one question and its answers from Firestore, and lets the user post, delete, report or
 * accept answers. The question's fields arrive as intent extras and become a header entry at index
 * 0 of answers. Answers then load five at a time in ascending timeStamp order, with each downward
 * scroll fetching the next page after the last item. updateQuestion adds a view to the question
 * document. updateQuestion2 rewrites its answer count and top answer after a post, delete or
 * accept, and sets questionUpdated so that back returns RESULT_OK. The loading flag keeps page
 * fetches from overlapping.
 */
package in.shopview.surajkundmelaview.questions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.questions.adapters.AnswerAdapter;
import in.shopview.surajkundmelaview.questions.models.Answer;
import in.shopview.surajkundmelaview.questions.models.Question;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class QuestionDetailsActivity extends BaseActivity {
    private EditText answerEdt;
    private View closeIcon, topIcon, divider, answerNowView, answerView, frameView;
    private RecyclerView recyclerView;
    /**
     * questionId names both the question document and the Firestore subcollection holding its
     * answers; acceptedAnswerId starts from the intent and is replaced when an answer is accepted
     * here.
     */
    private String TAG = AskQuestionActivity.class.getSimpleName(), questionId, acceptedAnswerId;
    /**
     * Index 0 is always the header entry built from the intent, and real answers follow it;
     * updateAnswerCount, updateQuestion and sendNotificationToCustomer all read or write
     * answers.get(0).
     */
    private ArrayList<Answer> answers;
    private AnswerAdapter answerAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SimpleDraweeView customerProfileImage;
    /**
     * newAnswer makes the next page load scroll to the end; loading is true while an answers query
     * is in flight; questionUpdated records that the question document was rewritten here.
     */
    private boolean newAnswer = false, loading = false, questionUpdated = false;
    private ProgressBar progressBar;
    private FirebaseFirestore db;
    // A failed answers query ends its load, so the progress bar goes and a later scroll fetches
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
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        setContentView(R.layout.question_details_activity);
        db = FirebaseFirestore.getInstance();
        initViews();
        questionId = getIntent().getExtras().getString("questionId");
        acceptedAnswerId = getIntent().getExtras().getString("acceptedAnswerId");

        // When the caller asks to answer straight away, the input area is shown; onAnswerClick
        // ignores its view argument, so null is fine here.
        if (getIntent().getExtras().getString("answerNow").equalsIgnoreCase("yes")) {
            onAnswerClick(null);
        }

        answers = new ArrayList<>();
        // The adapter is given this same list, so later adds and removes followed by a notify call
        // show up without handing it a new list.
        answerAdapter = new AnswerAdapter(this, answers, acceptedAnswerId);
        recyclerView.setAdapter(answerAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the header row has scrolled out of full view (first fully visible position
                // above 0), the close icon gives way to the divider and the scroll-to-top icon; at
                // the top the reverse holds.
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                    closeIcon.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    topIcon.setVisibility(View.VISIBLE);
                } else {
                    closeIcon.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    topIcon.setVisibility(View.GONE);
                }
                // Only downward scrolls fetch. getMoreAnswers sets loading to true before its
                // query returns, so a burst of scroll events starts one fetch, not many.
                if (dy > 0 && !loading) {
                    getMoreAnswers();
                }
            }
        });
        topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // loadAnswers adds the header synchronously, so it is in place before any updateQuestion
        // callback writes into answers.get(0).
        loadAnswers();
        updateQuestion();

        // Shows the signed-in customer's own profile image beside the answer input.
        customerProfileImage.setImageURI(Uri.parse(GlobalMethods.getCustomerField(this, "profile_image_url")));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        closeIcon = findViewById(R.id.closeIcon);
        divider = findViewById(R.id.divider);
        topIcon = findViewById(R.id.topIcon);
        progressBar = findViewById(R.id.progressBar);
        answerNowView = findViewById(R.id.answerNowView);
        answerView = findViewById(R.id.answerView);
        answerEdt = findViewById(R.id.answer);
        customerProfileImage = findViewById(R.id.customerProfileImage);
        frameView = findViewById(R.id.frameView);
    }

    private void loadAnswers() {
        // The header is an Answer built entirely from intent extras, not read from Firestore, so
        // it shows at once before any query finishes.
        Answer answer = new Answer();
        // An answerId of "-1" and an empty answerPath mark this entry as having no answer document
        // behind it.
        answer.setAnswerId("-1");
        answer.setQuestionId(getIntent().getExtras().getString("questionId"));
        answer.setTimeStamp(getIntent().getExtras().getString("date"));
        answer.setAnswerByImage(getIntent().getExtras().getString("image"));
        answer.setAnnswerByName(getIntent().getExtras().getString("name"));
        answer.setAnswerTitle(getIntent().getExtras().getString("text"));
        answer.setQuestionAnswerCount(getIntent().getExtras().getString("answerCount"));
        answer.setRawData(getIntent().getExtras().getString("rawData"));
        answer.setAnswerPath("");
        answer.setAttachmentUrl(getIntent().getExtras().getString("attachmentUrl"));
        answers.add(answer);
        getAnswers();
    }

    /**
     * Fetches the first page: up to five answers sorted by timeStamp ascending. Each one's
     * Firestore document id is stored as answerPath, which delete, report and replies use later.
     * Duplicates are skipped through List.contains, which relies on Answer's equals.
     */
    private void getAnswers() {
        loading = true;
        db.collection("Answers_2020").document("LIVE")
                .collection(getIntent().getExtras().getString("questionId"))
                .orderBy("timeStamp", Query.Direction.ASCENDING)
                .limit(5)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        loading = false;
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Answer answer = document.toObject(Answer.class);
                            answer.setAnswerPath(document.getId());
                            if (!answers.contains(answer)) {
                                answers.add(answer);
                            }
                        }
                        answerAdapter.notifyDataSetChanged();
                        // The progress bar stays up until the first page arrives, or until
                        // loadFailed hides it.
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Fetches the next five answers, using startAfter on the timeStamp of the list's last item as
     * a cursor. With the header and answers stamped "100" and "200" loaded, the query returns
     * answers stamped after "200". With only the header loaded, the cursor is the header's date
     * extra.
     */
    private void getMoreAnswers() {
        loading = true;
        db.collection("Answers_2020").document("LIVE")
                .collection(getIntent().getExtras().getString("questionId"))
                .orderBy("timeStamp", Query.Direction.ASCENDING)
                .limit(5)
                .startAfter(answers.get(answers.size() - 1).getTimeStamp())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        loading = false;
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Answer answer = document.toObject(Answer.class);
                            answer.setAnswerPath(document.getId());
                            if (!answers.contains(answer)) {
                                answers.add(answer);
                            }
                        }
                        answerAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // Set by uploadAnswer, so the page that brings in the just-posted answer
                        // scrolls to it; clearing it stops later pages from scrolling.
                        if (newAnswer) {
                            newAnswer = false;
                            recyclerView.smoothScrollToPosition(answers.size() - 1);
                        }
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Goes through onBackPressed, so closing also returns RESULT_OK when the question was updated.
     */
    public void onCloseClick(final View view) {
        onBackPressed();
    }

    public void onAnswerClick(final View view) {
        // Swaps the answer bar for the input area. isShown is false for a view whose window is not
        // yet attached, as during onCreate, so the swap happens there too.
        if (!answerNowView.isShown()) {
            answerNowView.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds updateQuestion's listener so that remove() can detach it from inside its own callback.
     */
    private ListenerRegistration listenerRegistration;

    /**
     * Listens to the question document and, on the first snapshot that holds a question, adds one
     * view: "12" becomes "13". It then detaches, writes the whole question back with set, and
     * copies the stored answer count into the header. If the document is gone, both input areas
     * are hidden and the listener stays attached. Any exception, such as a non-numeric count or a
     * null snapshot, is caught and printed.
     */
    private void updateQuestion() {
        listenerRegistration = db.collection("Questions").document("LIVE").collection("2020")
                .document(getIntent().getExtras().getString("questionId"))
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException e) {
                        try {
                            Question question = value.toObject(Question.class);
                            if (question == null) {
                                GlobalMethods.showSnackBar(recyclerView, "Attached document deleted by sender!");
                                answerView.setVisibility(View.GONE);
                                answerNowView.setVisibility(View.GONE);
                            } else {
                                question.setQuestionTotalViews(String.valueOf(Integer.parseInt(question.getQuestionTotalViews()) + 1));
                                DocumentReference reference = db.collection("Questions").document("LIVE").collection("2020")
                                        .document(getIntent().getExtras().getString("questionId"));
                                // Detaching before the write matters: the local set would fire
                                // this listener again, and each event would count another view.
                                remove();
                                reference.set(question);

                                // The header's count is refreshed from the stored document, so it
                                // replaces whatever count the intent carried.
                                int answerCount = Integer.parseInt(question.getQuestionAnswerCount());
                                answers.get(0).setQuestionAnswerCount(String.valueOf(answerCount));
                                answerAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    private void remove() {
        listenerRegistration.remove();
    }

    /**
     * Only an empty field is rejected; text of spaces alone passes isEmpty and is posted.
     */
    public void onSendClick(final View view) {
        if (answerEdt.getText().toString().isEmpty()) {
            Snackbar.make(view, "Enter some text!", Snackbar.LENGTH_SHORT).show();
        } else {
            uploadAnswer();
        }
    }

    /**
     * count is +1 after a post, -1 after a delete and 0 when accepting, so a stored count of "3"
     * with -1 becomes "2". A new answer becomes the top answer only while no answer is accepted.
     * An accepted answer always becomes the top answer and its id becomes acceptedAnswerId. The
     * question is read through a snapshot listener that detaches after its first event, then
     * written back whole.
     */
    private void updateQuestion2(final int count,final Answer acceptedAnswer) {
            // The text is taken now, as the field is cleared before the question is read.
            final String text = answerEdt.getText().toString();
            // A one-element array, so that the listener can remove its own registration.
            final ListenerRegistration[] registration = new ListenerRegistration[1];
            registration[0] = db.collection("Questions").document("LIVE").collection("2020").document(questionId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException e) {
                    Question question = value.toObject(Question.class);
                    question.setQuestionAnswerCount(String.valueOf(Integer.parseInt(question.getQuestionAnswerCount()) + count));
                    if (acceptedAnswer == null) {
                        // A delete (count -1) and an accept passed as null (count 0) leave the top
                        // answer fields as they are.
                        if (count > 0 && question.getAcceptedAnswerId() == null) {
                            question.setQuestionTopAnswer(text);
                            question.setQuestionTopAnswerById(GlobalMethods.getCustomerField(QuestionDetailsActivity.this, "customer_id"));
                            question.setQuestionTopAnswerByName(GlobalMethods.getCustomerField(QuestionDetailsActivity.this, "full_name"));
                            question.setQuestionTopAnswerByImage(GlobalMethods.getCustomerField(QuestionDetailsActivity.this, "profile_image_url"));
                            question.setQuestionTopAnswerTimeStamp(String.valueOf(System.currentTimeMillis()));
                        }
                    } else {
                        question.setQuestionTopAnswer(acceptedAnswer.getAnswerTitle());
                        question.setQuestionTopAnswerById(acceptedAnswer.getAnswerById());
                        question.setQuestionTopAnswerByName(acceptedAnswer.getAnnswerByName());
                        question.setQuestionTopAnswerByImage(acceptedAnswer.getAnswerByImage());
                        question.setAcceptedAnswerId(acceptedAnswer.getAnswerId());
                        question.setQuestionTopAnswerTimeStamp(acceptedAnswer.getTimeStamp());

                        // Updating the field and the adapter lets the list mark the accepted
                        // answer without reloading anything.
                        acceptedAnswerId = acceptedAnswer.getAnswerId();
                        answerAdapter.updateAcceptedAnswerId(acceptedAnswerId);
                        answerAdapter.notifyDataSetChanged();
                    }

                    DocumentReference reference = db.collection("Questions").document("LIVE").collection("2020")
                            .document(questionId);
                    // Detached before set, or the local write would fire this listener again and
                    // apply count a second time.
                    registration[0].remove();
                    reference.set(question);
                    // Makes onBackPressed report RESULT_OK, though set here runs asynchronously
                    // and may not have finished.
                    questionUpdated = true;
                }
            });
    }


    /**
     * Builds the answer from the customer's stored fields and the input text, then adds it as a
     * new document in the question's answers subcollection. A progress dialog covers the screen
     * until Firestore succeeds or fails. On success the asker is notified, the question and header
     * counts rise by one, and the next page is fetched so the new answer, the newest by timeStamp,
     * gets appended.
     */
    private void uploadAnswer() {
        final Answer answer = new Answer();
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        answer.setQuestionId(questionId);
        answer.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        answer.setAnnswerByName(GlobalMethods.getCustomerField(this, "full_name"));
        answer.setAnswerById(GlobalMethods.getCustomerField(this, "customer_id"));
        answer.setAnswerByImage(GlobalMethods.getCustomerField(this, "profile_image_url"));
        answer.setAnswerTitle(answerEdt.getText().toString());
        // This id is separate from the document id Firestore assigns on add, which becomes
        // answerPath when the answer is loaded back.
        answer.setAnswerId(getAnswerId());

        db.collection("Answers_2020").document("LIVE")
                .collection(questionId)
                .add(answer)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        dialog.dismiss();
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // The asker's customer document is found through the questionById extra.
                        sendNotificationToCustomer(answerEdt.getText().toString(),
                                getIntent().getExtras().getString("questionById"));
                        // Must stay before setText("") below, since updateQuestion2 reads the
                        // input text when it is called and may make it the top answer.
                        updateQuestion2(1, null);
                        answerEdt.setText("");
                        if (answerNowView.isShown()) {
                            answerNowView.setVisibility(View.GONE);
                            answerView.setVisibility(View.VISIBLE);
                        }
                        newAnswer = true;
                        updateAnswerCount(1);
                        // With newAnswer set, this fetch scrolls to the end once the posted answer
                        // arrives.
                        getMoreAnswers();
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

    private String getAnswerId() {
        // A random UUID's 36 characters less its four hyphens leave 32 hex digits, upper-cased.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    public void onTopClick(View view) {

    }

    private void updateAnswerCount(int i) {
        // Adjusts only the header's displayed count, e.g. "4" with -1 becomes "3"; the stored
        // count is changed separately by updateQuestion2.
        int count = Integer.parseInt(answers.get(0).getQuestionAnswerCount());
        count = count + i;
        answers.get(0).setQuestionAnswerCount(String.valueOf(count));
        answerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Without an update the activity finishes with the default RESULT_CANCELED; with one, the
        // caller gets RESULT_OK.
        if (!questionUpdated) {
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onInternalAnswerDetails(View view, Answer answer) {
        // An answer's rawData holds JSON describing a referenced question. Its fields become
        // extras for a new instance of this activity with the answer input open. optString yields
        // "" for absent keys, and a parse failure is caught and printed.
        try {
            JSONObject data = new JSONObject(answer.getRawData());
            Intent intent = new Intent(this, QuestionDetailsActivity.class);
            intent.putExtra("questionId", data.optString("refPath"));
            intent.putExtra("image", data.optString("refImage"));
            intent.putExtra("date", data.optString("refDate"));
            intent.putExtra("text", data.optString("refTitle"));
            intent.putExtra("name", data.optString("refName"));
            intent.putExtra("answerCount", data.optString("refAnswerCount"));
            intent.putExtra("rawData", data.optString("rawData"));
            intent.putExtra("answerNow", "yes");
            intent.putExtra("acceptedAnswerId", data.optString("acceptedAnswerId"));
            intent.putExtra("questionById", data.optString("questionById"));
            intent.putExtra("attachmentUrl", data.optString("attachmentUrl"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAnswerOptions(View view, final Answer answer) {
        // Builds a popup for one answer. Accept shows only in admin mode, delete only for the
        // customer's own answers, report only for others' answers, and share is always hidden.
        // While the popup is up, frameView shows and the status bar darkens; both are undone on
        // dismiss.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the view from a predefined XML layout
        View popupView = inflater.inflate(R.layout.question_options, null);
        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // PopupWindow sizes are in pixels, so this height is a fixed 400 px on any screen density.
        int height = 400;
        final PopupWindow mypopupWindow = new PopupWindow(popupView, width, height, true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mypopupWindow.setElevation(10f);
        }
        View mainView = popupView.findViewById(R.id.mainView);
        View delete = popupView.findViewById(R.id.delete);
        View share = popupView.findViewById(R.id.share);
        View report = popupView.findViewById(R.id.report);
        View accept = popupView.findViewById(R.id.accept);

        if (GlobalMethods.getBooleanFromSharedPreferences(this, "admin_mode"))
            accept.setVisibility(View.VISIBLE);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
                // Accepting passes count 0, so the answer count stays the same and only the top
                // answer and acceptedAnswerId change.
                updateQuestion2(0, answer);
                GlobalMethods.showSnackBar(recyclerView, "Marked as Accepted answer!");
            }
        });

        share.setVisibility(View.GONE);

        // Ownership compares the answer's author id with the signed-in customer id, ignoring case.
        if (answer.getAnswerById().equalsIgnoreCase(GlobalMethods.getCustomerField(this, "customer_id"))) {
            delete.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
        }

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAnswer(answer);
                mypopupWindow.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAnswer(answer.getAnswerPath());
                mypopupWindow.dismiss();
            }
        });
        // Runs on every dismissal, including those from the option buttons, so the overlay and
        // status bar colour are always restored.
        mypopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                frameView.setVisibility(View.GONE);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        });
        frameView.setVisibility(View.VISIBLE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarker));
        //Show the popup window
        mypopupWindow.showAsDropDown(view);
    }

    /**
     * Deletes the answer's document by answerPath. On success both the header count and the stored
     * question count drop by one, and the item is removed by its index so the adapter can animate
     * just that row. On failure only a log line is written.
     */
    private void deleteAnswer(final Answer answer) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        db.collection("Answers_2020").document("LIVE")
                .collection(questionId)
                .document(answer.getAnswerPath())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateAnswerCount(-1);
                        updateQuestion2(-1, null);
                        dialog.dismiss();
                        GlobalMethods.showSnackBar(recyclerView, "Answer deleted!");
                        // indexOf relies on Answer's equals to find the entry passed to the popup.
                        int index = answers.indexOf(answer);
                        answers.remove(index);
                        answerAdapter.notifyItemRemoved(index);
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

    private void reportAnswer(String path) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        // Reports are grouped in a subcollection named after the answer's document id, so all
        // reports on one answer sit together.
        CollectionReference reference = db.collection("AnswerReports")
                .document("LIVE")
                .collection(path);
        // Each report is a new document recording the reporter, the time in milliseconds and the
        // question id.
        Map<String, String> report = new HashMap<>();
        report.put("customerId", GlobalMethods.getCustomerField(this, "customer_id"));
        report.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        report.put("questionPath", questionId);
        reference.add(report).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                dialog.dismiss();
                GlobalMethods.showSnackBar(recyclerView,
                        "Thanks for reporting, we will check this soon!");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dialog.dismiss();
                GlobalMethods.showSnackBar(recyclerView, "Something went wrong!\n" + e.getMessage());
            }
        });
    }

    public void onRepliesView(View view, Answer answer, String reply) {
        // Opens the replies screen for one answer; the answer's document id goes in both answerId
        // and path, and reply is forwarded as replyNow.
        Intent intent = new Intent(this, AnswerDetailsActivity.class);
        intent.putExtra("replyNow", reply);
        intent.putExtra("answerId", answer.getAnswerPath());
        intent.putExtra("text", answer.getAnswerTitle());
        intent.putExtra("path", answer.getAnswerPath());
        intent.putExtra("name", answer.getAnnswerByName());
        intent.putExtra("image", answer.getAnswerByImage());
        intent.putExtra("date", answer.getTimeStamp());
        intent.putExtra("answerById", answer.getAnswerById());
        startActivity(intent);
    }

    private void sendNotificationToCustomer(final String text, String path) {
        // Reads the asker's customer document and sends a push with their FCMDeviceToken. The
        // attachment comes from the header and this activity's own extras go as the payload,
        // naming this class. A missing document or token throws inside the try and is only
        // printed; a failed read has no listener.
        db.collection("CustomerInfo").document("2020").collection("LIVE").document(path)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot value) {
                        try {
                            final String token = value.getData().get("FCMDeviceToken").toString();
                            String title = GlobalMethods.getCustomerField(QuestionDetailsActivity.this, "full_name")
                                    + " answered to your Question:";
                            GlobalMethods.sendNotificationToPerson(title,
                                    text,
                                    token,
                                    answers.get(0).getAttachmentUrl(),
                                    GlobalMethods.getStringFromBundle(getIntent().getExtras()),
                                    QuestionDetailsActivity.class.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
