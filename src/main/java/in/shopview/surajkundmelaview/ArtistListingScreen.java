/*
 * Shows a searchable, filterable list of craft stalls loaded from a Solr core, with a pinned
 * "Happenings" entry always placed first. onCreate wires the header icons, the search box and the
 * list, then startLoading seeds the pinned entry and calls loadStalls. loadStalls sends a network
 * request and also replays any cached response for the same URL through handleResponse.
 * handleResponse appends matching stalls, collects craft type names for the filter dialog, adds
 * stalls with coordinates to the static GlobalData.artistLocations list, and snapshots the list
 * into artistsBackup, which search and clear-search rebuild from.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.surajkundmelaview.adapters.ArtistAdapter;
import in.shopview.surajkundmelaview.adapters.FilterAdapter;
import in.shopview.surajkundmelaview.models.Artist;
import in.shopview.surajkundmelaview.models.Filter;
import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListingScreen extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ArtistAdapter artistAdapter;
    /**
     * Backing list of the adapter, changed in place so the adapter sees every change; after
     * startLoading, index 0 holds the pinned custom entry.
     */
    private ArrayList<Artist> artists;
    private TextView titlescreen;
    private ImageView  filterView, middleIcon;
    private SimpleDraweeView profileImage;
    /**
     * Distinct craft type names in first-seen order, gathered from every response and never
     * cleared here; it supplies the filter dialog's options.
     */
    private ArrayList<String> artNameList;
    private ArrayList<Filter> filters;
    /**
     * Craft types ticked in the filter dialog; handleResponse reads it only while a filter is
     * applied.
     */
    private ArrayList<String> selectedArtNames;
    private ProgressBar progressBar;
    private boolean filter_applied = false;
    private SearchView searchView;
    /**
     * Snapshot of the list after the last non-empty response, pinned entry included; search
     * results are always drawn from it, not from artists.
     */
    private ArrayList<Artist> artistsBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_listing_screen);
        artNameList = new ArrayList<>();
        filters = new ArrayList<>();
        artists = new ArrayList<>();
        artistsBackup = new ArrayList<>();
        selectedArtNames = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        filterView = findViewById(R.id.rightIconView);
        titlescreen = findViewById(R.id.titlescreen);
        middleIcon = findViewById(R.id.middleIcon);
        progressBar = findViewById(R.id.progressBar);
        searchView = findViewById(R.id.searchView);
        // The adapter is given the same list object, so clearing or refilling artists must be
        // followed by notifyDataSetChanged.
        artistAdapter = new ArtistAdapter(this, artists);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(artistAdapter);
        titlescreen.setText("Surajkund");
        profileImage = findViewById(R.id.profileImage);
        profileImage.setVisibility(View.VISIBLE);
        profileImage.setImageURI(Uri.parse(GlobalMethods.getCustomerField(this, User.PROFILE_IMAGE)));
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ArtistListingScreen.this, ProfileScreen.class));
            }
        });
        filterView.setImageResource(R.drawable.ic_outline_filter_list_24px);
        middleIcon.setImageResource(R.drawable.ic_maps_24px);
        filterView.setVisibility(View.VISIBLE);
        middleIcon.setVisibility(View.VISIBLE);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        middleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ArtistListingScreen.this, StallsMapsScreen.class));
            }
        });
        searchView.setQueryHint("Search Artists/Stall Number/Art");
        // Only a submitted query filters the list; text changes are ignored, and returning false
        // leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Closing the search box puts back the full snapshot from artistsBackup.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                onClearSearch(null);
                return false;
            }
        });
        startLoading();
    }

    /**
     * The pinned entry has an empty stall number and empty coordinates, so it never reaches
     * GlobalData.artistLocations. Callers must clear artists first, or a second pinned entry is
     * added.
     */
    private void startLoading(){
        Artist artist = new Artist();
        artist.setArtist_id("0");
        artist.setArt_name("Happenings");
        artist.setArtist_name("Chaupal Live/Feed");
        artist.setStall_number("");
        artist.setMobile_number("");
        artist.setLatitude("");
        artist.setLongitude("");
        artist.setCustom(true);
        artists.add(artist);
        artistAdapter.notifyDataSetChanged();
        // Offset "0" with rows=1000 in the URL means one request fetches every stall, up to that
        // limit.
        loadStalls("0", filter_applied);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure each current entry with both coordinates is in the shared location list after
        // returning to this screen.
        addBackArtists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The options are rebuilt from artNameList on each open with every box unticked, so earlier
     * choices are not shown again. Before any response has loaded, the grid is empty. Exceptions
     * are swallowed, so a missing view only means no dialog.
     */
    private void showFilterDialog(){
        try {
            View view = View.inflate(this, R.layout.custom_filter_dialog, null);
            final AppCompatDialog alertDialog = new AppCompatDialog(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
            alertDialog.setContentView(view);
            alertDialog.setTitle("Show only");
            alertDialog.show();
            View cancel = view.findViewById(R.id.cancel);
            View apply = view.findViewById(R.id.apply);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            filters.clear();
            for (int i=0; i<artNameList.size(); i++) {
                Filter filter = new Filter();
                filter.setSelected(false);
                filter.setName(artNameList.get(i));
                filters.add(filter);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            FilterAdapter filterAdapter = new FilterAdapter(this, filters);
            recyclerView.setAdapter(filterAdapter);
            filterAdapter.notifyDataSetChanged();
            MaterialButton clear = view.findViewById(R.id.clearFilters);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets to the unfiltered list by emptying both lists and reloading from the
                    // start.
                    filter_applied = false;
                    artists.clear();
                    artistsBackup.clear();
                    artistAdapter.notifyDataSetChanged();
                    startLoading();
                    alertDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If nothing is ticked, selectedArtNames ends up empty while filter_applied is
                    // true, so handleResponse adds no stalls and only the pinned entry stays
                    // listed.
                    selectedArtNames.clear();
                    for (int i=0; i<filters.size(); i++) {
                        if (filters.get(i).isSelected()) {
                            selectedArtNames.add(filters.get(i).getName());
                        }
                    }
                    filter_applied = true;
                    artists.clear();
                    artistsBackup.clear();
                    artistAdapter.notifyDataSetChanged();
                    // The reload replays the cached response at once, so the filter takes effect
                    // before the network call returns.
                    startLoading();
                    alertDialog.dismiss();
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * The raw response is cached in shared preferences under the full URL, so the offset is part
     * of the cache key.
     */
    private void loadStalls(String offset, final boolean filter_applied) {
        try {
            final String url = GlobalData.SOLR_URL + "/solr/mela-stores/select?q=*:*&start=" + offset + "&rows=1000";
            RequestQueue requestQueue = GlobalMethods.getRequestQueue(this);
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response is saved before it is handled, so the next load can show it
                    // straight away.
                    GlobalMethods.saveValueInSharedPreferences(ArtistListingScreen.this, url, response);
                    handleResponse(filter_applied, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // A 30-second timeout with a maximum retry count of -1 leaves Volley no retry attempt,
            // so a timeout goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
            // A size below 2 means only the pinned entry is present, so this is a fresh load: show
            // the spinner and empty the shared location list before it is refilled.
            if (artists.size() < 2) {
                progressBar.setVisibility(View.VISIBLE);
                GlobalData.artistLocations.clear();
            }
            // show the cached response right away while the request is running
            String stallsResponse = GlobalMethods.getFromSharedPreferences(this, url);
            // The cached copy is handled synchronously now, and the network response is handled
            // again later; duplicates are kept out by artists.contains, which depends on Artist's
            // equality.
            if (!stallsResponse.isEmpty()){
                handleResponse(filter_applied, stallsResponse);
            }
        }
        catch (Exception e){}
    }

    /**
     * Any parse failure, such as a missing "response" object, is swallowed after the spinner has
     * already been hidden, so the list keeps whatever it held.
     */
    private void handleResponse(boolean filter_applied, String response){
        try {
            progressBar.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject resObj = jsonObject.optJSONObject("response");
            JSONArray docs = resObj.optJSONArray("docs");
            Log.e("", "handleResponse: " + docs);
            // An empty docs array shows a message and leaves artistsBackup as it was.
            if (docs.length() == 0) {
                Snackbar.make(recyclerView, "No Artists to show!", Snackbar.LENGTH_LONG).show();
            }
            else {
                for (int i=0; i<docs.length(); i++) {
                    JSONObject object = docs.getJSONObject(i);
                    Artist artist = new Artist();
                    artist.setCustom(false);
                    // optString returns an empty string for a missing key, so a document without
                    // stall_number is skipped by the check below.
                    artist.setArtist_id(object.optString("store_id"));
                    artist.setArtist_name(object.optString("carft_person"));
                    artist.setArt_name(object.optString("craft_type_name"));
                    artist.setStall_number(object.optString("stall_number"));
                    artist.setArtist_banner(object.optString("store_image"));
                    artist.setMobile_number(object.optString("reg_mobile"));
                    artist.setLatitude(object.optString("latitude"));
                    artist.setLongitude(object.optString("longitude"));
                    // Craft type names are collected before the stall-number and filter checks, so
                    // the filter dialog can offer a type whose stalls are never listed.
                    if (!artNameList.contains(object.optString("craft_type_name"))){
                        artNameList.add(object.optString("craft_type_name"));
                    }
                    if (!artist.getStall_number().isEmpty()) {
                        if (!artists.contains(artist)) {
                            // With a filter, a stall is kept only if its craft_type_name exactly
                            // matches a ticked name. For example, with "Pottery" ticked, a
                            // "pottery" stall is dropped.
                            if (filter_applied) {
                                if (selectedArtNames.contains(object.optString("craft_type_name"))) {
                                    artists.add(artist);
                                    artistAdapter.notifyDataSetChanged();
                                    if (!artist.getLatitude().isEmpty() && !artist.getLongitude().isEmpty() && !GlobalData.artistLocations.contains(artist)){
                                        if (!artist.getLatitude().isEmpty() && !artist.getLongitude().isEmpty()){
                                            GlobalData.artistLocations.add(artist);
                                        }
                                    }
                                }
                            }
                            else {
                                artists.add(artist);
                                artistAdapter.notifyDataSetChanged();
                                if (!artist.getLatitude().isEmpty() && !artist.getLongitude().isEmpty() && !GlobalData.artistLocations.contains(artist)){
                                    if (!artist.getLatitude().isEmpty() && !artist.getLongitude().isEmpty()){
                                        GlobalData.artistLocations.add(artist);
                                    }
                                }
                            }
                        }
                    }
                }
                // The snapshot is taken after the loop, so it holds the pinned entry plus every
                // stall accepted from this and earlier responses.
                artistsBackup.clear();
                artistsBackup.addAll(artists);
            }
        }
        catch (Exception e){}
    }

    /**
     * Only entries with both latitude and longitude are added, which leaves out the pinned entry
     * and any stall without coordinates.
     */
    private void addBackArtists() {
        try {
            for (int i=0; i<artists.size(); i++) {
                if (!GlobalData.artistLocations.contains(artists.get(i))) {
                    if (!artists.get(i).getLatitude().isEmpty() && !artists.get(i).getLongitude().isEmpty()) {
                        GlobalData.artistLocations.add(artists.get(i));
                    }
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Matching is a case-insensitive substring test on art name, artist name or stall number over
     * artistsBackup. For example, the query "12" keeps stalls "A12" and "120". The pinned entry
     * also matches queries contained in "happenings" or "chaupal live/feed".
     */
    private void onSearch(String q) {
        try {
            q = q.toLowerCase();
            artists.clear();
            for (int i=0; i<artistsBackup.size(); i++) {
                if ((artistsBackup.get(i).getArt_name().toLowerCase().contains(q) ||
                        artistsBackup.get(i).getArtist_name().toLowerCase().contains(q)|| artistsBackup.get(i).getStall_number().toLowerCase().contains(q))) {
                    if (!artists.contains(artistsBackup.get(i))) {
                        artists.add(artistsBackup.get(i));
                    }
                }
            }
            artistAdapter.notifyDataSetChanged();
        }
        catch (Exception e){}
    }

    /**
     * The view argument is never read, which is why the close listener can pass null. The contains
     * check keeps the list free of repeated entries while it is rebuilt from the snapshot.
     */
    public void onClearSearch(View view){
        try {
            artists.clear();
            for (int i=0; i<artistsBackup.size(); i++) {
                if (!artists.contains(artistsBackup.get(i))) {
                    artists.add(artistsBackup.get(i));
                }
            }
            artistAdapter.notifyDataSetChanged();
        }
        catch (Exception e){}
    }
}
