/*
 * Stand-in for the InMobi SDK's ad request (com.inmobi.androidsdk), which cannot be had here: the
 * stand-in sends no targeting, so a request carries nothing.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {
	/** Why a request failed. */
	public enum ErrorCode {
		INVALID_APP_ID
	}
}
