package lorrebex.h5framework.com.advert.platform;

public class Gm {
    /**
     * SplashAd compares AdvertisementsBean.business with this, and the match is case-sensitive.
     */
    public static String PLATFORM_NAME = "GM";
    protected static boolean isInit = false;
}
