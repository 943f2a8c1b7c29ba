package in.shopview.surajkundmelaview.chat;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a chat message: "cus_", "art_" or "sys_" and the id, a name and an avatar url.
 */
public class Author implements IUser {
    private String id;
    private String name;
    private String avatar;

    /**
     * The empty constructor and setters let the fields be filled one at a time.
     */
    public Author() {
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
