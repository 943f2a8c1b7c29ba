/*
 * Flat form of one stored chat message: text or an image url, the author's id, name and image
 * copied into every message, and a long timestamp. It has only a no-argument constructor and
 * getter/setter pairs, the shape Firestore's object mapping reads and writes, and it checks
 * nothing itself.
 */
package in.shopview.surajkundmelaview.chat;

/**
 * A chat message as it is stored in Firestore under Chats/LIVE/<artist>_<customer>.
 */
public class ServerChat {
    private String messageId;
    private String text;
    /**
     * Stored under the key url, after its getter, unlike ChatMessage, which exposes imageUrl.
     */
    private String url;
    private String authorId;
    private String authorName;
    private String authorImage;
    /**
     * A long here but a Date in ChatMessage, so moving a message between the two types needs a
     * conversion.
     */
    private long timestamp;

    public ServerChat() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorImage() {
        return authorImage;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
