/*
 * Binds ChatInfo entries to rows that show the other party of each chat and open that conversation
 * on tap. The isArtist flag, fixed at construction, chooses which name and image a row shows and
 * which chat screen and extras a tap sends. The list is shared with the caller, which adds entries
 * and notifies this adapter.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.activities.ChatActivity;
import in.shopview.surajkundmelaview.activities.ChatArtistActivity;
import in.shopview.surajkundmelaview.chat.ChatInfo;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {

    private Context context;
    private ArrayList<ChatInfo> chatInfos;
    private boolean isArtist;
    public ChatListAdapter(Context context, ArrayList<ChatInfo> chatInfos, boolean isArtist){
        this.context = context;
        this.chatInfos = chatInfos;
        this.isArtist = isArtist;
    }

    @NonNull
    @Override
    public ChatListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_view,parent,false);
        return new ChatListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatListViewHolder holder, int position) {
        // Declared final so the click listener below captures the entry bound at this moment.
        final ChatInfo chatInfo = chatInfos.get(position);
        // An artist sees the customer's name and image; a customer sees the seller's.
        if(isArtist){
            holder.customerName.setText(chatInfo.getCustomerName());
            holder.profileImage.setImageURI(chatInfo.getCustomerImage());
        } else {
            holder.customerName.setText(chatInfo.getSellerName());
            holder.profileImage.setImageURI(chatInfo.getSellerImage());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role travels as the strings "yes" or "no", not as a boolean extra. The
                // artist's chat screen receives both the store and customer ids, while the
                // customer's receives only the store id.
                if(isArtist){
                    Intent intent = new Intent(context, ChatArtistActivity.class);
                    intent.putExtra("artist_id", chatInfo.getStoreId());
                    intent.putExtra("customer_id", chatInfo.getCustomerId());
                    intent.putExtra("isArtist", "yes");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("artist_id", chatInfo.getStoreId());
                    intent.putExtra("isArtist", "no");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatInfos.size();
    }

    /**
     * Holds the two views found once per inflated chat_list_view row.
     */
    public class ChatListViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView profileImage;
        private TextView customerName;
        public ChatListViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profileImage);
            customerName = itemView.findViewById(R.id.customerName);

        }
    }
}
