package com.sq.banner.listener;

/**
 * Part of a small working replacement for the com.sq.banner carousel (not served by any registry):
 * told which page (0-based) was tapped.
 */
public interface BannerClickListener {

    void onBannerClick(int position);
}
