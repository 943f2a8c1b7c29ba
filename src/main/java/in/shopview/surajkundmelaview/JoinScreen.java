/*
 * Takes one identifier and hands it to JoinActivity, which is started for a result. When that
 * returns RESULT_OK, this screen passes RESULT_OK on to its own caller and closes.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The sign-in step: the visitor gives a mobile number or an e-mail address, and JoinActivity logs
 * in or registers with it.
 */
public class JoinScreen extends BaseActivity {

    private TextInputEditText username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_screen);
        username = findViewById(R.id.username);
    }

    public void onContinueClick(View view) {
        String name = username.getText().toString().trim();
        if (name.isEmpty()) {
            username.setError("Enter your mobile number or e-mail address");
            return;
        }
        Intent intent = new Intent(this, JoinActivity.class);
        // Any input containing @ is sent as an e-mail and anything else as a mobile number, so
        // "a@b" counts as e-mail and "98 76" as mobile.
        intent.putExtra("register_by", name.contains("@") ? "email" : "mobile");
        intent.putExtra("username", name);
        intent.putExtra("full_name", "");
        intent.putExtra("profile_image_url", "");
        startActivityForResult(intent, 159);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this screen open so the visitor can correct the entry.
        if (requestCode == 159 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
