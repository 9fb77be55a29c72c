package lorrebex.h5framework.com.advert;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.advert.bean.AdvertisementsBean;
import lorrebex.h5framework.com.advert.platform.Gm;

public class SplashAd {

    /**
     * Dispatches on advert.business and only handles the GM platform name, so other values do
     * nothing. business must be non-null, or equals throws.
     */
    public static void showSplashAd(MainActivity activity, AdvertisementsBean advert, Events events) {
        if(advert.business.equals(Gm.PLATFORM_NAME)){
            showGmSplashAd(activity, advert, events);
        }
    }

    protected static void showGmSplashAd(MainActivity activity, AdvertisementsBean advert, Events events){
    }
}
