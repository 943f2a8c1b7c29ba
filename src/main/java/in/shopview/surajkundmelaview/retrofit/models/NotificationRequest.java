/*
 * Body of one FCM send: one AppNotification can fill both payloads, and to names the target, such
 * as "/topics/Questions".
 */
package in.shopview.surajkundmelaview.retrofit.models;

public class NotificationRequest {
    private AppNotification notification;
    private AppNotification data;
    private String to;

    public NotificationRequest(AppNotification notification, AppNotification data, String to) {
        this.notification = notification;
        this.data = data;
        this.to = to;
    }
}
