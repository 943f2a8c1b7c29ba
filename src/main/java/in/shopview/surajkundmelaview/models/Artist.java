/*
 * Describes one artist's stall: ids, names, the stall number, a banner, a phone number and
 * latitude and longitude kept as strings, plus a custom flag. Equality compares only artist_id and
 * ignores case, so ArrayList lookups such as contains or indexOf find an artist by id alone,
 * whatever its other fields hold.
 */
package in.shopview.surajkundmelaview.models;

public class Artist {
    private String artist_id;
    private String artist_name;
    private String art_name;
    private String stall_number;
    private String artist_banner;
    private String mobile_number;
    /**
     * Coordinates are text, so any map use has to parse them into numbers first.
     */
    private String latitude;
    private String longitude;
    private boolean custom;

    public Artist() {
    }

    public String getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getArt_name() {
        return art_name;
    }

    public void setArt_name(String art_name) {
        this.art_name = art_name;
    }

    public String getStall_number() {
        return stall_number;
    }

    public void setStall_number(String stall_number) {
        this.stall_number = stall_number;
    }

    public String getArtist_banner() {
        return artist_banner;
    }

    public void setArtist_banner(String artist_banner) {
        this.artist_banner = artist_banner;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    @Override
    public boolean equals(Object obj) {
        // The argument's id is compared with this one ignoring case: an artist with id "A12"
        // equals one with "a12", even if their names differ.
        return ((Artist) obj).artist_id.equalsIgnoreCase(this.artist_id);
    }
}
