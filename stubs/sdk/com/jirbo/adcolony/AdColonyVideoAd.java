/*
 * Stand-in for the AdColony SDK's video ad (com.jirbo.adcolony.AdColonyVideoAd), which cannot be
 * had here. Its "video" is a plain dialog that plays nothing; closing it finishes the video, and
 * the SDK then makes the zone's next video ready at once.
 */
package com.jirbo.adcolony;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class AdColonyVideoAd {
	private final String zoneID;

	public AdColonyVideoAd(String zoneID) {
		this.zoneID = zoneID;
	}

	public boolean isReady() {
		return AdColony.ad_manager != null && AdColony.ad_manager.ready.contains(zoneID);
	}

	/** Plays the zone's video (main thread); false when none is ready. */
	public boolean show(final AdColonyVideoListener listener) {
		if (!isReady()) {
			return false;
		}
		AdColony.ad_manager.ready.remove(zoneID);
		new AlertDialog.Builder(AdColony.activity).setTitle("AdColony").setMessage("Video ad (stand-in)")
				.setNegativeButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						listener.onAdColonyVideoFinished();
						AdColony.ad_manager.startRefresh();
					}
				}).show();
		listener.onAdColonyVideoStarted();
		return true;
	}
}
