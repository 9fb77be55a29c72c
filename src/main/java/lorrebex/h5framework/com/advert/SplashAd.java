/*
 * Routes a splash ad request by its business field and, for the GM platform, loads the ad on the
 * UI thread and forwards the SDK listener events to Events. Any other business value does nothing,
 * so no callback fires. If the GM SDK was not initialised, onError is reported at once on the
 * caller's thread. On load the splash view is added to the activity's plan frame, and on dismissal
 * it is removed before onClose fires.
 */
package lorrebex.h5framework.com.advert;

import android.widget.FrameLayout;

import com.gm.ad.GmSplashAd;
import com.gm.ad.GmSplashAdListener;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.advert.bean.AdvertisementsBean;
import lorrebex.h5framework.com.advert.platform.Gm;

public class SplashAd {

    public static void showSplashAd(MainActivity activity, AdvertisementsBean advert, Events events) {
        // The comparison is called on advert.business, so a null business throws
        // NullPointerException.
        if(advert.business.equals(Gm.PLATFORM_NAME)){
            showGmSplashAd(activity, advert, events);
        }
    }

    /**
     * Loads the GM splash ad and shows it in the screen's ad plan, passing its events on. The ad
     * view is removed when the ad closes.
     */
    protected static void showGmSplashAd(MainActivity activity, AdvertisementsBean advert, Events events){
        if (!Gm.isInit()) {
            events.onError(advert);
            return;
        }
        // Views must be created and attached on the UI thread, so the SDK object and its listener
        // are set up inside this Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FrameLayout plan = activity.getViewFrameLayoutPlan();
                final GmSplashAd splashAd = new GmSplashAd(activity, advert.advert_id);
                splashAd.loadAd(new GmSplashAdListener() {
                    @Override
                    public void onAdLoaded() {
                        events.onLoad(advert);
                        plan.addView(splashAd.getSplashView());
                    }

                    @Override
                    public void onAdShow() {
                        events.onShow(advert);
                    }

                    @Override
                    public void onAdClicked() {
                        events.onClick(advert);
                    }

                    @Override
                    public void onAdDismissed() {
                        plan.removeView(splashAd.getSplashView());
                        events.onClose(advert);
                    }

                    @Override
                    public void onAdLoadFail(String message) {
                        events.onError(advert);
                    }
                });
            }
        });
    }
}
