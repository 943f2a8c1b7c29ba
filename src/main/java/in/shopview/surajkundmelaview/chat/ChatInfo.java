/*
 * Holds the customer side and the seller side of one chat, each with a name, an image and a device
 * token, beside the storeId and customerId that key it. The no-argument constructor and
 * getter/setter pairs are what Firestore's object mapping needs to build and save it. Equality and
 * hash codes use only the two ids, so a record with refreshed names, images or tokens still
 * matches its older copy in a set or list lookup.
 */
package in.shopview.surajkundmelaview.chat;

/**
 * The two sides of a chat, stored in Firestore under ChatInfo_LIVE/<artist>_<customer>; one chat
 * is one pair of store and customer ids.
 */
public class ChatInfo {
    private String customerId;
    private String storeId;
    private String customerName;
    private String customerImage;
    private String customerDeviceToken;
    private String sellerName;
    private String sellerImage;
    private String sellerDeviceToken;

    public ChatInfo() {
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerImage() {
        return customerImage;
    }

    public void setCustomerImage(String customerImage) {
        this.customerImage = customerImage;
    }

    public String getCustomerDeviceToken() {
        return customerDeviceToken;
    }

    public void setCustomerDeviceToken(String customerDeviceToken) {
        this.customerDeviceToken = customerDeviceToken;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerImage() {
        return sellerImage;
    }

    public void setSellerImage(String sellerImage) {
        this.sellerImage = sellerImage;
    }

    public String getSellerDeviceToken() {
        return sellerDeviceToken;
    }

    public void setSellerDeviceToken(String sellerDeviceToken) {
        this.sellerDeviceToken = sellerDeviceToken;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so null and any object that is not a ChatInfo are unequal
        // without reaching the casts below.
        if (!(obj instanceof ChatInfo)) {
            return false;
        }
        ChatInfo other = (ChatInfo) obj;
        // String.valueOf turns a null id into "null", so the comparison never throws and two
        // records with no storeId match each other; store "s1" with customer "c1" equals every
        // other s1/c1 record.
        return String.valueOf(storeId).equals(String.valueOf(other.storeId)) && String.valueOf(customerId).equals(String.valueOf(other.customerId));
    }

    @Override
    public int hashCode() {
        // Concatenation prints a null id as "null", just as String.valueOf does in equals, so
        // equal records always hash alike; ids s1 and c1 hash the string "s1_c1".
        return (storeId + "_" + customerId).hashCode();
    }
}
