/*
 * Loads one native ad from AdMob or Audience Network, chosen by AppConfig.adNetwork, and calls
 * listener.onAdLoaded when it arrives. With ads off nothing is requested and the listener is never
 * called.
 */
package app.timon.utils;

import android.content.Context;

import app.diary.listener.AdLoadListener;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;

/**
 * Requests the main screen's banner from the configured ad network when ads are on, and tells the
 * listener once one has loaded.
 */
public class AdLoader {
    private final Context context;
    private final AdLoadListener listener;

    public AdLoader(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        if (!AppConfig.adsEnabled) return;
        // Any value other than "admob" selects Audience Network.
        if (AppConfig.adNetwork.equals("admob")) {
            // Asks for exactly one ad with a default AdRequest.
            new com.google.android.gms.ads.AdLoader.Builder(context, AppConfig.adPlacementId)
                    .forUnifiedNativeAd(ad -> listener.onAdLoaded())
                    .build().loadAds(new AdRequest.Builder().build(), 1);
        } else {
            final NativeAdsManager manager = new NativeAdsManager(context, AppConfig.adPlacementId, 1);
            manager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    listener.onAdLoaded();
                }

                // Errors are ignored, so on failure the listener hears nothing and the banner
                // stays hidden.
                @Override
                public void onAdError(AdError adError) {
                }
            });
            manager.loadAds();
        }
    }
}
