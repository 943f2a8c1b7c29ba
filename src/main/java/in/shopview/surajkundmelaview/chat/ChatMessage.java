/*
 * Adapts a chat message to ChatKit's message list. IMessage supplies the id, text, time and
 * sender, and MessageContentType.Image adds a picture url. getUser hands the list the stored
 * Author, which is null until setAuthor is called.
 */
package in.shopview.surajkundmelaview.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A message as the chat list shows it; imageUrl stays null for a text message.
 */
public class ChatMessage implements IMessage, MessageContentType.Image {
    private String id;
    private String text;
    private String imageUrl;
    private Date createdAt;
    /**
     * Author has to implement IUser, since getUser returns this field as one.
     */
    private Author author;

    public ChatMessage() {
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public IUser getUser() {
        // The same object as getAuthor, typed for ChatKit.
        return author;
    }
}
