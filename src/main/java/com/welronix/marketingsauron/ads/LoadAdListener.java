/*
 * Lets the caller of listenForLoad end its polling or keep a ready ad from being reported.
 */
package com.welronix.marketingsauron.ads;

/**
 * Asked by InterstitialAdAdapter.listenForLoad at each poll: once the ad is loaded, whether to
 * report it; until then, whether to go on polling.
 */
public interface LoadAdListener {
	boolean shouldContinueChecking();

	boolean shouldNotifyAdLoaded();
}
