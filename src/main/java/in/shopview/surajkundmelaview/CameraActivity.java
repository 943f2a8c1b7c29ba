package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Asks the device camera for a photo at imagePath/imageName.jpg and returns RESULT_OK once it is there.
 */
public class CameraActivity extends BaseActivity {

    private File image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File directory = new File(getIntent().getStringExtra("imagePath"));
        directory.mkdirs();
        image = new File(directory, getIntent().getStringExtra("imageName") + ".jpg");
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "in.shopview.surajkundmelaview", image));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, 951);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode == RESULT_OK && image.exists() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
