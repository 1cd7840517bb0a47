/*
 * Supplies banner pages to an EnchantedViewPager. Each page inflates the banner layout, loads the
 * banner image with Picasso behind a placeholder, and on click passes its position through
 * ActivityHelper to itemListener, which opens BannerActivity with that banner's id, name and
 * description. The banner list is the same object given to the superclass and is read for the page
 * count and for click lookups. Pages are the returned views themselves, which isViewFromObject and
 * destroyItem rely on.
 */
package app.timon.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.timon.degishmeler.BannerActivity;
import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import app.diary.listener.ListActionListener;
import app.diary.model.BannerItem;

import java.util.ArrayList;

public class BannerPagerAdapter extends EnchantedViewPagerAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<BannerItem> banners;
    private ActivityHelper actionHelper;


/**
 * pos indexes banners; the action string is ignored, so every click opens the same screen with
 * that banner's data.
 */
ListActionListener itemListener = new ListActionListener() {
    @Override
    public void onClick(int pos, String action) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("type", context.getString(R.string.banner));
        intent.putExtra("id", banners.get(pos).getId());
        intent.putExtra("name", banners.get(pos).getName());
        intent.putExtra("desc", banners.get(pos).getDescription());
        context.startActivity(intent);
    }
};

    public BannerPagerAdapter(Context context, ArrayList<BannerItem> bannerItems) {
        super(bannerItems);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        banners = bannerItems;
        actionHelper = new ActivityHelper(context,itemListener);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the inflated view itself as the page key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so every page is discarded and rebuilt on
        // notifyDataSetChanged, which keeps the position captured by each click handler in step
        // with the list.
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mLayoutInflater.inflate(R.layout.layout_home_banner, container, false);
        ImageView imageView = view.findViewById(R.id.iv_home_banner);
        RequestCreator creator = Picasso.get().load(banners.get(position).getImage());
        creator.placeholder(R.drawable.placeholder);
        creator.into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHelper.handleItemClick(position, "");
            }
        });
        // Set the key to EnchantedViewPager
        view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

}
