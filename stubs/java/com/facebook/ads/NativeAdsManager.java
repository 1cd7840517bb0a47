// Stand-in for Facebook Audience Network's native ads manager (not served here): it never fills,
// every load ends in onAdError with the no-fill error.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        if (listener != null) listener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
    }
}
