/*
 * Wires an interstitial SDK into the adapter lifecycle while sharing one SDK session across all
 * instances. A static observer waits for the marketing config, finds the first network entry with
 * credentials, and starts the session on the UI thread. Each adapter instance then re-registers
 * itself as the SDK delegate and hooks app start, stop and back-press handling. Loads either
 * succeed from the SDK cache or wait for cache callbacks, while polled checks impose a timeout. A
 * per-load notified flag ensures that only one outcome is reported.
 */
package com.welronix.marketingsauron.ads.adapters;

import android.os.Build;
import android.os.Handler;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.welronix.marketingsauron.MarketingService;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.marketingsauron.ads.InterstitialAdAdapter;
import com.welronix.marketingsauron.ads.LoadAdListener;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.PropertyListFetcher;
import com.welronix.util.Notification;
import com.welronix.util.NotificationCenter;

import java.util.Map;

/**
 * Acts as the SDK delegate for cache, click and close events, as the polled load listener, and as
 * a back-press interrupter.
 */
public class ChartboostAdapter extends InterstitialAdAdapter implements LoadAdListener, ChartboostDelegate, ConcreteApplication.BackPressedInterruptionListener {
    /**
     * Devices below API level 8 never touch the SDK, and their loads fail immediately.
     */
    private static boolean chartboostDisabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    /**
     * Static flag that makes startSession run at most once per process.
     */
    private static boolean calledStartSession = false;

    /**
     * Set once a success or failure has been reported for the current load; loadAd clears it.
     */
    private boolean notified;
    private int timeoutCounter;

    private String appID;
    private String appSignature;
    private String adLocation;

    private static class NotificationListener {
        /**
         * Invoked by NotificationCenter under the selector name "configLoaded" given in the static
         * block.
         */
        public void configLoaded(Notification notification) {
            tryToCallStartSession();
        }
    }

    private static NotificationListener listener;

    static {
        listener = new NotificationListener();
        NotificationCenter.getDefaultCenter().addObserver(listener, "configLoaded", MarketingService.CONFIG_LOADED, null);
        // If the config arrived before this class was loaded, no notification will come, so the
        // session attempt runs immediately.
        if (MarketingService.getConfig() != null)
            tryToCallStartSession();

        if (chartboostDisabled) {
            MarketingService.logV("Disabling Chartboost because the OS is not high enough.");
        }
    }

