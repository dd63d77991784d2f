/*
 * Stand-in for the AdColony SDK's video listener (com.jirbo.adcolony), which cannot be had here.
 */
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoStarted();
	void onAdColonyVideoFinished();
}
