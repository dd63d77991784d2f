/*
 * A single Android activity serves as the application object: the first instance built is kept in
 * a static field, and any later one shuts itself down and exits the process. Lifecycle, focus and
 * activity-result callbacks pass on to listener lists that other code fills through the runBefore
 * and runOn methods. The exception flag set by exitNoCleanup changes teardown: pause listeners are
 * skipped and the error shutdown list runs in place of the normal one. The class also derives a
 * prefixed, encrypted device identifier and looks up version and layout details.
 */
package com.welronix.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welronix.system.layout.Layout;
import com.welronix.util.IterableVector;
import com.welronix.util.Size;
import com.welronix.util.StringUtil;

public class ConcreteApplication extends Activity {
	/**
	 * Set only by the first constructor to finish; any later construction sees it non-null and
	 * exits.
	 */
	private static ConcreteApplication instance = null;
	
	/**
	 * True only after exitNoCleanup; onPause and onShutdown read it to choose the error path.
	 */
	private boolean exception;
	
	protected ConcreteApplication() {
		if(instance != null) {
			// Field initializers have already run, so the listener lists exist, but nothing has
			// registered on this new instance yet.
			exitBecauseOfDuplicateApplication();
		} else {
			initStatics();
			instance = this;
		}
	}
	
	private void exitBecauseOfDuplicateApplication() {
		// modeled after onDestroy()
		finish();
		onShutdown();
		try {
			super.onDestroy();
		} catch(Exception e) {}
		// Ends the process so that the first instance remains the only live one.
		System.exit(0);
	}

	private IterableVector normalShutdownListeners = new IterableVector();
	private IterableVector errorShutdownListeners = new IterableVector();
	private IterableVector resumeListeners = new IterableVector();
	private IterableVector pauseListeners = new IterableVector();
	private IterableVector stopListeners = new IterableVector();
	private IterableVector startListeners = new IterableVector();
	private IterableVector focusGainedListeners = new IterableVector();
	private IterableVector focusLostListeners = new IterableVector();
	private IterableVector activityResultListeners = new IterableVector();

	/**
	 * Holds BackPressedInterruptionListener objects, not Runnables, so removeRunnableListener
	 * leaves it alone.
	 */
	private IterableVector backInterruptionListeners = new IterableVector();
	public interface BackPressedInterruptionListener {
		public boolean shouldInterruptOnBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IterableVector.Enumerator enumerator = activityResultListeners.objectEnumerator();
		while(enumerator.hasMoreElements()) {
			((ActivityResultListener) enumerator.nextElement()).receivedActivityResult(requestCode, resultCode, data);
		}
		// The enumerator is closed only after every listener has been called.
		enumerator.finishEnumeration();
	}
	
	@Override
	public void onBackPressed() {
		IterableVector.Enumerator e = backInterruptionListeners.objectEnumerator();
		boolean interrupted = false;
		while(e.hasMoreElements()) {
			BackPressedInterruptionListener listener = (BackPressedInterruptionListener) e.nextElement();
			// The && short-circuits once a listener returns true, so later listeners are still
			// enumerated but no longer asked; with listeners A, B and C where A returns true, B
			// and C are never queried.
			if(!interrupted && listener.shouldInterruptOnBackPressed()) {
				interrupted = true;
			}
		}
		e.finishEnumeration();
		// The default back handling runs only if no listener asked to interrupt it.
		if(!interrupted) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected final void onDestroy() {
		// Shutdown listeners run before the superclass teardown, and the process is then killed
		// outright.
		onShutdown();
		
		super.onDestroy();
		System.exit(0);
	}
	
	@Override
	protected void onPause() {
		if(!exception) {
			runListeners(pauseListeners);
		} // else do nothing and finish quickly
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		runListeners(resumeListeners);
		super.onResume();
	}
	 
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// overriding without calling the superclass keeps activity state from being saved
		return;
	}
	
	@Override
	protected void onStart() {
		runListeners(startListeners);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		runListeners(stopListeners);
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		runListeners(hasFocus ? focusGainedListeners : focusLostListeners);
	}
	
	public static ConcreteApplication getConcreteApplication() {
		return instance;
	}
	
	/**
	 * Runs the shutdown listeners matching how the application is exiting.
	 */
	private void onShutdown() {
		if(exception) {
			runListeners(errorShutdownListeners);
		} else {
			runListeners(normalShutdownListeners);
		}
	}
	
	/**
	 * Each element is cast to Runnable, so any non-Runnable placed in one of these lists throws
	 * ClassCastException here.
	 */
	private void runListeners(IterableVector listeners) {
		IterableVector.Enumerator enumerator = listeners.objectEnumerator();
		while(enumerator.hasMoreElements()) {
			Runnable r = (Runnable) enumerator.nextElement();
			r.run();
		}
		enumerator.finishEnumeration();
	}
	
	public void addBackInterrupter(BackPressedInterruptionListener bi) {
		backInterruptionListeners.addElement(bi);
	}
	
	public void exitNoCleanup() {
		// With the flag set, the finish that follows takes the quick path: onPause skips its
		// listeners and onShutdown picks the error list.
		exception = true;
		finish();
	}
	
	public String getDeviceID() {
		return getDeviceID(null);
	}
	
