/*
 * Shows a map of the fair grounds with fixed points of interest grouped by utility type, plus a
 * grid of utility chips that can be hidden or shown. It also toggles between satellite and normal
 * map views and draws circles around the device's location. onCreate wires the views and the chip
 * adapter, asks for the map asynchronously, and fills the per-group marker lists through addChips.
 * When onMapReady delivers the map, it centres the camera and calls updateMarkers, which gathers
 * the markers of selected chips into allMarkers; updateMapMarkers then redraws them. Location
 * fixes come from startLocationUpdates and from the updates registered in onResume and removed in
 * onPause, and each fix redraws two circles, but only once googleMap is set.
 */
package in.shopview.surajkundmelaview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.shopview.surajkundmelaview.adapters.UtilityAdapter;
import in.shopview.surajkundmelaview.models.Marker;
import in.shopview.surajkundmelaview.models.UtilityChip;

import java.util.ArrayList;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Activity that is both the map-ready callback and the location listener, so the same instance
 * receives map delivery and location fixes.
 */
public class UtilitiesScreen extends BaseActivity implements LocationListener, OnMapReadyCallback {
    private ImageView filterView;
    private ImageView middleIcon;
    private GridLayoutManager gridLayoutManager;
    /**
     * Null from creation until onMapReady; updateMapCenter, updateMapMarkers and the map-type
     * toggle all depend on it being set.
     */
    private GoogleMap googleMap;

