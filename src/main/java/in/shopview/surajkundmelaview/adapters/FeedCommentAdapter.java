/*
 * Binds a list of FeedComment objects to rows showing the commenter's name, the comment text, a
 * relative time and a profile picture loaded from a URI string. Rows are created from one layout
 * and filled purely from the comment at each position, with no click handling.
 */
package in.shopview.surajkundmelaview.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.models.FeedComment;

import java.util.ArrayList;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.FeedCommentViewHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<FeedComment> feedComments;

    public FeedCommentAdapter(Activity activity, Context context, ArrayList<FeedComment> feedComments) {
        this.activity = activity;
        this.context = context;
        this.feedComments = feedComments;
    }

    @NonNull
    @Override
    public FeedCommentAdapter.FeedCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_comment_view, parent, false);
        return new FeedCommentAdapter.FeedCommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedCommentAdapter.FeedCommentViewHolder holder, int position) {
        FeedComment fc = feedComments.get(position);
        holder.comment_text.setText(fc.getComment_text());
        holder.full_name.setText(fc.getComment_by_name());
        // The timestamp string must parse as a long of epoch milliseconds, or parseLong throws
        // NumberFormatException during binding. The result is phrased relative to now with seconds
        // as the finest unit; for example, a comment 90,000 ms old gives "1 minute ago".
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(Long.parseLong(fc.getComment_timestamp()), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        holder.time.setText(relativeTime);
        // Any exception while parsing or setting the profile image is swallowed so a bad image
        // string does not stop the row from binding; the name, text and time are already set by
        // this point.
        try{
            holder.profilePic.setImageURI(Uri.parse(fc.getProfile_image()));
        } catch (Exception ex){}

    }

    @Override
    public int getItemCount() {
        return feedComments.size();
    }

    public class FeedCommentViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView profilePic;
        private TextView full_name;
        private TextView time;
        private TextView comment_text;
        public FeedCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.profilePic);
            full_name = itemView.findViewById(R.id.full_name);
            time = itemView.findViewById(R.id.time);
            comment_text = itemView.findViewById(R.id.comment_text);
        }
    }
}
