/*
 * Base for screens that need the visitor's position; it keeps currentLocation updated while the
 * screen is in the foreground. onCreate picks a provider and asks for permission if neither
 * location permission is held. onResume seeds the position from the last known fix and starts
 * updates, and onPause stops them. Subclasses read currentLocation, or override onLocationChanged
 * and call super so it stays set.
 */
package in.shopview.surajkundmelaview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * A screen that follows the visitor's location through the platform LocationManager, as
 * UtilitiesScreen does: the best provider, its last known fix, then updates while resumed.
 */
public abstract class LocationScreen extends BaseActivity implements LocationListener {

    /**
     * Null until a first fix arrives, so readers must check it.
     */
    protected Location currentLocation;
    private LocationManager locationManager;
    private String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing false lets the best provider be chosen even if it is disabled; with no provider
        // at all, onResume never asks for updates.
        provider = locationManager.getBestProvider(new Criteria(), false);
        if (!permitted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 72);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permitted() && provider != null) {
            Location last = locationManager.getLastKnownLocation(provider);
            // The last known fix is used only before any live update has arrived, so after a pause
            // and resume it never replaces a newer position.
            if (currentLocation == null && last != null) {
                onLocationChanged(last);
            }
            // Asks for updates at most every 400 ms and after a move of at least 1 metre.
            locationManager.requestLocationUpdates(provider, 400, 1, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    private boolean permitted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
