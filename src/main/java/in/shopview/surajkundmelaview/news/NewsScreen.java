/*
 * Shows news items in a vertical pager, newest first, read from the same Firestore collection that
 * AddNewsScreen writes to. onCreate subscribes to the News topic, builds the pager around the
 * newses list and starts getNews, which loads the latest three items. Each batch that adds
 * something triggers getMoreNews, so loading continues in pages of five until a query adds
 * nothing. The add button shows only when the admin_mode preference is set, and onMoreClick opens
 * a link in WebViewScreen.
 */
package in.shopview.surajkundmelaview.news;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.WebViewScreen;
import in.shopview.surajkundmelaview.custom.VerticalViewPager;
import in.shopview.surajkundmelaview.news.adapters.VerticalPagerAdapter;
import in.shopview.surajkundmelaview.news.models.News;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;

public class NewsScreen extends BaseActivity {
    private FirebaseFirestore db;
    /**
     * Passed to the adapter at construction; both fetch methods append to this list and then call
     * notifyDataSetChanged.
     */
    private ArrayList<News> newses;
    private String TAG = News.class.getSimpleName();
    private VerticalPagerAdapter verticalPagerAdapter;
    private View newNews;
    /**
     * Set true when a query starts and false once a result document arrives, so it stays true when
     * a query returns no documents.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_screen);
        db = FirebaseFirestore.getInstance();
        FirebaseMessaging.getInstance().subscribeToTopic("News");
        initSwipePager();
        newNews = findViewById(R.id.newNews);
        if (GlobalMethods.getBooleanFromSharedPreferences(this, "admin_mode")) {
            newNews.setVisibility(View.VISIBLE);
        } else {
            newNews.setVisibility(View.GONE);
        }
    }

    /**
     * The list and adapter must exist before getNews, because its success listener appends to
     * newses and notifies the adapter.
     */
    private void initSwipePager() {
        newses = new ArrayList<>();
        VerticalViewPager viewPager = findViewById(R.id.vPager);
        verticalPagerAdapter = new VerticalPagerAdapter(this, newses);
        viewPager.setAdapter(verticalPagerAdapter);
        getNews();
    }

    /**
     * First page: up to three newest items, shown under a progress dialog that is dismissed on
     * success or failure.
     */
    private void getNews() {
        Dialog progressDialog = GlobalMethods.getProgressDialog(this);
        progressDialog.show();
        loading = true;
        db.collection("News")
                .document("LIVE")
                .collection("2020")
                .orderBy("newsTimeStamp", Query.Direction.DESCENDING)
                .limit(3)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        progressDialog.dismiss();
                        // i is the list size before this batch; if the size grew, new items
                        // arrived.
                        int i = newses.size();
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            loading = false;
                            News news = document.toObject(News.class);
                            news.setNewsPath(document.getId());
                            // contains relies on News.equals to skip items that are already
                            // loaded.
                            if (!newses.contains(news)) {
                                newses.add(news);
                            }
                        }
                        // keep paging while new items keep arriving
                        if (newses.size() > i) {
                            getMoreNews();
                        }
                        // Runs right after getMoreNews is queued, which is asynchronous, so this
                        // batch shows before the next page arrives.
                        verticalPagerAdapter.notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only the dialog closes and the list stays as it was.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * startAt includes its boundary, so the oldest loaded item comes back first and the contains
     * check drops it. With three items loaded, a page of five therefore adds at most four. The
     * list must be non-empty, which holds because this runs only after a batch grew it.
     */
    private void getMoreNews() {
        loading = true;
        db.collection("News")
                .document("LIVE")
                .collection("2020")
                .orderBy("newsTimeStamp", Query.Direction.DESCENDING)
                .limit(5)
                .startAt(newses.get(newses.size() - 1).getNewsTimeStamp())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        int i = newses.size();
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            loading = false;
                            News news = document.toObject(News.class);
                            news.setNewsPath(document.getId());
                            if (!newses.contains(news)) {
                                newses.add(news);
                            }
                        }
                        // Paging stops when a page adds nothing, for example when it holds only
                        // the boundary item.
                        if (newses.size() > i) {
                            getMoreNews();
                        }
                        verticalPagerAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Started with startActivity, so the RESULT_OK that AddNewsScreen sets is not read here and
     * the list is not reloaded on return.
     */
    public void onNewNewsClick(View view) {
        startActivity(new Intent(this, AddNewsScreen.class));
    }

    /**
     * Click handler that passes the tap straight to the standard back behaviour.
     */
    public void onBackPress(View view) {
        onBackPressed();
    }

    /**
     * Opens WebViewScreen with the link under the "url" extra and a fixed title under "title".
     */
    public void onMoreClick(String link) {
        Intent intent = new Intent(NewsScreen.this, WebViewScreen.class);
        intent.putExtra("url", link);
        intent.putExtra("title", "News details...");
        startActivity(intent);
    }
}