    private static void initialize(final String id, final String signature, final ChartboostAdapter adapter) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // After the session has started, calls without an adapter do nothing, but each
                // adapter instance still calls onCreate so that it becomes the delegate. The first
                // run also unregisters the config observer.
                if (!calledStartSession || adapter != null) {
                    Chartboost.sharedChartboost().onCreate(ConcreteApplication.getConcreteApplication(), id, signature, adapter);
                    if (!calledStartSession) {
                        calledStartSession = true;
                        Chartboost.sharedChartboost().startSession();
                    }

                    if (listener != null) {
                        NotificationCenter.getDefaultCenter().removeObserver(listener);
                        listener = null;
                    }
                }
            }
        };
        ConcreteApplication.getConcreteApplication().runOnUiThread(runnable);
    }

    public static void tryToCallStartSession() {
        // The observer is removed before scanning, so a config notification triggers at most one
        // attempt even when no credentials are found.
        NotificationCenter.getDefaultCenter().removeObserver(listener, MarketingService.CONFIG_LOADED, null);
        Map<?, ?> config = MarketingService.getCachedConfig();
        if (config != null) {
            Object maybeMap = config.get("adPoints");
            if (maybeMap == null || !(maybeMap instanceof Map)) {
                return;
            }

            Map<?, ?> adPoints = (Map<?, ?>) maybeMap;
            for (Object adPointKey : adPoints.keySet()) {
                Object value = adPoints.get(adPointKey);
                if (value instanceof Map) {
                    maybeMap = ((Map) value).get("configs");
                    if (maybeMap != null) {
                        Map configs = (Map) maybeMap;
                        for (Object configKey : configs.keySet()) {
                            value = configs.get(configKey);
                            if (value instanceof Map) {
                                Map network = (Map) value;
                                // The type match is exact and case-sensitive. The first entry that
                                // has both an app ID and a signature wins, and the scan stops
                                // there.
                                if (PropertyListFetcher.convertToString(network.get("type"), "").equals("Chartboost")) {
                                    String appID = PropertyListFetcher.convertToString(network.get("appID"), null);
                                    String appSignature = PropertyListFetcher.convertToString(network.get("appSignature"), null);

                                    if (appID != null && appSignature != null) {
                                        initialize(appID, appSignature, null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected ChartboostAdapter(Map<?, ?> attributes, AdPoint adPoint) {
        super(attributes, adPoint, true);

        if (!chartboostDisabled) {
            appID = PropertyListFetcher.convertToString(attributes.get("appID"));
            appSignature = PropertyListFetcher.convertToString(attributes.get("appSignature"));
            adLocation = PropertyListFetcher.convertToString(attributes.get("adLocation"));

            // Runs even before the static session attempt and passes this instance, so the session
            // starts here if the config has not yet produced one.
            initialize(appID, appSignature, this);

            // Registers callbacks that forward the app's start and stop to the SDK for the
            // lifetime of the application.
            ConcreteApplication.getConcreteApplication().runBeforeStart(new Runnable() {
                @Override
                public void run() {
                    Chartboost.sharedChartboost().onStart(ConcreteApplication.getConcreteApplication());
                }
            });
            ConcreteApplication.getConcreteApplication().runBeforeStop(new Runnable() {
                @Override
                public void run() {
                    Chartboost.sharedChartboost().onStop(ConcreteApplication.getConcreteApplication());
                }
            });
            ConcreteApplication.getConcreteApplication().addBackInterrupter(this);
        }
    }

    @Override
    public void didCacheInterstitial(String location) {
        // Only the first outcome per load counts; a later cache or failure callback for the same
        // load is ignored.
        if (notified)
            return;
        notified = true;
        timeoutCounter = 0;
        loadedAd();
    }

    @Override
    public void didCacheMoreApps() {
    }

    Handler handler;

    @Override
    public void didClickInterstitial(String location) {
        // The Handler must be created on the UI thread. The 200 ms delay reports the click before
        // hiding the modal view.
        ConcreteApplication.getConcreteApplication().runOnUiThread(new Runnable() {

            public void run() {
                if (handler == null)
                    handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adClicked();
                        didHideModalView();
                    }

                }, 200);
            }
        });
    }

    @Override
    public void didClickMoreApps() {
    }

    @Override
    public void didCloseInterstitial(String location) {
        // Dismiss maps to willHideModalView and close to didHideModalView, which gives the base
        // class the expected hide order.
        didHideModalView();
    }

    @Override
    public void didCloseMoreApps() {
    }

    @Override
    public void didDismissInterstitial(String location) {
        willHideModalView();
    }

    @Override
    public void didDismissMoreApps() {
    }

    @Override
    public void didFailToLoadInterstitial(String location) {
        if (notified)
            return;
        notified = true;
        timeoutCounter = 0;
        failedToLoadAd(null);
    }

    @Override
    public void didFailToLoadMoreApps() {
    }

    @Override
    public void didShowInterstitial(String location) {
        didShowModalView();
    }

    @Override
    public void didShowMoreApps() {
    }

    @Override
    protected String getType() {
        return "Chartboost";
    }

    @Override
    public boolean isAdLoaded() {
        return Chartboost.sharedChartboost().hasCachedInterstitial(adLocation);
    }

    @Override
    protected void loadAd() {
        if (chartboostDisabled) {
            failedToLoadAd(new RuntimeException("Chartboost unsupported on devices without an OS of 2.2 or above."));
        } else {
            notified = false;
            timeoutCounter = 0;
            // A cached interstitial counts as an immediate success. Otherwise polling is
            // registered before the cache request, so a fast callback is never missed.
            if (Chartboost.sharedChartboost().hasCachedInterstitial(adLocation)) {
                notified = true;
                loadedAd();
            } else {
                listenForLoad(this, 1000);
                Chartboost.sharedChartboost().cacheInterstitial(adLocation);
            }
        }
    }

    @Override
    public boolean shouldContinueChecking() {
        // Each check counts once; the twentieth unanswered check reports failure. Once any outcome
        // is recorded, polling stops.
        if (!notified) {
            timeoutCounter++;
            if (timeoutCounter >= 20) {
                notified = true;
                timeoutCounter = 0;
                super.failedToLoadAd(null);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
        return false;
    }

    @Override
    public boolean shouldDisplayMoreApps() {
        return false;
    }

    @Override
    public boolean shouldInterruptOnBackPressed() {
        return Chartboost.sharedChartboost().onBackPressed();
    }

    @Override
    public boolean shouldNotifyAdLoaded() {
        // Reports a load only if no cache callback or earlier check has already done so.
        if (notified) {
            return false;
        } else {
            notified = true;
            return true;
        }
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
        return false;
    }

    @Override
    protected void showInterstitial() {
        // With nothing cached, a complete show and hide sequence is emitted so that callers
        // waiting on the modal state are released.
        if (!Chartboost.sharedChartboost().hasCachedInterstitial(adLocation)) {
            MarketingService.logV("CS ChartboostAdapter: showInterstitial called when no interstitial ready!");
            willShowModalView();
            didShowModalView();
            willHideModalView();
            didHideModalView();
        } else {
            willShowModalView();
            Chartboost.sharedChartboost().showInterstitial(adLocation);
        }
    }
}
