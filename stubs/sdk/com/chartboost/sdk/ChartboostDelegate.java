/*
 * Stand-in for the Chartboost SDK's delegate interface (com.chartboost.sdk), which cannot be had
 * here: the calls the SDK makes to the app, as ChartboostAdapter implements them.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {
	boolean shouldRequestInterstitial(String location);
	boolean shouldRequestInterstitialsInFirstSession();
	boolean shouldDisplayInterstitial(String location);
	void didCacheInterstitial(String location);
	void didFailToLoadInterstitial(String location);
	void didShowInterstitial(String location);
	void didClickInterstitial(String location);
	void didDismissInterstitial(String location);
	void didCloseInterstitial(String location);
	boolean shouldRequestMoreApps();
	boolean shouldDisplayMoreApps();
	boolean shouldDisplayLoadingViewForMoreApps();
	void didCacheMoreApps();
	void didFailToLoadMoreApps();
	void didShowMoreApps();
	void didClickMoreApps();
	void didDismissMoreApps();
	void didCloseMoreApps();
}
