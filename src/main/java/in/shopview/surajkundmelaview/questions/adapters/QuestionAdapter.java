/*
 * Binds a list of Question objects to question_view rows, each row being either a prompt card or a
 * question summary. A questionId of "-1" shows the prompt, with the current customer's profile
 * image and close and ask buttons. Any other id shows the title, asker, date, answer and view
 * counts, the top answer unless the count is "0", an optional attachment and an optional reference
 * card parsed from JSON. Every click is forwarded to QuestionsActivity, which the context must be.
 * Both containers are set on every bind because holders are recycled between the two kinds.
 */
package in.shopview.surajkundmelaview.questions.adapters;

import android.content.Context;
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
import in.shopview.surajkundmelaview.questions.QuestionsActivity;
import in.shopview.surajkundmelaview.questions.models.Question;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    
    private Context context;
    /**
     * Held by reference; an adapter position is used directly as an index into this list.
     */
    private ArrayList<Question> questions;
    
    public QuestionAdapter(Context context, ArrayList<Question> questions) {
        this.context = context;
        this.questions = questions;
    }
    
    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_view, parent, false);
        return new QuestionViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        Question question = questions.get(position);
        // The sentinel id "-1" selects the prompt card in place of a real question.
        if (question.getQuestionId().equalsIgnoreCase("-1")){
            holder.actualView.setVisibility(View.GONE);
            holder.dummyView.setVisibility(View.VISIBLE);
            
            // The image comes from whatever GlobalMethods.getCustomerField returns for
            // "profile_image_url", not from the Question, because the prompt row carries no
            // question data.
            holder.profileImageCustomer.setImageURI(Uri.parse(GlobalMethods.getCustomerField(context,"profile_image_url")));
            
            // The prompt's close and ask callbacks receive only the tapped view; no question is
            // passed because this row has none.
            holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionsActivity)context).onCloseClick(v);
                }
            });
            holder.askQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionsActivity)context).onAskQuestion(v);
                }
            });
        }else{
            holder.actualView.setVisibility(View.VISIBLE);
            holder.dummyView.setVisibility(View.GONE);
            
            holder.questionTitle.setText(question.getQuestionTitle());
            holder.profileImage.setImageURI(Uri.parse(question.getQuestionAskedImage()));
            holder.name.setText(question.getQuestionAskedBy());
            
            // Timestamps are epoch milliseconds stored as strings. In the device's default locale
            // and time zone, 09:30 on 12 February prints as "Feb 12 09:30 AM". The parse is
            // outside the try, so a non-numeric value throws out of the bind.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd hh:mm aa");
            long timeStamp = Long.parseLong(question.getQuestionAskedTimeStamp());
            holder.date.setText(simpleDateFormat.format(new Date(timeStamp)));
    
            // The strings are used as given: an answer count of "5" reads "5 answers", and a view
            // count of "120" reads " 120", with the leading space part of the text.
            holder.answerCount.setText(question.getQuestionAnswerCount() + " answers");
    
            holder.viewCount.setText(" "+question.getQuestionTotalViews());
    
            // Only the exact string "0" hides the top-answer block. Any other value shows it, and
            // the top answer's timestamp must then parse as a number, since that parse also sits
            // outside the try.
            if (question.getQuestionAnswerCount().equalsIgnoreCase("0")){
                holder.topAnswerView.setVisibility(View.GONE);
            }else{
                holder.topAnswerView.setVisibility(View.VISIBLE);
                holder.answerByImage.setImageURI(Uri.parse(question.getQuestionTopAnswerByImage()));
                holder.answerByName.setText(question.getQuestionTopAnswerByName());
                
                long timeStampAnswer = Long.parseLong(question.getQuestionTopAnswerTimeStamp());
                holder.answerDate.setText(simpleDateFormat.format(new Date(timeStampAnswer)));
                
                holder.answer.setText(question.getQuestionTopAnswer());
            }
            
            // The three listeners below each capture the question bound at this position. The
            // answer button calls onAnswerQuestion, the whole row calls onAnswerDetails, and the
            // options view calls onOptionsClick.
            holder.answerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionsActivity)context).onAnswerQuestion(v,question);
                }
            });
            
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionsActivity)context).onAnswerDetails(v,question);
                }
            });
    
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((QuestionsActivity)context).onOptionsClick(v,question);
                }
            });

            // One catch covers both the attachment and the reference JSON; a failure hides refView.
            try {


                // Only null hides the attachment; any other value is handed to Glide. Unlike the
                // header row in the answer list, no click listener is set on the attachment here.
                if (question.getAttachmentUrl()==null){
                    holder.attachmentView.setVisibility(View.GONE);
                }else {
                    holder.attachmentView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(question.getAttachmentUrl()).into(holder.attachedImage);
                }

                // Both null and empty raw data hide the reference card; only a non-empty string is
                // parsed.
                if (question.getQuestionRawData() != null) {
                    if (question.getQuestionRawData().isEmpty()) {
                        holder.refView.setVisibility(View.GONE);
                    } else {
                        holder.refView.setVisibility(View.VISIBLE);
                        // A string that is not a JSON object throws here, and the catch hides the
                        // card. optString returns "" for a missing refImage, refTitle or refName
                        // instead of throwing.
                        JSONObject rawData = new JSONObject(question.getQuestionRawData());

                        holder.refImage.setImageURI(Uri.parse(rawData.optString("refImage")));
                        holder.refTitle.setText(rawData.optString("refTitle"));
                        holder.refName.setText(rawData.optString("refName"));

                        // optString gives "" for a missing refDate, and parseLong("") then throws
                        // after refView has already been shown; the catch below hides it again.
                        long timeStampInternal = Long.parseLong(rawData.optString("refDate"));
                        holder.refDate.setText(simpleDateFormat.format(new Date(timeStampInternal)));

                        // Tapping the card passes the bound question to onInternalAnswerDetails.
                        holder.refView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((QuestionsActivity) context).onInternalAnswerDetails(v, question);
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
            
        }
    }
    
    @Override
    public int getItemCount() {
        // One row per list entry, so a prompt entry with id "-1" counts as a row.
        return questions.size();
    }
    
    /**
     * Looks up every child view once per inflated row so binds reuse the references. It holds both
     * the prompt and the summary views because one layout serves both kinds of row.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder{
        private TextView questionTitle,name,date,answerCount,answer,answerByName,answerDate,answerNow,viewCount,refName,refDate,refTitle;
        private SimpleDraweeView profileImage,answerByImage,profileImageCustomer,refImage;
        private View actualView, dummyView,askQuestion,closeIcon,options, topAnswerView,refView;




        private View attachmentView;
        private ImageView attachedImage;
        
        
        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            
            questionTitle = itemView.findViewById(R.id.questionTitle);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            
            profileImage = itemView.findViewById(R.id.profileImage);
            answerByImage = itemView.findViewById(R.id.answerByImage);
            
            dummyView = itemView.findViewById(R.id.dummyView);
            actualView = itemView.findViewById(R.id.actualView);
            
            profileImageCustomer = itemView.findViewById(R.id.profileImageCustomer);
            
            askQuestion = itemView.findViewById(R.id.askQuestion);
            closeIcon = itemView.findViewById(R.id.closeIcon);
            
            topAnswerView = itemView.findViewById(R.id.topAnswerView);
            
            answerCount = itemView.findViewById(R.id.answerCount);
            viewCount = itemView.findViewById(R.id.viewCount);
            answerByName = itemView.findViewById(R.id.answerByName);
            answerDate = itemView.findViewById(R.id.answerDate);
            answer = itemView.findViewById(R.id.answer);

            answerNow = itemView.findViewById(R.id.answerNow);
            options = itemView.findViewById(R.id.options);


            refView = itemView.findViewById(R.id.refView);
            refName = itemView.findViewById(R.id.refName);
            refDate = itemView.findViewById(R.id.refDate);
            refTitle = itemView.findViewById(R.id.refTitle);
            refImage = itemView.findViewById(R.id.refImage);

            attachmentView = itemView.findViewById(R.id.attachmentView);
            attachedImage = itemView.findViewById(R.id.attachedImage);
        }
    }
}
