/*
 * Base for banner adapters: BannerAdPoint reads the desired size and view to place the banner, and
 * calls the load and unload hooks as it goes on screen or an adapter fails.
 */
package com.welronix.marketingsauron.ads;

import android.view.View;

import java.util.Map;

/**
 * An adapter whose ads are Android views that a BannerAdPoint places over its rect.
 */
public abstract class BannerAdAdapter extends AdAdapter {
	protected BannerAdAdapter(Map<?, ?> attributes, AdPoint adPoint) {
		// Banners pass preload false, so nothing loads on receipt; BannerAdPoint asks for an ad
		// once it is put on screen.
		super(adPoint, false);
	}

	/** The ad's size in screen pixels. */
	public abstract int getDesiredAdWidth();

	public abstract int getDesiredAdHeight();

	/** The ad's view; null before the first load or after unloadAd. */
	public abstract View getView();

	/** Replaces the ad shown in the view by a new one. */
	protected abstract void loadFreshBannerAd();

	/** Drops the view. */
	protected abstract void unloadAd();
}
