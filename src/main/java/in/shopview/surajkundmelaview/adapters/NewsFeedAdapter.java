/*
 * Renders a community feed as a RecyclerView list in which each FeedItem shows either a posted
 * status (author, relative time, text, image or video, like and comment controls) or, when its
 * is_feed flag is false, a compose card that leads to post creation. Likes are flipped on the
 * FeedItem itself, sent to the server through addNewLike with the stored customer_id, and shown by
 * rebinding every row. Sharing turns the row's visible media view into a bitmap, stores it in the
 * device image gallery and fires a send intent. Several clicks cast the context to FeedActivity,
 * so the adapter only works when built with that activity as its context.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import in.shopview.surajkundmelaview.CreatePostActivity;
import in.shopview.surajkundmelaview.FeedActivity;
import in.shopview.surajkundmelaview.FeedCommentsActivity;
import in.shopview.surajkundmelaview.activities.FullImageViewActivity;
import in.shopview.surajkundmelaview.ProfileScreen;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.models.FeedItem;
import in.shopview.surajkundmelaview.utilities.GlobalData;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.NewsFeedViewHolder> {

    private Context context;
    private List<FeedItem> feedItems;
    /**
     * Only read by addNewLike, where it identifies who liked or unliked a post.
     */
    private String customer_id;


    /**
     * One layout, news_feed_item, holds both the post row and the compose card, so this holder
     * caches views for both and binding chooses which one is visible.
     */
    public class NewsFeedViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView draweeView,profilePic, profilePicAdd;
        private TextView name, timestamp, statusMsg, addStatusEditText, likeText;
        private ImageView attachImage, likeButton;
        private View likeView, videoView, commentView, imageViewLayout, facebook, twitter, instagram, whatsapp, other;
        private ShimmerFrameLayout shimmer_view_container;
        private LinearLayout statusContent;
        private CardView addStatusContent;


        public NewsFeedViewHolder(View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.profilePic);
            profilePicAdd = itemView.findViewById(R.id.profilePicAdd);
            name = itemView.findViewById(R.id.name);
            timestamp = itemView.findViewById(R.id.timestamp);
            statusMsg = itemView.findViewById(R.id.txtStatusMsg);
            likeView = itemView.findViewById(R.id.likeView);
            commentView = itemView.findViewById(R.id.commentView);
            likeButton = itemView.findViewById(R.id.likeButton);
            statusContent = itemView.findViewById(R.id.statusContent);
            addStatusContent = itemView.findViewById(R.id.addStatusContent);
            attachImage = itemView.findViewById(R.id.attachImage);
            addStatusEditText = itemView.findViewById(R.id.addStatusEditText);
            likeText = itemView.findViewById(R.id.likeText);
            draweeView = itemView.findViewById(R.id.my_image_view);
            imageViewLayout = itemView.findViewById(R.id.imageViewLayout);
            shimmer_view_container = itemView.findViewById(R.id.shimmer_view_container);
            facebook = itemView.findViewById(R.id.facebook);
            instagram = itemView.findViewById(R.id.instagram);
            twitter = itemView.findViewById(R.id.twitter);
            other = itemView.findViewById(R.id.other);
            whatsapp = itemView.findViewById(R.id.whatsapp);
            videoView = itemView.findViewById(R.id.videoView);
        }
    }

    public NewsFeedAdapter(Context context, List<FeedItem> feedItems, String customer_id) {
        this.context = context;
        this.feedItems = feedItems;
        this.customer_id = customer_id;
    }

    @Override
    public NewsFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_feed_item, parent, false);
        return new NewsFeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewsFeedViewHolder holder, int position) {
        final FeedItem item = feedItems.get(position);
        // The share buttons capture the rendered view of the post's media (the image, or the video
        // card of a video post), not the file URL, so a row still loading shares whatever it draws.
        holder.facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(media(holder), "com.facebook.katana");
            }
        });

        holder.instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(media(holder), "com.instagram.android");
            }
        });

        holder.twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(media(holder), "com.twitter.android");
            }
        });

        holder.whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(media(holder), "com.whatsapp");
            }
        });

        holder.other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageToOther(media(holder), "com.twitter.android");
            }
        });

        // A true is_feed means a real post; a false one turns the row into the compose card
        // handled in the else branch.
        if (item.isIs_feed()) {
            holder.statusContent.setVisibility(View.VISIBLE);
            holder.addStatusContent.setVisibility(View.GONE);
            holder.name.setText(item.getCustomer_name());

            try {
                // feed_timestamp is read as epoch milliseconds, so a value five minutes before now
                // shows as "5 minutes ago"; a non-numeric or null value throws, the catch swallows
                // it, and the timestamp text is left as it was.
                CharSequence timestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(item.getFeed_timestamp()), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                holder.timestamp.setText(timestamp);
            }catch (Exception e){}

            // Checking for null feed message
            if (!TextUtils.isEmpty(item.getFeed_text())) {
                holder.statusMsg.setText(item.getFeed_text());
                holder.statusMsg.setVisibility(View.VISIBLE);
            } else {
                // status is empty, remove from view
                holder.statusMsg.setVisibility(View.GONE);
            }

            // Profile pic image
            try {
                Uri profileUri = Uri.parse(item.getProfile_image());
                holder.profilePic.setImageURI(profileUri);
            }catch (Exception e){}

            // Feed image
            try {
                // The media kind is chosen only by file suffix, and endsWith is case-sensitive:
                // "clip.mp4" gets the tappable video card that hands the URL to
                // FeedActivity.showAndPlayVideo, while "clip.MP4" or any other name is loaded as
                // an image.
                if (!item.getFeed_image().isEmpty()) {

                    if (item.getFeed_image().endsWith(".3gp") || item.getFeed_image().endsWith(".mp4") || item.getFeed_image().endsWith(".avi") ) {
                        holder.videoView.setVisibility(View.VISIBLE);
                        holder.draweeView.setVisibility(View.GONE);
                        holder.imageViewLayout.setVisibility(View.GONE);
                        holder.videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((FeedActivity)context).showAndPlayVideo(item.getFeed_image());
                            }
                        });
                    } else {
                        holder.imageViewLayout.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.GONE);
                        holder.draweeView.setVisibility(View.VISIBLE);
                        // The shimmer placeholder animates around the image view while the image
                        // loads from the parsed URL.
                        holder.shimmer_view_container.startShimmer();
                        Uri uri = Uri.parse(item.getFeed_image());
                        holder.draweeView.setImageURI(uri);
                        holder.imageViewLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The full-screen viewer receives the same URL under the
                                // "imageUrl" key, not the rendered bitmap.
                                Intent intent = new Intent(context, FullImageViewActivity.class);
                                intent.putExtra("imageUrl", item.getFeed_image());
                                context.startActivity(intent);
                            }
                        });
                    }
                } else {
                    holder.videoView.setVisibility(View.GONE);
                    holder.draweeView.setVisibility(View.GONE);
                    holder.imageViewLayout.setVisibility(View.GONE);
                }

            }catch (Exception e){}

            // like_count is kept as a string: an empty value or "0" shows plain "Like", while "12"
            // shows "Like (12)".
            if (!item.getLike_count().isEmpty() && !item.getLike_count().equalsIgnoreCase("0")) {
                holder.likeText.setText("Like (" + item.getLike_count() + ")");
            } else {
                holder.likeText.setText("Like");
            }

            // A tap flips my_like, recolors the button, sends feed_action "1" to like or "0" to
            // unlike, moves the local count by one, plays a sound, and then rebinds every row so
            // the label shows the new count; the local change stands whatever the server replies.
            holder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isMy_like()) {
                        holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryOld));
                        addNewLike(item.getFeed_id(), "1");
                        holder.likeButton.setTag("1");
                        item.setMy_like(true);
                        try {
                            // The count "4" becomes "5" here; an empty or non-numeric count throws
                            // NumberFormatException, the catch leaves it unchanged, and the label
                            // keeps its old text.
                            int likeSum = Integer.parseInt(item.getLike_count());
                            item.setLike_count(String.valueOf(++likeSum));
                        }catch (Exception e){}
                        try {
                            // Each tap creates a MediaPlayer that releases itself when the sound
                            // ends; create returns null when the sound cannot load, which the catch absorbs.
                            MediaPlayer mp = MediaPlayer.create(context, R.raw.like);
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                        }catch (Exception e){
                        }
                    } else {
                        holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));
                        addNewLike(item.getFeed_id(), "0");
                        holder.likeButton.setTag("0");
                        item.setMy_like(false);
                        try {
                            int likeSum = Integer.parseInt(item.getLike_count());
                            // The count "5" becomes "4" on unlike, and the same parse failure
                            // leaves the count untouched.
                            item.setLike_count(String.valueOf(--likeSum));
                        }catch (Exception e){}
                        try {
                            MediaPlayer mp = MediaPlayer.create(context, R.raw.unlike);
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                        }catch (Exception e){
                        }
                    }
                    // Rebinding all rows is what refreshes likeText; the color and tag set above
                    // only cover the button until this redraw.
                    notifyDataSetChanged();
                }
            });

            // The button's color and tag are set from my_like on every bind, so a recycled holder
            // never keeps the previous post's like state.
            if (item.isMy_like()) {
                holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryOld));
                holder.likeButton.setTag("1");
            } else {
                holder.likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey));
                holder.likeButton.setTag("0");
            }

            holder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FeedCommentsActivity.class);
                    // Comments are opened by feed id only; FeedCommentsActivity receives no other
                    // field of the post.
                    intent.putExtra("feed_id", item.getFeed_id());
                    context.startActivity(intent);
                }
            });

        } else {
            // The compose card shows the author avatar and two ways to post: attaching media
            // through FeedActivity.onAttachClick, or writing text in CreatePostActivity.
            holder.addStatusContent.setVisibility(View.VISIBLE);
            holder.statusContent.setVisibility(View.GONE);

            holder.profilePicAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProfileScreen.class);
                    // ProfileScreen receives the item's feed_image value under the "url" key.
                    intent.putExtra("url", item.getFeed_image());
                    context.startActivity(intent);
                }
            });

            try {
                Uri profileUri = Uri.parse(item.getProfile_image());
                holder.profilePicAdd.setImageURI(profileUri);
            }catch (Exception e){}
            holder.attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FeedActivity)context).onAttachClick();
                }
            });

            holder.addStatusEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, CreatePostActivity.class)
                                        .putExtra("post_url",""));
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }


    /**
     * Builds {"mod":"FEED_LIKED","data_arr":{"customer_id","feed_id","feed_action"}} and queues it
     * on the shared Volley queue; because the body is non-null, this JsonObjectRequest constructor
     * sends a POST. Both listeners are empty and the catch is silent, so neither success nor
     * failure reaches the caller or the UI.
     */
    private void addNewLike(String feed_id, String like){
        try {
            JSONObject postData = new JSONObject();
            postData.put("mod", "FEED_LIKED");
            JSONObject dataArr = new JSONObject();
            dataArr.put("customer_id", customer_id);
            dataArr.put("feed_id", feed_id);
            dataArr.put("feed_action", like);
            postData.put("data_arr", dataArr);
            RequestQueue queue = GlobalMethods.getRequestQueue(context);
            String url = GlobalData.API_URL + "/sapi/v1/community-feed-detail";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // The 20-second timeout with zero retries means a slow request is not sent again, so
            // one tap never produces a repeated like or unlike.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        }
        catch (Exception e){
        }
    }

    /** The view that shows the post's media: the video card on a video post, where the image view is hidden. */
    private View media(NewsFeedViewHolder holder) {
        return holder.videoView.getVisibility() == View.VISIBLE ? holder.videoView : holder.draweeView;
    }

    /**
     * Reads the view's drawing cache as a bitmap, inserts it into MediaStore as a new image titled
     * "mela_view_feed", and sends that content URI with a caption through a chooser limited to
     * packageName. Each share adds another gallery entry. Any exception in these steps, not only a
     * missing target app, ends in the "App not Installed!" toast.
     */
    public void shareImage(View v, String packageName) {
        try {

            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap b = v.getDrawingCache();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png"); //use image/jpeg for jpg image and use text/plain for text file
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "mela_view_feed", null);

            // insertImage returns null when the gallery insert fails, and parsing null throws,
            // which sends the flow to the toast.
            Uri screenshotUri = Uri.parse(path);
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            // The same caption goes into three extras so that receivers reading different keys can
            // all find it.
            share.putExtra(Intent.EXTRA_TEXT,"Shared from #MelaView");
            share.putExtra(Intent.ACTION_PROCESS_TEXT,"Shared from #MelaView");
            share.putExtra(Intent.EXTRA_HTML_TEXT,"Shared from #MelaView");

            // Limits the chooser to share targets inside the named app package.
            share.setPackage(packageName);
            context.startActivity(Intent.createChooser(share, "Share"));
        }catch (Exception e){
            Toast.makeText(context, "App not Installed!",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same capture, gallery insert and caption as shareImage, but with no package restriction, so
     * the chooser lists every app that accepts a PNG image.
     */
    public void shareImageToOther(View v, String packageName) {
        try {

            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap b = v.getDrawingCache();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png"); //use image/jpeg for jpg image and use text/plain for text file
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "mela_view_feed", null);

            Uri screenshotUri = Uri.parse(path);

            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.putExtra(Intent.EXTRA_TEXT,"Shared from #MelaView");
            share.putExtra(Intent.ACTION_PROCESS_TEXT,"Shared from #MelaView");
            share.putExtra(Intent.EXTRA_HTML_TEXT,"Shared from #MelaView");

            context.startActivity(Intent.createChooser(share, "Share"));
        }catch (Exception e){
            Toast.makeText(context, "App not Installed!",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


}
