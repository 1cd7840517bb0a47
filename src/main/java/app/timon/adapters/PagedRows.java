package app.timon.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.diary.model.Quote;
import app.timon.degishmeler.R;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * The rows of a paged quote list: the quotes, a null entry for each ad slot, and a loading footer
 * after the last row until the end of the list is reached.
 */
public class PagedRows {
    /** The members the list screens call on a paged adapter, answered from its rows. */
    public interface Owner {
        PagedRows rows();

        default boolean isFooter(int position) {
            return rows().isFooter(position);
        }

        default void hideLoadingFooter() {
            rows().hideFooter((RecyclerView.Adapter<?>) this);
        }

        default void addNativeAd(UnifiedNativeAd ad) {
            rows().addNativeAd(ad);
        }

        default void setNativeAdsManager(NativeAdsManager manager) {
            rows().setNativeAdsManager(manager);
        }

        default void release() {
            rows().release();
        }
    }

    static final int TYPE_QUOTE = 0, TYPE_FOOTER = 1, TYPE_AD = 1000;

    private final ArrayList<Quote> items;
    private boolean footerShown = true;
    private final ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private NativeAdsManager adsManager;

    PagedRows(ArrayList<Quote> items) {
        this.items = items;
    }

    int count() {
        return items.size() + (footerShown ? 1 : 0);
    }

    boolean isFooter(int position) {
        return footerShown && position == items.size();
    }

    int viewType(int position) {
        if (isFooter(position)) return TYPE_FOOTER;
        return items.get(position) == null ? TYPE_AD : TYPE_QUOTE;
    }

    /** The end of the list was reached: the footer goes. */
    void hideFooter(RecyclerView.Adapter<?> adapter) {
        if (!footerShown) return;
        footerShown = false;
        adapter.notifyItemRemoved(items.size());
    }

    void addNativeAd(UnifiedNativeAd ad) {
        nativeAds.add(ad);
    }

    void setNativeAdsManager(NativeAdsManager manager) {
        adsManager = manager;
    }

    void release() {
        nativeAds.clear();
        adsManager = null;
    }

    /** Footer and ad rows; an ad row stays empty until a network fills it. */
    static RecyclerView.ViewHolder plainRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_FOOTER ? R.layout.layout_footer : R.layout.layout_ad_row, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
