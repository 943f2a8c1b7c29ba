/*
 * Lists LiveVideo entries by their date only. A tap hands that entry's URL to the hosting
 * VideoActivity to switch what is playing instead of opening a new screen.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.VideoActivity;
import in.shopview.surajkundmelaview.models.LiveVideo;

import java.util.ArrayList;

public class LiveVideoAdapter  extends RecyclerView.Adapter<LiveVideoAdapter.VideoViewHolder>{
    /**
     * The context must be a VideoActivity, since taps cast it to that type and a different
     * activity would throw ClassCastException.
     */
    public LiveVideoAdapter(Context context, ArrayList<LiveVideo> liveVideos) {
        this.context = context;
        this.liveVideos = liveVideos;
    }

    private Context context;
    private ArrayList<LiveVideo> liveVideos;

    @NonNull
    @Override
    public LiveVideoAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_vide_view, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveVideoAdapter.VideoViewHolder holder, int position) {
        final LiveVideo liveVideo = liveVideos.get(position);
        holder.dateView.setText(liveVideo.getDate());
        // The entry is captured at bind time, so a tap passes the URL of the item this row was
        // last bound to; each bind replaces the previous listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoActivity)context).changePlayVideo(liveVideo.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return liveVideos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder{
        private TextView dateView;
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.dateView);
        }
    }
}
