/*
 * Gson fills these counts from FCM's reply by field name.
 */
package in.shopview.surajkundmelaview.retrofit.models;

public class FCMResponse {
    private long multicast_id;
    private int success;
    private int failure;
}
