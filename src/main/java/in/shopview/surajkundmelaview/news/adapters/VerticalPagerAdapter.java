/*
 * Supplies one ViewPager page per News item, inflating news_view and filling the title, brief and
 * image from that item. The "more" control hands the item's details link to the hosting
 * NewsScreen. instantiateItem adds the inflated view to the container and returns that same view
 * as the page key, so destroyItem can remove it directly and isViewFromObject is a plain identity
 * check.
 */
package in.shopview.surajkundmelaview.news.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import in.shopview.surajkundmelaview.R;
import in.shopview.surajkundmelaview.news.NewsScreen;
import in.shopview.surajkundmelaview.news.models.News;

import java.util.ArrayList;

public class VerticalPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference: getCount and every page read straight from this list.
     */
    private ArrayList<News> newses;

    public VerticalPagerAdapter(Context context, ArrayList<News> newses) {
        mContext = context;
        // Fetched once here and reused for every page the pager creates.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.newses = newses;
    }

    @Override
    public int getCount() {
        return newses.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.news_view, container, false);
        TextView newsTitle = itemView.findViewById(R.id.textView);
        TextView newsBrief = itemView.findViewById(R.id.textView_link);
        TextView more = itemView.findViewById(R.id.more);
        SimpleDraweeView imageView = itemView.findViewById(R.id.imageView);
        final News news = newses.get(position);
        newsTitle.setText(news.getNewsTitle());
        newsBrief.setText(news.getNewsBrief());
        // The click casts mContext to NewsScreen, so the adapter has to be built with that
        // activity as its context.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewsScreen) mContext).onMoreClick(news.getNewsDetailsLink());
            }
        });
        // The drawee loads the picture from the item's image string, parsed as a URI.
        imageView.setImageURI(Uri.parse(news.getNewsImageView()));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it detaches that page.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
