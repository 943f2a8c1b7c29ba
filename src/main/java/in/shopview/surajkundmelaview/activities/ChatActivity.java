/*
 * Runs a chat between the signed-in customer and one store, stored in a Firestore collection named
 * from both ids and shown in a chatkit list. Outgoing messages (typed, replied from a
 * notification, automated, or carrying an uploaded image URL) are only written to Firestore. They
 * reach the screen through the snapshot listener, and a shared list of seen message ids stops
 * duplicates. History loads newest first, and only after it arrives is the live listener attached.
 * Each open merges the customer's fields into a chat info document, and customer messages trigger
 * an FCM notification to the store's fetched device token.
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

/**
 * Each instance holds one chat; chatIdentifier, db and the seen-id list are set in onCreate before
 * any Firestore callback reads them.
 */
public class ChatActivity extends BaseActivity {

    // firestore based implementation
    private MessagesListAdapter<ChatMessage> adapter;
    private MessageInput messageInput;
    private MessagesList messagesList;
    private TextView sellerName;
    private SimpleDraweeView sellerImage;
    private String TAG = ChatActivity.class.getSimpleName();
    private String artist_id;
    private FirebaseFirestore db;
    /**
     * Ids of every message already given to the adapter, filled by getChatMessage and
     * addServerMessageToUi; it is checked before each live insert because every snapshot event
     * carries the whole collection.
     */
    private List<String> addedMessageIds;
    /**
     * Store id, an underscore, then customer id: store 42 and customer 7 give "42_7". It names
     * both the message collection under Chats/LIVE and the chat info document.
     */
    private String chatIdentifier;
    private String chatInfoCollectionName;
    /**
     * Collection holding one device token document per store, keyed by store id.
     */
    private String targetDeviceTokenInfo;
    /**
     * Filled asynchronously by getTargetDeviceToken from the deviceToken field; sendNotification
     * passes whatever value it holds when a message is saved.
     */
    private String targetDeviceToken;
    private ChatInfo chatInfo;
    /**
     * Request codes told apart in onActivityResult; any code other than these three, such as the
     * camera's 951, falls to the camera branch.
     */
    private int LOGIN_REQUEST = 100;
    private int SELECT_PHOTO = 101;
    /**
     * Set by openCamera and read back when the camera result returns, to rebuild the saved file
     * path.
     */
    private String image_name;
    /**
     * Lets onResume post the welcome message at most once per activity instance.
     */
    private boolean dummyChatStarted = false;
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 200;
    private int PICKER_REQUEST_CODE = 102;
    /**
     * Registered only after history loads, in getNewMessages, and removed in onDestroy.
     */
    private ListenerRegistration messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_chat);
        // Without a stored customer id the login screen comes first, and the chat starts once it
        // returns signed in.
        checkLogIn();
        // Every later step builds ids from the customer id, so nothing is set up while it is "-1".
        if(getCustomerId().equalsIgnoreCase("-1")) return;
        // Order matters: initParams sets artist_id and db for setChatIdentifier, and views and
        // adapter must exist before the Firestore callbacks started below fill them.
        initParams();
        setChatIdentifier();
        initViews();
        setMessageInput();
        setMessageList();
        getMessageHistory();
        getChatInfo();
        getTargetDeviceToken();
        // Notification inline replies are read only on API 26 and up, here and in onNewIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleIntent();
        }
        checkAutomatedMessage();

    }

    /**
     * Each getter reads one stored customer field; an id of "-1" is treated throughout as signed
     * out.
     */
    private String getCustomerId(){
        return GlobalMethods.getCustomerField(this, "customer_id");
    }

    private String getCustomerName(){
        return GlobalMethods.getCustomerField(this, "full_name");
    }

    private String getCustomerImage(){
        return GlobalMethods.getCustomerField(this, "profile_image_url");
    }

    private void checkLogIn(){
        if(getCustomerId().equalsIgnoreCase("-1"))
        startActivityForResult(new Intent(this, JoinScreen.class), LOGIN_REQUEST);
    }

    private void initParams(){
        // Throws if the intent carries no extras; artist_id is the store id that keys the chat,
        // the chat info and the token lookup.
        artist_id = getIntent().getExtras().getString("artist_id");
        db = FirebaseFirestore.getInstance();
        addedMessageIds = new ArrayList<>();
        chatInfo = new ChatInfo();
        chatInfo.setCustomerId(getCustomerId());
        chatInfo.setStoreId(artist_id);
    }

    private void initViews(){
        messageInput = findViewById(R.id.input);
        messagesList = findViewById(R.id.messagesList);
        sellerName = findViewById(R.id.sellerName);
        sellerImage = findViewById(R.id.sellerImage);
    }

    private void checkAutomatedMessage(){
        // The extra is removed after sending so that the same intent, which recreate() keeps, does
        // not send it again.
        if(getIntent().getExtras().getString("automatedMessage")!=null){
            sendNewMessage(getIntent().getExtras().getString("automatedMessage"));
            getIntent().removeExtra("automatedMessage");
        }
    }

    private void setChatIdentifier(){
        chatIdentifier = artist_id+"_"+getCustomerId();
        // Collection names are fixed to the LIVE set; the message path also uses the fixed
        // document "LIVE" under Chats.
        chatInfoCollectionName = "ChatInfo_LIVE";
        targetDeviceTokenInfo = "deviceTokensStoresLIVE";
    }

    /**
     * Sets the input, attachment and typing listeners.
     */
    private void setMessageInput(){
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // The text is sent first, so a slash command is stored as a normal message before
                // handleQueryMessage sees it. Returning true lets the input clear.
                sendNewMessage(input.toString());
                if(input.toString().startsWith("/")){
                    handleQueryMessage(input.toString());
                }
                return true;
            }
        });
        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                // Opens the picker directly when camera and storage permission are both held,
                // otherwise requests them first.
                checkCameraAndStoragePermissions();
            }
        });
        messageInput.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {
            }

            @Override
            public void onStopTyping() {
            }
        });
    }

    /**
     * Inits the list and sets the adapter.
     */
    private void setMessageList(){
        adapter = new MessagesListAdapter<>("cus_"+getCustomerId(), new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload) {
                // Glide loads both avatars and message images by URL into the given view.
                Glide.with(ChatActivity.this).load(url).into(imageView);
            }
        });
        messagesList.setAdapter(adapter);
    }

    /**
     * Handles input from EditText
     * @param message - input
     */
    private void sendNewMessage(String message){
        // The empty image URL is what getChatMessage and addServerMessageToUi read as "no image".
        // The message is not added to the adapter here; it arrives back through the snapshot
        // listener.
        ChatMessage chatMessage = new ChatMessage();
        Author author = new Author();
        author.setId("cus_"+getCustomerId());
        author.setName(getCustomerName());
        author.setAvatar(getCustomerImage());
        chatMessage.setId(getNewMessageId());
        chatMessage.setCreatedAt(Calendar.getInstance().getTime());
        chatMessage.setText(message);
        chatMessage.setImageUrl("");
        chatMessage.setAuthor(author);
        uploadMessageToFirebase(chatMessage, true);
    }

    /**
     * Sends a message containing an uploaded image
     * @param imageUrl - image url
     */
    private void sendNewImageMessage(String imageUrl){
        // Same shape as sendNewMessage, but with empty text and the Cloudinary URL as the image.
        ChatMessage chatMessage = new ChatMessage();
        Author author = new Author();
        author.setId("cus_"+getCustomerId());
        author.setName(getCustomerName());
        author.setAvatar(getCustomerImage());
        chatMessage.setId(getNewMessageId());
        chatMessage.setCreatedAt(Calendar.getInstance().getTime());
        chatMessage.setText("");
        chatMessage.setImageUrl(imageUrl);
        chatMessage.setAuthor(author);
        uploadMessageToFirebase(chatMessage, true);
    }

    /**
     * Uploads message  to firebase firestore
     */
    private void uploadMessageToFirebase(ChatMessage chatMessage, boolean sednNotification) {
        // Copies the message into the flat Firestore model. The timestamp is stored as epoch
        // milliseconds, which history orders by and which the reading side turns back into a Date.
        ServerChat serverChat = new ServerChat();
        serverChat.setMessageId(chatMessage.getId());
        serverChat.setText(chatMessage.getText());
        serverChat.setUrl(chatMessage.getImageUrl());
        serverChat.setAuthorId(chatMessage.getAuthor().getId());
        serverChat.setAuthorImage(chatMessage.getAuthor().getAvatar());
        serverChat.setAuthorName(getCustomerName());
        serverChat.setAuthorImage(chatMessage.getAuthor().getAvatar());
        serverChat.setTimestamp(chatMessage.getCreatedAt().getTime());
        // Used only to format the creation time sent in the notification body.
        final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm aa");

// Add a new document with a generated ID
        db.collection("Chats").document("LIVE").collection(chatIdentifier)
                .add(serverChat)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // The notification goes out only after Firestore accepts the write, and
                        // only when the caller asked for it; system messages pass false.
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        if(sednNotification) {
                            sendNotification(getCustomerName(), serverChat.getText(),
                                    dateFormat.format(chatMessage.getCreatedAt()), serverChat.getUrl());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed write is only logged, so the message never appears in the list.
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }

    /**
     * Gets new messages and adds to list
     */
    private void getNewMessages(){
        // The snapshot listener is attached only after this one-shot read of the collection
        // succeeds.
        db.collection("Chats").document("LIVE").collection(chatIdentifier).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        messagesListener = db.collection("Chats").document("LIVE").collection(chatIdentifier)
                                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                    @Override
                                    public void onEvent(@Nullable QuerySnapshot value,
                                                        @Nullable FirebaseFirestoreException e) {
                                        if (e != null) {
                                            Log.w(TAG, "Listen failed.", e);
                                            return;
                                        }
                                        // Each event lists the whole collection, not only changes,
                                        // so addServerMessageToUi relies on the seen ids to skip
                                        // messages already shown.
                                        for (QueryDocumentSnapshot doc : value) {
                                            ServerChat serverChat = doc.toObject(ServerChat.class);
                                            addServerMessageToUi(serverChat);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Gets messages from firestore
     */
    private void getMessageHistory(){
        // Read newest first; with reverse false, addToEnd takes the list in this order behind what
        // is already shown.
        db.collection("Chats").document("LIVE").collection(chatIdentifier)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<ChatMessage> messages = new ArrayList<>();
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            ServerChat serverChat = document.toObject(ServerChat.class);
                            messages.add(getChatMessage(serverChat));
                        }
                        addMessageHistory(messages);
                        // The live listener starts only after history is in the adapter and its
                        // ids are recorded, which keeps history from being added a second time.
                        getNewMessages();
                    }
                });
    }

    /**
     * Adds message history to list
     */
    private void addMessageHistory(List<ChatMessage> messages){
        adapter.addToEnd(messages, false);
    }

    /**
     * Returns ChatMessage from ServerChat obj
     */
    private ChatMessage getChatMessage(ServerChat serverChat){
        ChatMessage message = new ChatMessage();
        Author author = new Author();
        author.setId(serverChat.getAuthorId());
        author.setName(serverChat.getAuthorName());
        author.setAvatar(serverChat.getAuthorImage());
        message.setId(serverChat.getMessageId());
        message.setCreatedAt(new Date(serverChat.getTimestamp()));
        message.setText(serverChat.getText());
        // An empty stored URL leaves the image unset, so the message shows as text only.
        if(!serverChat.getUrl().isEmpty()) {
            message.setImageUrl(serverChat.getUrl());
        }
        message.setAuthor(author);
        // Recording the id here is what lets the live listener skip this history message.
        addedMessageIds.add(serverChat.getMessageId());
        return message;
    }

    /***
     * Adds new serverChat to adapter list
     */
    private void addServerMessageToUi(ServerChat serverChat){
        // Seen ids cover both history and earlier live events, so each message id reaches the
        // adapter once.
        if(!addedMessageIds.contains(serverChat.getMessageId())) {
            ChatMessage message = new ChatMessage();
            Author author = new Author();
            author.setId(serverChat.getAuthorId());
            author.setAvatar(serverChat.getAuthorImage());
            author.setName(serverChat.getAuthorName());
            message.setId(serverChat.getMessageId());
            if(!serverChat.getUrl().isEmpty()) {
                message.setImageUrl(serverChat.getUrl());
            }
            message.setCreatedAt(new Date(serverChat.getTimestamp()));
            message.setText(serverChat.getText());
            message.setAuthor(author);
            addedMessageIds.add(serverChat.getMessageId());
            // New arrivals go to the start, the newest end of the chatkit list, and true scrolls
            // to them.
            adapter.addToStart(message, true);
        }
    }

    /**
     * Generates new random id
     */
    private String getNewMessageId(){
        // A random UUID without hyphens and in upper case, giving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    private String getDeviceToken(){
        return GlobalMethods.getFromSharedPreferences(this, "FCMDeviceToken");
    }

    /**
     * Gets Chat Info object from database.
     */
    private void getChatInfo() {
        // Every outcome (found, missing or failed) ends in setChatInfo, so the customer fields are
        // written back each time the chat opens.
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
                                // The stored document supplies the seller name and image shown in
                                // the header.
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

    private void setChatInfo(){
        // Customer id, name, picture and FCM token are taken from local storage each time before
        // the merge write, so the stored document follows any change to them.
        chatInfo.setCustomerId(getCustomerId());
        chatInfo.setCustomerDeviceToken(getDeviceToken());
        chatInfo.setStoreId(artist_id);
        chatInfo.setCustomerName(getCustomerName());
        chatInfo.setCustomerImage(getCustomerImage());
        db.collection(chatInfoCollectionName).document(chatIdentifier).set(chatInfo, SetOptions.merge());
        if(chatInfo!=null){
            sellerName.setText(chatInfo.getSellerName());
            sellerImage.setImageURI(chatInfo.getSellerImage());
        }
    }

    /**
     * Gets the deviceToken of target device
     */
    private void getTargetDeviceToken(){
        db.collection(targetDeviceTokenInfo).document(artist_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                // Throws if the document lacks a deviceToken field; a missing
                                // document only logs and leaves the token unchanged.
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
     * Sends FCM Notification
     * @param params sender name, text, formatted date and image url
     */
    private void sendNotification(String...params){
        // params must hold four values in order: sender name, text, formatted time and image URL;
        // fewer throws on indexing.
        Api service = RetrofitHelper.getRetrofit().create(Api.class);
        // One AppNotification object fills both parts of the request, which is addressed to
        // targetDeviceToken.
        AppNotification app = new AppNotification(chatInfo.getCustomerId(),params[0], params[1],
                params[2],params[3],"yes", getCustomerId());
        service.sendNotification(new NotificationRequest(app, app, targetDeviceToken)).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                // The response is only logged; a failure prints its trace and is not retried.
                Log.d(ChatActivity.class.getSimpleName(),response.raw().toString());
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void onAttachClick(){
        // The picker allows one image with its camera tile enabled, and its result returns under
        // PICKER_REQUEST_CODE.
        new GligarPicker().limit(1).disableCamera(false).cameraDirect(false)
                .requestCode(PICKER_REQUEST_CODE).withActivity(this).show();
    }

    private void openGallery(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    private void openCamera(){
        try {
            // The name comes from the current time in milliseconds; the camera result branch looks
            // for this name plus ".jpg" inside the .MelaView folder passed here.
            image_name = "image_" + String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(ChatActivity.this, CameraActivity.class);
            intent.putExtra("imagePath", getExternalFilesDir(null).getAbsolutePath() + "/.MelaView");
            intent.putExtra("imageName", image_name);
            intent.putExtra("megapixels", "4.0");
            startActivityForResult(intent, 951);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkCameraAndStoragePermissions(){
        if(ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
            onAttachClick();
        }else{
            ActivityCompat.requestPermissions(ChatActivity.this,new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode){
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // Indexes 0 and 1 follow the requested array, camera then storage; both must be
                // granted before the picker opens.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    onAttachClick();
                }
                break;
            default:
                break;
        }
    }

    private void uploadImage(String path) {

        // Shown after dispatch and dismissed on success, error or reschedule, so it covers the
        // whole upload.
        final CustomDialog dialog = new CustomDialog(ChatActivity.this);

        Transformation t = new Transformation();
        t.quality("auto");
        t.fetchFormat("auto");
        MediaManager.get().url().transformation(t).generate("pond_reflect.jpg");

        MediaManager.get().upload(path).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                double progress = (double) bytes / totalBytes;
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                dialog.dismiss();
                //here we get 'url' after uploading image
                try {
                    // The upload result's "url" becomes an image message; a missing key throws, is
                    // caught, and nothing is sent.
                    String url = resultData.get("url").toString();
                    sendNewImageMessage(url);
                    // The camera's own file under .MelaView is deleted only after a successful upload
                    // and after the image message has been sent; a picked photo stays.
                    try {
                        File file = new File(path);
                        if (file.exists() && path.startsWith(getExternalFilesDir(null).getAbsolutePath()+"/.MelaView/"))
                            file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                dialog.dismiss();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                dialog.dismiss();
            }

        }).dispatch();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Only an intent with a "fromList" extra posts the welcome message; missing extras
            // throw and are swallowed.
            if (getIntent().getExtras().getString("fromList") != null)
                handleAutomatedMessage();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result ends here except for login, where a cancel must still close the screen.
        if(resultCode!=Activity.RESULT_OK && requestCode!=LOGIN_REQUEST){
            return;
        }
        // The picker result takes only the first path, matching the picker's limit(1).
        if(requestCode==PICKER_REQUEST_CODE){
            String[] imagePath = data.getExtras().getStringArray("images");

            uploadImage(imagePath[0]);
        }else if(requestCode==LOGIN_REQUEST){
            if(resultCode== Activity.RESULT_OK){
                // The chat, its identifier, listeners and chat info start again as the signed-in customer.
                recreate();
            }else{
                // Without signing in there is no customer id to build the chat from, so the screen
                // closes.
                finish();
            }
        }else if(requestCode==SELECT_PHOTO){
            if(resultCode== Activity.RESULT_OK){
                try {
                    Uri image = data.getData();

                    // The upload takes a file path, so the picked content URI is resolved through
                    // MediaStore's DATA column.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = ChatActivity.this.getContentResolver().query(image, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    uploadImage(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                    cursor.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            if(resultCode== Activity.RESULT_OK){
                try {
                    // Any other request code, the camera's included, rebuilds the file path from
                    // image_name as set in openCamera.
                    uploadImage(getExternalFilesDir(null).getAbsolutePath()+"/.MelaView/"+image_name+".jpg");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleAutomatedMessage(){
        // Requires a signed-in customer and runs once per activity instance, even though onResume
        // calls it on every resume.
        if(!getCustomerId().equalsIgnoreCase("-1") && !dummyChatStarted) {
            addWelcomeMessage();
            dummyChatStarted = true;
        }
    }

    /**
     * Posted under a "sys_" author and saved without notifying the store; it appears through the
     * live listener like any other message.
     */
    private void addWelcomeMessage(){
        String id = getNewMessageId();
        if(!addedMessageIds.contains(id)) {
            ChatMessage chatMessage = new ChatMessage();

            Author author = new Author();
            author.setId("sys_" + getCustomerId());
            author.setName("System");
            author.setAvatar("");

            chatMessage.setId(id);
            chatMessage.setImageUrl("");
            chatMessage.setCreatedAt(Calendar.getInstance().getTime());
            chatMessage.setText(getWelcomeMessage());
            chatMessage.setAuthor(author);

            uploadMessageToFirebase(chatMessage, false);
        }

    }

    /**
     * Same as addWelcomeMessage, but with caller-given text.
     */
    private void addQueryResponse(String message){
        String id = getNewMessageId();
        if(!addedMessageIds.contains(id)) {
            ChatMessage chatMessage = new ChatMessage();

            Author author = new Author();
            author.setId("sys_" + getCustomerId());
            author.setName("System");
            author.setAvatar("");

            chatMessage.setId(id);
            chatMessage.setImageUrl("");
            chatMessage.setCreatedAt(Calendar.getInstance().getTime());
            chatMessage.setText(message);
            chatMessage.setAuthor(author);

            uploadMessageToFirebase(chatMessage, false);
        }
    }

    private String getWelcomeMessage(){
        // The store name comes from the "store_name" intent extra; a missing extra is written as
        // "null" in the text.
        return "Welcome to "+getIntent().getExtras().getString("store_name")+".\nType /Orders for last 5 Orders";
    }

    private void handleQueryMessage(String query){
        if(query.equalsIgnoreCase("/Orders")){
        }else if(query.startsWith("/Details")){
            if(query.contains("#")) {
                StringTokenizer tokens = new StringTokenizer(query, "#");
                tokens.nextToken(); // this is /Details
                if(tokens.hasMoreTokens()) tokens.nextToken();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets handleIntent and later getIntent calls read the new extras.
        setIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleIntent();
        }
    }

    public void onCloseClick(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops Firestore updates; the field is still null if history never loaded, hence the
        // check.
        if(messagesListener!=null) messagesListener.remove();
    }

    private void handleIntent(){
        try{
            Intent i = getIntent();
            // Text typed into the notification's inline reply under "key_text_reply" is sent as a
            // normal customer message.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(i);
            if (remoteInput != null) {
                String replyText = remoteInput.getCharSequence("key_text_reply").toString();
                sendNewMessage(replyText);
            }

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id arrived as a string extra; a missing or
            // non-numeric id throws and is swallowed with any other failure here.
            manager.cancel(Integer.parseInt(i.getExtras().getString("notification_id")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
