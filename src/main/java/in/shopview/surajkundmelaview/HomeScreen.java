/*
 * Hosts the main tabs in one fragment container driven by a bottom navigation bar. Selecting a tab
 * calls showTab, which builds a new fragment for it and swaps it in synchronously; the about tab
 * then wires its buttons on the fresh view. changeFragment moves the selection, which fires the
 * same listener, so a tab switched from code behaves exactly like a tapped one.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import in.shopview.surajkundmelaview.fargments.EventFragmentNew;
import in.shopview.surajkundmelaview.fargments.ExploreFragment;

/**
 * The home: the explore grid, the day's events, the fair's map and the about text, one tab each.
 */
public class HomeScreen extends BaseActivity {

    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
        // After recreation the fragment manager restores the current fragment itself, so the
        // explore tab is added only on a first start.
        if (savedInstanceState == null) {
            showTab(R.id.navigation_explore);
        }
    }

    /**
     * Any id other than events, maps or about falls through to the explore grid, so an unknown id
     * shows explore rather than failing.
     */
    private void showTab(int id) {
        Fragment fragment;
        if (id == R.id.navigation_events) {
            fragment = new EventFragmentNew();
        } else if (id == R.id.navigation_maps) {
            SupportMapFragment map = new SupportMapFragment();
            // Centred on the fair, as the stalls map is.
            map.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // The hybrid map is tilted 70 degrees at zoom 18 and faces north with bearing
                    // 0.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(28.4858618, 77.2847885))
                            .tilt(70).bearing(0).zoom(18).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
            fragment = map;
        } else if (id == R.id.navigation_about) {
            // A plain Fragment that only inflates the about layout; it has no code of its own, so
            // its buttons are set from here.
            fragment = new Fragment(R.layout.about_mela_view_custom_dialog_layout);
        } else {
            fragment = new ExploreFragment();
        }
        // commitNow finishes the swap before it returns, so the about fragment's view exists for
        // the lookups below; an asynchronous commit would leave getView null there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        if (id == R.id.navigation_about) {
            // The about text's buttons: Know more opens the fair's site, Continue goes back to the grid.
            fragment.getView().findViewById(R.id.knowMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example")));
                }
            });
            fragment.getView().findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(R.id.navigation_explore);
                }
            });
        }
    }

    /**
     * Setting the selected item runs the navigation listener, which calls showTab, so this both
     * highlights the tab and shows it.
     */
    public void changeFragment(int id) {
        navigation.setSelectedItemId(id);
    }

    /** Shares the morning event to the Chaupal feed: the post composer, opened with the camera. */
    public void uploadMorningEvent() {
        Intent intent = new Intent(this, CreatePostActivity.class);
        intent.putExtra("post_url", "-1");
        startActivity(intent);
    }
}
