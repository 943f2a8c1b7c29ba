/*
 * Shows a paged feed of questions read from the Firestore collection Questions/LIVE/2020, newest
 * first, and lets the user ask, open, share, report or delete them. onCreate checks the stored
 * customer id, builds the list with a placeholder entry at index 0 and fetches the first page;
 * downward scrolls then fetch further pages after the last item's timestamp. The questions list is
 * shared with the adapter, and each feed read sets the loading flag until its success listener or
 * loadFailed clears it, so scrolling starts no new page while one is pending. The login, ask and
 * details screens report back through onActivityResult, which either closes this screen or
 * re-fetches just the new or changed question.
 */
package in.shopview.surajkundmelaview.questions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import in.shopview.surajkundmelaview.JoinScreen;
import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.questions.adapters.QuestionAdapter;
import in.shopview.surajkundmelaview.questions.models.Question;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class QuestionsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;
    /**
     * Backs the adapter directly. Index 0 holds the placeholder added by loadQuestions, so real
     * questions start at index 1 and a size of 1 means nothing was loaded.
     */
    private ArrayList<Question> questions;
    private FirebaseFirestore db;
    private String TAG = AskQuestionActivity.class.getSimpleName();
    private View noContent, frameView;
    /**
     * True while a feed query is in flight. The scroll listener asks for another page only when it
     * is false, and the success listeners and loadFailed reset it.
     */
    private boolean loading = false;
    private ProgressBar progressBar;
    /**
     * Request codes that onActivityResult uses to tell the login, ask and details screens apart;
     * they only need to differ from one another.
     */
    private int LOGIN_REQUEST = 100, NEW_QUESTION_REQUEST = 101,
            INTERACT_QUESTION_REQUEST = 102;
    /**
     * Question last opened in the details screen. updateInteractedQuestion uses its list position
     * and timestamp when that screen returns RESULT_OK.
     */
    private Question interactedQuestion = null;
    // A failed feed query ends its load, so the progress bar goes and a later scroll pages again.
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
        // Setting the status bar colour needs API 21 (LOLLIPOP); older devices keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        setContentView(R.layout.activity_questions);
        // Launches login if needed but does not stop setup, so the feed still loads behind the
        // login screen. A login that does not return RESULT_OK finishes this activity in
        // onActivityResult.
        checkLogIn();
        db = FirebaseFirestore.getInstance();
        initViews();
        questions = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter(this, questions);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        loadQuestions();
        // Subscribes this device to the "Questions" messaging topic.
        FirebaseMessaging.getInstance().subscribeToTopic("Questions");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any downward scroll asks for the next page when no query is pending, not only
                // reaching the bottom. Upward scrolls, where dy is negative, never page.
                if (dy > 0) {
                    if (!loading) {
                        getMoreQuestions();
                    }
                }
            }
        });
    }

    /**
     * Must run after setContentView, because the lookups read the inflated layout.
     */
    private void initViews() {
        noContent = findViewById(R.id.noContent);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        frameView = findViewById(R.id.frameView);
    }

    /**
     * A stored customer id of "-1" marks a signed-out user. The login screen is started for a
     * result so that a non-OK return can close this screen.
     */
    private void checkLogIn() {
        String customerId = GlobalMethods.getCustomerField(this,
                "customer_id");

        if (customerId.equalsIgnoreCase("-1")) {
            startActivityForResult(new Intent(QuestionsActivity.this,
                    JoinScreen.class),
                    LOGIN_REQUEST);
        }
    }

    /**
     * Click handler for the ask button. A RESULT_OK return calls getNewQuestion, which inserts the
     * newest question under the placeholder.
     */
    public void onAskQuestion(View view) {
        startActivityForResult(
                new Intent(this,
                        AskQuestionActivity.class),
                NEW_QUESTION_REQUEST);
    }

    /**
     * Opens the details screen in answer mode ("answerNow" = "yes") and passes the question's
     * fields as extras, with the document id under the "questionId" key. It stores the question so
     * that a RESULT_OK return refreshes only that row.
     */
    public void onAnswerQuestion(View view, Question question) {
        interactedQuestion = question;
        Intent intent = new Intent(QuestionsActivity.this,
                QuestionDetailsActivity.class);
        intent.putExtra("questionId", question.getQuestionPath());
        intent.putExtra("image", question.getQuestionAskedImage());
        intent.putExtra("date", question.getQuestionAskedTimeStamp());
        intent.putExtra("text", question.getQuestionTitle());
        intent.putExtra("name", question.getQuestionAskedBy());
        intent.putExtra("answerCount", question.getQuestionAnswerCount());
        intent.putExtra("rawData", question.getQuestionRawData());
        intent.putExtra("answerNow", "yes");
        intent.putExtra("acceptedAnswerId", question.getAcceptedAnswerId());
        intent.putExtra("questionById", question.getQuestionAskedId());
        intent.putExtra("attachmentUrl", question.getAttachmentUrl());
        startActivityForResult(intent
                , INTERACT_QUESTION_REQUEST);
    }

    /**
     * Puts a placeholder question with id "-1" at index 0 before the first fetch, so fetched
     * questions land after it.
     */
    private void loadQuestions() {
        Question question = new Question();
        question.setQuestionId("-1");
        questions.add(question);
        getQuestions();
    }

    /**
     * Fetches the first page: the five newest documents by questionAskedTimeStamp. Each document's
     * id is copied into questionPath, which delete, report and the details screen later use to
     * address that document.
     */
    private void getQuestions() {
        CollectionReference questionsRef = db
                .collection("Questions")
                .document("LIVE")
                .collection("2020");
        loading = true;
        questionsRef
                .orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING)
                .limit(5)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        loading = false;
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Question question = document.toObject(Question.class);
                            question.setQuestionPath(document.getId());
                            // Skips entries the list already holds, judged by Question.equals, so
                            // a page that overlaps earlier results adds no duplicate rows.
                            if (!questions.contains(question)) {
                                questions.add(question);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // A size of 1 means only the placeholder is present, so the empty-state
                        // view is shown. For example, a page of three questions gives size 4 and
                        // hides it.
                        if (questions.size() > 1) {
                            noContent.setVisibility(View.GONE);
                        } else {
                            noContent.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Fetches the next five documents, starting strictly after the timestamp of the last list
     * item. This depends on the list keeping the same descending timestamp order as the query. An
     * empty page leaves the list unchanged and only clears the loading flag and the progress bar.
     */
    private void getMoreQuestions() {
        CollectionReference questionsRef = db
                .collection("Questions")
                .document("LIVE")
                .collection("2020");
        loading = true;
        questionsRef
                .orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING)
                .limit(5)
                .startAfter(
                        questions.get(questions.size()-1)
                        .getQuestionAskedTimeStamp())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        loading = false;
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Question question = document.toObject(Question.class);
                            question.setQuestionPath(document.getId());
                            if (!questions.contains(question)) {
                                questions.add(question);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        if (questions.size() > 1) {
                            noContent.setVisibility(View.GONE);
                        } else {
                            noContent.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Click handler that closes this screen.
     */
    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Sends the same extras as onAnswerQuestion but with "answerNow" = "no", so the details screen
     * opens for reading. The question is still stored for a refresh on RESULT_OK.
     */
    public void onAnswerDetails(View v, Question question) {
        interactedQuestion = question;
        Intent intent = new Intent(QuestionsActivity.this,
                QuestionDetailsActivity.class);
        intent.putExtra("questionId", question.getQuestionPath());
        intent.putExtra("image", question.getQuestionAskedImage());
        intent.putExtra("date", question.getQuestionAskedTimeStamp());
        intent.putExtra("text", question.getQuestionTitle());
        intent.putExtra("name", question.getQuestionAskedBy());
        intent.putExtra("answerCount", question.getQuestionAnswerCount());
        intent.putExtra("answerNow", "no");
        intent.putExtra("rawData", question.getQuestionRawData());
        intent.putExtra("acceptedAnswerId", question.getAcceptedAnswerId());
        intent.putExtra("questionById", question.getQuestionAskedId());
        intent.putExtra("attachmentUrl", question.getAttachmentUrl());
        startActivityForResult(intent, INTERACT_QUESTION_REQUEST);
    }

    /**
     * Dispatches on the request code. A login that does not return RESULT_OK closes this screen,
     * while RESULT_OK from the ask or details screen starts a targeted re-fetch. All other results
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST && resultCode != Activity.RESULT_OK) {
            finish();
        }

        if (requestCode == NEW_QUESTION_REQUEST && resultCode == Activity.RESULT_OK) {
            getNewQuestion();
        }

        if (requestCode == INTERACT_QUESTION_REQUEST && resultCode == Activity.RESULT_OK) {
            updateInteractedQuestion();
        }
    }

    /**
     * Fetches the single newest document and inserts it at index 1, directly under the
     * placeholder, with an item-level notify. It inserts whatever document is newest at that
     * moment. If that question is already in the list, nothing is inserted, but the list still
     * scrolls to the top.
     */
    private void getNewQuestion() {
        CollectionReference questionsRef = db
                .collection("Questions")
                .document("LIVE")
                .collection("2020");
        loading = true;
        questionsRef
                .orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING)
                .limit(1)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        loading = false;
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Question question = document.toObject(Question.class);
                            question.setQuestionPath(document.getId());
                            if (!questions.contains(question)) {
                                questions.add(1,
                                        question);
                                adapter.notifyItemInserted(1);
                                noContent.setVisibility(View.GONE);
                            }
                        }
                        // Scrolling to position 0 brings the placeholder and the row just below it
                        // into view.
                        recyclerView.smoothScrollToPosition(0);
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Re-reads the opened question with a one-document query that starts at its timestamp in
     * descending order, then swaps the fresh copy into the old entry's position. For example, if
     * the question sat at index 3, it is removed and the fetched copy goes back in at index 3. If
     * the fetched copy equals another entry still in the list, the old one is removed and nothing
     * replaces it. An empty result leaves the list unchanged.
     */
    private void updateInteractedQuestion() {
        CollectionReference questionsRef = db
                .collection("Questions")
                .document("LIVE")
                .collection("2020");
        loading = true;
        questionsRef
                .orderBy("questionAskedTimeStamp", Query.Direction.DESCENDING)
                .limit(1)
                .startAt(interactedQuestion.getQuestionAskedTimeStamp())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        loading = false;
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Question question = document.toObject(Question.class);
                            question.setQuestionPath(document.getId());
                            // The index is read before the removal so the replacement takes the
                            // same row.
                            int index = questions.indexOf(interactedQuestion);
                            questions.remove(interactedQuestion);
                            if (!questions.contains(question)) {
                                questions.add(index,
                                        question);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(loadFailed);
    }

    /**
     * Shows an options popup anchored below the tapped view. Delete appears only when the
     * question's asker id matches the stored customer id; other users see Report in its place.
     */
    public void onOptionsClick(View v, final Question question) {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.question_options, null);

        // The width wraps its content, the height is fixed at 600 pixels, and the final true makes
        // the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                600, true);

        // Set an elevation value for popup window
        // Call requires API level 21
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            popupWindow.setElevation(10.0f);
        }

        View mainView = popupView.findViewById(R.id.mainView);
        View delete = popupView.findViewById(R.id.delete);
        View share = popupView.findViewById(R.id.share);
        View report = popupView.findViewById(R.id.report);

        if (question.getQuestionAskedId().equalsIgnoreCase(
                GlobalMethods.getCustomerField(this,
                        "customer_id")
        )) {
            delete.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
        }

        // Tapping the popup's main view closes it with no action.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteQuestion(question);
                popupWindow.dismiss();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQuestion(question);
                popupWindow.dismiss();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportQuestion(question.getQuestionPath());
                popupWindow.dismiss();
            }
        });

        // Reverses the dimming applied below by hiding the frameView overlay and restoring the
        // accent status bar colour, whichever way the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                frameView.setVisibility(View.GONE);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        });

        // The overlay and the darker status bar are set just before the popup shows, and the
        // dismiss listener above undoes them.
        frameView.setVisibility(View.VISIBLE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarker));

        popupWindow.showAsDropDown(v);
    }

    /**
     * Deletes the question's document under Questions/LIVE/2020 by its stored path, behind a
     * progress dialog, and then removes the same object from the list with an item-level notify.
     * On failure the dialog closes and the error is only logged; the list is not touched.
     */
    private void deleteQuestion(final Question question) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        db.collection("Questions")
                .document("LIVE")
                .collection("2020")
                .document(question.getQuestionPath())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        dialog.dismiss();
                        GlobalMethods.showSnackBar(recyclerView,
                                "Question deleted!");
                        // The index is looked up with Question.equals when the delete completes,
                        // so rows inserted or removed in the meantime do not shift the target.
                        int index = questions.indexOf(question);
                        questions.remove(index);
                        adapter.notifyItemRemoved(index);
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
     * Shares by reposting. The original question's fields are packed into a JSON object under
     * ref-prefixed keys, and the object is posted as a new question whose raw data is that JSON.
     * putOpt skips null values, so missing fields are left out of the JSON.
     * onInternalAnswerDetails reads these keys back.
     */
    private void shareQuestion(Question question) {
        try {
            JSONObject rawData = new JSONObject();
            rawData.putOpt("refPath", question.getQuestionPath());
            rawData.putOpt("refId", question.getQuestionId());
            rawData.putOpt("refImage", question.getQuestionAskedImage());
            rawData.putOpt("refName", question.getQuestionAskedBy());
            rawData.putOpt("refDate", question.getQuestionAskedTimeStamp());
            rawData.putOpt("refTitle", question.getQuestionTitle());
            rawData.putOpt("refViewCount", question.getQuestionTotalViews());
            rawData.putOpt("refAnswerCount", question.getQuestionAnswerCount());
            rawData.putOpt("rawData", question.getQuestionRawData());
            rawData.putOpt("acceptedAnswerId", question.getAcceptedAnswerId());
            rawData.putOpt("questionById", question.getQuestionAskedId());
            rawData.putOpt("attachmentUrl", question.getAttachmentUrl());

            String questionTitle = "Can you help?";
            // The arguments are positional: the title first and the raw data second, matching
            // strings[0] and strings[1] in uploadQuestion.
            uploadQuestion(questionTitle, rawData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a report as an auto-id document in QuestionReports/LIVE/<question path>, so each
     * question's reports gather in their own subcollection. A report stores the reporter's
     * customer id and the current epoch milliseconds as a string. A progress dialog covers the
     * write, and both outcomes show a snackbar.
     */
    private void reportQuestion(String path) {
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        CollectionReference reportsRef = db.collection("QuestionReports")
                .document("LIVE")
                .collection(path);

        Map<String, Object> report = new HashMap<>();
        report.put("customerId",
                GlobalMethods.getCustomerField(this,
                        "customer_id"));
        report.put("timeStamp",
               String.valueOf( System.currentTimeMillis()));

        reportsRef.add(report)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        dialog.dismiss();
                        GlobalMethods.showSnackBar(recyclerView,
                                "Thanks for reporting, we will check this soon!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        GlobalMethods.showSnackBar(recyclerView, "Something went wrong!\n" + e.getMessage());
                    }
                });
    }

    /**
     * Builds an id from a random UUID: the 36-character text form loses its four hyphens and is
     * upper-cased, leaving 32 hexadecimal characters.
     */
    private String getQuestionId() {
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    /**
     * Creates and posts a question with strings[0] as the title and strings[1] as the raw data, so
     * callers must pass at least two values. The asker's name, id, image and mobile come from the
     * stored customer profile. The answer and view counts start at "0", and the timestamp is the
     * current epoch milliseconds as a decimal string.
     */
    private void uploadQuestion(String... strings) {
        Question question = new Question();
        final Dialog dialog = GlobalMethods.getProgressDialog(this);
        dialog.show();
        question.setQuestionId(getQuestionId());
        question.setQuestionAskedTimeStamp(String.valueOf(System.currentTimeMillis()));
        question.setQuestionAskedBy(
                GlobalMethods.getCustomerField(this,
                        "full_name"
                )
        );
        question.setQuestionAskedId(
                GlobalMethods.getCustomerField(this,
                        "customer_id"
                )
        );

        question.setQuestionAskedImage(
                GlobalMethods.getCustomerField(this,
                        "profile_image_url"
                )
        );

        question.setQuestionTitle(strings[0]);
        question.setQuestionAskedMobile(
                GlobalMethods.getCustomerField(this,
                        "mobile"
                        )
        );
        question.setQuestionAnswerCount("0");
        question.setQuestionTotalViews("0");
        question.setQuestionRawData(strings[1]);

        // add lets Firestore assign the document id. That id differs from the UUID set as
        // questionId, and it becomes questionPath only when the feed reads the document again.
        db.collection("Questions")
                .document("LIVE")
                .collection("2020")
                .add(question)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        dialog.dismiss();
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        // After a successful post, sends a notification naming the poster, then
                        // pulls the newest question into the top of the list.
                        GlobalMethods.sendNotification("Can you help?",
                                GlobalMethods.getCustomerField(QuestionsActivity.this,
                                "full_name") + " shared a Question", "", "");
                        getNewQuestion();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        dialog.dismiss();
                        Log.w(TAG, "Error adding document", e);
                        GlobalMethods.showSnackBar(
                                recyclerView,
                                "Something went wrong!\n"
                                        +e.getMessage()
                        );
                    }
                });
    }

    /**
     * Opens the original question behind a shared entry. The entry's raw data is parsed as the
     * JSON that shareQuestion wrote, and its ref-prefixed values are mapped back to the extras the
     * details screen expects. optString returns an empty string for any missing key. The screen is
     * started without a request code, so coming back does not refresh this list. Raw data that is
     * not valid JSON throws; the exception is caught and only printed.
     */
    public void onInternalAnswerDetails(View v, Question q) {
        try {
            JSONObject rawData = new JSONObject(q.getQuestionRawData());
            Intent intent = new Intent(QuestionsActivity.this,
                    QuestionDetailsActivity.class);
            intent.putExtra("questionId", rawData.optString("refPath"));
            intent.putExtra("image", rawData.optString("refImage"));
            intent.putExtra("date", rawData.optString("refDate"));
            intent.putExtra("text", rawData.optString("refTitle"));
            intent.putExtra("name", rawData.optString("refName"));
            intent.putExtra("answerCount", rawData.optString("refAnswerCount"));
            intent.putExtra("rawData", rawData.optString("rawData"));
            intent.putExtra("answerNow", "yes");
            intent.putExtra("acceptedAnswerId", rawData.optString("acceptedAnswerId"));
            intent.putExtra("questionById", rawData.optString("questionById"));
            intent.putExtra("attachmentUrl", rawData.optString("attachmentUrl"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
