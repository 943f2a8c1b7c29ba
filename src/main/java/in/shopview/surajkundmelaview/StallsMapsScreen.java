/*
 * Shows stall locations on a Google map. onCreate requests the layout's SupportMapFragment map
 * asynchronously. onMapReady then sets up a hybrid map with traffic, buildings and a raw-resource
 * style, animates to a fixed default point, and calls addMarkers. addMarkers reads the shared
 * GlobalData.artistLocations list, which must be filled before the map becomes ready, and places
 * one marker per entry titled with its stall number.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import in.shopview.surajkundmelaview.utilities.GlobalData;

public class StallsMapsScreen extends BaseActivity implements OnMapReadyCallback {

    /**
     * Kept so addMarkers can add markers after onMapReady. It is null until the map is ready.
     */
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stall_maps_screen);

        // The fragment must exist in stall_maps_screen with the id map. Otherwise findFragmentById
        // returns null and the getMapAsync call throws.
        final SupportMapFragment locationMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        locationMap.getMapAsync(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        UiSettings settings = this.googleMap.getUiSettings();
        settings.setCompassEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.setTrafficEnabled(true);
        googleMap.setBuildingsEnabled(true);
        // If the style fails to load, the exception is ignored and the map keeps its default
        // styling.
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(StallsMapsScreen.this, R.raw.maps_style));
        } catch (Exception e) {
        }

        if (googleMap != null) {
            LatLng vendorLocation = new LatLng(Double.parseDouble("28.4858618"), Double.parseDouble("77.2847885"));
            // Default camera: tilt of 70 degrees, north-up bearing of 0, and zoom 18, close enough
            // to show individual buildings.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(vendorLocation) // sets the center of the map
                    .tilt(70)
                    .bearing(0)
                    .zoom(18)
                    .build(); // creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        addMarkers();
    }

    private void addMarkers() {
        try {
            for (int i = 0; i < GlobalData.artistLocations.size(); i++) {
                try {
                    // Latitude and longitude are stored as strings. An entry that doesn't parse is
                    // skipped through the NumberFormatException catch, so a list of five entries
                    // with one blank latitude yields four markers.
                    LatLng locationMain = new LatLng(Double.parseDouble(GlobalData.artistLocations.get(i).getLatitude()), Double.parseDouble(GlobalData.artistLocations.get(i).getLongitude()));
                    googleMap.addMarker(new MarkerOptions()
                            .position(locationMain)
                            .title(GlobalData.artistLocations.get(i).getStall_number()));
                } catch (NumberFormatException e) {
                }
            }

            // With exactly one location, the camera animates to that stall and replaces the
            // default animation started in onMapReady. With zero or several, it stays on the
            // default point. If that single entry's coordinates don't parse, the outer catch ends
            // the method with no camera change.
            if (GlobalData.artistLocations.size()==1){
                LatLng vendorLocation = new LatLng(Double.parseDouble(GlobalData.artistLocations.get(0).getLatitude()), Double.parseDouble(GlobalData.artistLocations.get(0).getLongitude()));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(vendorLocation) // sets the center of the map to the stall
                        .tilt(70)
                        .bearing(0)
                        .zoom(18)
                        .build(); // creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } catch (Exception e) {

        }

        Log.e("", "addMarkers: hymonu");
    }
}
