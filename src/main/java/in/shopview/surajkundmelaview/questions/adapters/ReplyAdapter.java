/*
 * Binds a list of Reply objects to reply_view rows, each showing the reply's date, text, author
 * image and author name, plus an options button. Taps on options go to
 * AnswerDetailsActivity.onReplyOptions, so the context must be that activity. A replyId of "-1"
 * hides the options button for that row, and any other id shows it.
 */
package in.shopview.surajkundmelaview.questions.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.questions.AnswerDetailsActivity;
import in.shopview.surajkundmelaview.questions.models.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    
    private Context context;
    /**
     * Held by reference; an adapter position is used directly as an index into this list.
     */
    private ArrayList<Reply> replies;
    private String acceptedAnswerId;
    
    public ReplyAdapter(Context context, ArrayList<Reply> replies, String acceptedAnswerId) {
        this.context = context;
        this.replies = replies;
        this.acceptedAnswerId = acceptedAnswerId;
    }
    
    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but left unattached,
        // because RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_view,
                parent ,false);
        return new ReplyViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {
        Reply reply = replies.get(position);

            // Timestamps are epoch milliseconds stored as strings. In the device's default locale
            // and time zone, 18:40 on 3 January prints as "Jan 03 06:40 PM". Nothing catches the
            // parse, so a non-numeric value throws out of the bind.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd hh:mm aa");
            long timeStamp = Long.parseLong(reply.getReplyTimeStamp());
            holder.dateAnswer.setText(simpleDateFormat.format(new Date(timeStamp)));
            holder.answerText.setText(reply.getReplyText());
            holder.answerByImage.setImageURI(Uri.parse(reply.getReplyByImage()));
            holder.answerBy.setText(reply.getReplyByName());
            
            // The listener is attached on every row, including "-1" rows whose options view is
            // hidden below; a view that is gone receives no taps.
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AnswerDetailsActivity)context).onReplyOptions(v,reply);
                }
            });
            
            
            // Visibility is set in both branches, so a recycled holder never keeps the state of
            // the reply it last showed.
            if (reply.getReplyId().equalsIgnoreCase("-1")){
                holder.options.setVisibility(View.GONE);
            }else{
                holder.options.setVisibility(View.VISIBLE);
            }

        
    }
    
    @Override
    public int getItemCount() {
        // One row per reply in the list.
        return replies.size();
    }
    
    /**
     * Looks up the row's child views once, when the row is inflated, so each bind reuses the
     * references.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder{
        private View questionView,options;
        private TextView dateQuestion,dateAnswer,questionBy,answerBy,questionText,answerText,answerCount,
                refName,refDate,refTitle;
        private SimpleDraweeView questionByImage,answerByImage,refImage;
        
        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.questionView);
            
            dateQuestion = itemView.findViewById(R.id.dateQuestion);
            dateAnswer = itemView.findViewById(R.id.dateAnswer);
            
            questionBy = itemView.findViewById(R.id.questionByName);
            answerBy = itemView.findViewById(R.id.answerByName);
            
            questionByImage = itemView.findViewById(R.id.questionByImage);
            answerByImage = itemView.findViewById(R.id.answerByImage);
            
            questionText = itemView.findViewById(R.id.questionTitle);
            answerText = itemView.findViewById(R.id.answer);
            
            answerCount = itemView.findViewById(R.id.answerCount);
            
            refName = itemView.findViewById(R.id.refName);
            refDate = itemView.findViewById(R.id.refDate);
            refTitle = itemView.findViewById(R.id.refTitle);
            refImage = itemView.findViewById(R.id.refImage);
            options = itemView.findViewById(R.id.options);
            
        }
    }
    
    /**
     * Only replaces the stored id; it requests no redraw of rows already bound.
     */
    public void updateAcceptedAnswerId(String acceptedAnswerId){
        this.acceptedAnswerId = acceptedAnswerId;
    }
}
