// Stand-in for ChatKit (not served here): the rows of a MessagesList. Position 0 is the newest
// message, drawn at the bottom; a message whose author is senderId is outgoing (on the right),
// any other incoming (on the left, with the author's avatar). A message with an image URL shows
// the picture in place of the text.
package com.stfalcon.chatkit.messages;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.Holder> {

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> messages = new ArrayList<>();
    private RecyclerView list;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * Rows here carry no date headers, which ChatKit inserts between messages of different days.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        notifyItemInserted(0);
        if (scroll && list != null) {
            list.scrollToPosition(0);
        }
    }

    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            java.util.Collections.reverse(older);
        }
        int start = this.messages.size();
        this.messages.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        list = recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(16, 8, 16, 8);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MESSAGE message = messages.get(position);
        boolean outgoing = message.getUser().getId().equals(senderId);
        String imageUrl = message instanceof MessageContentType.Image ? ((MessageContentType.Image) message).getImageUrl() : null;
        holder.row.setGravity(outgoing ? Gravity.END : Gravity.START);
        // ChatKit skips loading when imageLoader is null; here loadImage is reached with no null
        // check.
        holder.avatar.setVisibility(outgoing || message.getUser().getAvatar() == null || message.getUser().getAvatar().isEmpty() ? View.GONE : View.VISIBLE);
        if (holder.avatar.getVisibility() == View.VISIBLE) {
            imageLoader.loadImage(holder.avatar, message.getUser().getAvatar(), null);
        }
        holder.image.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(imageUrl != null ? View.GONE : View.VISIBLE);
        if (imageUrl != null) {
            imageLoader.loadImage(holder.image, imageUrl, null);
        }
        // Rows show no sending time, unlike ChatKit's bubbles.
        holder.text.setText(message.getText());
        holder.text.setBackgroundColor(outgoing ? 0xFFD1E3FF : 0xFFEEEEEE);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final ImageView avatar;
        final TextView text;
        final ImageView image;

        Holder(LinearLayout row) {
            super(row);
            this.row = row;
            avatar = new ImageView(row.getContext());
            row.addView(avatar, new LinearLayout.LayoutParams(64, 64));
            text = new TextView(row.getContext());
            text.setTextColor(0xFF212121);
            text.setPadding(24, 16, 24, 16);
            row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image = new ImageView(row.getContext());
            row.addView(image, new LinearLayout.LayoutParams(320, 320));
        }
    }
}
