/*
 * Shows ads at one named place in the app. The constructor registers for CONFIG_LOADED and posts
 * prepare. prepare builds the adapters once from the cached configuration and starts loading when
 * asked or when the first adapter preloads. tryAdapter, adapterLoaded and adapterFailed move
 * through the adapters in key order, tracking trying and loaded. showInterstitial hands over the
 * ready ad and keeps whenClosed, and didHideModalView runs it and posts prepare for the next ad.
 */
package com.welronix.marketingsauron.ads;

import android.os.Handler;
import android.os.Looper;

import com.welronix.marketingsauron.MarketingService;
import com.welronix.marketingsauron.ads.adapters.AdColonyAdapter;
import com.welronix.marketingsauron.ads.adapters.ChartboostAdapter;
import com.welronix.marketingsauron.ads.adapters.InMobiBannerAdapter;
import com.welronix.ui.Director;
import com.welronix.util.Notification;
import com.welronix.util.NotificationCenter;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A place in the app that shows ads, named in the marketing configuration: adPoints -> name ->
 * configs -> key -> {type, …}. Each config makes the adapter of its type ("InMobiBanner",
 * "Chartboost", "adcolony"); they are tried in the order of their keys until one loads an ad.
 * Adapters are made, once a configuration is there, and driven on Android's main thread.
 */
public class AdPoint {
	/**
	 * A type not in this map gives no class; building it then fails inside the try, and that
	 * config is skipped.
	 */
	private static final Map<String, Class<?>> TYPES = Map.of("InMobiBanner", InMobiBannerAdapter.class,
			"Chartboost", ChartboostAdapter.class, "adcolony", AdColonyAdapter.class);
	/**
	 * The default delay offered to the delegate, which may change it.
	 */
	private static final float RETRY_SECONDS = 30;

	/**
	 * prepare, loading and showing are posted to Android's main thread.
	 */
	protected final Handler main = new Handler(Looper.getMainLooper());
	private final String name;
	private AdPointDelegate delegate;
	private Vector<AdAdapter> adapters;
	/** The index of the adapter loading, -1 when none is. */
	private int trying = -1;
	/** The adapter whose ad is ready. */
	protected volatile AdAdapter loaded;
	/**
	 * Set by loadAd and never cleared, so once asked, the point reloads after every show.
	 */
	private boolean wanted;
	/**
	 * Runs once, when the shown interstitial closes.
	 */
	private Runnable whenClosed;

	private final Object configListener = new Object() {
		@SuppressWarnings("unused")
		public void configLoaded(Notification notification) {
			// Posted, because the notification arrives on MarketingService's background thread.
			main.post(prepare);
		}
	};

	/** Makes the adapters once there is a configuration, then loads if asked or preloading. */
	private final Runnable prepare = new Runnable() {
		public void run() {
			// The observer is removed once adapters exist. A point built from the kept
			// configuration therefore does not switch to the one loaded later in the same run.
			if (adapters == null && MarketingService.getCachedConfig() != null) {
				NotificationCenter.getDefaultCenter().removeObserver(configListener);
				adapters = createAdapters(MarketingService.getCachedConfig());
			}
			// Loading starts only when nothing is ready and nothing is loading.
			if (adapters != null && !adapters.isEmpty() && (wanted || adapters.get(0).preload) && loaded == null && trying < 0) {
				tryAdapter(0);
			}
		}
	};

	public AdPoint(String name) {
		this.name = name;
		NotificationCenter.getDefaultCenter().addObserver(configListener, "configLoaded", MarketingService.CONFIG_LOADED, null);
		// Posted at once, in case a configuration is already there.
		main.post(prepare);
	}

