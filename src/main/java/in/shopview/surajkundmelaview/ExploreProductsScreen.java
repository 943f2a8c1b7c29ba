/*
 * Shows a scrolling list of product images loaded from a Solr index ten at a time, and lets the
 * user add a product by picking, uploading and tagging an image. When the launching Intent carries
 * no store_id, or carries "*", pages come from the gallery core across all stores; otherwise they
 * come from the product core filtered to that store. A downward scroll requests the next page,
 * using the current list size as offset, unless a request is pending or an empty page has already
 * been seen. Adding a product goes through onCaptureClick, onActivityResult, uploadImage,
 * showUploadDialog, ImageTagScreen, onActivityResult again and finally uploadCatalog, which sends
 * the store and artist chosen in onCreate inside the meta tag.
 */
package in.shopview.surajkundmelaview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.opensooq.supernova.gligar.GligarPicker;

import in.shopview.surajkundmelaview.adapters.ProductsAdapter;
import in.shopview.surajkundmelaview.models.Products;
import in.shopview.surajkundmelaview.models.User;
import in.shopview.surajkundmelaview.utilities.CustomDialog;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreProductsScreen extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list shared with productsAdapter, so every add must be followed by a notify call for
     * the rows to appear.
     */
    private List<Products> products;
    private ProductsAdapter productsAdapter;
    /**
     * is_loading is true from enqueueing a page request until its response or error arrives.
     * no_more_shown becomes true on the first empty page and is never cleared here, so paging
     * stops for the life of the activity.
     */
    private boolean is_loading = false, no_more_shown = false;
    /**
     * "*" selects the all-stores gallery and is kept as a literal value in the upload meta tag;
     * artist_name stays "*" whenever store_id does.
     */
    private String store_id = "*", artist_name = "*";
    private TextView no_content;
    private BottomAppBar appbar;

    /**
     * Base name of a temporary JPEG under the app's external files dir in ".MelaView", read for
     * request code 951 and deleted after a successful upload.
     */
    private String image_name;
    private int PICKER_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_products_screen);

        // Missing extras make getExtras() return null and throw, and a missing store_id makes
        // equalsIgnoreCase throw; both fall into the catch, which restores the all-stores
        // defaults.
        try {
            store_id = getIntent().getExtras().getString("store_id");
            if (!store_id.equalsIgnoreCase("*")) {
                artist_name = getIntent().getExtras().getString("artist_name");
            }
        } catch (Exception ex) {
            store_id = "*"; artist_name = "*"; ex.printStackTrace();
        }


        appbar = findViewById(R.id.appbar);
        no_content = findViewById(R.id.no_content);
        setSupportActionBar(appbar);

        // The bottom bar's navigation icon opens SavedProductsScreen rather than acting as up
        // navigation.
        appbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent inte = new Intent(ExploreProductsScreen.this, SavedProductsScreen.class);
                startActivity(inte);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        products = new ArrayList<>();
        productsAdapter = new ProductsAdapter(this, products);
        recyclerView.setAdapter(productsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Span sizes over a 3-column grid: positions where position % 3 == 2 take the full row,
        // and the rest alternate 2 and 1 by position % 4. For example, positions 0,1,2,3,4,5,6 get
        // 2,1,3,1,2,3,2. The default branch is only reachable for negative positions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % 3 == 2) {
                    return 3;
                }
                switch(position % 4) {
                    case 0: return 2;
                    case 1: return 1;
                    case 2: return 2;
                    case 3: return 1;
                    default: return -1;
                }
            }
        });


        // dy > 0 limits paging to downward scrolls. Because onScrolled fires repeatedly,
        // is_loading is what keeps a second request from going out for the same page. Offset
        // equals the item count, so 10 loaded items request start=10.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0) {
                    if(!is_loading && !no_more_shown) {
                        if(store_id.equalsIgnoreCase("*")) {
                            loadProducts(String.valueOf(products.size()));
                        }else {
                            loadStallProducts(String.valueOf(products.size()));
                        }
                    }
                }
            }
        });

        // First page always starts at offset 0, using the same store_id test as the scroll
        // listener.
        if(store_id.equalsIgnoreCase("*")) {
            loadProducts("0");
        }else {
            loadStallProducts("0");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result is ignored, so each branch below only runs on RESULT_OK.
        if(resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == PICKER_REQUEST_CODE) {
            // The picker returns paths in the "images" string array, and only the first is used
            // because the picker is limited to one image.
            uploadImage(data.getExtras().getStringArray("images")[0]);

        }

        if (resultCode == RESULT_OK && requestCode == 951) {
            uploadImage(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg");
        }

        if (resultCode == RESULT_OK && requestCode == 966) {
            // ImageTagScreen's result Intent is not read; the image URL and tag string are taken
            // from shared preferences under "image_path" and "tag_list".
            uploadCatalog(GlobalMethods.getFromSharedPreferences(this, "image_path"), GlobalMethods.getFromSharedPreferences(this, "tag_list"));
        }
    }



    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Uploads a local file through Cloudinary's MediaManager. The progress dialog is shown after
     * dispatch and dismissed in onSuccess, onError and onReschedule; onReschedule is reported as
     * an error.
     */
    private void uploadImage(String image_path) {

        final CustomDialog customDialog = new CustomDialog(this);

        MediaManager.get().upload(image_path).callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {
            }
            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                Double progress = (double) bytes/totalBytes;
            }
            @Override
            public void onSuccess(String requestId, Map resultData) {
                customDialog.dismiss();
                // The uploaded image's "url" from the result map moves the flow on to tagging.
                showUploadDialog(resultData.get("url").toString());
                try {
                    // Removes the temporary image at the path built from image_name, if it exists;
                    // a failure here is ignored because the upload has already succeeded.
                    File fdelete = new File(getExternalFilesDir(null).getAbsolutePath() + "/.MelaView/" + image_name + ".jpg");
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                }catch(Exception e2) {

                }
            }
            @Override
            public void onError(String requestId, ErrorInfo error) {
                customDialog.dismiss();

                Toast.makeText(ExploreProductsScreen.this, "Error "+error.toString(), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                customDialog.dismiss();
                Toast.makeText(ExploreProductsScreen.this, "Error "+error.toString(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();

        customDialog.show();
    }


    public void onCaptureClick(View view) {

        // Opens the image picker for one image with the camera option enabled; the result comes
        // back through onActivityResult with PICKER_REQUEST_CODE.
        new GligarPicker()
                .limit(1)
                .disableCamera(false)
                .cameraDirect(false)
                .requestCode(PICKER_REQUEST_CODE)
                .withActivity(ExploreProductsScreen.this)
                .show();
    }

    /**
     * Sends {"mod":"PRODUCT_CREATE","data_arr":{reg_mobile, pro_image, meta_tag}} to the
     * product-catalog API, using the user's stored mobile number. Any exception while building or
     * enqueueing the request is swallowed.
     */
    public void uploadCatalog(String image_url, String tag_list) {
        try {

            final CustomDialog customDialog = new CustomDialog(ExploreProductsScreen.this);
            customDialog.show();

            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            jsonObject.put("mod", "PRODUCT_CREATE");
            dataObject.put("reg_mobile", GlobalMethods.getCustomerField(ExploreProductsScreen.this, User.MOBILE));
            dataObject.put("pro_image", image_url);
            // tag_list is appended with no separator. For example, store "S1", artist "Ravi" and
            // tag_list "#pottery" give "#ArtistName:Ravi#StoreId:S1#pottery"; in all-stores mode
            // both values are "*".
            dataObject.put("meta_tag", "#ArtistName:"+artist_name+"#StoreId:"+store_id+tag_list);

            jsonObject.put("data_arr", dataObject);
            Log.d(ExploreProductsScreen.class.getSimpleName(), jsonObject.toString());

            RequestQueue requestQueue = GlobalMethods.getRequestQueue(ExploreProductsScreen.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(GlobalData.API_URL + "/sapi/v1/product-catalog", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                customDialog.dismiss();
                                // optString turns a numeric 200 into "200", so the comparison
                                // matches whether the server sends the status as a number or as a
                                // string.
                                String result = response.optString("status");
                                if (result.equalsIgnoreCase("200")) {
                                    recyclerView.smoothScrollToPosition(products.size()-1);
                                } else {
                                    Toast.makeText(ExploreProductsScreen.this, "Error " + result, Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.dismiss();
                    Toast.makeText(ExploreProductsScreen.this, "Error " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            requestQueue.add(jsonObjectRequest);

        }catch(Exception e) {

        }

    }

    /**
     * Starts ImageTagScreen, not a dialog, passing the uploaded URL; request code 966 brings
     * control back to onActivityResult, which calls uploadCatalog.
     */
    private void showUploadDialog(String uploadurl) {

        Intent inte = new Intent(ExploreProductsScreen.this, ImageTagScreen.class);
        inte.putExtra("image_url", uploadurl);
        startActivityForResult(inte, 966);

    }




    /**
     * Pages through every document in the gallery core, ten rows from offset, newest date_added
     * first. is_loading is set only after the request is queued, because Volley delivers the
     * response later on the main thread.
     */
    private void loadProducts(String offset) {

        try {

            String SOLR_URL = GlobalData.SOLR_URL + "/solr/mela-product-gallary/select" + "?q=*:*&start=" + offset + "&rows=10&sort=date_added DESC";
            RequestQueue requestQueue = GlobalMethods.getRequestQueue(this);

            StringRequest stringRequest = new StringRequest(SOLR_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared before parsing so a malformed response still lets the next scroll
                    // retry.
                    is_loading = false;
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONObject obj = jobj.optJSONObject("response");
                        JSONArray response_array = obj.optJSONArray("docs");
                        // An empty docs array marks the end of the data and stops further
                        // scroll-triggered loads.
                        if(response_array.length() == 0) {
                            if (!no_more_shown) {
                                no_more_shown = true;
                            }
                        }else {
                            for(int i = 0; i < response_array.length(); i++) {

                                JSONObject myObject = response_array.getJSONObject(i);
                                Products product = new Products();
                                // Gallery documents carry their id in "gallary_id"; optString
                                // yields "" for any missing field rather than null.
                                product.setProduct_id(myObject.optString("gallary_id"));
                                product.setProduct_image(myObject.optString("pro_image"));
                                product.setProduct_store_id(myObject.optString("store_id"));
                                product.setProduct_tags_list(myObject.optString("meta_tag"));

                                // Entries already in the list, judged by Products.equals, are
                                // skipped, so overlapping pages don't add duplicate rows.
                                if(!products.contains(product)) {
                                    products.add(product);
                                    productsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch(Exception e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    is_loading = false;
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }

            };
            // 30-second timeout with a retry count of -1, which makes Volley give up after the
            // first attempt instead of retrying.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);
            is_loading = true;

        }catch(Exception e) {

        }


    }



    /**
     * Same paging scheme as loadProducts, but against the product core, filtered by this store's
     * store_id and sorted by product_id descending. Ids come from "product_id" instead of
     * "gallary_id".
     */
    private void loadStallProducts(String offset) {

        try {

            String SOLR_URL = GlobalData.SOLR_URL + "/solr/mela-product-master/select" + "?q=store_id:"+store_id+"&start=" + offset + "&rows=10&sort=product_id DESC";
            RequestQueue requestQueue = GlobalMethods.getRequestQueue(this);

            StringRequest stringRequest = new StringRequest(SOLR_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    is_loading = false;
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONObject obj = jobj.optJSONObject("response");
                        JSONArray response_array = obj.optJSONArray("docs");
                        if(response_array.length() == 0) {
                            // The empty-state view appears only when the store has returned
                            // nothing at all. An empty later page, after items are already listed,
                            // keeps it hidden.
                            no_content.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                            if (!no_more_shown) {
                                no_more_shown = true;
                            }
                        }else {
                            no_content.setVisibility(View.GONE);
                            for(int i = 0; i < response_array.length(); i++) {

                                JSONObject myObject = response_array.getJSONObject(i);
                                Products product = new Products();
                                product.setProduct_id(myObject.optString("product_id"));
                                product.setProduct_image(myObject.optString("pro_image"));
                                product.setProduct_store_id(myObject.optString("store_id"));
                                product.setProduct_tags_list(myObject.optString("meta_tag"));

                                if(!products.contains(product)) {
                                    products.add(product);
                                    productsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch(Exception e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    is_loading = false;
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getSolrApiHeaders();
                }

            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);
            is_loading = true;

        }catch(Exception e) {

        }


    }
}
