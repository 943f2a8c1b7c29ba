/*
 * Finishes joining for a user who has already signed in elsewhere, using intent extras to prefill
 * a form of name, email, mobile and picture. A login call for the given username starts at once.
 * If the server answers status 200, the customer is saved as JSON in shared preferences, a
 * Firestore record is written and the activity finishes with RESULT_OK. Otherwise the form stays
 * open: the picture button captures a photo with CameraActivity and uploads it through
 * MediaManager, and the join button sends a registration call. The fields profile_image_url,
 * register_by and username are shared by both network calls and the saved user record.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoinActivity extends BaseActivity {

    private String TAG = JoinActivity.class.getSimpleName();
    /**
     * image_name links onUploadImage, onActivityResult and the upload callback, which each rebuild
     * the same file path from it; profile_image_url starts as the intent extra and may be replaced
     * by the login reply or an upload.
     */
    private String profile_image_url, image_name, register_by, username;
    private SimpleDraweeView profileImage;
    private TextInputEditText fullName, emailId, mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        profileImage = findViewById(R.id.profilePicture);
        fullName = findViewById(R.id.fullName);
        emailId = findViewById(R.id.emailId);
        mobileNumber = findViewById(R.id.mobileNumber);

        // The intent must carry an extras bundle with profile_image_url, full_name, register_by
        // and username; a missing bundle throws here.
        profile_image_url = getIntent().getExtras().getString("profile_image_url");
        profileImage.setImageURI(Uri.parse(profile_image_url));
        fullName.setText(getIntent().getExtras().getString("full_name"));

        register_by = getIntent().getExtras().getString("register_by");
        username = getIntent().getExtras().getString("username");
        Log.e("", "onPhoneLogin: dev7"+username );

        if(register_by.equalsIgnoreCase("mobile")){
            mobileNumber.setText(username);
            if(!mobileNumber.getText().toString().isEmpty()){
                mobileNumber.setVisibility(View.GONE);
            }
        }else{
            emailId.setText(username);
            if(!fullName.getText().toString().isEmpty()){
                fullName.setVisibility(View.GONE);
            }
            if(!emailId.getText().toString().isEmpty()){
                emailId.setVisibility(View.GONE);
            }
        }
        // Login is tried before the user can act, so a known username saves the customer and
        // closes this screen without showing the form in use.
        tryLogin(GlobalData.API_URL + "/sapi/v1/customer-reg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The path is rebuilt from the same directory and
        // image_name passed to CameraActivity, plus ".jpg".
        if(resultCode == RESULT_OK){
            uploadImage(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/"+ image_name +".jpg");
        }
    }

    /**
     * Posts {mod: CUSTOMER_REG, data_arr: {...}} with the current form text, so fields hidden in
     * onCreate still send their prefilled values.
     */
    private void registerUser(final String mUrl) {
        try{
            Log.d(JoinActivity.class.getSimpleName(), "API CALLED");
            final CustomDialog progressDialog = new CustomDialog(this);
            JSONObject params=new JSONObject();
            JSONObject dataArr=new JSONObject();
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            params.put("mod", "CUSTOMER_REG");
            dataArr.put("register_by", register_by);
            dataArr.put("username", username);
            dataArr.put("google_device_id",refreshedToken);
            dataArr.put("email", emailId.getText().toString());
            dataArr.put("mobile", mobileNumber.getText().toString());
            dataArr.put("name", fullName.getText().toString());
            dataArr.put("profile_image", profile_image_url);
            params.put("data_arr",dataArr);
            Log.d(JoinActivity.class.getSimpleName(), "OBJECT CREATED "+params.toString());

            // The request is queued before the dialog is shown; Volley delivers callbacks on the
            // main thread, so dismiss cannot run before the show call below.
            GlobalMethods.getRequestQueue(this).add(
                    new JsonObjectRequest(
                            mUrl,
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d(JoinActivity.class.getSimpleName(), "RESPONSE RECEIVED"+response.toString());
                                        progressDialog.dismiss();
                                        // optString turns the status into text, so both a numeric
                                        // 200 and the string "200" match.
                                        if (response.optString("status").equalsIgnoreCase("200")) {
                                            JSONObject data = response.optJSONObject("data");
                                            // A reply without data or data.success throws here;
                                            // the catch below swallows it, and the dialog is
                                            // already dismissed, so the form stays open with no
                                            // message.
                                            String customer_id = data.optJSONObject("success").optString("customer_id");
                                            JSONObject user = new JSONObject();
                                            user.put(User.CUSTOMER_ID, customer_id);
                                            user.put(User.USERNAME, username);
                                            user.put(User.REGISTER_BY, register_by);
                                            user.put(User.NAME, fullName.getText().toString());
                                            user.put(User.EMAIL, emailId.getText().toString());
                                            user.put(User.MOBILE, mobileNumber.getText().toString());
                                            user.put(User.PROFILE_IMAGE, profile_image_url);
                                            // The user record is stored as one JSON string under
                                            // the key "User", built from the form values rather
                                            // than from the server reply.
                                            GlobalMethods.saveValueInSharedPreferences(JoinActivity.this,
                                                    User.class.getSimpleName(), user.toString());
                                            // The Firestore write is only started here and
                                            // finishes asynchronously; the activity finishes right
                                            // after, without waiting for it.
                                            updateCustomerDetailsOnFirebase();
                                            setResult(RESULT_OK);
                                            finish();
                                        }else{
                                            // Status 406 gets a fixed message; any other status
                                            // shows the server's status_message, which optString
                                            // makes an empty string if the key is absent.
                                            if (response.optString("status").equalsIgnoreCase("406")) {
                                                Toast.makeText(JoinActivity.this,"Already Registered!",
                                                        Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(JoinActivity.this, response.optString("status_message"),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network or HTTP failures are only logged and the dialog
                                    // closed; the user sees no message and can press join again.
                                    Log.d(JoinActivity.class.getSimpleName(), "VOLLEY ERROR"+error.getMessage());
                                    progressDialog.dismiss();
                                }
                            }){
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Both network calls send the same shared API headers.
                            return GlobalMethods.getApiHeaders();
                        }
                    }
            );
            progressDialog.show();
            Log.d(JoinActivity.class.getSimpleName(), "LOADER SHOWN ");
        }catch (Exception ex){
            ex.printStackTrace();
            Log.d(JoinActivity.class.getSimpleName(), "OBJECT ERROR"+ ex.getMessage());
        }
    }

    /**
     * Takes a View so it can be bound as a click handler; it posts to the same endpoint path that
     * onCreate uses for login.
     */
    public void onJoinClick(View view) {
        registerUser(GlobalData.API_URL + "/sapi/v1/customer-reg");
    }

    public void onUploadImage(View view) {
        // A timestamp name keeps captures distinct, e.g. 1700000000000 ms gives
        // image_1700000000000, read back later as image_1700000000000.jpg inside the .MelaView
        // folder.
        image_name = "image_" + String.valueOf(System.currentTimeMillis());
        Intent cameraIntent = new Intent(this, CameraActivity.class);
        cameraIntent.putExtra("imagePath",getExternalFilesDir(null).getAbsolutePath() + "/.MelaView");
        cameraIntent.putExtra("imageName",image_name);
        cameraIntent.putExtra("megapixels","4.0");
        startActivityForResult(cameraIntent, 951);
    }

    /**
     * Uploads the captured file. The dialog is shown after dispatch and closed by whichever of
     * success, error or reschedule fires.
     */
    private void uploadImage(final String imagePath) {
        final CustomDialog dialog = new CustomDialog(this);
        MediaManager.get().upload(imagePath).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {

            }
            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                // Fraction of bytes sent, e.g. 512 of 2048 gives 0.25; a totalBytes of zero yields
                // NaN or infinity.
                Double progress = (double) bytes / totalBytes;
            }
            @Override
            public void onSuccess(String requestId, Map resultData) {
                dialog.dismiss();
                // The returned "url" becomes the picture that registerUser sends; a result map
                // without it throws here, and the dialog is already dismissed.
                profile_image_url = resultData.get("url").toString();
                profileImage.setImageURI(profile_image_url);
                try {
                    // The local capture is deleted only after a successful upload, so a failed
                    // upload leaves the file on disk.
                    File fdelete = new File(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/"+ image_name +".jpg");
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                }catch (Exception ignored){}
            }
            @Override
            public void onError(String requestId, ErrorInfo error) {
                dialog.dismiss();
                Toast.makeText(JoinActivity.this,"Error "+ error.toString(),Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                dialog.dismiss();
                Toast.makeText(JoinActivity.this,"Error "+ error.toString(),Toast.LENGTH_SHORT).show();
            }
        }).dispatch();
        dialog.show();
    }

    /**
     * Posts {mod: CUSTOMER_LOGIN, data_arr: {username, google_device_id}} to the URL the caller
     * passes in. Unlike registerUser, the dialog is shown before the request is built.
     */
    private void tryLogin(final String mUrl) {
        try{
            final CustomDialog progressDialog = new CustomDialog(this);
            progressDialog.show();
            JSONObject params=new JSONObject();
            JSONObject dataArr=new JSONObject();
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            params.put("mod", "CUSTOMER_LOGIN");
            dataArr.put("username", username);
            dataArr.put("google_device_id",refreshedToken);
            params.put("data_arr",dataArr);
            GlobalMethods.getRequestQueue(this).add(
                    new JsonObjectRequest(
                            mUrl,
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try{
                                        progressDialog.dismiss();
                                        // Only status 200 is handled. Any other status, such as an
                                        // unknown username, just closes the dialog and leaves the
                                        // join form for the user.
                                        if (response.optString("status").equalsIgnoreCase("200")) {
                                            // Name, email and mobile come from the server reply
                                            // here, not from the form, unlike in registerUser.
                                            JSONObject success = response.optJSONObject("data").optJSONObject("success");
                                            String customer_id = success.optString("customer_id");
                                            JSONObject obj = new JSONObject();
                                            obj.put(User.CUSTOMER_ID, customer_id);
                                            obj.put(User.USERNAME, username);
                                            obj.put(User.REGISTER_BY, register_by);
                                            obj.put(User.NAME, success.optString("name"));
                                            obj.put(User.EMAIL, success.optString("email"));
                                            obj.put(User.MOBILE, success.optString("mobile"));
                                            // optString gives an empty string for a missing or
                                            // empty profile_image, and in that case the intent's
                                            // image is used instead.
                                            profile_image_url = success.optString("profile_image");
                                            if(profile_image_url.isEmpty()){
                                                profile_image_url = getIntent().getExtras().getString("profile_image_url");
                                            }
                                            obj.put(User.PROFILE_IMAGE, profile_image_url);
                                            GlobalMethods.saveValueInSharedPreferences(JoinActivity.this,
                                                    User.class.getSimpleName(), obj.toString());
                                            updateCustomerDetailsOnFirebase();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }catch (Exception ignored) {}
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                }
                            }){
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return GlobalMethods.getApiHeaders();
                        }
                    }
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes the customer to CustomerInfo/2020/LIVE/{customer_id}. set replaces the whole
     * document, so fields not in docData are removed. Only success is logged; a failed write goes
     * unobserved, and only exceptions thrown while building the call reach the catch.
     */
    private void updateCustomerDetailsOnFirebase() {
        try {
            CollectionReference customerReference = FirebaseFirestore
                    .getInstance()
                    .collection("CustomerInfo")
                    .document("2020").collection("LIVE");
            Map<String, Object> docData = new HashMap<>();
            // The same customer_id lookup also names the document below, so a null id would make
            // the document call throw into the catch.
            docData.put("customerId", GlobalMethods.getCustomerField(this, "customer_id"));
            docData.put("FCMDeviceToken",
                    GlobalMethods.getFromSharedPreferences(this, "FCMDeviceToken"));
            docData.put("customerName", GlobalMethods.getCustomerField(this, "full_name"));
            customerReference.document(GlobalMethods.getCustomerField(this, "customer_id"))
                    .set(docData)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG,"Saved Customer Info On Firebase!");
                        }
                    });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
