/*
 * Turns a list of Answer objects into rows of one layout, answer_view, where each row is either
 * the question header or a single answer. An answerId of "-1" picks the header, which shows the
 * asker, the date, the answer count, an optional image attachment and an optional reference card
 * parsed from JSON. Any other id shows an answer with options, reply and accepted-badge controls.
 * Clicks are forwarded to the hosting QuestionDetailsActivity, so the context passed in must be
 * that activity. The accepted id is held by the adapter and compared with each answer's id at bind
 * time.
 */
package in.shopview.surajkundmelaview.questions.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.activities.FullImageViewActivity;
import in.shopview.surajkundmelaview.questions.QuestionDetailsActivity;
import in.shopview.surajkundmelaview.questions.models.Answer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {
    
    private Context context;
    /**
     * Held by reference, so the list's indexes map straight to adapter positions, and the caller's
     * edits show up once the RecyclerView is told to refresh.
     */
    private ArrayList<Answer> answers;
    /**
     * Id of the accepted answer, or null when there is none; onBindViewHolder compares it with
     * each answer row's id to decide the badge.
     */
    private String acceptedAnswerId;
    
    public AnswerAdapter(Context context, ArrayList<Answer> answers, String acceptedAnswerId) {
        this.context = context;
        this.answers = answers;
        this.acceptedAnswerId = acceptedAnswerId;
    }
    
    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_view,
                parent ,false);
        return new AnswerViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
        Answer answer = answers.get(position);
        
        // The sentinel id "-1" marks the question header. Both containers are set on every bind
        // because a recycled holder may last have shown the other kind of row.
        if (answer.getAnswerId().equalsIgnoreCase("-1")){
            holder.questionView.setVisibility(View.VISIBLE);
            holder.answerView.setVisibility(View.GONE);
    
            // Timestamps are epoch milliseconds stored as strings. With this pattern in the
            // device's default locale and time zone, 14:05 on 7 March prints as "Mar 07 02:05 PM".
            // The parse is outside the try below, so a non-numeric timestamp throws out of the
            // bind.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd hh:mm aa");
            long timeStamp = Long.parseLong(answer.getTimeStamp());
            holder.dateQuestion.setText(simpleDateFormat.format(new Date(timeStamp)));
            holder.questionText.setText(answer.getAnswerTitle());
            holder.questionByImage.setImageURI(Uri.parse(answer.getAnswerByImage()));
            holder.questionBy.setText(answer.getAnnswerByName());

            // The count string is used as given, so "3" reads "3 answers".
            holder.answerCount.setText(answer.getQuestionAnswerCount() + " answers");

            // Only null hides the attachment. Any other value, the empty string included, shows
            // the container and is handed to Glide.
            if (answer.getAttachmentUrl()==null){
                holder.attachmentView.setVisibility(View.GONE);
            }else {
                holder.attachmentView.setVisibility(View.VISIBLE);
                Glide.with(context).load(answer.getAttachmentUrl()).into(holder.attachedImage);
                // This listener is attached only when an attachment exists. It opens
                // FullImageViewActivity with the URL under the "imageUrl" extra.
                holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, FullImageViewActivity.class);
                        intent.putExtra("imageUrl", answer.getAttachmentUrl());
                        context.startActivity(intent);
                       
                    }
                });
            }


            // The reference block is raw JSON. Any parse failure hides refView, so a recycled
            // holder shows no card from another row.
            try {
                // Both null and empty raw data hide the card; only a non-empty string is parsed.
                if (answer.getRawData() != null) {
                    if (answer.getRawData().isEmpty()) {
                        holder.refView.setVisibility(View.GONE);
                    } else {
                        holder.refView.setVisibility(View.VISIBLE);
                        // A string that is not a JSON object makes this constructor throw a
                        // JSONException, which lands in the catch. optString returns "" for a
                        // missing key, so an absent refImage, refTitle or refName yields empty
                        // values rather than an error.
                        JSONObject rawData = new JSONObject(answer.getRawData());
        
                        holder.refImage.setImageURI(Uri.parse(rawData.optString("refImage")));
                        holder.refTitle.setText(rawData.optString("refTitle"));
                        holder.refName.setText(rawData.optString("refName"));
        
                        // A missing or non-numeric refDate makes parseLong("") throw after refView
                        // has been made visible, and the catch below hides it again.
                        long timeStampInternal = Long.parseLong(rawData.optString("refDate"));
                        holder.refDate.setText(simpleDateFormat.format(new Date(timeStampInternal)));
        
                        // Tapping the card hands the whole Answer to onInternalAnswerDetails on
                        // the host activity.
                        holder.refView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((QuestionDetailsActivity) context).onInternalAnswerDetails(v, answer);
                            }
                        });
                    }
                } else {
                    holder.refView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
                holder.refView.setVisibility(View.GONE);
            }
            
        }else{
            holder.answerView.setVisibility(View.VISIBLE);
            holder.questionView.setVisibility(View.GONE);
    
            // Same format and epoch-millisecond rule as the header. A non-numeric timestamp throws
            // here too, since this branch has no try.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd hh:mm aa");
            long timeStamp = Long.parseLong(answer.getTimeStamp());
            holder.dateAnswer.setText(simpleDateFormat.format(new Date(timeStamp)));
            holder.answerText.setText(answer.getAnswerTitle());
            holder.answerByImage.setImageURI(Uri.parse(answer.getAnswerByImage()));
            holder.answerBy.setText(answer.getAnnswerByName());
    
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionDetailsActivity)context).onAnswerOptions(v,answer);
                }
            });
            // Tapping the answer body and tapping the reply button both call onRepliesView; only
            // the flag differs, "no" for the body and "yes" for the reply button.
            holder.answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionDetailsActivity)context).onRepliesView(v,answer,"no");
                }
            });
    
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionDetailsActivity)context).onRepliesView(v,answer,"yes");
                }
            });
            // A null accepted id hides the badge on every answer row. Otherwise only the row whose
            // id matches, ignoring case, shows it: an accepted id of "a7" lights the row with id
            // "A7".
            if (acceptedAnswerId == null){
                holder.accepted.setVisibility(View.GONE);
            }else{
                if (acceptedAnswerId.equalsIgnoreCase(answer.getAnswerId())){
                    holder.accepted.setVisibility(View.VISIBLE);
                }else{
                    holder.accepted.setVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    public int getItemCount() {
        // One row per list entry, so a header entry with id "-1" counts as a row.
        return answers.size();
    }
    
    /**
     * Looks up every child view once, when the row is inflated, so binds reuse the references. It
     * holds both header and answer views because one layout serves both kinds of row.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder{
        private View answerView,questionView,options,accepted,refView,reply;
        private TextView dateQuestion,dateAnswer,questionBy,answerBy,questionText,answerText,answerCount,
                refName,refDate,refTitle;
        private SimpleDraweeView questionByImage,answerByImage,refImage;

        private View attachmentView;
        private ImageView attachedImage;
        
        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            answerView = itemView.findViewById(R.id.answerView);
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
            
            refView = itemView.findViewById(R.id.refView);
            refName = itemView.findViewById(R.id.refName);
            refDate = itemView.findViewById(R.id.refDate);
            refTitle = itemView.findViewById(R.id.refTitle);
            refImage = itemView.findViewById(R.id.refImage);
            options = itemView.findViewById(R.id.options);
            accepted = itemView.findViewById(R.id.accepted);
            reply = itemView.findViewById(R.id.reply);
            attachmentView = itemView.findViewById(R.id.attachmentView);
            attachedImage = itemView.findViewById(R.id.attachedImage);
        }
    }
    
    /**
     * Only replaces the stored id and requests no redraw. Rows already on screen keep their badge
     * until they are bound again.
     */
    public void updateAcceptedAnswerId(String acceptedAnswerId){
        this.acceptedAnswerId = acceptedAnswerId;
    }
}
