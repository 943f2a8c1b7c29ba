/*
 * Shows a fixed menu of labels, each row pairing the label text with an image, and turns a tap on
 * a row into navigation. onBindViewHolder reads the label at the row's position and runs two
 * switches over it. The first, at bind time, picks the drawable and whether the live badge shows.
 * The second, inside the click listener, starts an activity, shows a confirmation dialog first, or
 * calls back into the hosting HomeScreen. Row order is the order of the caller's list, and a label
 * only works when it matches a case string character for character.
 */
package in.shopview.surajkundmelaview.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.surajkundmelaview.AddLiveVideoScreen;
import in.shopview.surajkundmelaview.AddStallProducts;
import in.shopview.surajkundmelaview.ArtistListingScreen;
import in.shopview.surajkundmelaview.ExploreProductsScreen;
import in.shopview.surajkundmelaview.FeedActivity;
import in.shopview.surajkundmelaview.HomeScreen;
import in.shopview.surajkundmelaview.ParkingScreen;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.SendNotification;
import in.shopview.surajkundmelaview.TagStallLocation;
import in.shopview.surajkundmelaview.UtilitiesScreen;
import in.shopview.surajkundmelaview.VideoActivity;
import in.shopview.surajkundmelaview.WebViewScreen;
import in.shopview.surajkundmelaview.activities.ChatListActivity;
import in.shopview.surajkundmelaview.news.NewsScreen;
import in.shopview.surajkundmelaview.questions.QuestionsActivity;
import in.shopview.surajkundmelaview.utilities.GlobalMethods;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ExploreAdapter  extends RecyclerView.Adapter<ExploreAdapter.ExploreViewHolder>{
    /**
     * Keeps the caller's list by reference without copying it, so later edits to that list reach
     * the screen only after the caller notifies the adapter.
     */
    public ExploreAdapter(Context context, ArrayList<String> exploreList) {
        this.context = context;
        this.exploreList = exploreList;
    }

    /**
     * Used to start activities and build dialogs. The MAP, ABOUT and ADD Morning Event taps cast
     * it to HomeScreen, so it must be that activity whenever those labels are in the list.
     */
    private Context context;
    private ArrayList<String> exploreList;
    @NonNull
    @Override
    public ExploreAdapter.ExploreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every label uses the same row layout because viewType is ignored; attachToRoot is false
        // so the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_view, parent, false);
        return new ExploreViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreViewHolder holder, final int position) {
        // Declared final so the click listener below can capture it; a tap acts on the label this
        // row was bound with, not on whatever is in the list at that moment.
        final String exploreItem = exploreList.get(position);
        holder.explore_item_name.setText(exploreItem);
        // Labels are matched exactly, including case and spaces, so "ADD Morning Event", "Send
        // Notification" and "Q/A" must appear in the list in precisely that form. Each case sets
        // the badge visibility explicitly because rows are recycled: a view last used for CHOUPAL
        // LIVE would otherwise keep its badge under a different label.
        switch (exploreItem){
            case "ARTISTS":
                holder.item_image.setImageResource(R.drawable.artist_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "GALLERY":
                holder.item_image.setImageResource(R.drawable.gallery_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "FEED":
                holder.item_image.setImageResource(R.drawable.feed_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            // The only label that shows the live badge; its drawable goes through the GifImageView
            // from the holder, which can display animated resources.
            case "CHOUPAL LIVE":
                holder.item_image.setImageResource(R.drawable.chaupal_gif);
                holder.liveIcon.setVisibility(View.VISIBLE);
                break;
            case "MAP":
                holder.item_image.setImageResource(R.drawable.maps_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "ABOUT":
                holder.item_image.setImageResource(R.drawable.suraj_kund_mela);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "ATTRACTIONS":
                holder.item_image.setImageResource(R.drawable.attractions_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "PARKING":
                holder.item_image.setImageResource(R.drawable.parking_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "BOOK TICKETS":
                holder.item_image.setImageResource(R.drawable.ic_book_ticket);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "THEME STATE":
                holder.item_image.setImageResource(R.drawable.ic_state);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "PARTNER NATION":
                holder.item_image.setImageResource(R.drawable.ic_nation);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "SUPPORT US":
                holder.item_image.setImageResource(R.drawable.shopview_footer);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "Q/A":
                holder.item_image.setImageResource(R.drawable.qapng);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            // From here through Add Video the entries reuse gallery_image rather than a drawable
            // of their own.
            case "TAG STALLS":
                holder.item_image.setImageResource(R.drawable.gallery_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "ADD STALL PRODUCTS":
                holder.item_image.setImageResource(R.drawable.gallery_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "ADD Morning Event":
                holder.item_image.setImageResource(R.drawable.gallery_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "Send Notification":
                holder.item_image.setImageResource(R.drawable.gallery_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "Add Video":
                holder.item_image.setImageResource(R.drawable.gallery_image);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "UTILITIES":
                holder.item_image.setImageResource(R.drawable.utilities);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "CHATS":
                holder.item_image.setImageResource(R.drawable.chaat);
                holder.liveIcon.setVisibility(View.GONE);
                break;
            case "NEWS":
                holder.item_image.setImageResource(R.drawable.ss);
                holder.liveIcon.setVisibility(View.GONE);
                break;
        }

        // A fresh listener is attached on every bind, replacing the one left from the view's
        // previous label, so a recycled row never opens the destination of the item it showed
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch covers the same 21 labels as the one above; a new label needs a case
                // in both, otherwise it either keeps whatever image the recycled view had or does
                // nothing when tapped.
                switch (exploreItem){
                    case "ARTISTS":
                        context.startActivity(new Intent(context, ArtistListingScreen.class));
                        break;
                    case "GALLERY":
                        context.startActivity(new Intent(context, ExploreProductsScreen.class));
                        break;
                    case "FEED":
                        context.startActivity(new Intent(context, FeedActivity.class));
                        break;
                    case "CHOUPAL LIVE" :
                        // Passes the literal url extra "-1" together with a title; how that value
                        // is treated is decided in VideoActivity, not here.
                        context.startActivity(new Intent(context, VideoActivity.class).putExtra("url", "-1").putExtra("title", "Choupal Live"));
                        break;
                    // Stays inside the hosting HomeScreen and asks it to show the maps destination
                    // instead of starting an activity; the cast throws ClassCastException if the
                    // adapter was built with any other context.
                    case "MAP":
                        ((HomeScreen)context).changeFragment(R.id.navigation_maps);
                        break;
                    // Same in-place switch as MAP, targeting the about destination.
                    case "ABOUT":
                        ((HomeScreen)context).changeFragment(R.id.navigation_about);
                        break;
                    case "ATTRACTIONS":
                        context.startActivity(new Intent(context, WebViewScreen.class).putExtra("title", "Attractions").putExtra("url", "file:///android_asset/melaweb/skmattractions.html"));
                        break;
                    case "PARKING":

                        // The parking screen opens only after the disclaimer is accepted. The
                        // dialog has just a positive button, so closing it with back or by tapping
                        // outside, which AlertDialog allows by default, leaves the user where they
                        // were.
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(context, R.style.Theme_MaterialComponents_Light_Dialog);
                        builder.setTitle("Alert");
                        builder.setMessage("This feature is to remember your vehicle parking location, we don't claim responsibility for your vehicle safety.");
                        builder.setPositiveButton("I understand", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(context, ParkingScreen.class));
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        break;
                    case "BOOK TICKETS":
                        // Ticket booking leaves the app, so it is gated behind a Yes/No dialog.
                        // Yes fires an implicit ACTION_VIEW intent, letting whichever installed
                        // app handles web links open the page, and No only dismisses.
                        AlertDialog.Builder builder1 =
                                new AlertDialog.Builder(context, R.style.Theme_MaterialComponents_Light_Dialog);
                        builder1.setTitle("Alert");
                        builder1.setMessage("You will be redirected to third party website, we will not be responsible for any transactions involved.\nAre you sure to continue?");
                        builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://in.bookmyshow.com/special/34th-surajkund-international-crafts-mela-2020/ET00123225?webview=true")));
                            }
                        });
                        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog1 = builder1.create();
                        dialog1.show();
                        break;
                    case "THEME STATE":
                        context.startActivity(new Intent(context, WebViewScreen.class).putExtra("title", "Theme State").putExtra("url", "file:///android_asset/melaweb2020/skmthemestate.html"));
                        break;
                    case "PARTNER NATION":
                        context.startActivity(new Intent(context, WebViewScreen.class).putExtra("title", "Partner Nation").putExtra("url", "file:///android_asset/melaweb2020/skmpartnerstate.html"));
                        break;
                    case "TAG STALLS":
                        context.startActivity(new Intent(context, TagStallLocation.class));
                        break;
                    case "ADD STALL PRODUCTS":
                        context.startActivity(new Intent(context, AddStallProducts.class));
                        break;
                    case "SUPPORT US":
                        context.startActivity(new Intent(context, WebViewScreen.class).putExtra("title", "Support Us").putExtra("url", "file:///android_asset/melaweb2020/shopviewmainpage.html"));
                        break;
                    // Delegates to the hosting HomeScreen rather than opening a screen, with the
                    // same HomeScreen requirement as MAP and ABOUT.
                    case "ADD Morning Event":
                        ((HomeScreen)context).uploadMorningEvent();
                        break;
                    case "Send Notification":
                        context.startActivity(new Intent(context, SendNotification.class));
                        break;
                    case "Add Video":
                        context.startActivity(new Intent(context, AddLiveVideoScreen.class));
                        break;
                    case "UTILITIES":
                        context.startActivity(new Intent(context, UtilitiesScreen.class));
                        break;
                    case "CHATS":
                        // The value GlobalMethods returns for the customer field "customer_id" is
                        // sent to the chat list under the extra name "artist_id".
                        context.startActivity(new Intent(context, ChatListActivity.class).putExtra("artist_id", GlobalMethods.getCustomerField(context, "customer_id"))); break;
                    case "Q/A":
                        context.startActivity(new Intent(context, QuestionsActivity.class)); break;
                    case "NEWS":
                        context.startActivity(new Intent(context, NewsScreen.class)); break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the label list size; an empty list shows no rows.
        return exploreList.size();
    }

    /**
     * Finds the three child views once per inflated row so each bind reuses them instead of
     * searching the layout again.
     */
    public class ExploreViewHolder extends RecyclerView.ViewHolder{
        private TextView explore_item_name;
        private GifImageView item_image;
        private ImageView liveIcon;
        public ExploreViewHolder(@NonNull View itemView) {
            super(itemView);
            explore_item_name = itemView.findViewById(R.id.item_name);
            item_image = itemView.findViewById(R.id.item_image);
            liveIcon = itemView.findViewById(R.id.liveIcon);
        }
    }
}
