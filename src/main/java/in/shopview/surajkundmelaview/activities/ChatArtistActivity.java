/*
 * Runs one chat between the signed-in stall account and a single customer, stored in Firestore
 * under Chats/LIVE in a collection named after the artist and customer ids. onCreate builds the
 * ids, views, input box and ChatKit adapter, then loads the history newest first and only after
 * that attaches a live snapshot listener. addedMessageIds is shared between the two loads so no
 * message is shown twice. Outgoing text and images are written to Firestore and then announced to
 * the customer through a Retrofit push call. Images come from a picker, are uploaded to
 * Cloudinary, and their URL is sent as an image message.
 */
package in.shopview.surajkundmelaview.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.opensooq.supernova.gligar.GligarPicker;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import in.shopview.surajkundmelaview.BaseActivity;
import in.shopview.surajkundmelaview.CameraActivity;
import in.shopview.surajkundmelaview.JoinScreen;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.chat.Author;
import in.shopview.surajkundmelaview.chat.ChatInfo;
import in.shopview.surajkundmelaview.chat.ChatMessage;
import in.shopview.surajkundmelaview.chat.ServerChat;
import in.shopview.surajkundmelaview.interfaces.Api;
import in.shopview.surajkundmelaview.retrofit.RetrofitHelper;
import in.shopview.surajkundmelaview.retrofit.models.AppNotification;
import in.shopview.surajkundmelaview.retrofit.models.FCMResponse;
import in.shopview.surajkundmelaview.retrofit.models.NotificationRequest;
import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatArtistActivity extends BaseActivity {

    private String TAG = ChatArtistActivity.class.getSimpleName();

    private MessagesList messagesList;
    private MessageInput messageInput;
    private SimpleDraweeView sellerImage;
    private TextView sellerName;

    /**
     * Built with sender id "art_"+artist_id, so ChatKit draws messages whose author id matches
     * that value as outgoing and all others as incoming.
     */
    private MessagesListAdapter<ChatMessage> adapter;
    private FirebaseFirestore db;
    /**
     * Starts as a placeholder holding only the customer and store ids, and is replaced once
     * getChatInfo's read completes.
     */
    private ChatInfo chatInfo;
    /**
     * Ids of messages already on screen. getChatMessage fills it for history and
     * addServerMessageToUi for live messages, and addServerMessageToUi checks it before adding
     * anything.
     */
    private List<String> addedMessageIds;

    private String artist_id;
    /**
     * chatIdentifier names both the message collection under Chats/LIVE and the document in the
     * chat info collection.
     */
    private String chatIdentifier, chatInfoCollectionName;

    /**
     * targetDeviceToken is filled asynchronously by getTargetDeviceToken from the token collection
     * named in targetDeviceTokenInfo.
     */
    private String targetDeviceToken, targetDeviceTokenInfo;
    /**
     * These request codes let onActivityResult tell login, gallery and picker results apart; the
     * camera launch uses the literal 951 instead.
     */
    private int LOGIN_REQUEST = 100;
    private int SELECT_PHOTO = 101;
    /**
     * Makes the welcome message post at most once per activity instance, even though onResume runs
     * on every return to the screen.
     */
    private boolean dummyChatStarted = false;

    private int PICKER_REQUEST_CODE=102;
    /**
     * Set by openCamera and read back in onActivityResult to rebuild the captured file's path.
     */
    private String image_name;
    /**
     * Registered in getNewMessages and removed in onDestroy.
     */
    private ListenerRegistration messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_chat);

        // Without a stored customer id the login screen comes first, and the chat starts once it
        // returns signed in.
        checkLogIn();
        if(GlobalMethods.getCustomerField(this,"customer_id").equalsIgnoreCase("-1")) return;
        // Order matters here: setChatIdentifier needs the artist_id that initParams reads, and
        // getMessageHistory's callback writes into the adapter that setMessageList creates.
        initParams();
        setChatIdentifier();
        initViews();
        setMessageInput();
        setMessageList();
        getMessageHistory();
        getChatInfo();
        getTargetDeviceToken();

        // handleIntent posts an inline notification reply and cancels the notification; it runs
        // only on Android O and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            handleIntent();
        }
        // Runs last because sending needs db and chatIdentifier, which are set above.
        checkAutomatedMessage();
    }


    /**
     * The customer id comes from the launching intent and so names the other party. Name and image
     * below come from the signed-in account's stored fields and describe this side.
     */
    private String getCustomerId()
    {
        Bundle bundle=getIntent().getExtras();
        return bundle.getString("customer_id");
    }

    private String getCustomerName()
    {
        return GlobalMethods.getCustomerField(this,"full_name");
    }

    private String getCustomerImage()
    {
        return GlobalMethods.getCustomerField(this,"profile_image_url");
    }

    private void checkLogIn()
    {
        // The signed-in user here is the stall's own account; without one, it signs in first.
        if(GlobalMethods.getCustomerField(this,"customer_id").equalsIgnoreCase("-1"))
        {
            startActivityForResult(new Intent(this, JoinScreen.class),LOGIN_REQUEST);
        }
    }

    private void initParams()
    {
        Bundle bundle=getIntent().getExtras();
        artist_id = bundle.getString("artist_id");
        db = FirebaseFirestore.getInstance();
        addedMessageIds = new ArrayList<>();
        chatInfo = new ChatInfo();
        chatInfo.setCustomerId(getCustomerId());
        chatInfo.setStoreId(artist_id);

    }

    private void initViews()
    {
        messageInput = findViewById(R.id.input);
        messagesList = findViewById(R.id.messagesList);
        sellerName = findViewById(R.id.sellerName);
        sellerImage = findViewById(R.id.sellerImage);
    }

    /**
     * Sends a preset message passed in by the caller. Removing the extra afterwards stops a later
     * read of the same intent, such as after recreate(), from sending it a second time.
     */
    private void checkAutomatedMessage()
    {
        Bundle bundle=getIntent().getExtras();
        if(bundle.getString("automatedMessage")!=null)
        {
            sendNewMessage(bundle.getString("automatedMessage"));
            getIntent().removeExtra("automatedMessage");
        }
    }

    private void setChatIdentifier()
    {
        // The identifier must match what the customer side (ChatActivity) uses for the same chat
        // pair; changing its format splits existing conversations.
        chatIdentifier=artist_id+"_"+getCustomerId();

        chatInfoCollectionName="ChatInfo_LIVE";
        targetDeviceTokenInfo="deviceTokensStoresLIVE";
    }

    /**
     * onSubmit sends every input as a chat message first; input starting with "/" then also goes
     * to handleQueryMessage. Returning true tells ChatKit the input was accepted, so the box is
     * cleared.
     */
    private void setMessageInput() {
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                sendNewMessage(input.toString());
                if(input.toString().startsWith("/"))
                {
                    handleQueryMessage(input.toString());
                }
                return true;
            }
        });

        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // An attachment tap goes through the permission check before any picker opens.
                checkCameraAndStoragePermissions();
            }
        });

        // Both typing callbacks are empty, so typing produces no indicator.
        messageInput.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {

            }

            @Override
            public void onStopTyping() {

            }
        });
    }

    private void setMessageList()
    {

        // The image loader uses Glide for both avatars and image-message URLs.
        adapter = new MessagesListAdapter<ChatMessage>("art_"+artist_id, new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url,Object payload) {
                Glide.with(ChatArtistActivity.this).load(url).into(imageView);
            }
        });

        messagesList.setAdapter(adapter);
    }

    /**
     * The message is not added to the adapter here. It appears once the snapshot listener sees the
     * new Firestore document, and its generated id becomes the messageId field used for
     * de-duplication.
     */
    private void sendNewMessage(String text)
    {
        ChatMessage message = new ChatMessage();
        Author author = new Author();
        author.setId("art_"+artist_id);
        author.setName(getCustomerName());
        author.setAvatar(getCustomerImage());
        message.setId(getNewMessageId());
        message.setCreatedAt(Calendar.getInstance().getTime());
        message.setText(text);
        message.setImageUrl("");
        message.setAuthor(author);

        uploadMessageToFirebase(message,true);
    }

    /**
     * Same shape as a text message, with empty text and the uploaded URL set as the image.
     */
    private void sendNewImageMessage(String imageUrl)
    {
        ChatMessage message = new ChatMessage();
        Author author = new Author();
        author.setId("art_"+artist_id);
        author.setName(getCustomerName());
        author.setAvatar(getCustomerImage());
        message.setId(getNewMessageId());
        message.setCreatedAt(Calendar.getInstance().getTime());
        message.setText("");
        message.setImageUrl(imageUrl);
        message.setAuthor(author);
        uploadMessageToFirebase(message,true);
    }




    /**
     * Converts the ChatKit message to its stored form, keeping the timestamp as epoch
     * milliseconds. add() gives the document its own generated id, separate from the messageId
     * field. A push goes out only after the write succeeds and only when the flag is true; system
     * messages pass false.
     */
    private void uploadMessageToFirebase(final ChatMessage chatMessage, final boolean sednNotification)
    {
        final ServerChat serverChat = new ServerChat();
        serverChat.setMessageId(chatMessage.getId());
        serverChat.setText(chatMessage.getText());
        serverChat.setUrl(chatMessage.getImageUrl());
        serverChat.setAuthorId(chatMessage.getAuthor().getId());
        serverChat.setAuthorImage(chatMessage.getAuthor().getAvatar());
        serverChat.setAuthorName(getCustomerName());
        serverChat.setAuthorImage(chatMessage.getAuthor().getAvatar());
        serverChat.setTimestamp(chatMessage.getCreatedAt().getTime());

        final DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm aa");

        // Add a new document with a generated ID
        db.collection("Chats").document("LIVE").collection(chatIdentifier)
                .add(serverChat)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        if(sednNotification) {
                            // The notification arguments are positional: sender name, text,
                            // formatted time, then image URL, matching the indexes
                            // sendNotification reads.
                            sendNotification(getCustomerName(), serverChat.getText(), sdf.format(chatMessage.getCreatedAt()),serverChat.getUrl());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });

    }

    /**
     * Attaches the live listener inside a one-time read's success callback. Each event carries the
     * whole collection, not just the changes, so addServerMessageToUi filters out ids already
     * shown. For example, if history showed A and B and an event holds A, B and C, only C is
     * added.
     */
    private void getNewMessages()
    {
        db.collection("Chats").document("LIVE").collection(chatIdentifier)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        messagesListener = db.collection("Chats").document("LIVE").collection(chatIdentifier)
                                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                    @Override
                                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                                        if (e != null) {
                                            Log.w(TAG, "Listen failed.", e);
                                            return;
                                        }
                                        for (QueryDocumentSnapshot document : value) {
                                            ServerChat serverChat = document.toObject(ServerChat.class);
                                            addServerMessageToUi(serverChat);
                                        }

                                    }
                                });
                    }
                });

    }

    /**
     * Reads the whole conversation newest first, which is the order ChatKit's addToEnd expects for
     * older messages. getNewMessages starts only after these ids are recorded, so the listener's
     * first full snapshot adds nothing already on screen.
     */
    private void getMessageHistory()
    {

        db.collection("Chats").document("LIVE").collection(chatIdentifier)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        ServerChat serverChat;
                        List<ChatMessage> chatMessages = new ArrayList<>();
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            serverChat = document.toObject(ServerChat.class);
                            chatMessages.add(getChatMessage(serverChat));
                        }
                        addMessageHistory(chatMessages);
                        getNewMessages();
                    }
                });

    }

    private void addMessageHistory(List<ChatMessage> chatMessages)
    {
        adapter.addToEnd(chatMessages, false);
    }

    /**
     * Besides converting the message, this records its id in addedMessageIds. An empty url leaves
     * the image unset, so the entry renders as text.
     */
    private ChatMessage getChatMessage(ServerChat serverChat)
    {
        ChatMessage message = new ChatMessage();
        Author author = new Author();
        author.setId(serverChat.getAuthorId());
        author.setName(serverChat.getAuthorName());
        author.setAvatar(serverChat.getAuthorImage());
        message.setId(serverChat.getMessageId());
        message.setCreatedAt(new Date(serverChat.getTimestamp()));
        message.setText(serverChat.getText());
        if(!serverChat.getUrl().isEmpty())
        {
            message.setImageUrl(serverChat.getUrl());
        }
        message.setAuthor(author);
        addedMessageIds.add(serverChat.getMessageId());

        return message;
    }

    /**
     * addToStart with scroll true places the message at the newest end of the list and scrolls to
     * it. The id is recorded before adding, so a repeated event cannot add it twice.
     */
    private void addServerMessageToUi(ServerChat serverChat)
    {
        if(!addedMessageIds.contains(serverChat.getMessageId()))
        {
            ChatMessage message = new ChatMessage();
            Author author = new Author();
            author.setId(serverChat.getAuthorId());
            author.setAvatar(serverChat.getAuthorImage());
            author.setName(serverChat.getAuthorName());
            message.setId(serverChat.getMessageId());
            if(!serverChat.getUrl().isEmpty())
            {
                message.setImageUrl(serverChat.getUrl());
            }
            message.setCreatedAt(new Date(serverChat.getTimestamp()));
            message.setText(serverChat.getText());
            message.setAuthor(author);
            addedMessageIds.add(serverChat.getMessageId());
            adapter.addToStart(message,true);
        }
    }

    /**
     * A random UUID has 36 characters; removing its four hyphens leaves 32 hex digits, which are
     * upper-cased.
     */
    private String getNewMessageId()
    {
        String msgId = UUID.randomUUID().toString().replaceAll("-","");
        msgId = msgId.toUpperCase();
        return msgId;
    }

    /**
     * This device's FCM token, read from shared preferences and stored in chat info as the seller
     * token.
     */
    private String getDeviceToken()
    {
        return GlobalMethods.getFromSharedPreferences(this,"FCMDeviceToken");
    }


    /**
     * Every outcome ends in setChatInfo. An existing document keeps its stored fields, such as the
     * customer's name, image and device token, while a missing document or a failed read starts
     * from an empty ChatInfo.
     */
    private void getChatInfo()
    {
        db.collection(chatInfoCollectionName).document(chatIdentifier)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                chatInfo = document.toObject(ChatInfo.class);
                                setChatInfo();

                            } else {
                                chatInfo = new ChatInfo();
                                setChatInfo();
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                            chatInfo = new ChatInfo();
                            setChatInfo();
                        }
                    }
                });


    }

    /**
     * Writes this side's ids, token, name and image into chatInfo and merges it into the
     * chatIdentifier document. The header then shows the customer's name and image, which exist
     * only if the stored document already held them.
     */
    private void setChatInfo()
    {
        chatInfo.setCustomerId(getCustomerId());
        chatInfo.setSellerDeviceToken(getDeviceToken());
        chatInfo.setStoreId(artist_id);
        chatInfo.setSellerName(getCustomerName());
        chatInfo.setSellerImage(getCustomerImage());

        db.collection(chatInfoCollectionName).document(chatIdentifier).set(chatInfo,SetOptions.merge());

        if(chatInfo!=null)
        {
            sellerName.setText(chatInfo.getCustomerName());
            sellerImage.setImageURI(chatInfo.getCustomerImage());
        }
    }

    /**
     * Reads the deviceToken field of the document keyed by artist_id. A missing document or failed
     * read leaves targetDeviceToken unchanged.
     */
    private void getTargetDeviceToken()
    {
        db.collection(targetDeviceTokenInfo).document(artist_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                targetDeviceToken = document.getData().get("deviceToken").toString();
                            } else {
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                        }
                    }
                });


    }


    /**
     * Builds the push payload from the positional args plus the ids, and passes the same
     * AppNotification in both of the first two request slots. The recipient is chatInfo's customer
     * device token, which is present only after getChatInfo has loaded a stored document. The
     * response is only logged.
     */
    private void sendNotification(String... args)
    {
        Api api = RetrofitHelper.getRetrofit().create(Api.class);
        AppNotification appNotification = new AppNotification(chatInfo.getCustomerId(),args[0],args[1],args[2],args[3],"yes",artist_id);
        NotificationRequest notificationRequest = new NotificationRequest(
                appNotification,appNotification,chatInfo.getCustomerDeviceToken());

        api.sendNotification(notificationRequest).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                Log.d(ChatArtistActivity.class.getSimpleName(),response.raw().toString());
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Opens a one-image picker with the camera option enabled. Its result returns under
     * PICKER_REQUEST_CODE with the chosen paths in the "images" string array.
     */
    private void onAttachClick()
    {
        GligarPicker imagePicker = new GligarPicker();
        imagePicker.limit(1)
                .disableCamera(false)
                .cameraDirect(false)
                .requestCode(PICKER_REQUEST_CODE)
                .withActivity(ChatArtistActivity.this)
                .show();

    }

    /**
     * The gallery result returns under SELECT_PHOTO as a content Uri, which onActivityResult
     * resolves to a file path.
     */
    private void openGallery()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    /**
     * The file name is built from the current time in milliseconds, so captures in separate
     * milliseconds get separate files. CameraActivity saves into .MelaView under the app's
     * external files directory, and the result comes back under code 951.
     */
    private void openCamera()
    {
        try {
            image_name = "image_" + String.valueOf(System.currentTimeMillis());

            Intent intent = new Intent(ChatArtistActivity.this, CameraActivity.class);
            intent.putExtra("imagePath", getExternalFilesDir(null).getAbsolutePath() +
                    "/" + ".MelaView");
            intent.putExtra("imageName", image_name);
            intent.putExtra("megapixels", "4.0");
            startActivityForResult(intent, 951);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 200;

    /**
     * The picker opens only when both camera and storage permissions are already held. Otherwise
     * they are requested together, and the flow continues in onRequestPermissionsResult.
     */
    private void checkCameraAndStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_AND_STORAGE_PERMISSIONS);
        } else {
            onAttachClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Indexes 0 and 1 follow the order of the permissions in the request, camera then
            // storage, and the picker opens only when both were granted.
            case CAMERA_AND_STORAGE_PERMISSIONS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onAttachClick();
                }
                return;
            }
        }
    }

    /**
     * The progress dialog is shown after the upload is dispatched and is dismissed on success,
     * error or reschedule. On success the "url" entry of the result map becomes an image message.
     */
    private void uploadImage(final String file_path)
    {
        final CustomDialog  customDialog= new CustomDialog(ChatArtistActivity.this);

        Transformation transformation = new Transformation();
        transformation.quality("auto");
        transformation.fetchFormat("auto");
        MediaManager.get().url().transformation(transformation).generate("pond_reflect.jpg");


        MediaManager.get().upload(file_path).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                Double progress = (double) bytes/totalBytes;

            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                customDialog.dismiss();
                try {
                    final String url=resultData.get("url").toString();
                    sendNewImageMessage(url);

                    try {
                        // Only the camera's own file under .MelaView is deleted after a successful
                        // upload; a photo picked from the gallery stays.
                        File imageFile = new File(file_path);
                        if(imageFile.exists() && file_path.startsWith(getExternalFilesDir(null).getAbsolutePath()+"/.MelaView/"))
                            imageFile.delete();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                customDialog.dismiss();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                customDialog.dismiss();
            }
        }).dispatch();

        customDialog.show();
    }

    /**
     * A "fromList" extra triggers the welcome message on each resume; dummyChatStarted keeps it to
     * one post. Exceptions from reading the extras are caught and logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Bundle bundle=getIntent().getExtras();
            if(bundle.getString("fromList")!=null)
            {
                handleAutomatedMessage();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only login results pass through when not RESULT_OK, so a cancelled login can reach
        // finish().
        if(resultCode!= Activity.RESULT_OK && requestCode!=LOGIN_REQUEST)
        {
            return;
        }
        // The picker is limited to one image, so only the first path is uploaded.
        if(requestCode==PICKER_REQUEST_CODE) {
            String[] paths = data.getExtras().getStringArray("images");
            uploadImage(paths[0]);
        }
        else if(requestCode==LOGIN_REQUEST)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                // The chat, its listeners and chat info start again as the signed-in user.
                recreate();
            }
            else
            {
                finish();
            }
        }
        else if (requestCode == SELECT_PHOTO) {
            if(resultCode== Activity.RESULT_OK) {
                try {
                    final Uri imageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = cursor.getString(columnIndex);
                    cursor.close();

                    uploadImage(imagePath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }

        else if (resultCode== Activity.RESULT_OK) {
            try {
                String uriPath = getExternalFilesDir(null).getAbsolutePath() +
                        "/" + ".MelaView" + "/" + image_name + ".jpg";
                uploadImage(uriPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips the welcome message when the intent's customer id is "-1", and sets the flag after the
     * first post.
     */
    private void handleAutomatedMessage()
    {
        if(!getCustomerId().equalsIgnoreCase("-1")) {
            if (!dummyChatStarted) {
                addWelcomeMessage();
                dummyChatStarted = true;
            }
        }
    }

    /**
     * Posted under the author id "sys_"+customerId, which differs from the adapter's sender id, so
     * it shows as incoming. It is sent without a push notification.
     */
    private void addWelcomeMessage()
    {
        String messageId = getNewMessageId();
        if(!addedMessageIds.contains(messageId))
        {
            ChatMessage message = new ChatMessage();
            Author author = new Author();
            author.setId("sys_"+getCustomerId());
            author.setName("System");
            author.setAvatar("");
            message.setId(messageId);
            message.setImageUrl("");
            message.setCreatedAt(Calendar.getInstance().getTime());
            message.setText(getWelcomeMessage());
            message.setAuthor(author);

            uploadMessageToFirebase(message,false);
        }


    }

    /**
     * Builds a system reply with the same shape and author as the welcome message, again without a
     * push notification.
     */
    private void addQueryResponse(String responseText)
    {
        String messageId = getNewMessageId();
        if(!addedMessageIds.contains(messageId))
        {
            ChatMessage message = new ChatMessage();
            Author author = new Author();
            author.setId("sys_"+getCustomerId());
            author.setName("System");
            author.setAvatar("");
            message.setId(messageId);
            message.setImageUrl("");
            message.setCreatedAt(Calendar.getInstance().getTime());
            message.setText(responseText);
            message.setAuthor(author);

            uploadMessageToFirebase(message,false);
        }


    }

    /**
     * With a store_name extra of "Stall A", this returns "Welcome to Stall A." followed by a
     * newline and the /Orders hint.
     */
    private String getWelcomeMessage()
    {
        Bundle bundle=getIntent().getExtras();
        String storeName = bundle.getString("store_name");

        return "Welcome to "+storeName+".\nType /Orders for last 5 Orders";
    }

    /**
     * "/Orders" must match in full, ignoring case, while "/Details" is a case-sensitive prefix.
     * For "/Details#42" the tokenizer yields "/Details" and then "42".
     */
    private void handleQueryMessage(String query)
    {
        if(query.equalsIgnoreCase("/Orders"))
        {
        }
        else if(query.startsWith("/Details"))
        {
            if(query.contains("#"))
            {
                StringTokenizer tokenizer = new StringTokenizer(query,"#");
                // The first two '#'-separated tokens are consumed without being used; a query with
                // only one token has no second one to consume.
                tokenizer.nextToken();
                if(tokenizer.hasMoreTokens()) tokenizer.nextToken();
            }
        }
    }

    /**
     * setIntent makes handleIntent and every later getIntent() call read the new notification's
     * extras instead of the launch extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            handleIntent();
        }

    }

    /**
     * Its public View parameter matches the signature an XML android:onClick handler needs.
     */
    public void onCloseClick(View view)
    {
        finish();
    }

    /**
     * Removing the registration stops Firestore snapshot callbacks from reaching this activity
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(messagesListener!=null) messagesListener.remove();
    }

    /**
     * An inline reply stored under "key_text_reply" is sent as a normal message. Then the
     * notification_id extra is parsed and that notification cancelled. A missing extra or a
     * non-numeric id throws, is caught and logged, and skips the cancel.
     */
    private void handleIntent()
    {
        try {
            Intent intent = getIntent();
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                String replyText = remoteInput.getCharSequence("key_text_reply").toString();
                sendNewMessage(replyText);
            }
            String notificationIdStr = intent.getExtras().getString("notification_id");
            int notificationId = Integer.parseInt(notificationIdStr);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
