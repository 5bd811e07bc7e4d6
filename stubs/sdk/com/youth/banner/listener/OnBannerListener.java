package com.youth.banner.listener;

/**
 * Stand-in for the banner 1.4 click listener; position is 0-based.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
