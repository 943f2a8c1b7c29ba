/*
 * Builds a Retrofit client for the FCM send API. An OkHttp interceptor puts an Authorization
 * header on every request, and the base URL is the FCM one with its host swapped for
 * GlobalData.FCM_URL. Gson converts bodies in both directions.
 */
package in.shopview.surajkundmelaview.retrofit;

import in.shopview.surajkundmelaview.interfaces.Api;
import in.shopview.surajkundmelaview.utilities.GlobalData;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    /**
     * Nothing is cached: every call builds a new OkHttpClient and a new Retrofit.
     */
    public static Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // header() replaces any Authorization header already on the request instead of
                // adding a second one.
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "key=YOUR_FCM_SERVER_KEY").build());
            }
        }).build();
        // If Api.BASE_URL_FCM does not contain that host, replace changes nothing and the URL is
        // used as it stands.
        return new Retrofit.Builder()
                .baseUrl(Api.BASE_URL_FCM.replace("https://fcm.googleapis.com", GlobalData.FCM_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
