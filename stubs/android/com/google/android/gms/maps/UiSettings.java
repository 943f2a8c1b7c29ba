// Stands in for the Google Maps SDK's UiSettings (see GoogleMap): the compass and gestures belong to
// a drawn map, so its switches do nothing here.
package com.google.android.gms.maps;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
