/*
 * Adapts a reflection-checked video SDK to the interstitial adapter lifecycle. A static gate
 * decides once whether the SDK can be used, and the constructor configures it and reads the zone
 * ID. loadAd either reports an already-ready ad or forces an SDK refresh and lets the base class
 * poll shouldContinueChecking. If that poll times out, the failure is reported, but a Handler
 * keeps polling once a second in the background so a late fill can still be surfaced through
 * loadedAd. Video start and finish callbacks are mapped onto the base class modal show and hide
 * notifications.
 */
package com.welronix.marketingsauron.ads.adapters;

import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;

import com.welronix.marketingsauron.MarketingService;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.marketingsauron.ads.InterstitialAdAdapter;
import com.welronix.marketingsauron.ads.LoadAdListener;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.FlurryInterface;
import com.welronix.system.PropertyListFetcher;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the load listener for polling and as the SDK video listener passed to show.
 */
public class AdColonyAdapter extends InterstitialAdAdapter implements LoadAdListener, AdColonyVideoListener {
    /**
     * A manual refresh is skipped when the SDK's own last refresh is less than this interval old.
     */
    private static final long MINIMUM_AD_REFRESH_INTERVAL_MS = DateUtils.MINUTE_IN_MILLIS;

    /**
     * Fixed once in the static block below; when false, loadAd fails immediately and the
     * constructor configures nothing.
     */
    private static final boolean adColonySupported;

    /**
     * timeout and timeoutCounter count shouldContinueChecking calls during the normal load, not
     * milliseconds.
     */
    private int timeout;
    private int timeoutCounter;

    private Handler pollingHandler;
    /**
     * extendedTimeout counts one-second ticks of pollingRunnable between forced refreshes;
     * extendedLogicRefreshes is reported with the late-fill analytics event.
     */
    private int extendedTimeout;
    private int extendedTimeoutCounter;
    private int extendedLogicRefreshes;

    static {
        boolean versionOkay = true;
        if (!checkAdColonyJarVersion()) {
            System.err.println("*** Incorrect version of AdColony jar included. ***");
            versionOkay = false;
        }
        // Support requires both an accepted jar version and that the device is not the single
        // Build.DEVICE/Build.MODEL pair excluded here.
        adColonySupported = (versionOkay && !("grouper".equals(Build.DEVICE) && "Nexus 7".equals(Build.MODEL)));
        if (!adColonySupported) {
            MarketingService.logV("Disabling AdColony.");
        }
    }

