// Stand-in for Gligar's image picker (not served here): the builder the app calls. show() opens
// ImagePickerActivity, a small list of the device's pictures, which returns the chosen paths as
// the String[] extra "images".
package com.opensooq.supernova.gligar;

import android.app.Activity;
import android.content.Intent;

public class GligarPicker {

    public static final String IMAGES_RESULT = "images";

    private int limit = 1;
    private int requestCode;
    private Activity activity;

    public GligarPicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The stand-in has no camera tile, so both camera settings change nothing. */
    public GligarPicker disableCamera(boolean disable) {
        return this;
    }

    public GligarPicker cameraDirect(boolean direct) {
        return this;
    }

    public GligarPicker requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public GligarPicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void show() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class).putExtra("limit", limit), requestCode);
    }
}
