/*
 * Wraps one user's data as a JSONObject, exposes static key names for reading its fields, and
 * converts the object to and from its JSON string form.
 */
package in.shopview.surajkundmelaview.models;

import org.json.JSONObject;

public class User {
    /**
     * Key names used to read values from the wrapped object; they are non-final statics, so any
     * code can reassign them.
     */
    public static String NAME = "full_name";
    public static String USERNAME = "username";
    public static String CUSTOMER_ID = "customer_id";
    public static String MOBILE = "mobile";
    public static String MOBILE_VERIFIED = "mobile_verified";
    public static String PROFILE_IMAGE = "profile_image_url";
    public static String REGISTER_BY = "register_by";
    public static String EMAIL = "email";

    private JSONObject userObject;

    public User() {
    }

    public User(JSONObject userObject) {
        this.userObject = userObject;
    }

    public JSONObject getUserObject() {
        return userObject;
    }

    public void setUserObject(JSONObject userObject) {
        this.userObject = userObject;
    }

    /**
     * If the text is malformed, the JSONObject constructor throws before the assignment, so the
     * previous object stays in place.
     */
    public void setUserObjectFromString(String userObject) throws Exception {
        this.userObject = new JSONObject(userObject);
    }

    /**
     * Needs a wrapped object; after the no-argument constructor the field is null and this call
     * throws.
     */
    public String getUserObjectString() {
        return this.userObject.toString();
    }
}
