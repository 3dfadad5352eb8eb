package com.dorlelor.adsdk;

/**
 * Hears the first click on a view given to {@link AdsManager#registerNativeView}.
 */
public interface AdsClickListener {
    void onAdsClicked();
}
