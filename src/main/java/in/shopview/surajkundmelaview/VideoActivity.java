/*
 * Plays live-video embed HTML in a WebView and lists the available videos below it. An explicit
 * url extra is played at once. Otherwise playback waits for the one-time read of the LiveVideos
 * node, whose entries are listed in reverse of the order Firebase returns them, and the first
 * entry of that list is played.
 */
package in.shopview.surajkundmelaview;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.shopview.surajkundmelaview.adapters.LiveVideoAdapter;
import in.shopview.surajkundmelaview.models.LiveVideo;

import java.util.ArrayList;

/**
 * The live videos of the Realtime Database's LiveVideos, newest first; plays the "url" extra's
 * iframe HTML, or the newest video when it is "-1" or missing.
 */
public class VideoActivity extends BaseActivity {

    private WebView webView;
    private ArrayList<LiveVideo> liveVideos = new ArrayList<>();
    private LiveVideoAdapter liveVideoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ((TextView) findViewById(R.id.titlescreen)).setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        liveVideoAdapter = new LiveVideoAdapter(this, liveVideos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(liveVideoAdapter);

        final String url = getIntent().getStringExtra("url");
        final boolean playNewest = url == null || url.equals("-1");
        if (!playNewest) {
            changePlayVideo(url);
        }
        // A single read rather than a live listener, so videos added while the screen is open do
        // not appear.
        FirebaseDatabase.getInstance().getReference("LiveVideos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                liveVideos.clear();
                for (DataSnapshot video : snapshot.getChildren()) {
                    // Inserting each child at index 0 reverses the snapshot order, so children A,
                    // B, C become C, B, A.
                    liveVideos.add(0, video.getValue(LiveVideo.class));
                }
                liveVideoAdapter.notifyDataSetChanged();
                // Runs only when no url was passed, and only if the node held at least one video.
                if (playNewest && !liveVideos.isEmpty()) {
                    changePlayVideo(liveVideos.get(0).getUrl());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void changePlayVideo(String html) {
        // The argument is HTML markup, not an address, and is loaded as the page itself.
        webView.loadData(html, "text/html", "UTF-8");
    }
}
