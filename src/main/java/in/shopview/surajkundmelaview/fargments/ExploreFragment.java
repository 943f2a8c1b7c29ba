/*
 * Builds the explore screen: a two-column grid of fixed menu labels, with five extra admin labels
 * when the admin_mode preference is set. While the view is built, it also starts a Solr lookup by
 * the customer's mobile number. That lookup stores the first matching store_id under the
 * artistIdProfile preference, or "-1" when there is no match. The lookup runs asynchronously
 * through the shared Volley queue, so the grid never waits for it.
 */
package in.shopview.surajkundmelaview.fargments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.adapters.ExploreAdapter;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreFragment extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ExploreAdapter exploreAdapter;
    /**
     * Holds the labels shown in the grid; the order of additions sets each label's cell, filling
     * left to right and then top to bottom.
     */
    private ArrayList< String > exploreItemList;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_explore, container, false );
        recyclerView = view.findViewById( R.id.recyclerView );
        // With two columns, the 16 base labels fill 8 full rows; in admin mode the 21 labels take
        // 11 rows, and the last row holds one cell.
        gridLayoutManager = new GridLayoutManager( getContext(), 2 );
        exploreItemList = new ArrayList<>();
        exploreAdapter = new ExploreAdapter( getContext(), exploreItemList );
        recyclerView.setAdapter( exploreAdapter );
        recyclerView.setLayoutManager( gridLayoutManager );


        // The trimmed mobile number is the only key for the artist lookup below; it is escaped and
        // encoded there before it goes into the query string.
        String mobile = GlobalMethods.getCustomerField( getContext(), "mobile" ).trim();

        // Only queues the request, so the menu below is built before any response arrives; the
        // result reaches only the preference, never this list.
        checkArtistId( mobile );

        exploreItemList.add( "CHOUPAL LIVE" );
        exploreItemList.add( "FEED" );
        exploreItemList.add( "ARTISTS" );
        exploreItemList.add( "GALLERY" );
        exploreItemList.add( "CHATS" );
        exploreItemList.add( "Q/A" );
        exploreItemList.add( "NEWS" );
        exploreItemList.add( "UTILITIES" );
        exploreItemList.add( "BOOK TICKETS" );
        exploreItemList.add( "PARKING" );
        exploreItemList.add( "ATTRACTIONS" );
        exploreItemList.add( "ABOUT" );
        exploreItemList.add( "THEME STATE" );
        exploreItemList.add( "PARTNER NATION" );
        exploreItemList.add( "MAP" );
        exploreItemList.add( "SUPPORT US" );

        // Admin labels are appended after the base ones, so base positions stay the same in both
        // modes.
        if ( GlobalMethods.getBooleanFromSharedPreferences( getContext(), "admin_mode" ) ) {
            exploreItemList.add( "TAG STALLS" );
            exploreItemList.add( "ADD STALL PRODUCTS" );
            exploreItemList.add( "ADD Morning Event" );
            exploreItemList.add( "Send Notification" );
            exploreItemList.add( "Add Video" );
        }
        // Called once after every add, so the adapter redraws with the complete list.
        exploreAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void checkArtistId( String mobile ) {
        try {
            // Resets the stored id first, so an id from an earlier lookup is not kept while this
            // request is pending or if it fails.
            GlobalMethods.saveValueInSharedPreferences( getContext(), "artistIdProfile", "-1" );
            // Escapes Solr syntax first and then URL-encodes; for example "98 76" becomes "98\ 76"
            // and then "98%5C+76", so the whole value reaches Solr as one term.
            String url = GlobalData.SOLR_URL + "/solr/mela-stores/select?q=reg_mobile:" + URLEncoder.encode( escapeQueryChars( mobile ), "UTF-8" );
            RequestQueue requestQueue = GlobalMethods.getRequestQueue(getContext());
            StringRequest stringRequest = new StringRequest( url, response -> {
                try {
                    GlobalMethods.saveValueInSharedPreferences( getContext(), "artistIdProfile", "-1" );
                    JSONObject responseJsonObject = new JSONObject( response );
                    // If "response" is absent, optJSONObject returns null and the call throws; the
                    // catch below then leaves the preference at "-1".
                    JSONArray jsonArray = responseJsonObject.optJSONObject( "response" ).getJSONArray( "docs" );
                    if ( jsonArray.length() > 0 ) {
                        JSONObject jsonObject = jsonArray.optJSONObject( 0 );
                        // Only the first document is used; optString yields an empty string when
                        // store_id is missing, and that empty string is what gets stored.
                        String artistId = jsonObject.optString( "store_id" );
                        GlobalMethods.saveValueInSharedPreferences( getContext(), "artistIdProfile", artistId );
                    }
                    else {
                        GlobalMethods.saveValueInSharedPreferences( getContext(), "artistIdProfile", "-1" );
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
            } ) {
                @Override
                public Map< String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }
            };
            // Sets a 30 second timeout; a retry count of -1 leaves no retries after the first
            // attempt, so the backoff multiplier never comes into play.
            stringRequest.setRetryPolicy( new DefaultRetryPolicy( 30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
            requestQueue.add( stringRequest );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a backslash before each Solr query metacharacter and each whitespace character; for
     * example "+91 x" becomes "\+91\ x", and ordinary characters pass through unchanged.
     */
    private static String escapeQueryChars( String value ) {
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt( i );
            if ( "\\+-!():^[]\"{}~*?|&;/".indexOf( c ) >= 0 || Character.isWhitespace( c ) ) {
                sb.append( '\\' );
            }
            sb.append( c );
        }
        return sb.toString();
    }
}
