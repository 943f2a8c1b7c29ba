/*
 * Binds a list of Event records to cards in a RecyclerView, showing each event's name, duration,
 * icon and card color; no click listeners are set, so rows only display data.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.models.Event;

import java.util.ArrayList;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    private Context context;
    /**
     * Shared with the caller; its size is the row count.
     */
    private ArrayList<Event> events;

    public EventAdapter(Context context, ArrayList<Event> events) {
        this.context = context;
        this.events = events;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_view,parent,false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {

        Event event = events.get(position);

        holder.event_name.setText(event.getEvent_name());
        holder.event_time.setText(event.getEvent_duration());
        // The icon comes from a drawable resource id stored on the Event, not from image data.
        holder.event_icon.setImageResource(event.getEvent_icon());
        // The event holds a color resource id, which is resolved through the context's resources
        // into a color value before the card background is set.
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(event.getEvent_color()));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Caches the icon, the two text views and the card found in each inflated event_view.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        private ImageView event_icon;
        private TextView event_name, event_time;
        private CardView cardView;
        public EventViewHolder(@NonNull View itemView) {
            super(itemView);

            event_icon = itemView.findViewById(R.id.event_icon);
            event_name = itemView.findViewById(R.id.event_name);
            event_time = itemView.findViewById(R.id.event_time);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
