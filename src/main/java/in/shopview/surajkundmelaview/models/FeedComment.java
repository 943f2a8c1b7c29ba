/*
 * Holds one feed comment: its text, the commenter's name and profile image, and a timestamp kept
 * as a string. It is a plain bean without logic, so equality is plain object identity.
 */
package in.shopview.surajkundmelaview.models;

public class FeedComment {
    private String comment_text;
    private String comment_by_name;
    /**
     * A String, so any sorting or date formatting has to parse it first.
     */
    private String comment_timestamp;
    private String profile_image;

    public FeedComment() {
    }

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getComment_by_name() {
        return comment_by_name;
    }

    public void setComment_by_name(String comment_by_name) {
        this.comment_by_name = comment_by_name;
    }

    public String getComment_timestamp() {
        return comment_timestamp;
    }

    public void setComment_timestamp(String comment_timestamp) {
        this.comment_timestamp = comment_timestamp;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }
}
