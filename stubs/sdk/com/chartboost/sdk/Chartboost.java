/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost), which cannot be had here. Nothing
 * is fetched: once a session is started with an app ID and signature, an interstitial is cached at
 * once, and showing it opens a plain dialog ("Install" counts as a click, "Close" or back closes it).
 * The delegate hears what the real SDK reports, in the same order, on the main thread.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final Chartboost shared = new Chartboost();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());
	private Activity activity;
	private String appId;
	private ChartboostDelegate delegate;
	private boolean sessionStarted;
	private Dialog showing;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	/** Remembers the activity, the app's credentials (both are needed to load ads) and the delegate. */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		// Only a null signature is refused here, by dropping the app ID so later loads fail; the
		// real SDK checks the app ID and signature with its server.
		this.appId = appSignature == null ? null : appId;
		this.delegate = delegate;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
	}

	/** A stopped activity cannot show an interstitial: one on screen is closed. */
	public void onStop(Activity activity) {
		if (showing != null) {
			showing.cancel();
		}
	}

	public void startSession() {
		sessionStarted = true;
	}

	public void cacheInterstitial(final String location) {
		handler.post(new Runnable() {
			public void run() {
				if (delegate != null && !delegate.shouldRequestInterstitial(location)) {
					return;
				}
				if (appId == null || !sessionStarted) {
					if (delegate != null) delegate.didFailToLoadInterstitial(location);
					return;
				}
				cached.add(location);
				if (delegate != null) delegate.didCacheInterstitial(location);
			}
		});
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	/** Shows the cached interstitial of this location (main thread); it is used up. */
	public void showInterstitial(final String location) {
		if (!cached.contains(location) || (delegate != null && !delegate.shouldDisplayInterstitial(location))) {
			return;
		}
		cached.remove(location);
		final ChartboostDelegate d = delegate;
		showing = new AlertDialog.Builder(activity).setTitle("Chartboost").setMessage("Interstitial ad (stand-in)")
				.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showing = null;
						d.didClickInterstitial(location);
						d.didDismissInterstitial(location);
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						showing = null;
						d.didDismissInterstitial(location);
						d.didCloseInterstitial(location);
					}
				}).show();
		d.didShowInterstitial(location);
	}

	/** Back closes an interstitial on screen; returns whether it did. */
	public boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		showing.cancel();
		return true;
	}
}