    // Reads the SDK's private version string to make sure a supported jar is bundled.
    private static boolean checkAdColonyJarVersion() {
        // Any reflection failure, a non-string value or a null version (NullPointerException on
        // equals) lands in the catch and yields false.
        try {
            Field versionField = AdColony.class.getDeclaredField("adc_version");
            versionField.setAccessible(true);

            String version = (String) versionField.get(null);
            if (version.equals("1.9.7") || version.equals("1.9.11")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private AdColonyVideoAd ad;
    private String zoneID;

    protected AdColonyAdapter(Map<?, ?> attributes, AdPoint adPoint) {
        super(attributes, adPoint, true);

        // An unsupported SDK leaves zoneID null and both timeouts at 0, but loadAd fails before
        // they are used.
        if (adColonySupported) {
            if (!AdColony.isConfigured()) {
                configureAdColony(attributes);
            }
            // zoneID is read only if configuration succeeded, so a missing appID or cached config
            // leaves it null and loadAd reports the failure.
            if (AdColony.isConfigured()) {
                zoneID = PropertyListFetcher.convertToString(attributes.get("zoneID"));
            }
            timeout = PropertyListFetcher.convertToInt(attributes.get("timeout"), 10);
            extendedTimeout = PropertyListFetcher.convertToInt(attributes.get("extendedTimeout"), 90);
        }
    }

    // Configures AdColony once with the app ID and every AdColony zone ID found in the cached config.
    @SuppressWarnings("rawtypes")
    private void configureAdColony(Map<?, ?> attributes) {
        // The SDK configuration is process-wide, so the first adapter instance configures it for
        // all zones.
        if (AdColony.isConfigured()) return;

        String appID = PropertyListFetcher.convertToString(attributes.get("appID"));
        if (appID != null) {
            List<String> zoneIds = null;
            Map<?, ?> config = MarketingService.getCachedConfig();
            if (config != null) {
                Object maybeMap;
                maybeMap = config.get("adPoints");
                if (maybeMap instanceof Map) {
                    Map<?, ?> adPoints = (Map<?, ?>) maybeMap;
                    // The array handed to configure starts with the app ID, followed by every zone
                    // ID of this network type from every ad point. Duplicates are not removed, and
                    // the SDK is not configured at all when the cached config or its adPoints map
                    // is missing.
                    zoneIds = new ArrayList();
                    zoneIds.add(appID);
                    for (Object key : adPoints.keySet()) {
                        Object value = adPoints.get(key);
                        if (value instanceof Map) {
                            maybeMap = ((Map) value).get("configs");
                            if (maybeMap != null) {
                                Map configs = (Map) maybeMap;
                                for (Object configKey : configs.keySet()) {
                                    value = configs.get(configKey);
                                    if (value instanceof Map) {
                                        Map network = (Map) value;
                                        // Matches the network type exactly against getType(), so
                                        // only entries typed "adcolony" contribute zones.
                                        if (PropertyListFetcher.convertToString(network.get("type"), "").equals(getType())) {
                                            String subZoneID = PropertyListFetcher.convertToString(network.get("zoneID"), null);
                                            if (subZoneID != null) {
                                                zoneIds.add(subZoneID);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    AdColony.configure(ConcreteApplication.getConcreteApplication(), ConcreteApplication.getConcreteApplication().getVersionName(), zoneIds.toArray(new String[zoneIds.size()]));
                }
            }
        }
    }

    // Reads the SDK ad manager's private last refresh timestamp via reflection.
    private long getLastRefreshTime() {
        try {
            Field field = AdColony.class.getDeclaredField("ad_manager");
            field.setAccessible(true);
            Object adColonyAdManager = field.get(null);

            if (adColonyAdManager != null) {
                Field lastRefreshField = adColonyAdManager.getClass().getDeclaredField("last_refresh_time_ms");
                lastRefreshField.setAccessible(true);
                return (Long) lastRefreshField.get(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning 0 on failure makes refreshAdColonyAd treat the last refresh as very old and
        // proceed. For example, now minus 0 is far above 60000.
        return 0;
    }

    private void refreshAdColonyAd() {
        long now = System.currentTimeMillis();
        long lastRefresh = getLastRefreshTime();

        // Example: a refresh 30 s ago gives 30000 < 60000, so it is skipped; one 61 s ago
        // proceeds.
        if (now - lastRefresh < MINIMUM_AD_REFRESH_INTERVAL_MS) {
            MarketingService.logV("Skipping manual AdColony refresh since it hasn't been very long since the last refresh.");
            return;
        }

        try {
            Field field = AdColony.class.getDeclaredField("ad_manager");
            field.setAccessible(true);

            Object adColonyAdManager = field.get(null);
            if (adColonyAdManager != null) {
                Method refreshMethod = adColonyAdManager.getClass().getDeclaredMethod("startRefresh");
                refreshMethod.setAccessible(true);
                refreshMethod.invoke(adColonyAdManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startExtraRequests() {
        // The counter starts at timeout rather than 0. With the defaults of 10 and 90, the first
        // forced refresh comes after 80 ticks and each later one after 90.
        extendedTimeoutCounter = timeout;
        // The Handler is bound to the looper of the thread making the first call. Removing pending
        // callbacks ensures that only one polling chain runs.
        if (pollingHandler == null)
            pollingHandler = new Handler();
        else
            pollingHandler.removeCallbacks(pollingRunnable);

        pollingHandler.post(pollingRunnable);
    }

    private Runnable pollingRunnable = new Runnable() {

        @Override
        public void run() {
            // A late fill is reported through loadedAd and stops the chain; otherwise the runnable
            // reschedules itself every second indefinitely until stopExtraRequests removes it.
            if (ad != null && ad.isReady()) {
                Hashtable<String, String> flurryData = new Hashtable<String, String>();
                flurryData.put("extraAdsRequested", Integer.toString(extendedLogicRefreshes));

                FlurryInterface.logFlurryEvent("AdColony - Ad Filled After Failure", flurryData);
                loadedAd();
                pollingHandler.removeCallbacks(this);
            } else {
                extendedTimeoutCounter++;
                if (extendedTimeoutCounter >= extendedTimeout) {
                    extendedTimeoutCounter = 0;
                    extendedLogicRefreshes++;

                    FlurryInterface.logFlurryEvent("AdColony - Ad Requested After Failure", null);
                    refreshAdColonyAd();
                    pollingHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
                } else {
                    pollingHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
                }
            }
        }
    };

    private void stopExtraRequests(boolean adHasShown) {
        if (pollingHandler != null)
            pollingHandler.removeCallbacks(pollingRunnable);
    }

    public boolean adIsReadyAfterExtraTime() {
        return (ad != null && ad.isReady());
    }

    @Override
    protected String getType() {
        return "adcolony";
    }

    public void hasStartedToShowFromExtra() {
        stopExtraRequests(true);
        FlurryInterface.logFlurryEvent("AdColony - Show Ad After Failure", null);
    }

    @Override
    public boolean isAdLoaded() {
        return (ad != null && ad.isReady());
    }

    @Override
    protected void loadAd() {
        if (!adColonySupported) {
            failedToLoadAd(new RuntimeException("AdColony unsupported on Nexus 7."));
            return;
        }

        if (zoneID == null) {
            Hashtable<String, String> flurryData = new Hashtable<String, String>();
            flurryData.put("seconds waited", "0");
            FlurryInterface.logFlurryEvent("AdColony - Ad Not Filled - Zone ID or App ID not supplied.", flurryData);
            failedToLoadAd(new RuntimeException("Zone ID or App ID not supplied."));
            return;
        }

        // The same ad object is reused across loads until onAdColonyVideoFinished clears it.
        if (ad == null) {
            FlurryInterface.logFlurryEvent("AdColony - Ad Requested", null);
            ad = new AdColonyVideoAd(zoneID);
        }
        if (ad.isReady()) {
            Hashtable<String, String> flurryData = new Hashtable<String, String>();
            flurryData.put("download seconds", "0");
            FlurryInterface.logFlurryEvent("AdColony - Ad Filled", flurryData);
            loadedAd();
        } else {
            // The counter is reset before polling starts so that shouldContinueChecking measures
            // this load only.
            refreshAdColonyAd();
            timeoutCounter = 0;
            listenForLoad(this, 1000);
        }
    }

    @Override
    public void onAdColonyVideoFinished() {
        willHideModalView();
        didHideModalView();
        // Dropping the ad makes the next loadAd request a fresh one for the zone.
        ad = null;
    }

    @Override
    public void onAdColonyVideoStarted() {
        didShowModalView();
    }

    @Override
    public boolean shouldContinueChecking() {
        boolean wait;
        // With the default timeout of 10, the tenth call increments the counter to 10 and gives
        // up. Extended polling starts before the failure is reported, so a late fill can still
        // arrive.
        if (ad == null || ++timeoutCounter >= timeout) {
            wait = false;
            timeoutCounter = 0;

            Hashtable<String, String> flurryData = new Hashtable<String, String>();
            flurryData.put("seconds waited", Integer.toString(timeout));
            FlurryInterface.logFlurryEvent("AdColony - Ad Not Filled - timed out", flurryData);
            startExtraRequests();
            super.failedToLoadAd(new RuntimeException("The ad failed to load in a timely manner."));
        } else {
            wait = true;
        }
        return wait;
    }

    @Override
    public boolean shouldNotifyAdLoaded() {
        Hashtable<String, String> flurryData = new Hashtable<String, String>();
        // timeoutCounter here is the number of checks made so far and is logged as the seconds
        // waited before the fill.
        flurryData.put("download seconds", Integer.toString(timeoutCounter));
        FlurryInterface.logFlurryEvent("AdColony - Ad Filled", flurryData);

        timeoutCounter = 0;
        return true;
    }

    @Override
    protected void showInterstitial() {
        willShowModalView();

        // If there is no ad or show refuses, the full show and hide sequence is still emitted so
        // that the modal state seen by the base class stays balanced.
        if (ad == null || !ad.show(this)) {
            didShowModalView();
            willHideModalView();
            didHideModalView();
        }
    }

}
