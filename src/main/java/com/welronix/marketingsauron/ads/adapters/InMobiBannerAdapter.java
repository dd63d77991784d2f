/*
 * Wraps a banner SDK view as a banner adapter. The constructor converts a configured size, given
 * in dp, or the ad point's maximum banner size, given in pixels and divided by screen density,
 * into one of five fixed slot sizes. It keeps the matching pixel dimensions for layout. The view
 * is built lazily on load, and SDK request and screen callbacks are translated into loaded,
 * failed, clicked and modal notifications.
 */
package com.welronix.marketingsauron.ads.adapters;

import android.util.DisplayMetrics;
import android.view.View;

import com.welronix.marketingsauron.MarketingService;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.marketingsauron.ads.BannerAdAdapter;
import com.welronix.marketingsauron.ads.BannerAdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.PropertyListFetcher;
import com.welronix.util.Size;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.util.Map;

public class InMobiBannerAdapter extends BannerAdAdapter implements IMAdListener {

    private IMAdView adView;

    private String appID;
    private IMAdRequest request;

    private int adSize;
    private int desiredWidth;
    private int desiredHeight;

    protected InMobiBannerAdapter(Map<?, ?> attributes, AdPoint adPoint) {
        super(attributes, adPoint);

        appID = PropertyListFetcher.convertToString(attributes.get("appID"));
        request = new IMAdRequest();

        DisplayMetrics metrics = new DisplayMetrics();
        ConcreteApplication.getConcreteApplication().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // A configured adSize is treated as dp, while the fallback maximum banner size is divided
        // by density.
        Size desiredSize = PropertyListFetcher.convertToSize(attributes.get("adSize"), null);
        int desiredDpWidth, desiredDpHeight;

        if (desiredSize != null) {
            desiredDpWidth = desiredSize.getWidth();
            desiredDpHeight = desiredSize.getHeight();
        } else {
            desiredSize = ((BannerAdPoint) adPoint).getMaxBannerSize();
            desiredDpWidth = (int) (desiredSize.getWidth() / density);
            desiredDpHeight = (int) (desiredSize.getHeight() / density);
        }


        // The slots are tried in a fixed order, and the first that fits wins. Example: a 1440x180
        // px maximum at density 2 becomes 720x90 dp. That fails the first three checks, matches
        // the 468x60 slot, and gives desired 936x120 px. Anything smaller falls back to the 320x50
        // slot.
        if (desiredDpWidth >= 300 && desiredDpHeight >= 250) {
            adSize = 10;
            desiredWidth = (int) (300 * density);
            desiredHeight = (int) (250 * density);
        } else if (desiredDpWidth >= 728 && desiredDpHeight >= 90) {
            adSize = 11;
            desiredWidth = (int) (728 * density);
            desiredHeight = (int) (90 * density);
        } else if (desiredDpWidth >= 120 && desiredDpHeight >= 600) {
            adSize = 13;
            desiredWidth = (int) (120 * density);
            desiredHeight = (int) (600 * density);
        } else if (desiredDpWidth >= 468 && desiredDpHeight >= 60) {
            adSize = 12;
            desiredWidth = (int) (468 * density);
            desiredHeight = (int) (60 * density);
        } else {
            adSize = 15;
            desiredWidth = (int) (320 * density);
            desiredHeight = (int) (50 * density);
        }
    }

    @Override
    public int getDesiredAdHeight() {
        return desiredHeight;
    }

    @Override
    public int getDesiredAdWidth() {
        return desiredWidth;
    }

    @Override
    protected String getType() {
        return "InMobiBanner";
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    protected void loadAd() {
        MarketingService.logV("CS InMobi Banner: loadAd");
        // Creates the view once per load cycle; unloadAd clears it, so the next load builds a new
        // one.
        if (adView == null) {
            adView = new IMAdView(ConcreteApplication.getConcreteApplication(), adSize, appID);
            adView.setIMAdListener(this);
            adView.setRefreshInterval(-1);
            adView.setAnimationType(IMAdView.AnimationType.ANIMATION_OFF);
        }
        loadFreshBannerAd();
    }

    @Override
    protected void loadFreshBannerAd() {
        // A load requested without a view goes through loadAd, which creates the view and calls
        // back here with a non-null view, so the recursion stops after one round.
        if (adView == null) {
            loadAd();
        } else {
            adView.loadNewAd(request);
        }
    }

    @Override
    public void onAdRequestCompleted(IMAdView imAdView) {
        MarketingService.logV("CS InMobi Banner: onadRequestCompleted ad size id = " + imAdView.getSlotId());
        loadedAd();
    }

    @Override
    public void onAdRequestFailed(IMAdView imAdView, IMAdRequest.ErrorCode errorCode) {
        MarketingService.logV("CS InMobi Banner: Did fail to receive ad error = " + errorCode);
        failedToLoadAd(errorCode);
    }

    @Override
    public void onDismissAdScreen(IMAdView imAdView) {
        MarketingService.logV("CS InMobi Banner: on dismiss ad screen");
        willHideModalView();
        didHideModalView();
    }

    @Override
    public void onLeaveApplication(IMAdView imAdView) {
        MarketingService.logV("CS InMobi Banner: on leave app");
        adClicked();
    }

    @Override
    public void onShowAdScreen(IMAdView imAdView) {
        MarketingService.logV("CS InMobi Banner: on show ad screen");
        // Opening the ad screen counts as a click and then produces both the will and did show
        // notifications.
        adClicked();
        willShowModalView();
        didShowModalView();
    }

    @Override
    protected void unloadAd() {
        adView = null;
    }

}
