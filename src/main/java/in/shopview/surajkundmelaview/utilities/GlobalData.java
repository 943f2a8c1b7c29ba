package in.shopview.surajkundmelaview.utilities;

import in.shopview.surajkundmelaview.models.Artist;

import java.util.ArrayList;

public class GlobalData {
    // Where the servers are: the fair's API, its Solr search, FCM's send endpoint and Cloudinary's upload API.
    public static String API_URL = "http://localhost:8080";
    public static String SOLR_URL = "http://localhost:8080";
    public static String FCM_URL = "http://localhost:8081";
    public static String CLOUDINARY_URL = "http://localhost:8082";

    /**
     * A static list shared across screens; it lives as long as the process and is empty again
     * after a restart.
     */
    public static ArrayList<Artist> artistLocations = new ArrayList<>();
}
