/*
 * Entry screen that decides where each launch goes after a 1.5-second pause. On the first run it
 * records a shared-preferences flag and shows an about dialog, and every exit from that dialog
 * calls next(). On later runs, next() is called straight from onCreate. next() shows an animated
 * join button to customers who are not logged in; otherwise it opens HomeScreen or, for a
 * questionsNotification launch, an activity named in the launching Intent's extras. Separately,
 * every launch writes the device's FCM token to Firestore under the customer's id.
 */
package in.shopview.surajkundmelaview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends BaseActivity {

    private View joinButtonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
            View decorView = window.getDecorView();
        }

        joinButtonView = findViewById(R.id.joinButtonView);

        // The flag is saved before the dialog appears, so a user who leaves mid-dialog does not
        // see it on the next launch.
        if (GlobalMethods.getBooleanFromSharedPreferences(SplashScreen.this, "about_mela_view_shown"))
            next();
        else {
            GlobalMethods.saveBooleanValueInSharedPreferences(SplashScreen.this, "about_mela_view_shown", true);
            showAboutMelaViewDialog();
        }
        saveDeviceToken();
    }

    private void next() {
        // The Handler is created on the UI thread in onCreate, so the Runnable runs on the main
        // thread after 1500 ms, which keeps the splash on screen meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Logged-out users stay on this screen: the join button slides up from the bottom,
                // and onJoinClick or onSkipClick take over from there.
                if (!GlobalMethods.isCustomerLoggedIn(SplashScreen.this)) {
                    Animation animation = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.up_from_bottom);
                    joinButtonView.startAnimation(animation);
                    joinButtonView.setVisibility(View.VISIBLE);
                } else {
                    try {
                        if (getIntent().getExtras() != null) {
                            if (getIntent().getExtras().get("from_chat") != null) {
                                if (getIntent().getExtras().getString("from_chat").equalsIgnoreCase("questionsNotification")) {
                                    // Notification routing: the target class name is read from the
                                    // notification_time extra, and its extras are rebuilt from the
                                    // store_id string. A missing class or any other exception
                                    // falls through to the catch, which opens HomeScreen instead.
                                    Class<?> klass = Class.forName(getIntent().getExtras().getString("notification_time"));
                                    Intent intent = new Intent(SplashScreen.this, klass);
                                    intent.putExtras(GlobalMethods.getBundleFromString(getIntent().getExtras().getString("store_id")));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    startActivity(new Intent(SplashScreen.this, HomeScreen.class));
                                    finish();
                                }
                            } else {
                                startActivity(new Intent(SplashScreen.this, HomeScreen.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(SplashScreen.this, HomeScreen.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(SplashScreen.this, HomeScreen.class));
                        finish();
                    }

                }
            }
        }, 1500);
    }

    public void onJoinClick(View view) {
        Intent intent = new Intent(SplashScreen.this, JoinScreen.class);
        // Request 159 lets onActivityResult re-check the login state once JoinScreen returns
        // RESULT_OK.
        startActivityForResult(intent, 159);
    }

    public void onSkipClick(View view) {
        Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 159:
                    // Login is read again from storage, not from the result Intent. A RESULT_OK
                    // without a stored login only shows a toast and leaves the join button
                    // showing.
                    if (GlobalMethods.isCustomerLoggedIn(SplashScreen.this)) {
                        Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "Can't Log In", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void showAboutMelaViewDialog() {
        try {
            View view = View.inflate(SplashScreen.this, R.layout.about_mela_view_custom_dialog_layout, null);
            AppCompatDialog alertDialog = new AppCompatDialog(SplashScreen.this, R.style.CustomDialogFull);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(view);
            alertDialog.show();

            View knowMore = view.findViewById(R.id.knowMore);
            View continueHere = view.findViewById(R.id.continueButton);

            // Opens the vendor site in a browser and still calls next(), so the splash routing
            // continues behind the browser.
            knowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example"));
                    startActivity(browserIntent);
                    next();
                    alertDialog.dismiss();
                }
            });

            continueHere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                    alertDialog.dismiss();
                }
            });

            // A back press or outside touch cancels the dialog, and this listener covers that
            // exit. dismiss() in the button handlers does not fire onCancel, so next() is
            // scheduled only once per exit.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    next();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cached token first, so Firestore is updated even if the instance-id lookup never
     * succeeds. On success, it caches the fresh token and writes again.
     */
    public void saveDeviceToken() {
        String deviceToken = GlobalMethods.getFromSharedPreferences(this, "FCMDeviceToken");
        saveDeviceTokenOnFirebase(deviceToken);

        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // token arrives.
        FirebaseInstanceId.getInstance().
                getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("Token", newToken);
                GlobalMethods.saveValueInSharedPreferences(SplashScreen.this, "FCMDeviceToken", newToken);
                saveDeviceTokenOnFirebase(newToken);
            }
        });
    }

    private void saveDeviceTokenOnFirebase(String deviceToken) {
        try {
            // set() replaces the fields of the document keyed by customer_id. A customer_id of
            // "-1" skips the write, and any exception, such as a null id, is only printed.
            String customer_id = GlobalMethods.getCustomerField(SplashScreen.this, "customer_id");

            //Save Device Token on Firebase
            Map<String, Object> docData = new HashMap<>();
            docData.put("deviceToken", deviceToken);
            if (!customer_id.equalsIgnoreCase("-1"))
                FirebaseFirestore.getInstance().collection("deviceTokensCustomersLIVE")
                        .document(customer_id).set(docData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
