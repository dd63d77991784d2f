/*
 * Declares the calls an AdPoint makes to its delegate as ads come and go: a retry question after a
 * failed round, a received ad, a click, and four steps around a modal view.
 */
package com.welronix.marketingsauron.ads;

/**
 * Hears what happens at an AdPoint, on Android's main thread.
 */
public interface AdPointDelegate {
	/**
	 * Asked when no network of the point had an ad: true tries again after delay[0] seconds,
	 * which the delegate may change.
	 */
	boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint point, float[] delay);

	void adDidReceiveAd(AdPoint point);

	void adClicked(AdPoint point);

	void adWillShowModalView(AdPoint point);

	void adDidShowModalView(AdPoint point);

	void adWillHideModalView(AdPoint point);

	void adDidHideModalView(AdPoint point);
}
