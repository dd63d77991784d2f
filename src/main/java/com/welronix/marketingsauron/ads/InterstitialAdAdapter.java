/*
 * Base for full-screen ad adapters: subclasses say whether an ad is ready and show it, and
 * listenForLoad polls that flag on the main looper, reporting through loadedAd when a
 * LoadAdListener allows.
 */
package com.welronix.marketingsauron.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * An adapter whose ads show over the whole screen until closed, reported as a modal view.
 */
public abstract class InterstitialAdAdapter extends AdAdapter {
	/**
	 * With preload, the point loads an ad as soon as it has this adapter.
	 */
	protected InterstitialAdAdapter(Map<?, ?> attributes, AdPoint adPoint, boolean preload) {
		super(adPoint, preload);
	}

	public abstract boolean isAdLoaded();

	protected abstract void showInterstitial();

	/**
	 * Polls every intervalMs on the main thread: once isAdLoaded(), reports the load if the
	 * listener says so and stops; before that, stops when the listener says not to go on.
	 */
	protected void listenForLoad(final LoadAdListener listener, final int intervalMs) {
		// A Handler on the main looper, so each poll and loadedAd run on the main thread whatever
		// thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The first check comes after one interval, not at once: with 500 ms, checks run at 0.5 s,
		// 1 s and so on until one ends the loop.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isAdLoaded()) {
					if (listener.shouldNotifyAdLoaded()) {
						loadedAd();
					}
				} else if (listener.shouldContinueChecking()) {
					handler.postDelayed(this, intervalMs);
				}
			}
		}, intervalMs);
	}
}
