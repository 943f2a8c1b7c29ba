/*
 * Lists image URI strings for the product upload screen, with the final list entry reserved for an
 * add tile instead of an image. Tapping a normal image opens it full screen, while tapping the add
 * tile calls back into the hosting AddStallProducts activity to attach another image.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.AddStallProducts;
import in.shopview.surajkundmelaview.activities.FullImageViewActivity;
import in.shopview.surajkundmelaview.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Context context;
    private ArrayList<String> imageList;

    public ImageAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @NonNull
    @Override
    public ImageAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_view, parent, false);
        return new ImageAdapter.ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageAdapter.ImageViewHolder holder, int position) {
        final String image_path = imageList.get(position);
        // The caller must keep one extra trailing entry in the list, and that entry's string is
        // never displayed. For a list of three strings, positions 0 and 1 show images and position
        // 2 shows the add tile; a list of one shows only the tile.
        if(position == imageList.size() - 1){
            // Show Add button here
            holder.imageView.setVisibility(View.GONE);
            holder.addImage.setVisibility(View.VISIBLE);
            // Requires the context to be AddStallProducts; with any other activity the cast throws
            // ClassCastException on tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Call function to add image from ADDStallproduct screen
                    ((AddStallProducts)context).onAttachImage(v);
                }
            });
        }
        else{
            // Show image in imageview
            holder.imageView.setVisibility(View.VISIBLE);
            // Both views' visibility is set in each branch because a recycled row may previously
            // have been the add tile.
            holder.addImage.setVisibility(View.GONE);
            holder.imageView.setImageURI(Uri.parse(image_path));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw path string is passed under "imageUrl" for full-screen viewing.
                    context.startActivity(new Intent(context, FullImageViewActivity.class).putExtra("imageUrl", image_path));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView imageView;
        private SimpleDraweeView addImage;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            addImage = itemView.findViewById(R.id.addImage);
        }
    }
}
