package lorrebex.h5framework.com.advert.platform;

import android.content.Context;

import com.gm.ad.GmAdSdk;

import lorrebex.h5framework.com.advert.bean.GmBean;

public class Gm {
    /**
     * SplashAd compares AdvertisementsBean.business with this, and the match is case-sensitive.
     */
    public static String PLATFORM_NAME = "GM";
    protected static boolean isInit = false;

    /**
     * Initialises the GM ad SDK with the app id and name of the config.
     */
    public static boolean init(Context context, GmBean gmBean) {
        isInit = gmBean != null && GmAdSdk.init(context, gmBean.app_id, gmBean.app_name);
        return isInit;
    }

    public static boolean isInit() {
        return isInit;
    }
}
