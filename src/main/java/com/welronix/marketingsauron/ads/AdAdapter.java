/*
 * Subclasses implement getType and loadAd and then report through the protected methods. Each
 * report goes to the owning AdPoint, which chooses the next adapter and tells its delegate.
 */
package com.welronix.marketingsauron.ads;

/**
 * What banner and interstitial adapters share: an ad network serving an AdPoint, made from one of
 * the point's configs. The adapter loads when asked and reports to its point, which tells its
 * delegate. Adapters are driven on Android's main thread.
 */
public abstract class AdAdapter {
	/**
	 * The point whose createAdapters made this adapter.
	 */
	private final AdPoint adPoint;
	/** Whether the point loads an ad as soon as it has this adapter, rather than when asked. */
	final boolean preload;

	AdAdapter(AdPoint adPoint, boolean preload) {
		this.adPoint = adPoint;
		this.preload = preload;
	}

	/** The config type that names this adapter. */
	protected abstract String getType();

	protected abstract void loadAd();

	protected void loadedAd() {
		adPoint.adapterLoaded(this);
	}

	protected void failedToLoadAd(Object error) {
		// The point ignores failures from any adapter other than the one it is currently trying.
		adPoint.adapterFailed(this, error);
	}

	protected void adClicked() {
		adPoint.clicked();
	}

	protected void willShowModalView() {
		adPoint.willShowModalView();
	}

	protected void didShowModalView() {
		adPoint.didShowModalView();
	}

	protected void willHideModalView() {
		adPoint.willHideModalView();
	}

	/**
	 * Besides telling the delegate, the point runs the pending close callback and loads the next
	 * ad.
	 */
	protected void didHideModalView() {
		adPoint.didHideModalView();
	}
}
