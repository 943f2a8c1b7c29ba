/*
 * Retrofit interface that POSTs a NotificationRequest body to the "send" path under BASE_URL_FCM
 * and yields a Call for an FCMResponse.
 */
package in.shopview.surajkundmelaview.interfaces;

import in.shopview.surajkundmelaview.retrofit.models.FCMResponse;
import in.shopview.surajkundmelaview.retrofit.models.NotificationRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Api {
    String BASE_URL_FCM = "https://fcm.googleapis.com/fcm/";

    @POST("send")
    Call<FCMResponse> sendNotification(@Body NotificationRequest body);
}
