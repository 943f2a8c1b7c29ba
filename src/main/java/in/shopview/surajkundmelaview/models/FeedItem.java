/*
 * Mutable holder for one feed post: who posted it, its text, image, time, location and counts,
 * plus two boolean flags. Equality is decided by the feed id alone, so collection lookups that use
 * equals match items by id.
 */
package in.shopview.surajkundmelaview.models;

public class FeedItem {
    private String feed_id;
    private String customer_id;
    private String customer_name;
    private String profile_image;
    private String feed_text;
    private String feed_image;
    private String feed_timestamp;
    /**
     * Like and comment counts are kept as strings, so any increment or numeric comparison must
     * parse them first.
     */
    private String like_count;
    private String comment_count;
    private String feed_liked;
    private String feed_comment;
    private String feed_location;
    /**
     * Both flags default to false on a new instance and change only through their setters.
     */
    private boolean is_feed;
    private boolean my_like;

    /**
     * Boolean getters use the is-prefix pattern with the field name appended as it stands, giving
     * isMy_like and isIs_feed.
     */
    public boolean isMy_like() {
        return my_like;
    }

    public void setMy_like(boolean my_like) {
        this.my_like = my_like;
    }

    public boolean isIs_feed() {
        return is_feed;
    }

    public void setIs_feed(boolean is_feed) {
        this.is_feed = is_feed;
    }

    /**
     * No-argument constructor leaves every String field null and both flags false, so callers fill
     * the item through the setters.
     */
    public FeedItem() {
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getFeed_text() {
        return feed_text;
    }

    public void setFeed_text(String feed_text) {
        this.feed_text = feed_text;
    }

    public String getFeed_image() {
        return feed_image;
    }

    public void setFeed_image(String feed_image) {
        this.feed_image = feed_image;
    }

    public String getFeed_timestamp() {
        return feed_timestamp;
    }

    public void setFeed_timestamp(String feed_timestamp) {
        this.feed_timestamp = feed_timestamp;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getFeed_liked() {
        return feed_liked;
    }

    public void setFeed_liked(String feed_liked) {
        this.feed_liked = feed_liked;
    }

    public String getFeed_comment() {
        return feed_comment;
    }

    public void setFeed_comment(String feed_comment) {
        this.feed_comment = feed_comment;
    }

    public String getFeed_location() {
        return feed_location;
    }

    public void setFeed_location(String feed_location) {
        this.feed_location = feed_location;
    }

    /**
     * Two items are equal when their feed ids match ignoring case, so "ab12" equals "AB12"
     * whatever the other fields hold. The argument must be a non-null FeedItem and both ids must
     * be set, or the cast or the equalsIgnoreCase call throws.
     */
    @Override
    public boolean equals(Object obj) {
        return ((FeedItem) obj).getFeed_id().equalsIgnoreCase(this.getFeed_id());
    }
}
