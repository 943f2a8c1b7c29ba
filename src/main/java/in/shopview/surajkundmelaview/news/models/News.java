/*
 * Holds one news item: a title, a brief, an image, a link to its details, a long timestamp and
 * newsPath. Identity rests only on newsId, so two copies of the same item, even an older one and a
 * newer one with different text, are equal and hash alike in a set or a List.contains lookup.
 */
package in.shopview.surajkundmelaview.news.models;

/**
 * A news item as it is stored in Firestore under News/LIVE/2020; newsPath is its document id.
 */
public class News {
    private String newsId;
    private String newsTitle;
    private String newsBrief;
    private String newsImageView;
    private String newsDetailsLink;
    /**
     * A long, so items can be ordered numerically; its unit is not fixed here.
     */
    private long newsTimeStamp;
    private String newsPath;

    public News() {
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsBrief() {
        return newsBrief;
    }

    public void setNewsBrief(String newsBrief) {
        this.newsBrief = newsBrief;
    }

    public String getNewsImageView() {
        return newsImageView;
    }

    public void setNewsImageView(String newsImageView) {
        this.newsImageView = newsImageView;
    }

    public String getNewsDetailsLink() {
        return newsDetailsLink;
    }

    public void setNewsDetailsLink(String newsDetailsLink) {
        this.newsDetailsLink = newsDetailsLink;
    }

    public long getNewsTimeStamp() {
        return newsTimeStamp;
    }

    public void setNewsTimeStamp(long newsTimeStamp) {
        this.newsTimeStamp = newsTimeStamp;
    }

    public String getNewsPath() {
        return newsPath;
    }

    public void setNewsPath(String newsPath) {
        this.newsPath = newsPath;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or one that is not a News is unequal; a null newsId becomes "null"
        // through String.valueOf, so two items without an id count as equal.
        return obj instanceof News && String.valueOf(((News) obj).newsId).equals(String.valueOf(newsId));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf form as equals, so equal items always share a hash.
        return String.valueOf(newsId).hashCode();
    }
}
