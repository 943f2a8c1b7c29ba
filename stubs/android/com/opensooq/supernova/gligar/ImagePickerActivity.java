// Stand-in for Gligar's picker screen (not served here): lists the image files under the
// device's DCIM and Pictures folders; tapping them chooses them, and once "limit" are chosen it
// returns their paths as the String[] extra "images".
package com.opensooq.supernova.gligar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    private final ArrayList<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Only jpg, jpeg and png files under DCIM and Pictures are listed; Gligar lists the images
        // the device's media store knows, wherever they are kept.
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            addImages(list, Environment.getExternalStoragePublicDirectory(dir));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addImages(LinearLayout list, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (final File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addImages(list, file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                TextView item = new TextView(this);
                item.setText(file.getName());
                item.setPadding(32, 32, 32, 32);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(file.getAbsolutePath());
                    }
                });
                list.addView(item);
            }
        }
    }

    private void choose(String path) {
        if (!chosen.contains(path)) chosen.add(path);
        if (chosen.size() >= getIntent().getIntExtra("limit", 1)) {
            setResult(RESULT_OK, new Intent().putExtra(GligarPicker.IMAGES_RESULT, chosen.toArray(new String[0])));
            finish();
        }
    }
}
