/*
 * Shows the chat conversations of the signed-in user, who is either an artist or a customer. On
 * create it may open the login screen, reads the role from shared preferences, attaches a
 * ChatListAdapter to a shared ChatInfo list, and opens a Firestore snapshot listener on the whole
 * chat collection. Each snapshot is filtered on the device by store id or customer id. New matches
 * are appended to the shared list, which the adapter reads. onDestroy removes the stored listener,
 * and a login screen that returns anything but RESULT_OK closes this screen too.
 */
package in.shopview.surajkundmelaview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.JoinScreen;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.adapters.ChatListAdapter;
import in.shopview.surajkundmelaview.chat.ChatInfo;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;

public class ChatListActivity extends BaseActivity {

    private FirebaseFirestore db;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ArrayList<ChatInfo> chatInfos;
    private ChatListAdapter chatListAdapter;
    /**
     * Set once in onCreate and passed to the adapter; it chooses the field loadChats filters on
     * and which party each row shows.
     */
    private boolean isArtist = false;
    private String artistId;
    /**
     * Request code that links the login screen's result back to onActivityResult.
     */
    private int LOGIN_REQUEST = 100;
    /**
     * Kept so onDestroy can detach the Firestore listener; loadChats sets it before onCreate
     * returns.
     */
    private ListenerRegistration chatsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);
        // detect artist and customer here by sharedPreferences

        checkLogIn();
        // startActivityForResult does not block, so the role check and listener setup run while
        // the login screen is still open. A profile value of "-1" marks a non-artist, whose target
        // artist id must then come from the "artist_id" intent extra.
        if(GlobalMethods.getFromSharedPreferences(this,"artistIdProfile").equalsIgnoreCase("-1")){
            // It is not Artist
            artistId = getIntent().getExtras().getString("artist_id");
            isArtist = false;
        } else {
            // It is Artist
            artistId = GlobalMethods.getFromSharedPreferences(this,"artistIdProfile");
            isArtist = true;
        }

        // Views must be found before the adapter is attached and before loadChats, whose callback
        // hides progressBar.
        initViews();
        chatInfos = new ArrayList<>();
        chatListAdapter = new ChatListAdapter(this,chatInfos,isArtist);
        recyclerView.setAdapter(chatListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        loadChats();
    }


    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
    }


    private void checkLogIn() {
        if(GlobalMethods.getCustomerField(this,"customer_id").equalsIgnoreCase("-1")){
            startActivityForResult(new Intent(this,JoinScreen.class),LOGIN_REQUEST);
        }
    }

    private void loadChats() {
        db = FirebaseFirestore.getInstance();
        chatsListener = db.collection("ChatInfo_LIVE")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // Hidden on the first callback whether or not it carries an error, so the
                        // spinner covers only the first load.
                        progressBar.setVisibility(View.GONE);

                        if (e != null) {
                            return;
                        }
                        // A QuerySnapshot holds the whole collection, not just the changes, so
                        // every document is checked again on every update.
                        for(QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            ChatInfo chatInfo = doc.toObject(ChatInfo.class);

                            // contains uses ChatInfo's equals, so a document already shown from an
                            // earlier snapshot is skipped instead of added twice; this loop only
                            // appends entries and never updates or removes them.
                            if(!chatInfos.contains(chatInfo)){
                                if(isArtist){
                                    if(chatInfo.getStoreId().equalsIgnoreCase(artistId)){
                                        chatInfos.add(chatInfo);
                                        chatListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // The customer id is read from storage again for each
                                    // document; a chat is kept only when its customer id matches,
                                    // ignoring case.
                                    if(chatInfo.getCustomerId().equalsIgnoreCase(GlobalMethods.getCustomerField(ChatListActivity.this,"customer_id"))){
                                        chatInfos.add(chatInfo);
                                        chatListAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == LOGIN_REQUEST){
           // Leaving the login screen without success also ends this screen, because the customer
           // filter depends on a stored customer id.
           if(resultCode != RESULT_OK){
               finish();
           }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the snapshot listener so later Firestore events no longer reach this activity's
        // list and views.
        chatsListener.remove();
    }
}
