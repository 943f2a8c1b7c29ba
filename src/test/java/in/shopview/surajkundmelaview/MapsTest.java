/*
 * Tests the map screens: the stalls map, the utilities map, the parking spot and stall tagging.
 * Maps come from each screen's SupportMapFragment, and the visitor's position comes from
 * Robolectric's LocationManager shadow. stallsWithCoordinates queries the backend's store index
 * directly to work out which pins the stalls map should show. map collects the map from its
 * asynchronous callback by idling the main looper. locate pushes a location fix and idles so
 * listeners run. marker finds a pin by title or fails. GlobalData.artistLocations is shared static
 * state: ArtistListingScreen fills it and StallsMapsScreen draws from it, and tests also replace
 * its contents directly to drive the map.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import in.shopview.surajkundmelaview.models.Artist;
import in.shopview.surajkundmelaview.utilities.GlobalData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Fine location is granted on top of Host's camera and storage grants, so the screens can
        // register for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A plain blocking HTTP GET, decoded as UTF-8, used to query the stub servers without going
     * through the app.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The stalls that have coordinates, read from the backend's mela-stores as ArtistListingScreen reads them. */
    private static ArrayList<Artist> stallsWithCoordinates() throws Exception {
        // rows=1000 fetches every store in a single page rather than paging through results.
        JSONArray docs = new JSONObject(get(GlobalData.SOLR_URL + "/solr/mela-stores/select?q=*:*&start=0&rows=1000"))
                .getJSONObject("response").getJSONArray("docs");
        ArrayList<Artist> stalls = new ArrayList<>();
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            Artist artist = new Artist();
            artist.setArtist_id(doc.optString("store_id"));
            artist.setStall_number(doc.optString("stall_number"));
            artist.setLatitude(doc.optString("latitude"));
            artist.setLongitude(doc.optString("longitude"));
            // optString returns "" for a missing key, so a store lacking either coordinate is
            // dropped here.
            if (!artist.getLatitude().isEmpty() && !artist.getLongitude().isEmpty()) stalls.add(artist);
        }
        return stalls;
    }

    private static <T extends FragmentActivity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The device reports the visitor at latitude, longitude. */
    private static void locate(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Empty Criteria with enabledOnly false lets getBestProvider name any provider the manager
        // has, so the fix carries a provider name the manager knows.
        Location location = new Location(manager.getBestProvider(new Criteria(), false));
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // simulateLocation passes the fix to registered listeners; idling lets their main-thread
        // callbacks run before the caller asserts.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        throw new AssertionError("No marker " + title);
    }

    @Test
    public void stallsMapPinsEachStallWithCoordinatesAndCentresOnALoneOne() throws Exception {
        ArrayList<Artist> stalls = stallsWithCoordinates();
        ArtistListingScreen directory = open(ArtistListingScreen.class);
        // The directory loads stalls into artistLocations in the background. The wait ends when
        // the list holds as many stalls as have coordinates.
        waitFor(() -> GlobalData.artistLocations.size() == stalls.size());
        click(directory, "Stalls map");
        assertEquals(StallsMapsScreen.class.getName(), shadowOf(directory).getNextStartedActivity().getComponent().getClassName());
        // Each stall with coordinates should get exactly one marker, titled with its stall number.
        GoogleMap map = map(open(StallsMapsScreen.class));
        assertEquals(stalls.size(), map.getMarkers().size());
        for (Artist stall : stalls) {
            assertEquals(Double.parseDouble(stall.getLatitude()), marker(map, stall.getStall_number()).getPosition().latitude, 1e-9);
        }
        // With many stalls the camera target is checked against a set latitude. The single-stall
        // case below checks that a lone stall becomes the target instead.
        assertEquals(28.4858618, map.getCameraPosition().target.latitude, 1e-9);

        GlobalData.artistLocations.clear();
        // Keeping only index 1 needs at least two stalls with coordinates, and it shows the camera
        // centring on that one stall's longitude.
        GlobalData.artistLocations.add(stalls.get(1));
        map = map(open(StallsMapsScreen.class));
        assertEquals(1, map.getMarkers().size());
        assertEquals(Double.parseDouble(stalls.get(1).getLongitude()), map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void utilitiesChipsShowAndHideTheirGroupsAndTheVisitorIsCircled() throws Exception {
        // The lifecycle is driven step by step so middleIcon can be clicked after create but
        // before start and resume. Later it is clicked again and the map type must then be
        // satellite.
        ActivityController<UtilitiesScreen> controller = Robolectric.buildActivity(UtilitiesScreen.class);
        controller.create().get().findViewById(R.id.middleIcon).performClick();
        UtilitiesScreen screen = controller.start().postCreate(null).resume().visible().get();
        // Laying out the chip list creates its rows, so shows and click can find each chip by its
        // text.
        list(screen);
        for (String chip : new String[]{"Bus Stops", "Parking", "Toilets", "Medical", "ATM", "Water", "Food", "Gate"}) {
            assertTrue(chip, shows(screen, chip));
        }
        GoogleMap map = map(screen);
        // All eight groups together give 40 markers. Hiding Parking leaves 30, so Parking accounts
        // for 10, one of them the named parking marker.
        assertEquals(40, map.getMarkers().size());
        marker(map, "Radha Swami parking");

        click(screen, "Parking");
        assertEquals(30, map.getMarkers().size());
        assertThrows(AssertionError.class, () -> marker(map, "Radha Swami parking"));
        // The list is laid out again so its rows exist for the second click on Parking.
        list(screen);
        click(screen, "Parking");
        assertEquals(40, map.getMarkers().size());
        marker(map, "Radha Swami parking");

        // A fix draws two circles centred on the visitor, with radii of 400 and 10 metres as the
        // Maps API measures them.
        locate(28.4862, 77.2853);
        List<Circle> circles = map.getCircles();
        assertEquals(2, circles.size());
        for (Circle circle : circles) assertEquals(28.4862, circle.getCenter().latitude, 1e-9);
        assertEquals(400, circles.get(0).getRadius(), 1e-9);
        assertEquals(10, circles.get(1).getRadius(), 1e-9);
        screen.findViewById(R.id.middleIcon).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // While paused the screen must hold no location listeners. After resume, a new fix must
        // move the first circle's centre.
        controller.pause();
        assertTrue("a paused screen takes no fixes", shadowOf(screen.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        controller.resume();
        locate(28.4870, 77.2860);
        assertEquals(28.4870, map.getCircles().get(0).getCenter().latitude, 1e-9);
    }

    @Test
    public void parkingRemembersTheSpotForTheNextVisit() throws Exception {
        ParkingScreen screen = open(ParkingScreen.class);
        locate(28.4839, 77.2871);
        // Clicking stores the current fix. A fresh ParkingScreen then shows one marker there and
        // centres the camera on it, so the spot outlives the screen instance.
        click(screen, "Remember my parking spot");
        GoogleMap map = map(open(ParkingScreen.class));
        assertEquals(1, map.getMarkers().size());
        assertEquals(28.4839, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(77.2871, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void adminTagsAStallAndItsPinAppearsOnTheStallsMap() throws Exception {
        TagStallLocation screen = open(TagStallLocation.class);
        locate(28.4871, 77.2868);
        type(screen, R.id.stall_number, "D-07");
        // Tagging sends the stall number with the current fix to the backend. The success toast
        // marks the request as done.
        click(screen, "Tag Stall");
        waitFor(() -> "Stall D-07 tagged!".equals(ShadowToast.getTextOfLatestToast()));
        GlobalData.artistLocations.clear();
        // Reloading the store index as the directory would lets a newly opened stalls map pin D-07
        // at the tagged coordinates.
        GlobalData.artistLocations.addAll(stallsWithCoordinates());
        Marker pin = marker(map(open(StallsMapsScreen.class)), "D-07");
        assertEquals(28.4871, pin.getPosition().latitude, 1e-9);
        assertEquals(77.2868, pin.getPosition().longitude, 1e-9);
    }

    @Test
    public void aStallsAboutPageNamesIt() throws Exception {
        // The about_store page for store 1 is fetched from the API URL and must contain the
        // owner's name and the stall number A-12.
        String page = get(GlobalData.API_URL + "/web/about_store?id=1");
        assertTrue(page, page.contains("Ramesh Kumar") && page.contains("A-12"));
    }
}
