/*
 * Holds one map marker, set once through its constructor. There are no setters, so its values
 * never change after it is built.
 */
package in.shopview.surajkundmelaview.models;

public class Marker {
    private String marker_id;
    private String marker_name;
    private String latitude;
    private String longitude;
    private String marker_group_name;

    public Marker(String marker_id, String marker_name, String latitude, String longitude, String marker_group_name) {
        this.marker_id = marker_id;
        this.marker_name = marker_name;
        // Coordinates are strings, so a map caller has to parse them.
        this.latitude = latitude;
        this.longitude = longitude;
        this.marker_group_name = marker_group_name;
    }

    public String getMarker_name() {
        return marker_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMarker_group_name() {
        return marker_group_name;
    }
}
