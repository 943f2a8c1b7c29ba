/*
 * Shows one Material chip per UtilityChip. A selected chip is filled with its own color and an
 * unselected one is grey. Tapping a chip flips the selected flag stored on its model, redraws all
 * chips, and then calls updateMarkers on the hosting UtilitiesScreen. That cast means the
 * adapter's context must be a UtilitiesScreen, or a tap throws ClassCastException.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.UtilitiesScreen;
import in.shopview.surajkundmelaview.models.UtilityChip;

import java.util.List;

public class UtilityAdapter extends RecyclerView.Adapter<UtilityAdapter.UtilityChipViewHolder> {

    private Context context;
    private List<UtilityChip> utilityChips;

    public UtilityAdapter(Context context, List<UtilityChip> utilityChips) {
        this.context = context;
        this.utilityChips = utilityChips;
    }

    @Override
    public UtilityChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.utility_chip_view, parent, false);
        return new UtilityChipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UtilityChipViewHolder holder, int position) {
        final UtilityChip utilityChip = utilityChips.get(position);
        try {
            holder.chipView.setText(utilityChip.getUtility_name());
            // getUtility_icon and getUtility_color are used as resource ids; a bad id throws, and
            // the catch shows an "Error ..." toast, but the click listener below is still
            // attached.
            holder.chipView.setChipIcon(context.getResources().getDrawable(utilityChip.getUtility_icon()));
            if (utilityChip.isSelected()) {
                holder.chipView.setChipBackgroundColorResource(utilityChip.getUtility_color());
                holder.chipView.setTextColor(context.getResources().getColor(R.color.colorSurface));
            } else {
                // Only the background shows the selection state; the text color is colorSurface
                // either way.
                holder.chipView.setChipBackgroundColorResource(R.color.colorGrey);
                holder.chipView.setTextColor(context.getResources().getColor(R.color.colorSurface));
            }
        }
        catch (Exception e){
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        holder.chipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before updateMarkers is called, so that the screen reads the
                // new selection from the shared UtilityChip list.
                utilityChip.setSelected(!utilityChip.isSelected());
                notifyDataSetChanged();
                ((UtilitiesScreen)context).updateMarkers();
            }
        });

    }

    @Override
    public int getItemCount() {
        return utilityChips.size();
    }

    public class UtilityChipViewHolder extends RecyclerView.ViewHolder {

        private Chip chipView;

        public UtilityChipViewHolder(View itemView) {
            super(itemView);
            chipView = itemView.findViewById(R.id.chipView);
        }
    }

}
