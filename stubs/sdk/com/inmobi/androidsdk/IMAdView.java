/*
 * Stand-in for the InMobi SDK's banner view (com.inmobi.androidsdk.IMAdView), which cannot be had
 * here. Nothing is fetched: a request with an app ID loads at once, and the banner is a plain
 * coloured text view. Tapping it opens the ad screen, a plain dialog, until it is closed.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class IMAdView extends TextView {
	/** Banner animations. */
	public enum AnimationType {
		ANIMATION_OFF
	}

	private final int adSlot;
	private final String appId;
	private IMAdListener listener;

	public IMAdView(final Activity activity, int adSlot, String appId) {
		super(activity);
		this.adSlot = adSlot;
		this.appId = appId;
		setBackgroundColor(Color.rgb(40, 70, 140));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("InMobi banner (stand-in)");
		setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View v) {
				new AlertDialog.Builder(activity).setTitle("InMobi").setMessage("Ad screen (stand-in)")
						.setNegativeButton("Close", null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								listener.onDismissAdScreen(IMAdView.this);
							}
						}).show();
				listener.onShowAdScreen(IMAdView.this);
			}
		});
	}

	public int getSlotId() {
		return adSlot;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	/** The stand-in loads only when asked, as with refreshing off (-1, the only value the app sets). */
	public void setRefreshInterval(int interval) {
	}

	/** The stand-in's banner never animates, as with ANIMATION_OFF (the only value the app sets). */
	public void setAnimationType(AnimationType type) {
	}

	/** Reports the request's outcome on the main thread. */
	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Only a null app ID fails here; the real SDK sends the request and reports a
				// failure for any app ID its server does not accept.
				if (appId == null) {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_APP_ID);
				} else {
					listener.onAdRequestCompleted(IMAdView.this);
				}
			}
		});
	}
}
