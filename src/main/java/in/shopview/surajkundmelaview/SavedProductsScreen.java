/*
 * Lists saved products in a vertical RecyclerView; the list is owned here and shared with the
 * adapter.
 */
package in.shopview.surajkundmelaview;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.surajkundmelaview.adapters.ProductsAdapter;
import in.shopview.surajkundmelaview.models.Products;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * The products saved with the heart, read again each time the screen comes back.
 */
public class SavedProductsScreen extends BaseActivity {

    /**
     * Filled in place and never replaced, because the adapter holds this same list object.
     */
    private List<Products> products = new ArrayList<>();
    private ProductsAdapter productsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_products_screen);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        productsAdapter = new ProductsAdapter(this, products);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(productsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate means products saved or removed on another
        // screen show up on return; clearing first keeps them from being listed twice.
        products.clear();
        products.addAll(GlobalMethods.getSavedProductList(this));
        productsAdapter.notifyDataSetChanged();
    }
}
