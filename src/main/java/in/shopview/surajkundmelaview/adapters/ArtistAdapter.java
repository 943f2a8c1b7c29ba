/*
 * Binds a list of Artist records to stall cards in a RecyclerView and sends each card's buttons to
 * other screens. A row marked custom becomes a feed and live-video card with a GIF in place of the
 * banner. Every other row shows the artist's banner and stall number, plus catalog, chat, contact,
 * about and location actions. Row views are recycled, so each branch of onBindViewHolder sets the
 * visibility, text and click listeners of every shared view the other branch changes. In the
 * non-custom branch the contact and location actions ask for confirmation in a dialog before
 * leaving the app.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import in.shopview.surajkundmelaview.ExploreProductsScreen;
import in.shopview.surajkundmelaview.FeedActivity;
import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.VideoActivity;
import in.shopview.surajkundmelaview.WebViewScreen;
import in.shopview.surajkundmelaview.activities.ChatActivity;
import in.shopview.surajkundmelaview.models.Artist;
import in.shopview.surajkundmelaview.utilities.GlobalData;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ExploreViewHolder> {

    /**
     * Shared with the caller; binding and getItemCount read it directly, so the caller must notify
     * the adapter after changing it.
     */
    private ArrayList<Artist> artists;
    /**
     * Used to start every screen and to build every dialog that the rows open.
     */
    private Context context;
    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @NonNull
    @Override
    public ExploreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stall_view,parent,false);
        return new ExploreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreViewHolder holder, int position) {
        Artist artist = artists.get(position);

        if(artist.isCustom()){
            holder.artist_name.setText(artist.getArtist_name());
            holder.art_name.setText(artist.getArt_name());
            // The custom row has no stall number or chat, so the chat text and its click listener are cleared.
            holder.stall_number.setText("");
            holder.chat.setText("");
            holder.chat.setOnClickListener(null);
            // The GIF and the banner share one slot. Both branches set both visibilities because a
            // holder can arrive from a row of the other mode.
            holder.gifView.setVisibility(View.VISIBLE);
            holder.artist_banner.setVisibility(View.GONE);
            // In this mode the catalog and contact buttons are reused: one opens the feed, the
            // other opens the live video.
            holder.catalog.setText("FEED");
            holder.contact.setText("Chaupal");
            holder.about.setText("");
            holder.about.setVisibility(View.GONE);
            holder.catalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FeedActivity.class));
                }
            });

            holder.contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "-1" url is passed unchanged to VideoActivity, the same value the row
                    // click below sends.
                    context.startActivity(new Intent(context, VideoActivity.class)
                    .putExtra("title","Chaupal Live")
                    .putExtra("url","-1"));
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, VideoActivity.class)
                            .putExtra("title","Chaupal Live")
                            .putExtra("url","-1"));
                }
            });
            holder.stallLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final  String latitude = artist.getLatitude();
                    final String longitude = artist.getLongitude();
                    // Each coordinate falls back to its own fixed default when empty. With
                    // latitude "" and longitude "77.3" the URI is
                    // google.navigation:q=28.4858618,77.3. This branch starts navigation at once,
                    // without the confirmation dialog used for normal stalls.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+ (latitude.isEmpty() ? "28.4858618" : latitude)+","+(longitude.isEmpty() ? "77.2847885" : longitude));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricts the intent to the maps app package instead of letting any app that
                    // handles the URI answer it.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    context.startActivity(mapIntent);
                }
            });
        } else {
            holder.gifView.setVisibility(View.GONE);
            holder.artist_banner.setVisibility(View.VISIBLE);
            holder.about.setVisibility(View.VISIBLE);
            holder.artist_name.setText(artist.getArtist_name());
            holder.art_name.setText(artist.getArt_name());
            holder.stall_number.setText("Stall Number: " + artist.getStall_number());
            // The banner string is parsed as a URI and handed to the drawee view, which loads the
            // image from it.
            holder.artist_banner.setImageURI(Uri.parse(artist.getArtist_banner()));
            holder.catalog.setText("Catalog");
            holder.contact.setText("Contact");
            holder.about.setText("About");
            holder.chat.setText("Chat");


            holder.catalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The artist id is sent as the store id for the products screen, along with
                    // the artist name.
                    context.startActivity(new Intent(context, ExploreProductsScreen.class)
                            .putExtra("store_id",artist.getArtist_id())
                    .putExtra("artist_name",artist.getArtist_name()));
                }
            });

            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    // Only the artist id is passed here, with no role extra, unlike the taps in
                    // the chat list rows.
                    intent.putExtra("artist_id",artist.getArtist_id());
                    context.startActivity(intent);
                }
            });

            holder.contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialer opens only after the user accepts the notice; closing the dialog
                    // any other way does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_MaterialComponents_Light_Dialog);
                    builder.setTitle("Alert");
                    builder.setMessage("We hope you will use this information only to support and empower Craft person for business generations. \nWe have not liability or commitment regarding this communication or business.");
                    builder.setPositiveButton("I understand", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL with a tel URI fills in the dialer and leaves placing
                            // the call to the user; Uri.fromParts puts the number in as the
                            // scheme-specific part.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                                    "tel", artist.getMobile_number(), null));
                            context.startActivity(callIntent);
                        }
                    });
                    builder.create().show();
                }
            });

            holder.about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The About button and a tap on the whole row open the same page, titled with
                    // the artist name; for example, id 42 gives API_URL +
                    // "/web/about_store?id=42".
                    context.startActivity(new Intent(context, WebViewScreen.class)
                    .putExtra("title",artist.getArtist_name())
                    .putExtra("url",GlobalData.API_URL + "/web/about_store?id="+artist.getArtist_id()));
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, WebViewScreen.class)
                            .putExtra("title",artist.getArtist_name())
                            .putExtra("url",GlobalData.API_URL + "/web/about_store?id="+artist.getArtist_id()));
                }
            });
            holder.stallLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same fallback coordinates as the custom branch, but only after a
                    // dialog that warns about accuracy.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_MaterialComponents_Light_Dialog);
                    builder.setTitle("Alert");
                    builder.setMessage("We will redirect you to Google Maps to guide you near this Stall, we don't guarantee 100% accuracy!");
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String latitude = artist.getLatitude();
                            final String longitude = artist.getLongitude();
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+ (latitude.isEmpty() ? "28.4858618" : latitude)+","+(longitude.isEmpty() ? "77.2847885" : longitude));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            context.startActivity(mapIntent);
                        }
                    });
                    builder.create().show();

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One card per list entry, custom rows included.
        return artists.size();
    }

    /**
     * Finds each child view once per inflated stall_view so that binding only sets values; the
     * same fields serve both row modes.
     */
    public class ExploreViewHolder extends RecyclerView.ViewHolder {

        private TextView artist_name, art_name, stall_number;
        private MaterialButton contact, catalog, about;
        private SimpleDraweeView artist_banner;
        private GifImageView gifView;
        private ImageView stallLocation;
        private TextView chat;
        public ExploreViewHolder(@NonNull View itemView) {
            super(itemView);
            artist_name = itemView.findViewById(R.id.artist_name);
            art_name = itemView.findViewById(R.id.art_name);
            stall_number = itemView.findViewById(R.id.stall_number);

            contact = itemView.findViewById(R.id.contact);
            catalog = itemView.findViewById(R.id.catalog);
            about = itemView.findViewById(R.id.about);
            artist_banner = itemView.findViewById(R.id.artist_banner);
            gifView = itemView.findViewById(R.id.gifView);
            stallLocation = itemView.findViewById(R.id.stallLocation);
            chat = itemView.findViewById(R.id.chat);
        }
    }
}
