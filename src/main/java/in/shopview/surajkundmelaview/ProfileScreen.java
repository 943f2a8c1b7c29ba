/*
 * Fills the profile screen from the customer fields that GlobalMethods stores for the signed-in
 * user, read once in onCreate. The picture is loaded through Fresco from the stored address, and
 * the name, e-mail and mobile go into text views. Changes made while the screen is open appear
 * only when it is created again.
 */
package in.shopview.surajkundmelaview;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

/**
 * The signed-in visitor's name, e-mail, mobile and picture.
 */
public class ProfileScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((SimpleDraweeView) findViewById(R.id.profileImage)).setImageURI(Uri.parse(GlobalMethods.getCustomerField(this, User.PROFILE_IMAGE)));
        ((TextView) findViewById(R.id.fullName)).setText(GlobalMethods.getCustomerField(this, User.NAME));
        ((TextView) findViewById(R.id.emailId)).setText(GlobalMethods.getCustomerField(this, User.EMAIL));
        ((TextView) findViewById(R.id.mobileNumber)).setText(GlobalMethods.getCustomerField(this, User.MOBILE));
    }
}
