/*
 * Takes one photo with the device camera into a file named by the caller's imagePath and imageName
 * extras. onCreate builds the target file, then either starts the capture at once or first asks
 * for CAMERA; the permission result then either starts the capture or cancels. The camera app
 * writes the photo through a FileProvider uri, and the result passed back is RESULT_OK only when
 * the camera reported success and the file exists.
 */
package in.shopview.surajkundmelaview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Asks the device camera for a photo at imagePath/imageName.jpg and returns RESULT_OK once it is there.
 */
public class CameraActivity extends BaseActivity {

    /**
     * Set in every onCreate, including after recreation, so onActivityResult can still check the
     * file if the activity was rebuilt while the camera was open.
     */
    private File image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File directory = new File(getIntent().getStringExtra("imagePath"));
        directory.mkdirs();
        image = new File(directory, getIntent().getStringExtra("imageName") + ".jpg");
        // A restored instance has already asked for the camera or the permission, so it only waits
        // for that result.
        if (savedInstanceState == null) {
            // The app declares CAMERA (the chat asks for it), so the camera app is only asked once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                capture();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 951);
            }
        }
    }

    private void capture() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "in.shopview.surajkundmelaview", image));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, 951);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode == RESULT_OK && image.exists() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
