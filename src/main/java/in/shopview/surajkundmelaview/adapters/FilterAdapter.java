/*
 * Shows a list of Filter tags as cards that toggle between selected and unselected on tap. The
 * selection is kept inside the Filter objects themselves, so the caller can read it back from the
 * same list. Several filters can be selected at once, since a tap never clears the others.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.models.Filter;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>{
    private Context context;
    private ArrayList<Filter> filters;

    public FilterAdapter(Context context, ArrayList<Filter> filters) {
        this.context = context;
        this.filters = filters;
    }

    @NonNull
    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_view, parent, false);
        return new FilterAdapter.FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.FilterViewHolder holder, final int position) {
        holder.tag_name.setText(filters.get(position).getName());
        // Both branches set background and text colour because row views are recycled; selected
        // shows a filled card with white text, and unselected reverses the two colours.
        if(filters.get(position).isSelected()){
            holder.cardView.setCardBackgroundColor(Color.parseColor("#5160b8"));
            holder.tag_name.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            holder.tag_name.setTextColor(Color.parseColor("#5160b8"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared Filter object, then notifyDataSetChanged rebinds
                // every visible row so the new colours appear; without it the tapped card would
                // keep its old look until it was rebound.
                filters.get(position).setSelected(!filters.get(position).isSelected());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder{
        private TextView tag_name;
        private MaterialCardView cardView;
        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            tag_name = itemView.findViewById(R.id.tag_name);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

}
