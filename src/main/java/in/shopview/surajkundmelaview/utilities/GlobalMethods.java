/*
 * Static helpers shared across screens. They cover a lazily built Volley queue, the app's private
 * preferences file with string and boolean values, the signed-in visitor kept there as JSON, a
 * JSON array of saved products, Bundle and JSON conversion, and an FCM sender built on
 * RetrofitHelper. The product helpers read the whole array, change it in memory and write it back,
 * so each call starts from the last saved copy.
 */
package in.shopview.surajkundmelaview.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.surajkundmelaview.interfaces.Api;
import in.shopview.surajkundmelaview.models.Products;
import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.retrofit.RetrofitHelper;
import in.shopview.surajkundmelaview.retrofit.models.AppNotification;
import in.shopview.surajkundmelaview.retrofit.models.FCMResponse;
import in.shopview.surajkundmelaview.retrofit.models.NotificationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GlobalMethods {

    /**
     * Name of the preferences file; every helper here reads and writes this one file.
     */
    private static final String PREFERENCES = "MelaView";
    /**
     * Key under which the saved products are kept as one JSON array string.
     */
    private static final String SAVED_PRODUCTS = "saved_products";

    /**
     * Built on first use and kept for the life of the process.
     */
    private static RequestQueue requestQueue;

    /**
     * The app's one Volley queue: its dispatcher threads run for the app's life instead of a new set per request.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The method is synchronized, so two threads asking at once still create only one queue;
        // the application context keeps the queue from holding an Activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getFromSharedPreferences(Context context, String key) {
        // A missing key gives an empty string, never null.
        return getPreferences(context).getString(key, "");
    }

    public static void saveValueInSharedPreferences(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key) {
        // A missing key reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBooleanValueInSharedPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A field of the signed-in visitor that JoinActivity saved under "User"; "-1" when no one is
     * signed in or the field is missing.
     */
    public static String getCustomerField(Context context, String key) {
        try {
            // A missing or malformed saved value makes the JSONObject constructor throw, and the
            // catch turns that into "-1" too.
            return new JSONObject(getFromSharedPreferences(context, User.class.getSimpleName())).optString(key, "-1");
        } catch (Exception e) {
            return "-1";
        }
    }

    public static boolean isCustomerLoggedIn(Context context) {
        // Signed in means the saved user has a customer id; a stored id that is itself "-1" also
        // reads as signed out.
        return !getCustomerField(context, User.CUSTOMER_ID).equals("-1");
    }

    public static Map<String, String> getApiHeaders() {
        // A new map on each call, so a caller can add headers without changing anyone else's copy.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    public static Map<String, String> getSolrApiHeaders() {
        return getApiHeaders();
    }

    public static String getStringFromBundle(Bundle bundle) {
        JSONObject object = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // Each value is stored in its String.valueOf form, so numbers and booleans
                    // come back as strings and a null value as "null"; a key that fails to store
                    // is skipped.
                    object.put(key, String.valueOf(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        // A null bundle gives an empty JSON object.
        return object.toString();
    }

    public static Bundle getBundleFromString(String string) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(string);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value returns as a string: an int put in as 5 comes back as "5". Input
                // that fails to parse leaves the bundle empty.
                bundle.putString(key, object.getString(key));
            }
        } catch (Exception ignored) {
        }
        return bundle;
    }

    public static Dialog getProgressDialog(Context context) {
        // A new dialog each call; the caller shows and dismisses it.
        return new CustomDialog(context);
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static Bitmap getImageBitmap(String filePath) {
        // Decodes at full size; BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath);
    }

    private static JSONArray getSavedProducts(Context context) {
        try {
            // A missing or unparsable value falls into the catch and gives an empty array, so
            // callers never get null.
            return new JSONArray(getFromSharedPreferences(context, SAVED_PRODUCTS));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The products saved with the heart, in the order they were saved. */
    public static List<Products> getSavedProductList(Context context) {
        JSONArray saved = getSavedProducts(context);
        List<Products> products = new ArrayList<>();
        // Keeps the saved order, building each Products from its four stored fields; a missing
        // field reads as an empty string.
        for (int i = 0; i < saved.length(); i++) {
            JSONObject p = saved.optJSONObject(i);
            products.add(new Products(p.optString("product_id"), p.optString("product_image"), p.optString("product_store_id"), p.optString("product_tags_list")));
        }
        return products;
    }

    public static boolean productExists(Context context, Products product) {
        JSONArray saved = getSavedProducts(context);
        for (int i = 0; i < saved.length(); i++) {
            // Matches product_id ignoring case, so "P1" and "p1" count as the same product.
            if (saved.optJSONObject(i).optString("product_id").equalsIgnoreCase(product.getProduct_id())) {
                return true;
            }
        }
        return false;
    }

    public static void saveProduct(Context context, Products product) {
        try {
            JSONArray saved = getSavedProducts(context);
            // Appends without checking for an existing entry, so saving one product twice stores
            // it twice; deleteProduct later removes both copies.
            saved.put(new JSONObject()
                    .put("product_id", product.getProduct_id())
                    .put("product_image", product.getProduct_image())
                    .put("product_store_id", product.getProduct_store_id())
                    .put("product_tags_list", product.getProduct_tags_list()));
            saveValueInSharedPreferences(context, SAVED_PRODUCTS, saved.toString());
        } catch (Exception e) {
            // The write comes after the entry is built, so a failure here leaves the stored list
            // unchanged.
            e.printStackTrace();
        }
    }

    public static void deleteProduct(Context context, Products product) {
        JSONArray saved = getSavedProducts(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < saved.length(); i++) {
            // Keeps every entry whose id differs, ignoring case, so all copies of the product go
            // in one call.
            if (!saved.optJSONObject(i).optString("product_id").equalsIgnoreCase(product.getProduct_id())) {
                kept.put(saved.optJSONObject(i));
            }
        }
        // Writes the filtered array back even when nothing matched.
        saveValueInSharedPreferences(context, SAVED_PRODUCTS, kept.toString());
    }

    /**
     * Sends an FCM data message that MelaViewMessageListener shows as a questions notification:
     * a tap opens className with the extras kept in data.
     */
    public static void sendNotificationToPerson(String title, String body, String to, String image, String data, String className) {
        // Arguments are positional: id "1", title, body, then className in the notification_time
        // slot, the image, "questionsNotification" in from_chat and data in store_id; the
        // receiving side has to read them under those keys.
        AppNotification notification = new AppNotification("1", title, body, className, image, "questionsNotification", data);
        // The same object fills both the notification and the data payload; enqueue sends it on a
        // background thread and returns at once.
        RetrofitHelper.getRetrofit().create(Api.class).sendNotification(new NotificationRequest(notification, notification, to))
                .enqueue(new Callback<FCMResponse>() {
                    @Override
                    public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                        // The result is only logged; the caller never learns whether delivery
                        // succeeded.
                        Log.d(GlobalMethods.class.getSimpleName(), response.raw().toString());
                    }

                    @Override
                    public void onFailure(Call<FCMResponse> call, Throwable t) {
                        // A network failure is printed and otherwise dropped.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Sends to everyone who follows the questions.
     */
    public static void sendNotification(String title, String body, String image, String data) {
        // The /topics/ prefix makes FCM deliver to every subscriber of the topic instead of one
        // device; QuestionsActivity is passed by name as a string.
        sendNotificationToPerson(title, body, "/topics/Questions", image, data,
                "in.shopview.surajkundmelaview.questions.QuestionsActivity");
    }
}
