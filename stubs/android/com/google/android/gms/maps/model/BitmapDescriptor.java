// Stands in for the Google Maps SDK's BitmapDescriptor (see BitmapDescriptorFactory): a marker's
// picture.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
