/*
 * Robolectric tests that drive the product screens against a backend reached through Host's static
 * members, covering gallery paging, a stall's catalogue, the heart, opening a product, visitor and
 * admin uploads, the full-screen image and the upload sheet across recreation. Each test builds
 * activities with Robolectric, reads their private fields (is_loading, products, no_more_shown) by
 * reflection, and polls with waitFor until a load ends before asserting. Rows are seeded and read
 * inside synchronized(backend), so the tests never touch a collection while another holder of that
 * lock is changing it. Uploads end in the tag helper, which completes the tag screen and hands its
 * result back to the activity that asked for it.
 */
package in.shopview.surajkundmelaview;

import static in.shopview.surajkundmelaview.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;

import in.shopview.surajkundmelaview.activities.FullImageViewActivity;
import in.shopview.surajkundmelaview.fargments.UploadPhotoFragment;
import in.shopview.surajkundmelaview.models.Products;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the backend, cloudinary and helper calls below are all used
        // after it.
        Host.start();
    }

    /**
     * setup() takes the activity through create, start and resume, and the wait then blocks until
     * is_loading reads false, so the first page is in products before any assertion runs. A null
     * intent opens the screen with no store_id extra, which lists the whole gallery.
     */
    private static ExploreProductsScreen open(Intent intent) throws Exception {
        ExploreProductsScreen screen = Robolectric.buildActivity(ExploreProductsScreen.class, intent).setup().get();
        // The cast unboxes the reflected Boolean, and the lambda re-reads the field on every poll.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(screen, "is_loading"));
        return screen;
    }

    private static List<Products> products(ExploreProductsScreen screen) {
        return ReflectionHelpers.getField(screen, "products");
    }

    /**
     * Holds the backend lock while reading the length, the same lock the tests take when they
     * append rows.
     */
    private static int galleryCount() {
        synchronized (backend) {
            return backend.core("mela-product-gallary").length();
        }
    }

    @Test
    public void galleryPagesNewestFirstUntilAnEmptyPage() throws Exception {
        // Twelve gallery rows whose date_added grows with i, so g11 is the newest and g0 the
        // oldest.
        synchronized (backend) {
            for (int i = 0; i < 12; i++) {
                backend.core("mela-product-gallary").put(new JSONObject().put("gallary_id", "g" + i).put("pro_image", "")
                        .put("store_id", "1").put("meta_tag", "#page").put("date_added", String.valueOf(1800000000000L + i)));
            }
        }
        ExploreProductsScreen screen = open(null);
        // The first load yields ten products, newest first: g11 has the largest date_added.
        assertEquals(10, products(screen).size());
        assertEquals("g11", products(screen).get(0).getProduct_id());

        RecyclerView list = list(screen);
        // At most five scrolls, stopping as soon as no_more_shown is set, each followed by a wait
        // for the load it triggered; the cap makes a list that never reaches its end fail the
        // assertion below instead of looping.
        for (int i = 0; i < 5 && !(boolean) ReflectionHelpers.getField(screen, "no_more_shown"); i++) {
            list.scrollBy(0, 100);
            waitFor(() -> !(boolean) ReflectionHelpers.getField(screen, "is_loading"));
        }
        assertTrue("an empty page ends the paging", ReflectionHelpers.getField(screen, "no_more_shown"));
        // The comparison uses galleryCount() rather than 12, so rows already in the collection
        // before this test must be listed too.
        assertEquals(galleryCount(), products(screen).size());
    }

    @Test
    public void aStallsCatalogueListsOnlyItsProducts() throws Exception {
        // With a store_id extra, every loaded product must belong to that store, and no_content
        // stays hidden while any are found.
        ExploreProductsScreen screen = open(new Intent().putExtra("store_id", "1").putExtra("artist_name", "Ramesh Kumar"));
        assertFalse(products(screen).isEmpty());
        for (Products p : products(screen)) assertEquals("1", p.getProduct_store_id());
        assertFalse(screen.findViewById(R.id.no_content).isShown());

        // Store 3 yields no products, and that empty first result is what shows no_content.
        ExploreProductsScreen empty = open(new Intent().putExtra("store_id", "3").putExtra("artist_name", "Mohan Lal"));
        assertTrue(products(empty).isEmpty());
        assertTrue(empty.findViewById(R.id.no_content).isShown());

        // Twelve products for store 5, more than one page, so the rest arrive only by scrolling.
        synchronized (backend) {
            for (int i = 0; i < 12; i++) {
                backend.core("mela-product-master").put(new JSONObject().put("product_id", String.valueOf(5000 + i)).put("pro_image", "")
                        .put("store_id", "5").put("meta_tag", "#brass"));
            }
        }
        ExploreProductsScreen twelve = open(new Intent().putExtra("store_id", "5").putExtra("artist_name", "Sunita Devi"));
        RecyclerView list = list(twelve);
        for (int i = 0; i < 5 && !(boolean) ReflectionHelpers.getField(twelve, "no_more_shown"); i++) {
            list.scrollBy(0, 100);
            waitFor(() -> !(boolean) ReflectionHelpers.getField(twelve, "is_loading"));
        }
        assertTrue(ReflectionHelpers.getField(twelve, "no_more_shown"));
        assertEquals(12, products(twelve).size());
        // Reaching the end after products have loaded must not show the empty-stall view.
        assertFalse("the end of the catalogue is not an empty stall", twelve.findViewById(R.id.no_content).isShown());
    }

    @Test
    public void theHeartSavesAndRemovesAProduct() throws Exception {
        ExploreProductsScreen screen = open(new Intent().putExtra("store_id", "2").putExtra("artist_name", "Sunita Devi"));
        RecyclerView list = list(screen);
        ImageView heart = list.getChildAt(0).findViewById(R.id.like);
        heart.performClick();
        // The row is looked up again rather than reusing the old heart view, so the drawable check
        // reads the row as rebound after the click.
        list(screen);
        heart = list.getChildAt(0).findViewById(R.id.like);
        assertEquals(R.drawable.ic_like_red, shadowOf(heart.getDrawable()).getCreatedFromResId());

        click(screen, "Saved Products");
        Intent saved = shadowOf(screen).getNextStartedActivity();
        assertEquals(SavedProductsScreen.class.getName(), saved.getComponent().getClassName());
        // A fresh SavedProductsScreen built from the captured intent lists exactly the one saved
        // product.
        assertEquals(1, list(Robolectric.buildActivity(SavedProductsScreen.class, saved).setup().get()).getAdapter().getItemCount());

        // A second tap on the heart removes the saved product.
        heart.performClick();
        list(screen);
        heart = list.getChildAt(0).findViewById(R.id.like);
        assertEquals(R.drawable.ic_like_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The same intent opens a new saved screen with no items, so the removal is stored, not
        // only shown on the explore row.
        assertEquals(0, list(Robolectric.buildActivity(SavedProductsScreen.class, saved).setup().get()).getAdapter().getItemCount());
    }

    @Test
    public void tappingAProductOpensItsView() throws Exception {
        ExploreProductsScreen screen = open(new Intent().putExtra("store_id", "2").putExtra("artist_name", "Sunita Devi"));
        list(screen).getChildAt(0).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductViewActivity.class.getName(), view.getComponent().getClassName());
        ProductViewActivity product = Robolectric.buildActivity(ProductViewActivity.class, view).setup().get();
        // Tags read "#ArtistName:" plus artist_name, then "#StoreId:" plus store_id, then the
        // product's own tags; for store 2 and Sunita Devi those are cotton and dupatta.
        assertEquals("#ArtistName:Sunita Devi#StoreId:2#cotton#dupatta", ((TextView) product.findViewById(R.id.tags)).getText().toString());
        assertEquals(products(screen).get(0).getProduct_image(), view.getStringExtra("url"));
    }

    /** The tag screen that an upload opens: the visitor types the tags and taps Done. */
    private static void tag(Activity activity, String... tags) throws Exception {
        // Polls until a start-for-result is pending; peek leaves it queued so the next line can
        // consume it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageTagScreen.class.getName(), intent.getComponent().getClassName());
        ImageTagScreen screen = Robolectric.buildActivity(ImageTagScreen.class, intent).setup().get();
        // Each tag is typed with a trailing space; the tags ("shawl", "wool") later appear in
        // meta_tag as #shawl#wool.
        for (String tag : tags) type(screen, R.id.tags, tag + " ");
        click(screen, "Done");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass one activity's result to another, so the OK result is
        // delivered to the caller by hand with the same intent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aVisitorUploadsAProductToTheGallery() throws Exception {
        runBackgroundJobs();
        // Stores a signed-in customer as a JSON string under the "User" preference before the
        // upload flow begins.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "User",
                new JSONObject().put("customer_id", "1").put("mobile", "9876543210").put("username", "9876543210").toString());
        ExploreProductsScreen screen = open(new Intent().putExtra("store_id", "2").putExtra("artist_name", "Sunita Devi"));
        click(screen, "Capture");
        pick(screen, Environment.DIRECTORY_DCIM, "shawl.jpg");

        // Counted after the pick but before tagging, so the new row lands at index before.
        int before = galleryCount();
        tag(screen, "shawl", "wool");
        waitFor(() -> galleryCount() > before);
        JSONObject created;
        synchronized (backend) {
            created = backend.core("mela-product-gallary").getJSONObject(before);
        }
        assertEquals("#ArtistName:Sunita Devi#StoreId:2#shawl#wool", created.getString("meta_tag"));
        // The stored image URL resolves in cloudinary to exactly the bytes of the picked photo.
        assertArrayEquals(photo(), cloudinary.file(created.getString("pro_image")));

        ExploreProductsScreen gallery = open(null);
        // A fresh gallery lists the upload first, because it is the newest row.
        assertEquals(created.getString("meta_tag"), products(gallery).get(0).getProduct_tags_list());
    }

    /** Adds one photo to AddStallProducts' grid: the camera's picture, uploaded, then tagged. */
    private static void addImage(AddStallProducts screen, String... tags) throws Exception {
        RecyclerView grid = list(screen);
        // The grid's last child is the one tapped to add another photo.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        snap(screen);
        tag(screen, tags);
    }

    @Test
    public void adminAddsStallProducts() throws Exception {
        runBackgroundJobs();
        AddStallProducts screen = Robolectric.buildActivity(AddStallProducts.class).setup().get();
        // A five-digit number is rejected with an error on the rmn layout, and nothing is
        // uploaded.
        type(screen, R.id.stall_rmn, "98100");
        click(screen, "Upload");
        assertEquals("Please enter valid mobile number!", ((TextInputLayout) screen.findViewById(R.id.rmn)).getError().toString());

        // A ten-digit number passes validation, but an empty grid still stops the upload with a
        // message.
        type(screen, R.id.stall_rmn, "9810000004");
        click(screen, "Upload");
        assertTrue(shows(screen, "Please add at least one product!"));

        // Products for this number are counted under store_id 4.
        int before = stallProducts("4").size();
        addImage(screen, "bowl");
        addImage(screen, "jug", "blue");
        click(screen, "Upload");
        waitFor(() -> stallProducts("4").size() == before + 2);
        // After the count reaches two, the short sleep gives a late third write time to land, so
        // assertEquals(2) would catch a duplicate upload.
        Thread.sleep(300);
        List<JSONObject> created = stallProducts("4").subList(before, stallProducts("4").size());
        assertEquals(2, created.size());
        List<String> tags = new ArrayList<>();
        for (JSONObject p : created) tags.add(p.getString("meta_tag"));
        // Admin-added products carry only their typed tags, with no ArtistName or StoreId prefix.
        assertTrue(tags.contains("#bowl") && tags.contains("#jug#blue"));
    }

    /**
     * Filters the master collection by store_id under the backend lock, keeping array order so new
     * rows stay at the tail.
     */
    private static List<JSONObject> stallProducts(String storeId) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (backend) {
            JSONArray master = backend.core("mela-product-master");
            for (int i = 0; i < master.length(); i++) {
                if (master.optJSONObject(i).optString("store_id").equals(storeId)) out.add(master.optJSONObject(i));
            }
        }
        return out;
    }

    @Test
    public void anImageOfTheGridOpensFullScreen() throws Exception {
        runBackgroundJobs();
        AddStallProducts screen = Robolectric.buildActivity(AddStallProducts.class).setup().get();
        addImage(screen, "mat");
        // The first grid child is the image just added.
        list(screen).getChildAt(0).performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullImageViewActivity.class.getName(), full.getComponent().getClassName());
        assertArrayEquals(photo(), cloudinary.file(full.getStringExtra("imageUrl")));
        FullImageViewActivity activity = Robolectric.buildActivity(FullImageViewActivity.class, full).setup().get();
        ImageView image = activity.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        // Width 24 is what the test photo decodes to, so the screen shows the uploaded bytes
        // rather than a placeholder.
        assertEquals(24, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The progress bar is hidden once the image has loaded.
        assertFalse(activity.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void theUploadSheetKeepsItsPictureWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<ExploreProductsScreen> controller = Robolectric.buildActivity(ExploreProductsScreen.class).setup();
        waitFor(() -> !(boolean) ReflectionHelpers.getField(controller.get(), "is_loading"));
        UploadPhotoFragment sheet = UploadPhotoFragment.newInstance();
        sheet.setImageUrl("http://127.0.0.1/pot.jpg");
        sheet.show(controller.get().getSupportFragmentManager(), "upload");
        // Idling the main looper lets the dialog fragment attach before recreation.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        UploadPhotoFragment again = (UploadPhotoFragment) controller.get().getSupportFragmentManager().findFragmentByTag("upload");
        // Recreation restores a new fragment instance under the "upload" tag, so the picture must
        // survive through saved state.
        assertNotSame(sheet, again);
        SimpleDraweeView image = again.getView().findViewById(R.id.imageView);
        // Comparing with a controller built for the same Uri shows the restored sheet requests the
        // original image.
        assertTrue(((PipelineDraweeController) image.getController()).isSameImageRequest(
                Fresco.newDraweeControllerBuilder().setUri(Uri.parse("http://127.0.0.1/pot.jpg")).build()));
    }
}
