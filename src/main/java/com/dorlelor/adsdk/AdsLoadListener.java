package com.dorlelor.adsdk;

/**
 * Hears how a {@link AdsManager#loadAds} call ended.
 */
public interface AdsLoadListener {
    void onAdsLoaded();

    /**
     * error is empty when the answer held no ads; otherwise it is the network error's text.
     */
    void onAdsFail(String error);
}