	private Vector<AdAdapter> createAdapters(Map<?, ?> config) {
		Vector<AdAdapter> made = new Vector<AdAdapter>();
		Object points = config.get("adPoints");
		Object point = points instanceof Map ? ((Map<?, ?>) points).get(name) : null;
		Object configs = point instanceof Map ? ((Map<?, ?>) point).get("configs") : null;
		if (configs instanceof Map) {
			// Keys sort naturally, so the string keys "1", "10" and "2" are tried in that order.
			for (Object key : new TreeSet<Object>(((Map<?, ?>) configs).keySet())) {
				Map<?, ?> attributes = (Map<?, ?>) ((Map<?, ?>) configs).get(key);
				Class<?> type = TYPES.get(attributes.get("type"));
				try {
					// An adapter needs a (Map, AdPoint) constructor; if it lacks one, only a log
					// line is written.
					Constructor<?> c = type.getDeclaredConstructor(Map.class, AdPoint.class);
					c.setAccessible(true);
					made.add((AdAdapter) c.newInstance(attributes, this));
				} catch (Exception e) {
					MarketingService.logV("Ad point " + name + ": no adapter for " + attributes + ": " + e);
				}
			}
		}
		return made;
	}

	public void setDelegate(AdPointDelegate delegate) {
		this.delegate = delegate;
	}

	/** Loads an ad, unless one is ready or loading; from then on the point keeps one ready. */
	public void loadAd() {
		main.post(new Runnable() {
			public void run() {
				wanted = true;
				prepare.run();
			}
		});
	}

	/**
	 * Shows the interstitial that is ready and returns true; whenClosed then runs under the
	 * Director's lock once it closes. Returns false when none is ready: one is loaded for next time.
	 */
	public boolean showInterstitial(Runnable whenClosed) {
		final AdAdapter a = loaded;
		// Cleared even when nothing is ready, so no ad is shown twice.
		loaded = null;
		if (!(a instanceof InterstitialAdAdapter && ((InterstitialAdAdapter) a).isAdLoaded())) {
			loadAd();
			return false;
		}
		// Set before the show is posted, so didHideModalView finds it.
		this.whenClosed = whenClosed;
		main.post(new Runnable() {
			public void run() {
				((InterstitialAdAdapter) a).showInterstitial();
			}
		});
		return true;
	}

	private void tryAdapter(int index) {
		trying = index;
		adapters.get(index).loadAd();
	}

	void adapterLoaded(AdAdapter adapter) {
		trying = -1;
		loaded = adapter;
		if (delegate != null) delegate.adDidReceiveAd(this);
	}

	/** A failure of the adapter loading moves on to the next; after the last, the delegate may have the point try again later. */
	void adapterFailed(AdAdapter adapter, Object error) {
		MarketingService.logV("Ad point " + name + ": " + adapter.getType() + " has no ad: " + error);
		// A report from an adapter that is not the current one is ignored.
		if (trying < 0 || adapters.get(trying) != adapter) {
			return;
		}
		// For example, with 3 adapters a failure at index 1 tries index 2, and a failure at index
		// 2 ends the round.
		if (trying + 1 < adapters.size()) {
			tryAdapter(trying + 1);
			return;
		}
		trying = -1;
		// An array, so the delegate can write a new delay; 30 s becomes 30,000 ms.
		float[] delay = { RETRY_SECONDS };
		if (delegate != null && delegate.adShouldKeepTryingToGetAdAfterDelay(this, delay)) {
			// prepare starts again from the first adapter if the point is still wanted or
			// preloading.
			main.postDelayed(prepare, (long) (delay[0] * 1000));
		}
	}

	void clicked() {
		if (delegate != null) delegate.adClicked(this);
	}

	void willShowModalView() {
		if (delegate != null) delegate.adWillShowModalView(this);
	}

	void didShowModalView() {
		if (delegate != null) delegate.adDidShowModalView(this);
	}

	void willHideModalView() {
		if (delegate != null) delegate.adWillHideModalView(this);
	}

	void didHideModalView() {
		if (delegate != null) delegate.adDidHideModalView(this);
		Runnable r = whenClosed;
		// Cleared before running, so the callback runs only once.
		whenClosed = null;
		if (r != null) {
			synchronized (Director.getLock()) {
				r.run();
			}
		}
		// The next ad is loaded once the adapter is done with this one.
		main.post(prepare);
	}
}
