/*
 * Lets an admin pin a stall to the spot where they stand. LocationScreen supplies currentLocation,
 * and each new fix is also printed on screen. onTagClick sends the stall number with that position
 * to the store-detail endpoint in mode STORE_LOCATION and reports the outcome in a toast.
 */
package in.shopview.surajkundmelaview;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.Map;

import org.json.JSONObject;

/**
 * Admin: saves the current location as the latitude/longitude of the stall with the number typed,
 * through the API, so that the stall's pin appears on the stalls map.
 */
public class TagStallLocation extends LocationScreen {

    private TextView currentLocationView;
    private TextView stallNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_stall_location);
        currentLocationView = findViewById(R.id.currentLocation);
        stallNumber = findViewById(R.id.stall_number);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Calling super keeps currentLocation set, which onTagClick depends on.
        super.onLocationChanged(location);
        // Shown as "latitude, longitude", for example "28.4858618, 77.2847885".
        currentLocationView.setText(location.getLatitude() + ", " + location.getLongitude());
    }

    public void onTagClick(View view) {
        // Declared final so the response listener can name the stall in its toast.
        final String stall_number = stallNumber.getText().toString().trim();
        // Nothing is sent without both a stall number and a first location fix.
        if (stall_number.isEmpty() || currentLocation == null) {
            Toast.makeText(this, "Type the stall number and wait for your location", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("stall_number", stall_number);
            // The coordinates go as strings, not as JSON numbers.
            data.put("latitude", String.valueOf(currentLocation.getLatitude()));
            data.put("longitude", String.valueOf(currentLocation.getLongitude()));
            JSONObject params = new JSONObject();
            params.put("mod", "STORE_LOCATION");
            params.put("data_arr", data);
            GlobalMethods.getRequestQueue(this).add(new JsonObjectRequest(GlobalData.API_URL + "/sapi/v1/store-detail", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only status 200 counts as saved, and it clears the number for the next
                    // stall. Any other status shows the server's status_message and keeps the
                    // number for a retry.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        Toast.makeText(TagStallLocation.this, "Stall " + stall_number + " tagged!", Toast.LENGTH_SHORT).show();
                        stallNumber.setText("");
                    } else {
                        Toast.makeText(TagStallLocation.this, response.optString("status_message"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures land here and leave the typed number in place.
                    Toast.makeText(TagStallLocation.this, "Could not save, try again", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            });
        } catch (Exception e) {
        }
    }
}