	/**
	 * Sources are tried in a fixed order and the first one available wins: the telephony device id
	 * when READ_PHONE_STATE is granted, then the Wi-Fi MAC address when ACCESS_WIFI_STATE is
	 * granted, and finally the secure Android ID. The prefix on the result names the source used.
	 */
	public String getDeviceID(String publicKey) {
		String deviceID = null;
		// The permission is checked against the Java package name that getPackage returns.
		if(getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", getPackage()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager unreliableTelephony = (TelephonyManager) getApplicationContext().getSystemService("phone");
			if(unreliableTelephony != null && unreliableTelephony.getDeviceId() != null) {
				deviceID = "android:" + StringUtil.encryptString(unreliableTelephony.getDeviceId(), publicKey);
				return deviceID;
			}
		}

		if (getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", getPackage()) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			if(wifiManager != null) {
				String address = wifiManager.getConnectionInfo().getMacAddress();
				if (address != null) {
					deviceID = "androidwifi:" + StringUtil.encryptString(address, publicKey);
					return deviceID;
				}
			}
		} 
		
		{
			// fall back to the secure Android ID
			deviceID = "androidID:" + StringUtil.encryptString(Settings.Secure.getString(getConcreteApplication().getContentResolver(), Settings.Secure.ANDROID_ID), publicKey);
		}
		
		return deviceID;
	}
	
	public Size.Int getLayoutSize(Size.Int screenSize) {
		// subclass and override this for specific layout selection logic
		return (Size.Int) Layout.getDefaultLayout().nearestLayoutForScreenSize(screenSize);
	}
	
	public String getPackage() {
		// This is the Java package of the runtime class, so a subclass in another package reports
		// its own package.
		return getClass().getPackage().getName();
	}
	
	public String getVersionName() {
		String versionName = null;
		ComponentName componentName = new ComponentName(getApplicationContext(), this.getClass());
		
		try {
			// Returns null when the package manager cannot find the package.
			versionName = getApplicationContext().getPackageManager().getPackageInfo(componentName.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// no version available
			versionName = null;
		}
		
		return versionName;
	}
	
	public void gotoURL(String urlString) {
		// Uri.parse does not check the string, so opening a malformed URL is left to whatever
		// activity receives the intent.
		this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
	}
	
	/**
	 * If overriding and not calling super, you're very likely wrong.
	 */
	protected void initAllStatics() {
		ImageManager.initStatics();
		ConcreteFont.initStatics();
		StringFetcher.initStatics();
	}
	
	/**
	 * Called from the constructor, before this instance is registered as the application.
	 */
	protected void initStatics() {}
	
	public void removeBackInterrupter(BackPressedInterruptionListener bi) {
		backInterruptionListeners.removeElement(bi);
	}
	
	public void removeListener(Object listener) {
		// The two checks are independent, so an object that is both a Runnable and an
		// ActivityResultListener is removed from both kinds of list.
		if (listener instanceof Runnable) {
			removeRunnableListener((Runnable) listener);
		}
		if (listener instanceof ActivityResultListener) {
			activityResultListeners.remove(listener);
		}
	}
	
	public void removeRunnableListener(Runnable runnable) {
		// Removal is attempted on every Runnable list, whichever list the runnable was added to.
		normalShutdownListeners.removeElement(runnable);
		errorShutdownListeners.removeElement(runnable);
		startListeners.removeElement(runnable);
		stopListeners.removeElement(runnable);
		pauseListeners.removeElement(runnable);
		resumeListeners.removeElement(runnable);
		focusGainedListeners.removeElement(runnable);
		focusLostListeners.removeElement(runnable);
	}
	
	public void runBeforeFocusGained(Runnable toRun) {
		focusGainedListeners.addElement(toRun);
	}
	
	public void runBeforeFocusLost(Runnable toRun) {
		focusLostListeners.addElement(toRun);
	}
	
	public void runBeforePause(Runnable toRun) {
		pauseListeners.addElement(toRun);
	}
	
	public void runBeforeResume(Runnable toRun) {
		resumeListeners.addElement(toRun);
	}
	
	/**
	 * When the flag is false the runnable goes only on the normal list, so it is skipped after
	 * exitNoCleanup; when true it goes on both lists and runs on either kind of shutdown.
	 */
	public void runBeforeShutdown(Runnable toRun, boolean shouldRunIfShutdownWithError) {
		normalShutdownListeners.addElement(toRun);
		if(shouldRunIfShutdownWithError) {
			errorShutdownListeners.addElement(toRun);
		}
	}
	
	public void runBeforeStart(Runnable toRun) {
		startListeners.addElement(toRun);
	}
	
	public void runBeforeStop(Runnable toRun) {
		stopListeners.addElement(toRun);
	}
	
	public void runOnActivityResult(ActivityResultListener listener) {
		activityResultListeners.addElement(listener);
	}
	
	/**
	 * Called when a throwable goes unhandled. Returning true means the application may continue.
	 * 
	 *  @param t the Throwable that caused the problem
	 */
	public boolean shouldContinueAfterUnhandledException(Throwable t) {
		// Always returns false after logging, so the default is to terminate; a subclass can
		// override this to let the application continue.
		System.err.println("Application terminating due to unhandled throwable: " + t);
		t.printStackTrace();
		return false;
	}
	
	public void terminate() {
		finish();
	}
}
