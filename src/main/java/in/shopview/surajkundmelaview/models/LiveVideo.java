package in.shopview.surajkundmelaview.models;

/**
 * A live video of the Realtime Database's LiveVideos: date holds the title it was added with, url its iframe HTML.
 */
public class LiveVideo {
    private String date;
    private String url;

    /**
     * The Realtime Database needs this no-argument constructor; the two-argument one builds an
     * entry in code.
     */
    public LiveVideo() {
    }

    public LiveVideo(String date, String url) {
        this.date = date;
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
