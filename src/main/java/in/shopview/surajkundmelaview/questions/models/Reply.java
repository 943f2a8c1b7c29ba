/*
 * Holds one reply to an answer: its id, the answer id it belongs to, the author's id, name and
 * image, its text and a time stamp, all as strings. Identity rests only on replyId, so the same
 * reply read twice compares equal and hashes alike whatever its text or author fields hold.
 */
package in.shopview.surajkundmelaview.questions.models;

/**
 * A reply of Replies_2020/LIVE/<answer document id> (replyPath is its document id); one reply is one replyId.
 */
public class Reply {
    private String replyId;
    private String replyAnswerId;
    private String replyTimeStamp;
    /**
     * The author's image, name and id are copied into each reply, so showing it needs no other
     * read.
     */
    private String replyByImage;
    private String replyByName;
    private String replyText;
    private String replyPath;
    private String replyById;

    public Reply() {
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyAnswerId() {
        return replyAnswerId;
    }

    public void setReplyAnswerId(String replyAnswerId) {
        this.replyAnswerId = replyAnswerId;
    }

    public String getReplyTimeStamp() {
        return replyTimeStamp;
    }

    public void setReplyTimeStamp(String replyTimeStamp) {
        this.replyTimeStamp = replyTimeStamp;
    }

    public String getReplyByImage() {
        return replyByImage;
    }

    public void setReplyByImage(String replyByImage) {
        this.replyByImage = replyByImage;
    }

    public String getReplyByName() {
        return replyByName;
    }

    public void setReplyByName(String replyByName) {
        this.replyByName = replyByName;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getReplyPath() {
        return replyPath;
    }

    public void setReplyPath(String replyPath) {
        this.replyPath = replyPath;
    }

    public String getReplyById() {
        return replyById;
    }

    public void setReplyById(String replyById) {
        this.replyById = replyById;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or a non-Reply is unequal; a null replyId reads as "null", so two
        // replies without ids count as equal.
        return obj instanceof Reply && String.valueOf(replyId).equals(String.valueOf(((Reply) obj).replyId));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf form as equals, so equal replies always share a hash code.
        return String.valueOf(replyId).hashCode();
    }
}