    private TextView titlescreen;
    /**
     * Chip list shared with utilityAdapter; updateMarkers reads each chip's name and isSelected
     * flag from this same list.
     */
    private ArrayList<UtilityChip> utilityChips;
    private UtilityAdapter utilityAdapter;
    private LocationManager locationManager;
    /**
     * Provider name chosen once in startLocationUpdates and reused by onResume when registering
     * for updates.
     */
    private String provider;
    private RecyclerView recyclerView;
    /**
     * Outer 400 m ring and inner 10 m dot around the last location; they are created and removed
     * together in updateMapCenter.
     */
    private Circle circle;
    private Circle circleSmall;
    /**
     * Per-group lists of fixed points, filled once from addChips and never changed afterwards; the
     * group name stored in each entry drives its map icon.
     */
    private ArrayList<Marker> busStopMarkers;
    private ArrayList<Marker> parkingMarkers;
    private ArrayList<Marker> toiletMarkers;
    private ArrayList<Marker> medicalMarkers;
    private ArrayList<Marker> atmMarkers;
    private ArrayList<Marker> waterStopMarkers;
    private ArrayList<Marker> foodStopMarkers;
    private ArrayList<Marker> gateStopMarkers;
    /**
     * Selected groups concatenated together; cleared and rebuilt on every updateMarkers call.
     */
    private ArrayList<Marker> allMarkers;
    /**
     * Map-side marker objects currently drawn, kept so updateMapMarkers can remove them before
     * drawing again; fully qualified because the model class has the same simple name.
     */
    private ArrayList<com.google.android.gms.maps.model.Marker> markers = new ArrayList<com.google.android.gms.maps.model.Marker>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utilities_screen);
        // Runs before googleMap exists, so a last-known location found here reaches
        // updateMapCenter while the map is still null and draws no circles.
        startLocationUpdates();
        this.recyclerView = findViewById(R.id.recyclerView);
        this.filterView = findViewById(R.id.rightIconView);
        this.middleIcon = findViewById(R.id.middleIcon);
        this.titlescreen = findViewById(R.id.titlescreen);
        // The title is fixed text and is not taken from any input.
        this.titlescreen.setText("Surajkund");
        this.filterView.setImageResource(R.drawable.ic_outline_filter_list_24px);
        this.filterView.setVisibility(View.VISIBLE);
        this.middleIcon.setVisibility(View.VISIBLE);

        this.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is also false when an ancestor is hidden; in that case this branch makes
                // the list VISIBLE.
                if(recyclerView.isShown()){
                    recyclerView.setVisibility(View.GONE);
                }
                else{
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        this.middleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(googleMap == null){
                    return;
                }
                // Only satellite switches back to normal; every other map type, including the
                // NORMAL set in onMapReady, switches to satellite.
                if(googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                else{
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
        });
        this.utilityChips = new ArrayList<UtilityChip>();
        // Two-column grid of chips.
        gridLayoutManager = new GridLayoutManager(this, 2);
        // The adapter holds the same utilityChips list, so addChips only needs
        // notifyDataSetChanged after filling it.
        utilityAdapter = new UtilityAdapter(this,utilityChips);
        this.recyclerView.setAdapter(utilityAdapter);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // getMapAsync delivers the map later, so googleMap stays null until onMapReady runs; the
        // map-type toggle on middleIcon does nothing before then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The lists are created after getMapAsync but still within onCreate, so they exist before
        // onMapReady can call updateMarkers.
        busStopMarkers = new ArrayList<Marker>();
        parkingMarkers = new ArrayList<Marker>();
        toiletMarkers = new ArrayList<Marker>();
        medicalMarkers = new ArrayList<Marker>();
        atmMarkers = new ArrayList<Marker>();
        waterStopMarkers = new ArrayList<Marker>();
        foodStopMarkers = new ArrayList<Marker>();
        gateStopMarkers = new ArrayList<Marker>();
        allMarkers = new ArrayList<Marker>();
        // Fills the marker lists and the chips before the map arrives, so the first updateMarkers
        // in onMapReady already has data to draw.
        addChips();
    }

    /**
     * Rebuilds allMarkers from the chips' current isSelected flags and redraws the map. It is
     * public; inside this class only onMapReady calls it. Any exception ends the method silently,
     * possibly before updateMapMarkers runs.
     */
    public  void updateMarkers(){
        try {
            allMarkers.clear();
            for (int i = 0; i < utilityChips.size(); i++) {
                // The case strings must match the chip names in addChips exactly; a chip whose
                // name matches no case adds nothing. For example, if only "Parking" and "Gate" are
                // selected, allMarkers holds 10 + 14 = 24 entries.
                switch (utilityChips.get(i).getUtility_name()) {
                    case "Bus Stops":
                        if (utilityChips.get(i).isSelected()) {
                            // addAll copies references in chip order, so markers of earlier chips
                            // come first in allMarkers.
                            allMarkers.addAll(busStopMarkers);
                        }

                        break;
                    case "Parking":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(parkingMarkers);
                        }

                        break;
                    case "Toilets":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(toiletMarkers);
                        }

                        break;

                    case "Medical":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(medicalMarkers);
                        }

                        break;
                    case "ATM":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(atmMarkers);
                        }

                        break;
                    case "Water":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(waterStopMarkers);
                        }

                        break;
                    case "Food":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(foodStopMarkers);
                        }

                        break;
                    case "Gate":
                        if (utilityChips.get(i).isSelected()) {
                            allMarkers.addAll(gateStopMarkers);
                        }

                        break;
                }

            }
            updateMapMarkers();
        }
        catch (Exception e){

        }
    }

    /**
     * Creates the eight chips and fills each group's marker list. The chip's own name is passed as
     * the group name, so marker group names always equal the chip names that updateMarkers and
     * updateMapMarkers switch on.
     */
    private void addChips(){
        try {
            UtilityChip utilityChip = new UtilityChip("Bus Stops", R.color.colorGrocery, R.drawable.busstop, true);
            // Marker lists are filled before the chips are added to utilityChips; an exception in
            // any step skips every chip and list after it.
            addBusStopMarkers(utilityChip.getUtility_name());

            UtilityChip utilityChip1 = new UtilityChip("Parking", R.color.colorMusic, R.drawable.parking, true);
            addParkingMarkers(utilityChip1.getUtility_name());

            UtilityChip utilityChip2 = new UtilityChip("Toilets", R.color.colorClothes, R.drawable.toilet, true);
            addToiletMarkers(utilityChip2.getUtility_name());

            UtilityChip utilityChip3 = new UtilityChip("Medical", R.color.colorDoctor, R.drawable.medical, true);
            addMedicalMarkers(utilityChip3.getUtility_name());

            UtilityChip utilityChip4 = new UtilityChip("ATM", R.color.colorChemist, R.drawable.atm, true);
            addAtmMarkers(utilityChip4.getUtility_name());

            UtilityChip utilityChip5 = new UtilityChip("Water", R.color.colorFlorist, R.drawable.water, true);
            addWaterMarkers(utilityChip5.getUtility_name());

            UtilityChip utilityChip6 = new UtilityChip("Food", R.color.colorBakery, R.drawable.food, true);
            addFoodMarkers(utilityChip6.getUtility_name());

            UtilityChip utilityChip7 = new UtilityChip("Gate", R.color.colorFabrics, R.drawable.rest, true);
            addGateMarkers(utilityChip7.getUtility_name());

            // Insertion order fixes the order of chips in the grid and the order in which
            // updateMarkers walks them.
            utilityChips.add(utilityChip);
            utilityChips.add(utilityChip1);
            utilityChips.add(utilityChip2);
            utilityChips.add(utilityChip3);
            utilityChips.add(utilityChip4);
            utilityChips.add(utilityChip5);
            utilityChips.add(utilityChip6);
            utilityChips.add(utilityChip7);

            // A single refresh after all eight chips are added, rather than one refresh per chip.
            utilityAdapter.notifyDataSetChanged();
        }
        catch (Exception e){

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops location delivery while the activity is not in the foreground; onResume registers
        // again.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and above, with neither fine nor coarse permission granted, registration is
        // skipped and no fixes arrive until a later resume finds a permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;

        }
        // Asks for fixes at most every 400 ms and only after at least 1 m of movement, delivered
        // to onLocationChanged.
        locationManager.requestLocationUpdates(provider, 400, 1, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Each add*Markers method appends hard-coded points to its own list. Coordinates are kept as
     * decimal-degree strings and parsed only when drawn, and the ids restart at "1" in every
     * group, so an id is unique only within its group.
     */
    private void addBusStopMarkers(String markerGroupName){
        try{
            Marker marker = new Marker("1","Bus Stand","28.488802698883543","77.28804827240486",markerGroupName);
            this.busStopMarkers.add(marker);

        }
        catch (Exception e){

        }
    }
    /**
     * Ten parking points; the group name comes from the Parking chip.
     */
    private void addParkingMarkers(String markerGroupName){
        try{
            Marker marker = new Marker("1","parking lakewood city","28.478301531480803","77.2868761296397",markerGroupName);
            this.parkingMarkers.add(marker);

            Marker marker1 = new Marker("2","parking main lakewood city","28.47919934899452","77.2873273909196",markerGroupName);
            this.parkingMarkers.add(marker1);

            Marker marker2 = new Marker("3","AT hermitage HUT VIP parking","28.4823983333333336","77.28816333333333",markerGroupName);
            this.parkingMarkers.add(marker2);

            Marker marker3 = new Marker("4","parking near natya shala","28.483351666666668","77.28485333333333",markerGroupName);
            this.parkingMarkers.add(marker3);

            Marker marker4 = new Marker("5","parking near dhaneshwari devi gate","28.48433166666667","77.28455",markerGroupName);
            this.parkingMarkers.add(marker4);

            Marker marker5 = new Marker("6","Bus Parking","28.4842374638471008","77.28874140411283",markerGroupName);
            this.parkingMarkers.add(marker5);

            Marker marker6 = new Marker("7","parking near gate no 2","28.484219999999997","77.28894333333332",markerGroupName);
            this.parkingMarkers.add(marker6);

            Marker marker7 = new Marker("8","parking near jhula","28.487698020797154","77.28865079154858",markerGroupName);
            this.parkingMarkers.add(marker7);

            Marker marker8 = new Marker("9","Parking Taj Vivanta","28.4894447","77.28686687",markerGroupName);
            this.parkingMarkers.add(marker8);

            Marker marker9 = new Marker("10","Radha Swami parking","28.49128764266399","77.28675001903218",markerGroupName);
            this.parkingMarkers.add(marker9);
        }

        catch (Exception e){

        }
    }
    private void addToiletMarkers(String markerGroupName){
    }
    /**
     * One medical point.
     */
    private void addMedicalMarkers(String markerGroupName){
        try{
            Marker marker5 = new Marker("1","Medical","28.4859283333333","77.28557166666666",markerGroupName);
            this.medicalMarkers.add(marker5);

        }
        catch (Exception e){

        }
    }
    /**
     * One ATM point.
     */
    private void addAtmMarkers(String markerGroupName){
        try{
            Marker marker6 = new Marker("1","SBI ATM","28.48788748545128","77.28579686",markerGroupName);
            this.atmMarkers.add(marker6);

        }
        catch (Exception e){

        }
    }
    /**
     * Seven water points, all titled "WATER", so they can only be told apart on the map by
     * position.
     */
    private void addWaterMarkers(String markerGroupName){
        try{
            Marker marker7 = new Marker("1","WATER","28.4836366666666666","77.28675833333334",markerGroupName);
            this.waterStopMarkers.add(marker7);

            Marker marker8 = new Marker("2","WATER","28.48419666666667","77.28596833333333",markerGroupName);
            this.waterStopMarkers.add(marker8);

            Marker marker9 = new Marker("3","WATER","28.484401666666667","77.28575166666666",markerGroupName);
            this.waterStopMarkers.add(marker9);

            Marker marker10 = new Marker("4","WATER","28.484500000000004","77.28611",markerGroupName);
            this.waterStopMarkers.add(marker10);

            Marker marker11 = new Marker("5","WATER","28.48517","77.28443166666666",markerGroupName);
            this.waterStopMarkers.add(marker11);

            Marker marker12 = new Marker("6","WATER","28.48604833333333","77.28502",markerGroupName);
            this.waterStopMarkers.add(marker12);

            Marker marker13 = new Marker("7","WATER","28.48566166666667","77.28658999999999",markerGroupName);
            this.waterStopMarkers.add(marker13);
        }
        catch (Exception e){

        }
    }
    /**
     * Six food points.
     */
    private void addFoodMarkers(String markerGroupName){
        try{
            Marker marker14 = new Marker("1","Food","28.483056666666666","77.28670166666667",markerGroupName);
            this.foodStopMarkers.add(marker14);

            Marker marker15 = new Marker("2","Food Staff Cafeteria","28.48448658","77.28678757",markerGroupName);
            this.foodStopMarkers.add(marker15);

            Marker marker16 = new Marker("3","Main Food Park","28.48469068762914","77.28629372184949",markerGroupName);
            this.foodStopMarkers.add(marker16);

            Marker marker17 = new Marker("4","Food Near Gate 2","28.48490333333333","77.28686166666667",markerGroupName);
            this.foodStopMarkers.add(marker17);

            Marker marker18 = new Marker("5","VIP Food","28.48560962","77.28346068",markerGroupName);
            this.foodStopMarkers.add(marker18);

            Marker marker19 = new Marker("6","Gol Chakkr food","28.48973393491396","77.2864472401883",markerGroupName);
            this.foodStopMarkers.add(marker19);
        }
        catch (Exception e){

        }
    }
    /**
     * Fourteen gate points, drawn with the rest icon in updateMapMarkers.
     */
    private void addGateMarkers(String markerGroupName){
        try{
            Marker marker20 = new Marker("1","Entrance Faridabad Side gate","28.480793301254916","77.28891572",markerGroupName);
            this.gateStopMarkers.add(marker20);

            Marker marker21 = new Marker("2","eentry by gate 3","28.48266649999999997","77.28838999999999",markerGroupName);
            this.gateStopMarkers.add(marker21);

            Marker marker22 = new Marker("3","entry gate 2","28.484039999999997","77.28695666666667",markerGroupName);
            this.gateStopMarkers.add(marker22);

            Marker marker23 = new Marker("4","Punjab Rambagh gate","28.48413833333333","77.284476666666666",markerGroupName);
            this.gateStopMarkers.add(marker23);

            Marker marker24 = new Marker("5","Danteshwari devi gate","28.484495","77.284525",markerGroupName);
            this.gateStopMarkers.add(marker24);

            Marker marker25 = new Marker("6","Vishnupur gate","28.4848433333333334","77.28475667",markerGroupName);
            this.gateStopMarkers.add(marker25);

            Marker marker26 = new Marker("7","Sikkim gate","28.48554397","77.28478675",markerGroupName);
            this.gateStopMarkers.add(marker26);

            Marker marker27 = new Marker("8","Gujrat gali date","28.485980920851265","77.2854676",markerGroupName);
            this.gateStopMarkers.add(marker27);

            Marker marker28 = new Marker("9","Telangana Gate","28.486415970815127","77.28538570978247",markerGroupName);
            this.gateStopMarkers.add(marker28);

            Marker marker29 = new Marker("10","Chhattisgarh Gate","28.48664547","77.28541514",markerGroupName);
            this.gateStopMarkers.add(marker29);

            Marker marker30 = new Marker("11","Chhattisgarh Gate","28.48709","77.28575833333333",markerGroupName);
            this.gateStopMarkers.add(marker30);

            Marker marker31 = new Marker("12","Entry gate 1","28.499093454542388","77.28630824824816",markerGroupName);
            this.gateStopMarkers.add(marker31);

            Marker marker32 = new Marker("13","Exit gate 1","28.488418682211876","77.28608937121062",markerGroupName);
            this.gateStopMarkers.add(marker32);

            Marker marker33 = new Marker("14","Chair Minar Gate","28.48532965","77.28333556",markerGroupName);
            this.gateStopMarkers.add(marker33);
        }
        catch (Exception e){

        }
    }

    /**
     * Removes the previously drawn map markers, then draws one marker per entry in allMarkers. If
     * googleMap is still null, the first addMarker throws, the catch swallows it, and nothing is
     * drawn.
     */
    private void updateMapMarkers(){
        // Removal runs outside the try, so it happens even when the drawing below fails.
        for(int i = 0;i<markers.size();i++){
            markers.get(i).remove();
        }
        try {
            for (int i = 0; i < allMarkers.size(); i++) {
                // Parses the stored strings to doubles; a malformed value throws and stops the
                // loop, leaving the markers already drawn in this pass on the map.
                LatLng latLng = new LatLng(Double.parseDouble(allMarkers.get(i).getLatitude()), Double.parseDouble(allMarkers.get(i).getLongitude()));
                // Defaults to the bus-stop icon, so a group name that matches no case below still
                // gets an icon.
                int mIcon = R.drawable.busstop;

                switch (allMarkers.get(i).getMarker_group_name()) {
                    case "Bus Stops":
                        mIcon = R.drawable.busstop;
                        break;
                    case "Parking":
                        mIcon = R.drawable.parking;
                        break;
                    case "Toilets":
                        mIcon = R.drawable.toilet;
                        break;
                    case "Medical":
                        mIcon = R.drawable.medical;
                        break;
                    case "ATM":
                        mIcon = R.drawable.atm;
                        break;
                    case "Water":
                        mIcon = R.drawable.water;
                        break;
                    case "Food":
                        mIcon = R.drawable.food;
                        break;
                    case "Gate":
                        mIcon = R.drawable.rest;
                        break;
                }

                // Every marker icon is scaled to 60 by 85 pixels whatever the source drawable's
                // size.
                Bitmap custommarker = resizeMapIcons(mIcon, 60, 85);
                com.google.android.gms.maps.model.Marker mapmarker = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(custommarker))
                        .title(allMarkers.get(i).getMarker_name())
                        .position(latLng));
                // Kept so the next call can remove this marker.
                markers.add(mapmarker);

            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(false);
        // Fixed starting point of the camera; it does not depend on the device location.
        LatLng latLng = new LatLng(Double.parseDouble("28.4858618"), Double.parseDouble("77.2847885"));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng)
                        .bearing(0).zoom(16).build()));
        // The marker lists were already filled in onCreate, so this first call draws every group
        // whose chip is selected.
        updateMarkers();

    }

    /**
     * Decodes the drawable resource and returns a copy scaled to the exact width and height in
     * pixels, ignoring aspect ratio. Passing false skips bilinear filtering when scaling.
     */
    public Bitmap resizeMapIcons(int iconId, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), iconId);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

    /**
     * Picks a location provider, then either asks for permission and returns, or feeds the
     * last-known fix to onLocationChanged.
     */
    private void startLocationUpdates() {
        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With an empty Criteria and enabledOnly set to false, the chosen provider may be one that
        // is currently disabled.
        this.provider = this.locationManager.getBestProvider(criteria, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Starts the system permission dialog with request code 72 and returns, so no
            // last-known location is used on this path.
            requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 72);
            return;
        }
        // May be null when the provider has no cached fix, in which case nothing is drawn until a
        // live update arrives.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            System.out.println("Provider " + provider + " has been selected.");
            onLocationChanged(location);

        }

    }

    @Override
    public void onLocationChanged(Location location) {
        updateMapCenter(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onProviderEnabled(String provider) {
        // Shows a short message naming the provider each time a provider is switched on.
        Toast.makeText(this, "Enabled new provider " + provider,
                Toast.LENGTH_SHORT).show();

    }
    @Override
    public void onProviderDisabled(String provider) {
        // Shows a short message naming the provider each time a provider is switched off.
        Toast.makeText(this, "Disabled provider " + provider,
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Replaces the two location circles with new ones centred on the given coordinates. It does
     * nothing until onMapReady has set googleMap, and any exception is swallowed.
     */
    private void updateMapCenter(double latitude, double longitude) {
        try {

            if (this.googleMap != null) {
                try {
                    // The two circles are always set together, so checking circle alone covers
                    // circleSmall as well.
                    if(this.circle!=null) {
                        this.circle.remove();
                        this.circleSmall.remove();
                    }
                }
                catch (Exception e){

                }
                LatLng latLng = new LatLng(latitude, longitude);
                // CircleOptions radius is in metres: the outer ring is 400 m across the ground and
                // the inner dot 10 m.
                CircleOptions circleOptions = new CircleOptions().center(latLng).radius(400);
                CircleOptions circleOptionsSmall = new CircleOptions().center(latLng).radius(10);
                this.circle = googleMap.addCircle(circleOptions);
                // ARGB colours sharing one RGB value: the fill alpha 0x44 is about 27 % opaque,
                // and the stroke alpha 0xDD is about 87 %.
                this.circle.setFillColor(0x445C6BC0);
                this.circle.setStrokeColor(0xDD5C6BC0);

                this.circleSmall =googleMap.addCircle(circleOptionsSmall);
                this.circleSmall.setFillColor(0x445C6BC0);
                this.circleSmall.setStrokeColor(0xDD5C6BC0);
            }
        }
        catch (Exception e){

        }
    }

}
