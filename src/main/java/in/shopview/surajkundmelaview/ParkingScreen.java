/*
 * Stores a parking spot as two shared-preference strings and draws it on a Google map. The map
 * arrives asynchronously in onMapReady. showParkingSpot reads the saved spot each time it runs,
 * whether the map has just become ready or Park Here was tapped, so a spot saved on an earlier
 * visit is shown on opening.
 */
package in.shopview.surajkundmelaview;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.shopview.surajkundmelaview.utilities.GlobalMethods;

/**
 * Remembers the visitor's current location as the parking spot and shows it on the map, then and
 * whenever the screen is opened again.
 */
public class ParkingScreen extends LocationScreen implements OnMapReadyCallback {

    /**
     * Null until onMapReady, and showParkingSpot does nothing before that.
     */
    private GoogleMap googleMap;
    private Marker parkingMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_screen);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        showParkingSpot();
    }

    public void onParkHereClick(View view) {
        // currentLocation comes from LocationScreen and stays null until the first fix, so an
        // early tap only shows a hint.
        if (currentLocation == null) {
            Toast.makeText(this, "Finding your location, try again in a moment", Toast.LENGTH_SHORT).show();
            return;
        }
        // Coordinates are stored as decimal strings, such as 28.4858618, and parsed back with
        // Double.parseDouble.
        GlobalMethods.saveValueInSharedPreferences(this, "parking_latitude", String.valueOf(currentLocation.getLatitude()));
        GlobalMethods.saveValueInSharedPreferences(this, "parking_longitude", String.valueOf(currentLocation.getLongitude()));
        showParkingSpot();
        Toast.makeText(this, "Parking spot saved!", Toast.LENGTH_SHORT).show();
    }

    /** The saved spot with its marker, or the fair's centre while there is none. */
    private void showParkingSpot() {
        if (googleMap == null) {
            return;
        }
        String latitude = GlobalMethods.getFromSharedPreferences(this, "parking_latitude");
        String longitude = GlobalMethods.getFromSharedPreferences(this, "parking_longitude");
        LatLng spot = new LatLng(28.4858618, 77.2847885);
        // An empty saved latitude is treated as no spot: the camera falls back to the fixed fair
        // centre and no marker is drawn.
        if (!latitude.isEmpty()) {
            spot = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            // The old marker is removed first, so saving again moves the single pin instead of
            // adding a second one.
            if (parkingMarker != null) {
                parkingMarker.remove();
            }
            parkingMarker = googleMap.addMarker(new MarkerOptions().position(spot).title("My Parking"));
        }
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(spot).zoom(18).build()));
    }
}
