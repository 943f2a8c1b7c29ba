/*
 * Tests the stall directory screen, ArtistListingScreen, against the backend shared through Host.
 * open waits until the artists list holds more than its first entry and the progress bar is
 * hidden; artists reads that private list by reflection. stallsOf counts numbered stalls in the
 * backend's mela-stores core, optionally limited to some crafts, so expected sizes follow whatever
 * the backend holds. Position 0 holds a Happenings entry, so the full list is 1 plus the stall
 * count. While a search is active, that first entry is not there.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import in.shopview.surajkundmelaview.activities.ChatActivity;
import in.shopview.surajkundmelaview.models.Artist;
import in.shopview.surajkundmelaview.stubs.BackendStub;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static ArtistListingScreen open() throws Exception {
        ArtistListingScreen screen = Robolectric.buildActivity(ArtistListingScreen.class).setup().get();
        waitFor(() -> artists(screen).size() > 1 && !screen.findViewById(R.id.progressBar).isShown());
        return screen;
    }

    private static List<Artist> artists(ArtistListingScreen screen) {
        return ReflectionHelpers.getField(screen, "artists");
    }

    /**
     * Stores with an empty stall_number are skipped, and passing no crafts counts every numbered
     * stall. The core is read under the backend's lock, as every test here does when touching its
     * cores.
     */
    private static int stallsOf(String... crafts) {
        int n = 0;
        synchronized (backend) {
            for (int i = 0; i < backend.core("mela-stores").length(); i++) {
                String craft = backend.core("mela-stores").optJSONObject(i).optString("craft_type_name");
                boolean numbered = !backend.core("mela-stores").optJSONObject(i).optString("stall_number").isEmpty();
                if (numbered && (crafts.length == 0 || java.util.Arrays.asList(crafts).contains(craft))) n++;
            }
        }
        return n;
    }

    @Test
    public void directoryListsHappeningsThenEveryNumberedStall() throws Exception {
        ArtistListingScreen screen = open();
        assertEquals("Happenings", artists(screen).get(0).getArt_name());
        assertEquals(1 + stallsOf(), artists(screen).size());
        for (Artist artist : artists(screen).subList(1, artists(screen).size())) assertFalse(artist.getStall_number().isEmpty());

        // The cache key is the exact select URL the screen requests. A response saved under it is
        // shown before the network answers, and its carft_person field gives the artist name.
        String url = GlobalData.SOLR_URL + "/solr/mela-stores/select?q=*:*&start=0&rows=1000";
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), url,
                "{\"response\":{\"docs\":[{\"store_id\":\"99\",\"carft_person\":\"Cached Potter\",\"craft_type_name\":\"Pottery\",\"stall_number\":\"Z-99\"}]}}");
        ArtistListingScreen cached = Robolectric.buildActivity(ArtistListingScreen.class).setup().get();
        assertEquals("the cached stall shows at once", "Cached Potter", artists(cached).get(1).getArtist_name());

        // Builds a second backend seeded from a file holding only {}. It is started on port 0,
        // which lets the system pick a free port, read back through getPort.
        File seed = File.createTempFile("empty", ".json");
        Files.write(seed.toPath(), "{}".getBytes());
        BackendStub empty = new BackendStub(seed.getPath());
        empty.start(0);
        String solr = GlobalData.SOLR_URL;
        // SOLR_URL is pointed at the empty backend for this one screen only. The finally block
        // restores it and stops the server even if an assertion fails, so later tests reach the
        // shared backend.
        GlobalData.SOLR_URL = "http://127.0.0.1:" + empty.getPort();
        try {
            ArtistListingScreen none = Robolectric.buildActivity(ArtistListingScreen.class).setup().get();
            waitFor(() -> shows(none, "No Artists to show!"));
            assertTrue(shows(none, "No Artists to show!"));
            // With no stalls returned, only the Happenings entry remains.
            assertEquals(1, artists(none).size());
        } finally {
            GlobalData.SOLR_URL = solr;
            empty.stop();
        }
    }

    @Test
    public void filterShowsOnlyTheChosenCraftsAndClearShowsAll() throws Exception {
        ArtistListingScreen screen = open();
        click(screen, "Filter");
        // The filter dialog's decor view is laid out at 800, so its craft options can be clicked
        // by label.
        View dialog = layout(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 800);
        click(dialog, "Pottery");
        click(dialog, "Textiles");
        click(dialog, "Apply");
        waitFor(() -> artists(screen).size() == 1 + stallsOf("Pottery", "Textiles"));
        assertEquals(1 + stallsOf("Pottery", "Textiles"), artists(screen).size());
        for (Artist artist : artists(screen).subList(1, artists(screen).size())) {
            assertTrue(artist.getArt_name().equals("Pottery") || artist.getArt_name().equals("Textiles"));
        }

        SearchView search = screen.findViewById(R.id.searchView);
        search.setIconified(false);
        search.setQuery("-", true);
        // During a search the Happenings entry is dropped, so the count is the filtered stalls
        // without the extra 1.
        assertEquals("a search keeps to the filtered stalls", stallsOf("Pottery", "Textiles"), artists(screen).size());
        // The pause and the idle wait let the network response arrive after the cached one. The
        // backup list must then hold 1 plus the filtered stalls once, not twice.
        Thread.sleep(300);
        waitFor(() -> true); // the fresh response, after the cached one
        List<Artist> backup = ReflectionHelpers.getField(screen, "artistsBackup");
        assertEquals("the cached and the fresh response each fill it once", 1 + stallsOf("Pottery", "Textiles"), backup.size());

        click(screen, "Filter");
        // Clearing the filters brings back every numbered stall plus the Happenings entry.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clear filters");
        waitFor(() -> artists(screen).size() == 1 + stallsOf());
        assertEquals(1 + stallsOf(), artists(screen).size());
    }

    @Test
    public void searchLeavesTheMatchingStallsAndClosingBringsBackTheList() throws Exception {
        ArtistListingScreen screen = open();
        int all = artists(screen).size();
        SearchView search = screen.findViewById(R.id.searchView);
        search.setIconified(false);
        // Matching ignores case: a-12 finds only stall A-12, and pottery finds every Pottery
        // stall.
        search.setQuery("a-12", true);
        assertEquals(1, artists(screen).size());
        assertEquals("A-12", artists(screen).get(0).getStall_number());
        search.setQuery("pottery", true);
        assertEquals(stallsOf("Pottery"), artists(screen).size());

        // Emptying the query without submitting and then iconifying the search view restores the
        // whole list, Happenings included.
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(all, artists(screen).size());
    }

    /** Accepts the notice the last button showed. */
    private static void agree() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the button's action, such as starting an activity, has run before
        // the caller reads the next started activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aStallsButtonsOpenItsCatalogueChatPageDialerAndMap() throws Exception {
        ArtistListingScreen screen = open();
        // Row 1 is the first real stall, because row 0 is the Happenings entry.
        int row = 1;
        Artist stall = artists(screen).get(row);
        View view = list(screen).findViewHolderForAdapterPosition(row).itemView;

        view.findViewById(R.id.catalog).performClick();
        Intent catalog = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExploreProductsScreen.class.getName(), catalog.getComponent().getClassName());
        assertEquals(stall.getArtist_id(), catalog.getStringExtra("store_id"));

        view.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(stall.getArtist_id(), chat.getStringExtra("artist_id"));

        view.findViewById(R.id.about).performClick();
        Intent about = shadowOf(screen).getNextStartedActivity();
        // The about page is the store's web page, identified by its id in the query. WebViewScreen
        // built from that intent uses the artist name as its title.
        assertEquals(GlobalData.API_URL + "/web/about_store?id=" + stall.getArtist_id(), about.getStringExtra("url"));
        WebViewScreen page = Robolectric.buildActivity(WebViewScreen.class, about).setup().get();
        assertEquals(stall.getArtist_name(), ((TextView) page.findViewById(R.id.titlescreen)).getText().toString());

        view.findViewById(R.id.contact).performClick();
        // The contact button shows a notice first, and the dial intent starts only after it is
        // accepted.
        agree();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + stall.getMobile_number(), dial.getData().toString());

        view.findViewById(R.id.stallLocation).performClick();
        // The location button also asks first, then starts a navigation uri that joins latitude
        // and longitude with a comma.
        agree();
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals("google.navigation:q=" + stall.getLatitude() + "," + stall.getLongitude(), navigate.getData().toString());
    }
}
