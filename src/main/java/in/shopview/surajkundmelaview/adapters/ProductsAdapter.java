/*
 * Shows a list of product images in which tapping an image opens ProductViewActivity with that
 * product's image URL and tag list, and a heart button saves or removes the product through
 * GlobalMethods' stored-product helpers. The heart icon is worked out from
 * GlobalMethods.productExists on every bind. A toggle then calls notifyDataSetChanged, so every
 * row is redrawn from that stored state rather than from anything kept on the holder.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.ProductViewActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.models.Products;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductsViewHolder> {

    private Context context;
    private List<Products> products;

    public ProductsAdapter(Context context, List<Products> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ProductsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_image_view, parent, false);
        return new ProductsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProductsViewHolder holder, int position) {
        final Products product = products.get(position);
        Uri uri = Uri.parse(product.getProduct_image());
        holder.productImage.setImageURI(uri);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductViewActivity.class);
                // ProductViewActivity receives the image URL under "url" and the product's tag
                // list under "tags".
                intent.putExtra("url",product.getProduct_image());
                intent.putExtra("tags", product.getProduct_tags_list());
                context.startActivity(intent);
            }
        });

        // A red heart marks a product that is already stored; a white heart marks one that is not.
        if (GlobalMethods.productExists(context,product)) {
            holder.like.setImageResource(R.drawable.ic_like_red);
        } else {
            holder.like.setImageResource(R.drawable.ic_like_white);
        }
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The stored state is checked again at tap time, so a product saved elsewhere
                    // since the last bind is deleted here rather than saved twice. An exception is
                    // only printed and skips the refresh, leaving the icon as it was.
                    if (GlobalMethods.productExists(context, product)) {
                        GlobalMethods.deleteProduct(context, product);
                    } else {
                        GlobalMethods.saveProduct(context, product);
                    }
                    notifyDataSetChanged();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class ProductsViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView productImage;
        private ImageView like;

        public ProductsViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.productImage);
            like = itemView.findViewById(R.id.like);

        }
    }
}
