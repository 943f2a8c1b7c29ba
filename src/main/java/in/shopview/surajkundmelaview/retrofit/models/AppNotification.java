/*
 * Carries the fields of one push message, all set once in the constructor. Having no getters, it
 * is serialised by Gson straight from its fields, so these exact field names become the message's
 * keys.
 */
package in.shopview.surajkundmelaview.retrofit.models;

/**
 * The data of an FCM message, under the keys MelaViewMessageListener reads.
 */
public class AppNotification {
    private String notification_id;
    private String notification_title;
    private String notification_text;
    /**
     * Holds whatever the caller passes; sendNotificationToPerson passes a class name here.
     */
    private String notification_time;
    private String notification_image;
    private String from_chat;
    /**
     * sendNotificationToPerson puts its data string here.
     */
    private String store_id;

    public AppNotification(String notification_id, String notification_title, String notification_text,
                           String notification_time, String notification_image, String from_chat, String store_id) {
        this.notification_id = notification_id;
        this.notification_title = notification_title;
        this.notification_text = notification_text;
        this.notification_time = notification_time;
        this.notification_image = notification_image;
        this.from_chat = from_chat;
        this.store_id = store_id;
    }
}
